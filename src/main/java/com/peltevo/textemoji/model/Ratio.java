package com.peltevo.textemoji.model;

/**
 * A canvas shape: w:h, with desc as its label.
 */
public class Ratio {
    private float w;
    private float h;
    private String desc;

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    public String getDesc() {
        return desc;
    }
}
