package com.elmetec.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import java.util.function.BooleanSupplier;

/** Runs the main looper until what a screen does in the background has come back. */
public final class Ui {

    private Ui() {
    }

    /** An intent as another screen receives it: parcelled, so no object is shared between screens. */
    public static Intent copy(Intent intent) {
        // A screen that set no result intent hands back null.
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewound before reading, or createFromParcel starts at the end.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Recycled only after the copy has been read out.
        parcel.recycle();
        return copy;
    }

    /** Hands what the finished screen set as its result to the screen that asked for it. */
    public static void returnResult(Activity caller, Intent request, Activity callee) {
        // The result intent is parcelled as well, like a real delivery.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), copy(shadowOf(callee).getResultIntent()));
    }

    public static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, because background threads run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what background work has posted so far. Replies arrive on other threads, hence
            // the loop.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Gives background threads time to move on between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
