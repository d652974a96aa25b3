/*
 * A serializable set of switches that decide which ad slots show and how ads behave. It also holds
 * a display time and an ad network choice stored as QQ_AD or TT_AD. It has getters and setters and
 * no other logic. By default splash, production and dmemoji are true, every other switch is false,
 * showTime is 3 and adType is QQ_AD.
 */
package com.peltevo.textemoji.model;

import java.io.Serializable;

public class AdController implements Serializable {

    /**
     * 是否启动广告，默认true
     */
    private boolean splash = true;
    /**
     * 首页顶部广告,默认false
     */
    private boolean indexbanner = false;
    /**
     * 文字表情包下部广告,默认false
     */
    private boolean textemoji = false;
    /**
     * 图片表情包下部广告，默认false
     */
    private boolean imgemoji = false;
    /**
     * 炫图表情包列表顶部广告，默认false
     */
    private boolean gifmaker1 = false;
    /**
     * 炫图表情包编辑下部广告，默认false
     */
    private boolean gifmaker2 = false;
    /**
     * 表情包分类页顶部广告，默认false
     */
    private boolean emojicls = false;
    /**
     * 表情包详情顶部广告，默认false
     */
    private boolean emojidetail = false;
    /**
     * 我的页面顶部广告，默认false
     */
    private boolean mine = false;
    /**
     * 预览和缩放页面顶部广告，默认false
     */
    private boolean preview = false;


    /**
     * 设默认为true，正式环境，默认为广点通
     */
    private boolean production = true;
    /**
     * full, font and sjinsert are flags with no comment of their own, and each starts false.
     */
    private boolean full = false;
    private boolean font = false;
    private boolean sjinsert = false;
    /**
     * The setter stores any int, including zero or a negative value, without checking it.
     */
    private int showTime = 3;
    /**
     * Holds QQ_AD or TT_AD and defaults to QQ_AD.
     */
    private int adType = QQ_AD;
    /**
     * adType can use QQ_AD in its initializer above because a static final int constant is fixed
     * before any instance exists.
     */
    public static final int QQ_AD = 0;
    public static final int TT_AD = 1;

    /**
     * dmemoji starts true like splash, while idxinsert starts false.
     */
    private boolean dmemoji = true;
    private boolean idxinsert = false;

    public boolean isIdxinsert() {
        return idxinsert;
    }

    public void setIdxinsert(boolean idxinsert) {
        this.idxinsert = idxinsert;
    }

    public boolean isDmemoji() {
        return dmemoji;
    }

    public void setDmemoji(boolean dmemoji) {
        this.dmemoji = dmemoji;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public boolean isSjinsert() {
        return sjinsert;
    }

    public void setSjinsert(boolean sjinsert) {
        this.sjinsert = sjinsert;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public boolean isFont() {
        return font;
    }

    public void setFont(boolean font) {
        this.font = font;
    }

    @Override
    public String toString() {
        // dmemoji and idxinsert are not printed, so logged output does not show them.
        return "AdController{" +
                "splash=" + splash +
                ", indexbanner=" + indexbanner +
                ", textemoji=" + textemoji +
                ", imgemoji=" + imgemoji +
                ", gifmaker1=" + gifmaker1 +
                ", gifmaker2=" + gifmaker2 +
                ", emojicls=" + emojicls +
                ", emojidetail=" + emojidetail +
                ", mine=" + mine +
                ", preview=" + preview +
                ", production=" + production +
                ", full=" + full +
                ", font=" + font +
                ", sjinsert=" + sjinsert +
                ", showTime=" + showTime +
                ", adType=" + adType +
                '}';
    }

    public boolean isSplash() {
        return splash;
    }

    public void setSplash(boolean splash) {
        this.splash = splash;
    }

    public boolean isIndexbanner() {
        return indexbanner;
    }

    public void setIndexbanner(boolean indexbanner) {
        this.indexbanner = indexbanner;
    }

    public boolean isTextemoji() {
        return textemoji;
    }

    public void setTextemoji(boolean textemoji) {
        this.textemoji = textemoji;
    }

    public boolean isImgemoji() {
        return imgemoji;
    }

    public void setImgemoji(boolean imgemoji) {
        this.imgemoji = imgemoji;
    }

    public boolean isGifmaker1() {
        return gifmaker1;
    }

    public void setGifmaker1(boolean gifmaker1) {
        this.gifmaker1 = gifmaker1;
    }

    public boolean isGifmaker2() {
        return gifmaker2;
    }

    public void setGifmaker2(boolean gifmaker2) {
        this.gifmaker2 = gifmaker2;
    }

    public boolean isEmojicls() {
        return emojicls;
    }

    public void setEmojicls(boolean emojicls) {
        this.emojicls = emojicls;
    }

    public boolean isEmojidetail() {
        return emojidetail;
    }

    public void setEmojidetail(boolean emojidetail) {
        this.emojidetail = emojidetail;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isProduction() {
        return production;
    }

    public void setProduction(boolean production) {
        this.production = production;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Any int is accepted, not only QQ_AD or TT_AD.
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }
}
