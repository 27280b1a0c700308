/*
 * Stand-in for the Bmob SDK's UpdateListener: what a query or write reports, on the main thread.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
