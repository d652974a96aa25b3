/*
 * Builds a BaseImage whose table name is set to StickerImage.
 */
package com.peltevo.textemoji.picaddtext;

import com.peltevo.textemoji.model.BaseImage;

public class StickerImage extends BaseImage {
    public StickerImage(){
        super.setTableName("StickerImage");
    }
}
