package com.drasavan.ra_54_kyoya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drasavan.ra_54_kyoya.fcm.FcmInstanceIDListenerService;
import com.drasavan.ra_54_kyoya.fcm.FcmMessagingService;
import com.drasavan.ra_54_kyoya.screens.CouponActivity;
import com.drasavan.ra_54_kyoya.screens.DetailActivity;
import com.drasavan.ra_54_kyoya.services.GeofencingSettingJobService;
import com.drasavan.ra_54_kyoya.services.LocationInformationJobService;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.google.android.gms.location.Geofence;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 22-23: push messages, token refresh, geofencing. Firebase's and Google location's parts are played here. */
public class PushTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final FileManager files = new FileManager(app);

	@Test
	public void pushMessageShowsPopupAndOpensItem() {
		launch();
		FcmMessagingService fcm = Robolectric.buildService(FcmMessagingService.class).create().get();
		// The popup title takes the colour before % (#123456).
		fcm.onMessageReceived(message("111%111-1", "烏丸店からのお知らせ", "#123456%#abcdef"));
		fcm.onMessageReceived(message("107", "5秒後の重複", null));	// within 10 s: dropped

		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// Only the first message posted a notification.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
		assertEquals("烏丸店からのお知らせ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		open("烏丸店からのお知らせ", "#123456");
		// Opening the popup clears the notification.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals("京屋 烏丸店", ((Items) reopened(DetailActivity.class).getSerializableExtra("items")).getName());
		// Resetting the saved push record to 0 keeps the next message from being dropped as a
		// duplicate.
		files.setStringToText("0", app.getString(R.string.save_pushed_msg));	// long after
		fcm.onMessageReceived(message("107", "本日のクーポン", "#123456"));	// a background colour only
		open("本日のクーポン", "#123456");
		assertEquals("107", ((Items) reopened(CouponActivity.class).getSerializableExtra("items")).getCd());
	}

	@Test
	public void tokenRefreshRegistersTheNewToken() throws Exception {
		fcmToken("tok-1");	// Firebase's part: its setup (google-services) and the token it holds
		String token = FirebaseInstanceId.getInstance().getToken();
		files.setStringToText("tok-old", app.getString(R.string.save_registration_id));	// registered before
		// the refresh event, in the background (the app is not open)
		Robolectric.buildService(FcmInstanceIDListenerService.class).create().startCommand(0, 1);

		// The new token and OK are saved only once the server took the request.
		waitFor(() -> token.equals(saved(R.string.save_registration_id)) && "OK".equals(saved(R.string.save_registration_success)));
		// The old token goes as parameter f.
		assertEquals("tok-old", server.last("xml_send_push").get("f"));
		assertEquals(app.getString(R.string.push_regist_type), server.pushTokens.get(token)[0]);
	}

	@Test
	public void freshInstallAsksLocationOnceAndAcceptStartsGeofencing() {
		geofencingStarted();
		// geofencingStarted already took the one location request; no second one follows.
		assertNull(requested(Manifest.permission.ACCESS_FINE_LOCATION));	// asked once
		assertEquals(1, consents());
		// Fences are saved as key/latitude/longitude/radius, comma separated.
		assertEquals("geo1/35.003700/135.768100/200,geo2/35.010500/135.759400/300", saved(R.string.geo_list));
		assertEquals(server.base, saved(R.string.geo_access_point));
		ArrayList<String> started = new ArrayList<>();
		// Drains every started service, so the order of starts does not matter.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
		assertTrue(started.contains(GeofencingSettingJobService.class.getName()));
		assertTrue(started.contains(LocationInformationJobService.class.getName()));
	}

	@Test
	public void declinedLocationIsStoredAndNotAskedAgain() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);	// granted earlier: the consent shows at once
		TopActivity top = shownAgain();
		assertEquals(app.getString(R.string.msg_accept_location_detail), message());
		tapDialog(AlertDialog.BUTTON_NEGATIVE);
		// Declined is stored as NG; a later launch neither shows the consent nor asks, and no
		// fence list is saved.
		assertEquals("NG", saved(R.string.geo_is_use));
		resume(top);
		resume(launch());	// the app opened again
		assertEquals(1, consents());
		assertNull(requested(Manifest.permission.ACCESS_FINE_LOCATION));
		assertNull(saved(R.string.geo_list));
	}

	@Test
	public void geofenceTransitionPostsNotificationAndPopup() throws Exception {
		geofencingStarted();
		enter();

		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// The notification is posted off the main thread, so the test waits for it.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		// The server gets the fence key and the member code 1001 saved in shownAgain.
		assertArrayEquals(new String[] { "geo1", "1001" }, server.geoPushes.get(0));
		assertEquals("京屋の近くです。本日のクーポンをどうぞ！",
				shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		open("京屋の近くです。本日のクーポンをどうぞ！", "#8b0000");
		assertEquals("107", ((Items) reopened(CouponActivity.class).getSerializableExtra("items")).getCd());
		server.set("//geofencing_data[geo_key='geo1']/color", "#006400");	// a background colour only
		enter();
		open("京屋の近くです。本日のクーポンをどうぞ！", "#006400");
		assertEquals("107", ((Items) reopened(CouponActivity.class).getSerializableExtra("items")).getCd());
	}

	/** Google's location service: the fence geo1 entered, sent through the app's PendingIntent. */
	private void enter() throws Exception {
		// The Geofence is written to a parcel and marshalled, the form the location service puts
		// in its list extra.
		Parcel p = Parcel.obtain();
		((Parcelable) new Geofence.Builder().setRequestId("geo1").setCircularRegion(35.0037, 135.7681, 200)
				.setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()).writeToParcel(p, 0);
		ArrayList<byte[]> fences = new ArrayList<>();
		fences.add(p.marshall());
		// The extra keys are the location service's own names, so the app reads this as a real
		// transition.
		GeofencingSettingJobService.getPendingIntent().send(app, 0, new Intent()
				.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
				.putExtra("com.google.android.location.intent.extra.geofence_list", fences)
				.putExtra("com.google.android.location.intent.extra.triggering_location", new Location("fused")));
	}

	private static RemoteMessage message(String msg, String text, String colors) {
		Bundle b = new Bundle();
		b.putString("msg", msg);
		b.putString("message", text);
		if (colors != null) b.putString("colors", colors);
		return new RemoteMessage(b);
	}

	/** A member who signed in on a fresh install: the top screen loads and she answers its device-id question; she comes back to it. */
	private TopActivity shownAgain() {
		TopActivity.member = null;	// a new process
		signIn();
		files.setStringToText("1001", app.getString(R.string.geo_member_code));
		TopActivity top = launch();
		// The phone-state permission is denied; the top screen must go on without it.
		answer(top, requested(Manifest.permission.READ_PHONE_STATE), PackageManager.PERMISSION_DENIED);
		resume(top);
		return top;
	}

	/** The location permission that the top screen asks is granted, the consent accepted; the top screen shows again. */
	private TopActivity geofencingStarted() {
		TopActivity top = shownAgain();
		answer(top, requested(Manifest.permission.ACCESS_FINE_LOCATION), PackageManager.PERMISSION_GRANTED);
		resume(top);	// the permission dialog closed
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		resume(top);
		return top;
	}

	private static void resume(Activity a) {
		// Calls onResume directly, so the screen's resume checks run again on the same activity.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	private static void tapDialog(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next permission request for the permission that the app started, null when none. */
	private Intent requested(String permission) {
		// Every start read before the match is consumed, matching or not.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())
					&& Arrays.asList(i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)).contains(permission)) return i;
		return null;
	}

	/** How many times the location consent dialog was shown. */
	private long consents() {
		String consent = app.getString(R.string.msg_accept_location_detail);
		return ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && consent.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
	}

	/** Android's permission dialog answered: the result reaches the activity as the system delivers it. */
	private void answer(Activity a, Intent request, int result) {
		String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		// Granted in the app first, so a check made on the result already sees it.
		if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(names);
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result }));
	}

	/** The popup the app started: checks its text and title colour, then taps OPEN. */
	private static void open(String text, String titleBg) {
		Activity alert = Robolectric.buildActivity(AlertDisplay.class, started(AlertDisplay.class)).setup().get();
		// Newlines around the text make it match a whole line, not part of a longer one.
		assertTrue(("\n" + texts(alert.getWindow().getDecorView())).contains("\n" + text + "\n"));
		// Views 1 and 5 are the popup's title and its OPEN button.
		assertEquals(Color.parseColor(titleBg), ((ShapeDrawable) alert.findViewById(1).getBackground()).getPaint().getColor());
		alert.findViewById(5).performClick();
	}

	/** OPEN started SplashActivity: the app opens again, its top screen loads and starts the pushed item's screen. */
	private static Intent reopened(Class<? extends Activity> item) {
		Robolectric.buildActivity(SplashActivity.class, started(SplashActivity.class)).setup();
		Robolectric.buildActivity(TopActivity.class, started(TopActivity.class)).setup();
		return started(item);
	}

	/** The next started activity of that class (other starts, such as permission requests, are passed over). */
	private static Intent started(Class<?> type) {
		// A one-slot array, so the lambda can set it.
		Intent[] found = { null };
		waitFor(() -> {
			// Starts of other classes are consumed as they are passed over.
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}
}
