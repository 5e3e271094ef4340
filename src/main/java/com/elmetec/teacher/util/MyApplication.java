/*
 * Runs once per process at start-up. It creates the shared LocationService, stores the screen size
 * in IntegerConstant's static fields, and registers the WeChat credentials with UMeng share before
 * initialising UMShareAPI. It then installs a default uncaught-exception handler that keeps the
 * earlier handler. On a crash that handler writes the stack trace under "crash" in the "Elmetec"
 * preferences and passes the exception on.
 */
package com.elmetec.teacher.util;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.elmetec.teacher.constant.IntegerConstant;
import com.elmetec.teacher.loc.LocationService;
import com.elmetec.teacher.wxapi.WXConstant;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyApplication extends Application {

    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created with the application context, so it does not hold on to any activity.
        locationService = new LocationService(getApplicationContext());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        IntegerConstant.screenWidth = metrics.widthPixels;
        IntegerConstant.screenHeight = metrics.heightPixels;

        PlatformConfig.setWeixin(WXConstant.WX_APP_ID, WXConstant.WX_APP_SECRET);
        UMShareAPI.get(this);

        // 崩溃日志保存到 "crash"，下次启动时由首页上传
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                StringWriter writer = new StringWriter();
                throwable.printStackTrace(new PrintWriter(writer));
                // commit is synchronous, so the trace is written before the process goes down;
                // apply could still be pending when it dies.
                getSharedPreferences("Elmetec", Context.MODE_PRIVATE).edit()
                        .putString("crash", writer.toString()).commit();
                // The exception is passed on to the handler that was installed before; on Android
                // that handler normally ends the process.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
