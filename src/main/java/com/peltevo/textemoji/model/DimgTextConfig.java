/*
 * Adds settings for animated text to TextConfig: a frame choice and a playback time choice, stored
 * as indices into two static string tables, plus time, orientation and spilt values. Nothing links
 * time to the playTimeStr entry that playTimeIndex selects.
 */
package com.peltevo.textemoji.model;

import java.io.Serializable;

public class DimgTextConfig extends TextConfig implements Serializable {
    private int time = 6;
    /**
     * frameIndex picks from playFrameStr (6 entries) and playTimeIndex from playTimeStr (17
     * entries). The defaults give "60" and "5". The setters do not check the range.
     */
    public static String[] playFrameStr = new String[]{"60", "90", "120", "150", "180", "210"};
    public static String[] playTimeStr = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17"};
    private int orientation = 0;
    private int spilt = 60;
    // 0 ~ 5
    private int frameIndex = 0;
    //0 ~ 16
    private int playTimeIndex = 4;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getSpilt() {
        return spilt;
    }

    public void setSpilt(int spilt) {
        this.spilt = spilt;
    }

    public int getPlayTimeIndex() {
        return playTimeIndex;
    }

    public void setPlayTimeIndex(int playTimeIndex) {
        this.playTimeIndex = playTimeIndex;
    }
}
