/*
 * Filters a list of permission names down to those not yet granted, so callers know which ones
 * still need requesting; below Android M every permission counts as granted and the list comes
 * back empty.
 */
package com.elmetec.teacher.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionUtil {

    private Context context;

    public PermissionUtil(Context context) {
        this.context = context;
    }

    /**
     * @功能描述 : 权限检测
     */
    public ArrayList<String> checkPermission(ArrayList<String> permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> removes = new ArrayList<>();
            for (int i = 0; i < permissions.size(); i++) {
                if (context.checkSelfPermission(permissions.get(i)) == PackageManager.PERMISSION_GRANTED) {
                    removes.add(permissions.get(i));
                }
            }
            // The caller's list is changed in place and then returned, so the argument and the
            // result are the same object.
            permissions.removeAll(removes);
        } else {
            permissions.clear();
        }
        return permissions;
    }
}
