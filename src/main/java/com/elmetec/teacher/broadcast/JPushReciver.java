/*
 * Reacts to push-notification broadcasts. Every delivery first posts a local "refresh_assess_flag"
 * broadcast. A received notification then has the "title" of its extra JSON payload forwarded as a
 * "type" extra in an app-wide broadcast. An opened notification finishes the tracked activities
 * after the first one and brings HomeActivity forward. The context field is set at the start of
 * onReceive so that the private sendBroadcast can use it, which means sendBroadcast works only
 * after that assignment.
 */
package com.elmetec.teacher.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elmetec.teacher.activity.home.HomeActivity;
import com.elmetec.teacher.util.ExitApplicationUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 极光推送广播
 */
public class JPushReciver extends BroadcastReceiver {
	/**
	 * Holds the context of the current onReceive call; sendBroadcast reads it, so it is meaningful
	 * only within that call.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Sent before the action is checked, so any broadcast that reaches this receiver triggers
		// the refresh, whatever its action.
		LocalBroadcastManager.getInstance(context).sendBroadcast
				(new Intent("refresh_assess_flag"));

		if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			try {
				// If the payload does not parse or has no "title", the JSONException is caught and
				// logged here, and no warn broadcast goes out.
				sendBroadcast(intent.getExtras().getString("cn.jpush.android.EXTRA"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			ArrayList<Activity> activities = ExitApplicationUtil.getInstance()
					.getActivities();
			// Index 0 is kept, so with one or no tracked activities nothing is finished; with
			// three tracked, indexes 1 and 2 are finished.
			if (activities.size() > 1) {
				for (int i = 1; i < activities.size(); i++) {
					activities.get(i).finish();
				}
			}

			Intent intent1 = new Intent(context, HomeActivity.class);
			intent1.addCategory(Intent.CATEGORY_LAUNCHER);
			intent1.setAction(Intent.ACTION_MAIN);
			// NEW_TASK is required when starting an activity from a context that is not an
			// activity, as a receiver's context is.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
					.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent1);

		}
	}

	/**
	 * Parses msg as a JSON object, takes its "title" string as the type, and sends it with
	 * jpush=true through the stored context.
	 */
	private void sendBroadcast(String msg) throws JSONException {
		JSONObject jsonObject = new JSONObject(msg);
		String type = jsonObject.getString("title");
		Intent broadCast = new Intent("com.elmetec.teacher.reciver.warn_home");
		broadCast.putExtra("jpush", true);
		broadCast.putExtra("type", type);
		context.sendBroadcast(broadCast);
	}
}
