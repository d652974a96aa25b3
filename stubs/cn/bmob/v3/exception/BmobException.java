package cn.bmob.v3.exception;

/**
 * Stand-in for the Bmob backend SDK: the error a listener is given when a call fails. The
 * in-process store never fails, so listeners always get null.
 */
public class BmobException extends Exception {
}
