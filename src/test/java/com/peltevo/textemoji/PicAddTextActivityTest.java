/*
 * Drives PicAddTextActivity under Robolectric. Tests click its views, hand back the results its
 * started screens would return through receiveResult, and inject touches into its StickerView.
 * setUp prepares the device before building the activity, and every test then uses the same
 * stickerView. Text results carry a TextConfig plus the path of a real PNG that png writes into
 * the cache directory, and gallery picks go through pick with a file Uri. Sticker geometry is read
 * through each sticker's matrix, and the canvas through the background ImageView and the sticker
 * view's ColorDrawable.
 */
package com.peltevo.textemoji;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.peltevo.textemoji.model.TextConfig;
import com.peltevo.textemoji.model.TextDrawableSticker;
import com.peltevo.textemoji.picaddtext.PicAddTextActivity;
import com.peltevo.textemoji.textcomponent.TextComponentActivity;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicAddTextActivityTest {

    private PicAddTextActivity activity;
    private StickerView stickerView;

    @Before
    public void setUp() {
        // Must run before the build, so the activity is created with storage mounted, Picasso's
        // provider present and no backend call set to fail.
        TestSupport.setUpDevice();
        activity = Robolectric.buildActivity(PicAddTextActivity.class).setup().get();
        // Drains the work the activity posted to the paused main looper during setup, so it has
        // run before any test reads the views.
        shadowOf(getMainLooper()).idle();
        stickerView = activity.findViewById(R.id.sticker_view);
    }

    /** 添加文字: the text result is added at 0.6 in the centre; a double tap opens it for editing and the edit replaces it. */
    @Test
    public void textStickerIsAddedAndReplacedByItsEdit() throws Exception {
        activity.findViewById(R.id.add_text).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextComponentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("from", 0));
        assertEquals(105, started.requestCode);

        // The result code given is 105, the request code's number, not RESULT_OK; every text
        // result in this class is handed back with that code.
        shadowOf(activity).receiveResult(started.intent, 105, textResult("嗨"));
        Sticker sticker = stickerView.getCurrentSticker();
        assertEquals("嗨", ((TextDrawableSticker) sticker).getTextConfig().getText());
        // For an unrotated sticker MSCALE_X is its scale, so 0.6 checks that the sticker was added
        // at that scale.
        assertEquals(0.6f, value(sticker, Matrix.MSCALE_X), 1e-4);
        float[] c = center(sticker);
        assertArrayEquals(new float[]{stickerView.getWidth() / 2f, stickerView.getHeight() / 2f}, c, 0.5f);

        // Two taps at one point 100 ms apart, each lasting 50 ms, form a double tap; after the
        // first tap alone nothing may have started.
        long t = SystemClock.uptimeMillis();
        tap(t, c[0], c[1]);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        tap(t + 100, c[0], c[1]);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextComponentActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("嗨", ((TextConfig) edit.getSerializableExtra("textconfig")).getText());

        shadowOf(activity).receiveResult(edit, 105, textResult("嗨嗨"));
        assertEquals("嗨嗨", ((TextDrawableSticker) stickerView.getCurrentSticker()).getTextConfig().getText());
        // remove returns false because the old sticker is no longer in the view: the edit's result
        // replaced it rather than being added beside it.
        assertFalse(stickerView.remove(sticker));
    }

    /** A double-tapped text whose edit is cancelled stays when a new text is added. */
    @Test
    public void cancelledEditKeepsTheTextWhenOneIsAdded() throws Exception {
        // Adding, double-tapping and then cancelling must leave no pending edit target, so the
        // next text result is added as a new sticker and remove finds the first one.
        activity.findViewById(R.id.add_text).performClick();
        shadowOf(activity).receiveResult(started(), 105, textResult("嗨"));
        Sticker sticker = stickerView.getCurrentSticker();
        float[] c = center(sticker);
        long t = SystemClock.uptimeMillis();
        tap(t, c[0], c[1]);
        tap(t + 100, c[0], c[1]);
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.add_text).performClick();
        shadowOf(activity).receiveResult(started(), 105, textResult("哈"));
        assertTrue(stickerView.remove(sticker));
    }

    /**
     * Takes and removes the next screen started for result; it throws NullPointerException when
     * none was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** 画布: a grid colour or the picker's OK colours the canvas, typed text that is no colour leaves the picker's; a ratio fits the canvas in the area. */
    @Test
    public void colourAndRatioReshapeTheCanvas() throws Exception {
        ImageView bg = activity.findViewById(R.id.image_bg);
        pick(R.id.set_bg, Uri.fromFile(png(120, 80)));
        assertNotNull(picture(bg));

        activity.findViewById(R.id.color_bg).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView colors = sheet.findViewById(R.id.color_gv);
        // Position and id 5 choose the sixth entry of Constants.BASE_COLOR_ARRAY; choosing a
        // colour removes the background picture and paints the sticker view.
        colors.performItemClick(null, 5, 5);
        assertNull(picture(bg));
        assertEquals(Color.parseColor(Constants.BASE_COLOR_ARRAY[5]), background());

        sheet.findViewById(R.id.btn_dialog_bottom_sheet_color).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) picker.findViewById(R.id.color_value)).setText("ff0000");
        ((EditText) picker.findViewById(R.id.color_value)).setText("ff00zz");
        // Red comes from the earlier valid entry; the later text that parses as no colour must
        // neither reset nor reject it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.RED, background());

        View area = (View) stickerView.getParent();
        float w = area.getWidth(), h = area.getHeight();
        GridView ratios = sheet.findViewById(R.id.ratio_gv);
        // Entry 6 takes the full width w and a height of w*9/16, truncated by the cast; for
        // example, 1000 wide gives 562 high.
        ratios.performItemClick(null, 6, 6);
        assertEquals((int) (w * 9 / 16), stickerView.getLayoutParams().height);
        assertEquals((int) w, stickerView.getLayoutParams().width);
        // Entry 5 is the portrait counterpart, with the full height h and a width of h*9/16; for
        // example, 1600 high gives 900 wide.
        ratios.performItemClick(null, 5, 5);
        assertEquals((int) (h * 9 / 16), stickerView.getLayoutParams().width);
        assertEquals((int) h, stickerView.getLayoutParams().height);
    }

    /** 保存: without the permission it asks and toasts; with it the canvas is written and shown. */
    @Test
    public void saveWritesTheCanvasAndOpensIt() {
        View save = activity.findViewById(R.id.save);
        save.performClick();
        assertEquals("请授权存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the starts made so far, so that the ShowPictureActivity start after the grant is
        // the next one read.
        shadowOf(activity).clearNextStartedActivities();

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save.performClick();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPictureActivity.class.getName(), shown.getComponent().getClassName());
        File file = new File(shown.getStringExtra("filePath"));
        // The file lands in an Aemoji folder under the public Pictures directory, which
        // setUpDevice points at external storage.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Aemoji"),
                file.getParentFile());
        assertTrue(file.getName().matches("image_\\d+\\.jpg"));
        assertTrue(file.length() > 0);
    }

    /** A picked picture that cannot be read clears the background and adds no sticker. */
    @Test
    public void unreadablePickClearsTheBackgroundAndAddsNoSticker() throws Exception {
        ImageView bg = activity.findViewById(R.id.image_bg);
        pick(R.id.set_bg, Uri.fromFile(png(120, 80)));
        Uri missing = Uri.fromFile(new File(activity.getCacheDir(), "gone.png"));
        pick(R.id.set_bg, missing);
        assertNull(picture(bg));
        pick(R.id.add_sticker, missing);
        assertNull(stickerView.getCurrentSticker());
    }

    /** Opens the picker by the view and hands back a gallery Uri as ImageEmojiGirdActivity does. */
    private void pick(int viewId, Uri uri) {
        // Reuses the request code the view started with, also passes it as the result code, and
        // puts the Uri in the result's data. The looper is then idled so that anything posted by
        // the result has run.
        activity.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, started.requestCode, new Intent().setData(uri));
        shadowOf(getMainLooper()).idle();
    }

    private Intent textResult(String text) throws Exception {
        TextConfig config = new TextConfig();
        config.setText(text);
        return new Intent().putExtra("tempath", png(200, 100).getPath()).putExtra("textconfig", config);
    }

    private File png(int w, int h) throws Exception {
        File file = File.createTempFile("pic", ".png", activity.getCacheDir());
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Casts without a null check: a null drawable, or one that is no BitmapDrawable, throws. A
     * null result therefore means a BitmapDrawable holding no bitmap.
     */
    private static Bitmap picture(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private int background() {
        return ((ColorDrawable) stickerView.getBackground()).getColor();
    }

    private static float value(Sticker sticker, int index) {
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        return values[index];
    }

    /**
     * Maps the sticker's local midpoint through its matrix into sticker view coordinates; a
     * 200×100 sticker starts from (100, 50).
     */
    private static float[] center(Sticker sticker) {
        float[] point = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.getMatrix().mapPoints(point);
        return point;
    }

    private void tap(long time, float x, float y) {
        touch(time, time, MotionEvent.ACTION_DOWN, x, y);
        touch(time, time + 50, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Dispatched straight to the sticker view, so x and y are in its own coordinates. The event is
     * recycled once dispatch returns, since MotionEvent.obtain takes it from a pool.
     */
    private void touch(long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        stickerView.dispatchTouchEvent(event);
        event.recycle();
    }
}
