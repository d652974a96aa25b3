package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for the Bmob backend SDK: given the rows a query found. Callers subclass it with the
 * row type as type argument (an anonymous class), from which the query takes its table.
 */
public abstract class FindListener<T> {

    public abstract void done(List<T> list, BmobException e);
}
