package com.qq.e.comm.util;

/**
 * Stand-in for the GDT (广点通) ad SDK: why an ad did not come.
 */
public class AdError {

    public static final int NO_AD = 1;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
