/*
 * Describes how one text item is styled, and it can be serialized. The state covers the text,
 * colours as hex strings with separate int "Op" values, a font name, padding, an Android alignment
 * and typeface style, and a nested Shape for the background colour, corner, border width and
 * border colour. Shape is an inner class, not a static one, so each Shape carries a reference to
 * the TextConfig that created it. Serializing a Shape therefore also writes out that outer object.
 */
package com.peltevo.textemoji.model;

import android.graphics.Typeface;
import android.view.View;

import java.io.Serializable;

public class TextConfig implements Serializable {
    private String text;
    /**
     * Colours are strings in "#rrggbb" form. textColorOp starts at 255 and bgColorOp at 0, and the
     * setters store any int without clamping.
     */
    private String textColor = "#000005";
    private int textColorOp = 255;
    private String bgColor = "#ffffff";
    private int bgColorOp = 0;
    private String hintColor = "#000005";
    private boolean isTransparent = true;
    private boolean isBorder = false;
    /**
     * The value font starts with. Code that compares font against it should use this constant.
     */
    public static final String DEFAULT_FONT = "default";
    private String font = DEFAULT_FONT;
    /**
     * Starts non-null, but setShape can set it to null; buildShape covers that case.
     */
    private Shape shape = new Shape();
    private int fontSize = 30;
    /**
     * These hold Android constants, View.TEXT_ALIGNMENT_* and Typeface styles, so the setters
     * expect values from the same sets.
     */
    private int textAlignment = View.TEXT_ALIGNMENT_CENTER;
    private int textStyle = Typeface.NORMAL;
    private int lrPadding = 16;
    private int tbPadding = 16;


    @Override
    public String toString() {
        return "TextConfig{" +
                "text='" + text + '\'' +
                ", textColor='" + textColor + '\'' +
                ", textColorOp=" + textColorOp +
                ", bgColor='" + bgColor + '\'' +
                ", bgColorOp=" + bgColorOp +
                ", hintColor='" + hintColor + '\'' +
                ", isTransparent=" + isTransparent +
                ", isBorder=" + isBorder +
                ", font='" + font + '\'' +
                ", shape=" + shape +
                ", fontSize=" + fontSize +
                ", textAlignment=" + textAlignment +
                ", textStyle=" + textStyle +
                ", lrPadding=" + lrPadding +
                ", tbPadding=" + tbPadding +
                '}';
    }

    /**
     * When shape is null this returns a new Shape without storing it, so changes to that object
     * are not kept. getShape returns the field as it is, which may be null.
     */
    public Shape buildShape() {
        return shape != null ? shape : new Shape();
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public String getHintColor() {
        return hintColor;
    }

    public void setHintColor(String hintColor) {
        this.hintColor = hintColor;
    }

    public boolean isBorder() {
        return isBorder;
    }

    /**
     * This boolean border switch is separate from Shape's int border field.
     */
    public void setBorder(boolean border) {
        isBorder = border;
    }

    public int getTextColorOp() {
        return textColorOp;
    }

    public void setTextColorOp(int textColorOp) {
        this.textColorOp = textColorOp;
    }

    public int getBgColorOp() {
        return bgColorOp;
    }

    public void setBgColorOp(int bgColorOp) {
        this.bgColorOp = bgColorOp;
    }

    public boolean isTransparent() {
        return isTransparent;
    }

    public void setTransparent(boolean transparent) {
        isTransparent = transparent;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public int getLrPadding() {
        return lrPadding;
    }

    public void setLrPadding(int lrPadding) {
        this.lrPadding = lrPadding;
    }

    public int getTbPadding() {
        return tbPadding;
    }

    public void setTbPadding(int tbPadding) {
        this.tbPadding = tbPadding;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public class Shape implements Serializable {
        /**
         * The fields are package-private, so code in the same package can change them without the
         * setters.
         */
        String color = "#000000";
        int corner = 0;
        /**
         * corner and border both start at 0.
         */
        int border = 0;
        String borderColor = "#000005";
        int borderColorOp = 255;

        @Override
        public String toString() {
            return "Shape{" +
                    "color='" + color + '\'' +
                    ", corner=" + corner +
                    ", border=" + border +
                    ", borderColor='" + borderColor + '\'' +
                    ", borderColorOp=" + borderColorOp +
                    '}';
        }

        public int getBorderColorOp() {
            return borderColorOp;
        }

        public void setBorderColorOp(int borderColorOp) {
            this.borderColorOp = borderColorOp;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getCorner() {
            return corner;
        }

        public void setCorner(int corner) {
            this.corner = corner;
        }

        public int getBorder() {
            return border;
        }

        public void setBorder(int border) {
            this.border = border;
        }

        public String getBorderColor() {
            return borderColor;
        }

        public void setBorderColor(String borderColor) {
            this.borderColor = borderColor;
        }
    }

}
