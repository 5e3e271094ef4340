/*
 * Keeps one shared list of activities, added and removed by reference in insertion order.
 * getActivities returns the live list, so changes made through it alter the registry itself.
 */
package com.elmetec.teacher.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 打开着的页面，按打开顺序
 */
public class ExitApplicationUtil {

    private static ExitApplicationUtil instance;

    private final ArrayList<Activity> activities = new ArrayList<>();

    public static synchronized ExitApplicationUtil getInstance() {
        if (instance == null) {
            instance = new ExitApplicationUtil();
        }
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public ArrayList<Activity> getActivities() {
        return activities;
    }
}
