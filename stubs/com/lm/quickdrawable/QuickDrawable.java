package com.lm.quickdrawable;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Stand-in for the QuickDrawable library: a chained builder of a rounded, bordered
 * GradientDrawable that into(View) sets as the view's background.
 */
public class QuickDrawable {

    private int corner;
    private int border;
    private int color;
    private int borderColor;

    /**
     * Corner radius in px.
     */
    public QuickDrawable corner(int corner) {
        this.corner = corner;
        return this;
    }

    /**
     * Stroke width in px; 0 draws no border.
     */
    public QuickDrawable border(int border) {
        this.border = border;
        return this;
    }

    /**
     * Fill colour; 0 is transparent.
     */
    public QuickDrawable color(int color) {
        this.color = color;
        return this;
    }

    public QuickDrawable borderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    public void into(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(corner);
        drawable.setColor(color);
        drawable.setStroke(border, borderColor);
        view.setBackground(drawable);
    }
}
