/*
 * Responds to power connect and disconnect broadcasts by turning the upload alarm on or off
 * through BiLogUploadService. It acts only when the user agreement flag is set and the
 * disable_alarm preference is not true.
 */
package com.htc.vr.bilog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class BiLogUploadReceiver extends BroadcastReceiver {
	private static final String TAG = "[VrBi 23][Receiver]";

	@Override
	public void onReceive( Context ctx, Intent intent ) {
		if ( intent == null || intent.getAction() == null || !BiLogUploadService.getUserAgreementFlag(ctx) ) {
			return;
		}

		SharedPreferences prefs = ctx.getSharedPreferences("com.htc.vr.bilog", Context.MODE_PRIVATE);
		if ( prefs.getBoolean("disable_alarm", false) ) {
			DebugLog.d(TAG, "Alarm is disabled by server setting.");
			return;
		}

		DebugLog.d(TAG, "do alarm setting");

		// The twitter alarm follows the same power state, but only when the app's package name is
		// one of the two listed here.
		boolean set_twitter_alarm = ("com.htc.launcher".equals(ctx.getPackageName())||
									("com.htc.testapp".equals(ctx.getPackageName())));

		if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
			BiLogUploadService.setAlarm(ctx, true);
			if(set_twitter_alarm) {
				BiLogUploadService.setTwitterAlarm(ctx, true);
			}
		} else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
			BiLogUploadService.setAlarm(ctx, false);
			if(set_twitter_alarm) {
				BiLogUploadService.setTwitterAlarm(ctx, false);
			}
		}
	}

}
