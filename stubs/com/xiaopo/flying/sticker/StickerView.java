/*
 * Holds stickers in a list whose last entry is drawn on top, and draws them after the background
 * and children. It is driven by one finger: onDown picks an icon of the selected sticker or else
 * the topmost sticker under the touch, onMove drags that sticker or passes the move to the icon's
 * event, and onUp reports a drag, a tap or a double tap.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the flying StickerView library: a FrameLayout that draws its stickers, each through
 * its matrix, over its background and children. A touch selects the sticker under it, a drag
 * moves it, a tap or double tap is reported, and the icons at the selected sticker's corners run
 * their events.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final int touchSlop;

    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener onStickerOperationListener;
    private boolean locked;
    private boolean constrained;

    private int mode = MODE_NONE;
    /**
     * The handling sticker's matrix and the touch point at the last down.
     */
    private final Matrix downMatrix = new Matrix();
    private float downX;
    private float downY;
    private boolean moved;
    /**
     * Up time and sticker of the last tap, for double taps.
     */
    private long lastTapTime;
    private Sticker lastTapSticker;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /**
     * A locked view ignores touches and shows no icons.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * A constrained view keeps the centre of a dragged sticker inside the view.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    /**
     * The selected sticker, or null.
     */
    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    public void addSticker(Sticker sticker) {
        addSticker(sticker, Sticker.Position.CENTER);
    }

    /**
     * Moves the sticker's centre to the view's centre, keeping the rest of its matrix (its scale),
     * adds it on top and selects it.
     */
    public void addSticker(Sticker sticker, Sticker.Position position) {
        float[] center = sticker.getMappedCenter();
        // Only moves the sticker to the centre, whereas the library's CENTER placement also scales
        // the sticker down to fit inside the view.
        sticker.getMatrix().postTranslate(getWidth() / 2f - center[0], getHeight() / 2f - center[1]);
        stickers.add(sticker);
        handlingSticker = sticker;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /**
     * Removes the sticker; false when it is null or not on the view.
     */
    public boolean remove(Sticker sticker) {
        if (sticker == null || !stickers.remove(sticker)) {
            return false;
        }
        if (handlingSticker == sticker) {
            handlingSticker = null;
        }
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(sticker);
        }
        invalidate();
        return true;
    }

    public boolean removeCurrentSticker() {
        return remove(handlingSticker);
    }

    /**
     * Scales the selected sticker about its centre by how much farther from (or nearer to) that
     * centre the touch is than it was at the down.
     */
    public void zoomCurrentSticker(MotionEvent event) {
        if (handlingSticker == null) {
            return;
        }
        float[] center = {handlingSticker.getWidth() / 2f, handlingSticker.getHeight() / 2f};
        downMatrix.mapPoints(center);
        double downDistance = Math.hypot(downX - center[0], downY - center[1]);
        double distance = Math.hypot(event.getX() - center[0], event.getY() - center[1]);
        float scale = (float) (distance / downDistance);
        Matrix matrix = new Matrix(downMatrix);
        // Scales only, whereas the library's zoom icon also rotates the sticker by the angle the
        // drag turns about its centre.
        matrix.postScale(scale, scale, center[0], center[1]);
        handlingSticker.setMatrix(matrix);
        invalidate();
    }

    /**
     * Writes the view, without the selection icons, as a JPEG.
     */
    public void save(File file) {
        handlingSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker != null && !locked) {
            placeIcons();
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas);
            }
        }
    }

    /**
     * Puts each icon on its corner of the selected sticker.
     */
    private void placeIcons() {
        for (BitmapStickerIcon icon : icons) {
            float[] point = icon.getGravity() == BitmapStickerIcon.RIGHT_BOTOM
                    ? handlingSticker.mapPoint(handlingSticker.getWidth(), handlingSticker.getHeight())
                    : handlingSticker.mapPoint(0, 0);
            icon.x = point[0];
            icon.y = point[1];
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        // Only one pointer is handled: a second finger's down and other actions are consumed and
        // do nothing here, whereas the library zooms and rotates the selected sticker with two
        // fingers.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                onUp(event);
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        mode = MODE_NONE;
        currentIcon = null;
        if (handlingSticker != null) {
            placeIcons();
            for (BitmapStickerIcon icon : icons) {
                if (icon.getIconEvent() != null && icon.contains(downX, downY)) {
                    currentIcon = icon;
                    break;
                }
            }
        }
        if (currentIcon != null) {
            mode = MODE_ICON;
            downMatrix.set(handlingSticker.getMatrix());
            currentIcon.getIconEvent().onActionDown(this, event);
            invalidate();
            return true;
        }

        handlingSticker = null;
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(downX, downY)) {
                handlingSticker = stickers.get(i);
                break;
            }
        }
        invalidate();
        if (handlingSticker == null) {
            return false;
        }
        mode = MODE_DRAG;
        downMatrix.set(handlingSticker.getMatrix());
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerTouchedDown(handlingSticker);
        }
        return true;
    }

    private void onMove(MotionEvent event) {
        if (mode == MODE_ICON) {
            currentIcon.getIconEvent().onActionMove(this, event);
        } else if (mode == MODE_DRAG && handlingSticker != null) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                moved = true;
            }
            Matrix matrix = new Matrix(downMatrix);
            matrix.postTranslate(dx, dy);
            handlingSticker.setMatrix(matrix);
            if (constrained) {
                float[] center = handlingSticker.getMappedCenter();
                float cx = Math.max(0, Math.min(getWidth(), center[0]));
                float cy = Math.max(0, Math.min(getHeight(), center[1]));
                handlingSticker.getMatrix().postTranslate(cx - center[0], cy - center[1]);
            }
            invalidate();
        }
    }

    private void onUp(MotionEvent event) {
        if (mode == MODE_ICON) {
            currentIcon.getIconEvent().onActionUp(this, event);
        } else if (mode == MODE_DRAG && handlingSticker != null && onStickerOperationListener != null) {
            if (moved) {
                onStickerOperationListener.onStickerDragFinished(handlingSticker);
            } else {
                onStickerOperationListener.onStickerClicked(handlingSticker);
                if (lastTapSticker == handlingSticker
                        && event.getDownTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapSticker = null;
                    onStickerOperationListener.onStickerDoubleTapped(handlingSticker);
                } else {
                    lastTapSticker = handlingSticker;
                    lastTapTime = event.getEventTime();
                }
            }
        }
        mode = MODE_NONE;
        currentIcon = null;
    }
}
