package com.peltevo.textemoji.model;

import cn.bmob.v3.BmobObject;

/**
 * An image of a category; cls holds the category's objectId.
 */
public class BaseImage extends BmobObject {
    private String url;
    private String cls;

    public String getUrl() {
        return url;
    }
}
