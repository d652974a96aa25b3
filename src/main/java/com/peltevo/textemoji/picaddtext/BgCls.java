package com.peltevo.textemoji.picaddtext;

import com.peltevo.textemoji.model.BaseCls;

/**
 * Background category record for this screen's background picker.
 */
public class BgCls extends BaseCls {

    public BgCls() {
        super.setType(1);
    }
}
