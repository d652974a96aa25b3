/*
 * A DrawableSticker that also holds the TextConfig it was drawn from, so the style can be read
 * back later; textConfig stays null until setTextConfig is called.
 */
package com.peltevo.textemoji.model;

import android.graphics.drawable.Drawable;

import com.xiaopo.flying.sticker.DrawableSticker;

public class TextDrawableSticker extends DrawableSticker {

    private TextConfig textConfig;

    public TextConfig getTextConfig() {
        return textConfig;
    }

    public void setTextConfig(TextConfig textConfig) {
        this.textConfig = textConfig;
    }

    public TextDrawableSticker(Drawable drawable) {
        super(drawable);
    }
}
