package com.qq.e.comm.util;

/**
 * Stand-in for the GDT (广点通) ad SDK: why an ad did not come; here always that there is none.
 */
public class AdError {
}
