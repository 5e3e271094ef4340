/*
 * Asks the system for a list of permissions handed in by the caller and reports the outcome
 * through the activity result. onCreate reads the list and immediately starts the request. The
 * system's answer arrives in onRequestPermissionsResult, which removes the granted permissions
 * from needPermissions. If none remain, the screen ends with RESULT_OK; otherwise a dialog names
 * the denied permissions and offers this app's settings page, and closing that dialog in any way
 * ends the screen without setting a result.
 */
package com.elmetec.teacher.activity.permission;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.widget.MyDialog;
import com.elmetec.teacher.widget.MyDialog2;

import java.util.ArrayList;

/**
 * Shows the system permission prompt for the permissions passed in the "permissions" extra, and
 * finishes with RESULT_OK once all of them are granted.
 */
public class PermissionActivity extends BaseActivity {

    /**
     * Starts empty but is replaced in getIntentData by the caller's list;
     * onRequestPermissionsResult later shrinks it in place to the permissions that are still
     * denied.
     */
    private ArrayList<String> needPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission);
        // getIntentData must run before initialData, because the permission request started there
        // reads needPermissions.
        getIntentData();
        initialData();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        this.needPermissions = getIntent().getStringArrayListExtra("permissions");
    }

    @Override
    protected void initialData() {
        super.initialData();
        checkSelfPermission();
    }

    /**
     * Runtime prompts exist only from API 23 (M); below that, install-time grants count as success
     * and the activity returns RESULT_OK straight away.
     */
    public void checkSelfPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // requestPermissions takes an array, so the list is copied in order; for example
            // [CAMERA, RECORD_AUDIO] becomes a two-element array in the same order.
            String[] permissions = new String[needPermissions.size()];
            for (int i = 0; i < needPermissions.size(); i++) {
                permissions[i] = needPermissions.get(i);
            }
            // Request code 1 is the only code handled in onRequestPermissionsResult; the answer
            // comes back asynchronously, so nothing more happens here.
            requestPermissions(permissions, 1);
        } else {
            setResult(RESULT_OK);
            finish_();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored and leave the screen open.
        switch (requestCode) {
            case 1:
                ArrayList<String> permissionList = new ArrayList<>();
                // grantResults is parallel to permissions, so index i gives the outcome for
                // permissions[i].
                for (int i = 0; i < permissions.length; i++) {
                    // Anything not granted is treated as still missing.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permissions[i]);
                    }
                }
                // After this, needPermissions holds only the denied permissions, so finishing with
                // RESULT_OK happens only when every requested one was granted.
                needPermissions.removeAll(permissionList);
                if (needPermissions.size() == 0) {
                    setResult(RESULT_OK);
                    finish_();
                } else {
                    String message = "";
                    // Builds one label per denied permission and puts the R.string.dayton
                    // separator before each entry once the text is non-empty. For example, denied
                    // CAMERA then RECORD_AUDIO gives camera label, separator, audio label. A
                    // denied permission other than the three matched below adds no label, but it
                    // still gets a separator if text already exists.
                    for (int i = 0; i < needPermissions.size(); i++) {
                        if (message.length() > 0) {
                            message += getResources().getString(R.string.dayton);
                        }
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(needPermissions.get(i))) {
                            message += getResources().getString(R.string.permissions_write);
                        } else if (Manifest.permission.CAMERA.equals(needPermissions.get(i))) {
                            message += getResources().getString(R.string.permissions_camera);
                        } else if (Manifest.permission.RECORD_AUDIO.equals(needPermissions.get(i))) {
                            message += getResources().getString(R.string.permissions_audio);
                        }
                    }
                    // The joined labels are placed inside a fixed instruction sentence that tells
                    // the user where in system settings to grant them.
                    message = "手机设置—应用—小猪慢弹老师-权限管理-" + message + "权限，以便正常使用该功能。";
                    // On denial no result is set; the screen closes when the dialog is dismissed,
                    // so the caller sees RESULT_CANCELED.
                    dialogPermission(this, message, false);
                }
                break;
            default:
                break;
        }
    }

    private void dialog(String message) {
        MyDialog dialog = new MyDialog(this, R.style.MyDialog);
        dialog.setContent(message);
        dialog.setNegative(getResources().getString(R.string.none), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish_();
            }
        });
        dialog.setPositive(getResources().getString(R.string.setting), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
                finish_();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish_();
            }
        });
        dialog.show();
    }

    /**
     * Static, so it receives the activity as a Context; the dismiss listener casts that Context
     * back to PermissionActivity, so only this activity may be passed in. haveNever goes straight
     * to the MyDialog2 constructor.
     */
    private static void dialogPermission(final Context context, String message, boolean haveNever) {
        final MyDialog2 dialog = new MyDialog2(context, R.style.MyDialog, haveNever);
        dialog.setContent(message);
        dialog.setNegative(context.getResources().getString(R.string.none), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing runs the dismiss listener below, so this button also closes the
                // screen.
                dialog.dismiss();
            }
        });
        dialog.setPositive("去设置", R.drawable.c_100r_bfd158, context.getResources().getColor(R.color._ffffff), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The explicit component targets the com.android.settings app, and the package:
                // URI selects this app's details page.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // This settings app names its page otherwise; the system finds it by action.
                    context.startActivity(intent.setComponent(null));
                }
                // Dismissing after the launch also finishes this activity through the dismiss
                // listener, so a grant made later in settings is not reported through this
                // activity's result.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog2) {
                // The transparent screen closes with the dialog, without a result.
                ((PermissionActivity) context).finish_();
            }
        });
        dialog.show();
    }

    // Closes the activity without a transition animation
    private void finish_() {
        finish();
        // overridePendingTransition must follow finish so that it replaces the closing transition
        // that finish just started.
        overridePendingTransition(0, 0);
    }
}
