/*
 * Checks runtime permissions and asks for the missing ones. checkPermission filters the list
 * through PermissionUtil and calls success at once if none are missing. Otherwise it attaches a
 * headless RequestFragment holding the listener and the missing names. The fragment requests them
 * in onCreate, then removes itself in the result callback and calls success only if every one was
 * granted, else failed.
 */
package com.elmetec.teacher.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 运行时权限：已全部授予时直接成功，否则向用户请求，结果由一个不显示的 Fragment 接收
 */
public class CheckPermissionUtils {

    public interface CheckListener {
        void success();

        void failed();
    }

    /**
     * activity must be a FragmentActivity, because it is cast to reach the support fragment
     * manager.
     */
    public static void checkPermission(Activity activity, CheckListener listener, String... permissions) {
        ArrayList<String> missing = new PermissionUtil(activity).checkPermission(new ArrayList<>(Arrays.asList(permissions)));
        if (missing.isEmpty()) {
            listener.success();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        // The fragment asks only for the permissions still missing, not the full list passed in.
        fragment.permissions = missing.toArray(new String[0]);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {

        private CheckListener listener;
        private String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Below Android M, or when the fragment is re-created without its fields, it removes
            // itself and neither listener method is called.
            if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                // Request code 1 is fixed; the result comes back to this fragment's callback, not
                // to the activity.
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Starting from length > 0 makes an empty result, as when the request is interrupted,
            // count as failure; e.g. results [GRANTED, DENIED] give false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment is removed before the listener runs, so the listener can start another
            // check without two fragments waiting.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (granted) {
                listener.success();
            } else {
                listener.failed();
            }
        }
    }
}
