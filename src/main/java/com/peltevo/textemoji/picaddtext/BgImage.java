package com.peltevo.textemoji.picaddtext;

import com.peltevo.textemoji.model.BaseImage;

/**
 * Background image record for this screen's picker.
 */
public class BgImage extends BaseImage {

    public BgImage() {
        super.setTableName("BgImage");
    }
}
