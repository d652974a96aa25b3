package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Stand-in for the flying StickerView library: a sticker, drawn through its matrix from its own
 * 0..width, 0..height space onto the StickerView.
 */
public abstract class Sticker {

    /**
     * Where StickerView.addSticker puts a sticker.
     */
    public enum Position {
        CENTER
    }

    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public Sticker setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * The point (x, y) of the sticker mapped to view coordinates.
     */
    float[] mapPoint(float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    float[] getMappedCenter() {
        return mapPoint(getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Whether the view point (x, y) lies on the sticker.
     */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
