package com.peltevo.textemoji;

import com.peltevo.textemoji.model.AdController;

/**
 * App-wide values: the ad switches (defaults until the backend sends others) and the colour grid.
 */
public class Constants {

    public static AdController adController = new AdController();

    /**
     * The swatches of every colour grid, in the form Color.parseColor takes.
     */
    public static String[] BASE_COLOR_ARRAY = {
            "#000000", "#ffffff", "#9e9e9e", "#607d8b", "#795548", "#f44336",
            "#e91e63", "#9c27b0", "#673ab7", "#3f51b5", "#2196f3", "#03a9f4",
            "#00bcd4", "#009688", "#4caf50", "#8bc34a", "#cddc39", "#ffeb3b",
            "#ffc107", "#ff9800", "#ff5722", "#ffcdd2", "#c8e6c9", "#bbdefb"};
}
