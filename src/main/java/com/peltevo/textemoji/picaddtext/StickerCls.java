/*
 * Builds a BaseCls whose type is set to 2 when constructed.
 */
package com.peltevo.textemoji.picaddtext;

import com.peltevo.textemoji.model.BaseCls;

public class StickerCls extends BaseCls {

    public StickerCls(){
        super.setType(2);
    }
}
