package com.peltevo.textemoji.model;

import cn.bmob.v3.BmobObject;

/**
 * An image category. type 0 is an emoji category, 1 a background category and 2 a sticker
 * category; each type keeps its list under the folder name getClsTypeByT gives.
 */
public class BaseCls extends BmobObject {
    private String name;
    private int order;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The "setting" prefs key and the files folder MainActivity fills for this type.
     */
    public String getClsTypeByT() {
        if (type == 1) {
            return "bgClsList";
        } else if (type == 2) {
            return "stickerClsList";
        }
        return "oriClsList";
    }
}
