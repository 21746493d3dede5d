package com.drasavan.ra_54_kyoya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens TopActivity and closes. A notification's "msg" extra (GeofenceReceiver) is handed
 * on as the pending push, which TopActivity reads from GeofenceReceiver.parseMsg.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a non-null extra overwrites parseMsg, so a plain launch leaves any earlier pending
		// value in place.
		if (getIntent().getStringExtra("msg") != null) {
			GeofenceReceiver.parseMsg = getIntent().getStringExtra("msg");
		}
		startActivity(new Intent(this, TopActivity.class));
		// Finishing here takes the splash off the back stack.
		finish();
	}
}
