package net.cybelia.guess.movie.util;

import android.os.Handler;

/**
 * 异步任务抽象类
 *
 * @param <T> 所需后台数据
 * @param <V> 处理后的数据
 */
public abstract class AbstractAsyncTask<T, V> implements Runnable {

    /**
     * Arguments saved by execute() for the pool thread, because run() takes no parameters.
     */
    private T[] mT;

    /**
     * Created on the thread that constructs the task, so that thread needs a Looper; onPostExecute
     * is posted back to it.
     */
    private Handler mHandler = new Handler();

    /**
     * 在后台处理相关数据
     *
     * @param t 需要在后台处理的数据
     * @return 处理后的数据
     */
    protected abstract V doInBackground(T... t);

    /**
     * 执行该异步任务前执行
     */
    protected void onPreExecute() {

    }

    /**
     * 用户处理界面相关数据，该方法已经运行在UI线程中
     *
     * @param v 传递到UI线程中的相关数据
     */
    protected void onPostExecute(V v) {

    }

    /**
     * 在后台处理数据，并将结果传递到UI线程
     */
    private void onInBackground(final T... t) {
        // Runs on the pool thread; any exception here skips onPostExecute.
        final V v = doInBackground(t);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(v);
            }
        });
    }

    /**
     * 执行异步任务
     *
     * @param t 后台处理的数据
     */
    public AbstractAsyncTask<T, V> execute(T... t) {
        mT = t;
        // Runs synchronously on the calling thread before the task is queued.
        onPreExecute();
        ThreadPoolUtils.execute(this);
        return this;
    }

    @Override
    public void run() {
        onInBackground(mT);
    }
}
