package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Stand-in for the flying StickerView library: what a touch on a sticker icon does. The down is
 * on the icon; move and up follow the same gesture.
 */
public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
