/*
 * Initializes the LitePal local database and the Bmob client once per process, before any activity
 * can query either.
 */
package net.cybelia.guess.movie;

import android.app.Application;

import cn.bmob.v3.Bmob;

import org.litepal.LitePal;

/**
 * 启动本地数据库和Bmob服务
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
    }
}
