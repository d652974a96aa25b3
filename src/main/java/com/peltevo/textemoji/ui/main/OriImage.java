/*
 * BaseImage that runs the parent constructor, then sets table name "OriImage".
 */
package com.peltevo.textemoji.ui.main;

import com.peltevo.textemoji.model.BaseImage;

/**
 * Filename:    OriImage
 */
public class OriImage extends BaseImage {

    public OriImage() {
        super();
        setTableName("OriImage");
    }
}
