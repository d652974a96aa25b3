package com.peltevo.textemoji.gifmaker;

/**
 * One sentence of a GIF template as the user edits it.
 */
public class EditModel {
    private String editTextValue;

    public String getEditTextValue() {
        return editTextValue;
    }

    public void setEditTextValue(String editTextValue) {
        this.editTextValue = editTextValue;
    }
}
