package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for the Bmob backend SDK: told the new objectId when a save is done.
 */
public abstract class SaveListener<T> {

    public abstract void done(T result, BmobException e);
}
