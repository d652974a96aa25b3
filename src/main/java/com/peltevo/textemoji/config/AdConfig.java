package com.peltevo.textemoji.config;

/**
 * The ad switch kept as JSON in the "ads" pref; state false turns every ad off.
 */
public class AdConfig {
    private boolean state;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
