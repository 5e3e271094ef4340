/*
 * Shared base for the app's activities. It sets up context and the preferences before the
 * framework's onCreate, and registers each activity with ExitApplicationUtil while it is alive.
 * The empty hooks are called by subclasses in the order they need.
 */
package com.elmetec.teacher.activity.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elmetec.teacher.util.ExitApplicationUtil;

/**
 * 所有页面的基类：context、偏好设置 "Elmetec"，以及子类在 onCreate 中调用的初始化方法
 */
public class BaseActivity extends FragmentActivity {

    protected Context context;
    protected SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are assigned before super.onCreate, so anything the framework triggers during
        // creation already sees them.
        context = this;
        sharedPreferences = getSharedPreferences("Elmetec", MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        ExitApplicationUtil.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        ExitApplicationUtil.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * No-op hooks; nothing here calls them, so each subclass calls its own overrides explicitly.
     */
    protected void getIntentData() {
    }

    protected void initialWidget() {
    }

    protected void initialInstance() {
    }

    protected void initialData() {
    }
}
