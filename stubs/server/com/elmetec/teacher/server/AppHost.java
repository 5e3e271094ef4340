/*
 * The program's start here, doing the host's part and no more: Robolectric plays the phone, the
 * server stand-in runs on 127.0.0.1 and the elmetec.server setting points the app at it. It
 * launches the manifest's launcher activity through the real MyApplication, prints the texts its
 * screen shows, and ends. README: mvn -q test -Dtest=AppHost -Dredirect=false
 */
package com.elmetec.teacher.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetec.teacher.util.ClientUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        TeacherServer server = new TeacherServer();
        server.start();
        System.setProperty(ClientUtil.SERVER, server.url());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, launch).setup().get();
            // Lets the screen's first requests come back before it is read.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println(type.getSimpleName() + " shows:");
            print(screen.getWindow().getDecorView());
        } finally {
            System.clearProperty(ClientUtil.SERVER);
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
