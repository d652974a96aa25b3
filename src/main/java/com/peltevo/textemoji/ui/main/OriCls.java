/*
 * BaseCls preset to table name "Cls" and type 0 when constructed.
 */
package com.peltevo.textemoji.ui.main;

import com.peltevo.textemoji.model.BaseCls;

/**
 * Filename:    OriCls
 */
public class OriCls extends BaseCls {

    public OriCls() {
        setTableName("Cls");
        setType(0);
    }
}
