package com.drasavan.ra_54_kyoya;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import shop.ShopServer;

/** Base of the app's tests: the shop's replacement server runs, the app starts as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * A new server is started before each test and stopped after it.
	 */
	protected ShopServer server;

	@Before
	public void startServer() {
		server = new ShopServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The device loses or regains its network connection. */
	protected static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper and waits for background work until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) {
		// The 20-second limit is checked after each poll, so a condition that never holds fails
		// the test instead of hanging it.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				// Runs work posted to the main thread so that results from background tasks can
				// land before the check.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** True when no progress dialog shows. */
	protected static boolean idle() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing()) return false;
		return true;
	}

	/** Launches SplashActivity and follows it to the loaded top screen. */
	protected TopActivity launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash only starts TopActivity, so its next started intent is the one to build.
		Intent next = shadowOf(splash).getNextStartedActivity();
		final TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
		waitFor(() -> idle());
		return top;
	}

	/** The activity that the given one started last, created and resumed. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// No started activity, or one of another class, fails the test with the intent in the
		// message.
		if (next == null || !next.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Taps the top screen's tile of the item with this code. */
	protected static void tap(TopActivity top, String cd) {
		for (View v : tiles(top.getWindow().getDecorView())) {
			// Tags are two indexes into the loaded sections. For example, "2%0" is the first item
			// of the third section.
			String[] i = v.getTag().toString().split("%");
			// Tiles without a click listener are skipped, even when the code matches.
			if (v.hasOnClickListeners() && cd.equals(TopActivity.mymakeapp.getItems().getSections()
					.get(Integer.parseInt(i[0])).getItems().get(Integer.parseInt(i[1])).getCd())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no tile " + cd);
	}

	/** Taps the tile of the item and follows to the screen it starts. */
	protected static <T extends Activity> T open(TopActivity top, String cd, Class<T> type) {
		tap(top, cd);
		return follow(top, type);
	}

	/** The menu tiles under v (the views tagged "section%item"). */
	protected static List<View> tiles(View v) {
		List<View> found = new ArrayList<>();
		// A tagged view ends the descent, so views inside a tile are not searched.
		if (v.getTag() != null && v.getTag().toString().matches("\\d+%\\d+")) found.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(tiles(((ViewGroup) v).getChildAt(i)));
		return found;
	}

	/** The names on the menu tiles under root. */
	protected static List<String> names(View root) {
		List<String> l = new ArrayList<>();
		for (View v : tiles(root)) l.add(label(v));
		return l;
	}

	private static String label(View tile) {
		// The first TextView child is the label. A tile with no TextView gives null.
		for (int i = 0; i < ((ViewGroup) tile).getChildCount(); i++)
			if (((ViewGroup) tile).getChildAt(i) instanceof TextView) return ((TextView) ((ViewGroup) tile).getChildAt(i)).getText().toString();
		return null;
	}

	/** The texts shown under the view, one a line. */
	protected static String texts(View v) {
		// Hidden and gone views add nothing, and neither do their children.
		if (v.getVisibility() != View.VISIBLE) return "";
		// Empty TextViews add nothing, not a blank line.
		if (v instanceof TextView) return ((TextView) v).length() == 0 ? "" : ((TextView) v).getText() + "\n";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** The dialog shown last. */
	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the dialog shown last, null when none shows. */
	protected static String message() {
		AlertDialog d = dialog();
		// A dialog that was shown and then dismissed counts as none.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** The seed member registered on this device earlier: her id file is there. */
	protected static void signIn() {
		Context c = RuntimeEnvironment.getApplication();
		// Writes a member address into the file named by R.string.c, the file that
		// saved(R.string.c) reads back.
		new FileManager(c).setStringToText("hanako@example.com", c.getString(R.string.c));
	}

	/** The first line of the app's file named by the string, null when none. */
	protected static String saved(int name) {
		Context c = RuntimeEnvironment.getApplication();
		List<String> l = new FileManager(c).getStringToText(c.getString(name));
		// A missing file and an empty file both give null.
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	/** Firebase as a new process has it, holding the token FCM gave (its setup, played here). */
	protected void fcmToken(String token) throws Exception {
		// Clears earlier Firebase state first, so initializeApp does not meet an app that is
		// already set up.
		resetFirebase();
		Context c = RuntimeEnvironment.getApplication();
		FirebaseApp.initializeApp(c, new FirebaseOptions.Builder().setApplicationId("1:54:android:0").setGcmSenderId("54")
				.setProjectId("kyoya").setApiKey("key").build());
		FirebaseInstanceId.getInstance();	// its token store
		// commit writes synchronously, so the token is stored before the test goes on.
		c.getSharedPreferences("com.google.android.gms.appid", 0).edit()
				.putString("|T|54|*", "{\"token\":\"" + token + "\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
	}

	/** Firebase keeps its apps and token store per process: cleared after each test. */
	@After
	public void resetFirebase() throws Exception {
		FirebaseApp.clearInstancesForTest();
		// Only static fields whose type is in the iid package are set to null. Other static fields
		// keep their values.
		for (Field f : FirebaseInstanceId.class.getDeclaredFields())	// the token store it keeps per process
			if (Modifier.isStatic(f.getModifiers()) && f.getType().getName().startsWith("com.google.firebase.iid.")) {
				f.setAccessible(true);
				f.set(null, null);
			}
	}

	/** What the BLE scanner reports for the beacon: flags, then the frame as manufacturer data. */
	static ScanResult scanResult(BluetoothAdapter adapter, int prefix, int id, int rssi) throws Exception {
		byte[] f = frame(prefix, id);
		// A flags structure 02 01 06 comes first, then one structure with type 0xFF. A 25-byte
		// frame gets length byte 26, so BeaconPacket.convert returns exactly the frame.
		ByteBuffer adv = ByteBuffer.allocate(5 + f.length).put(new byte[] { 2, 1, 6, (byte) (f.length + 1), (byte) 0xFF }).put(f);
		return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(adv.array()), rssi, 0);
	}

	/**
	 * The 25-byte cipher frame: "BZ", checksum (byte sum of the others), status, 0, id prefix, id (3 bytes),
	 * then 16 bytes AES/ECB under bluetus_key of {latitude, longitude (int, 1e-6 degree), name (5), id (3)}.
	 */
	static byte[] frame(int prefix, int id) throws Exception {
		String key = RuntimeEnvironment.getApplication().getString(R.string.bluetus_key);
		// The id as three big-endian bytes. The casts keep the low 8 bits, so ids above 0xFFFFFF
		// lose their top bits.
		byte[] k = new byte[16], i3 = { (byte) (id >> 16), (byte) (id >> 8), (byte) id };
		// The key string must hold at least 32 hex digits, two per byte of the 16-byte AES key.
		for (int i = 0; i < 16; i++) k[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
		// This layout matches what CipherBeaconParser reads: bytes 0..7 location, 8..12 URL text,
		// 13..15 the id it compares with frame bytes 6..8. Latitude 35003700 decodes as 35.003700.
		byte[] plain = ByteBuffer.allocate(16).putInt(35003700).putInt(135768100).put("KYOYA".getBytes()).put(i3).array();
		// The high nibble of byte 3 gives tx power index 1. Byte 4 must be 0 for the parser to
		// accept the frame. Byte 2 is filled in below.
		byte[] f = ByteBuffer.allocate(25).put(new byte[] { 'B', 'Z', 0, 0x10, 0, (byte) prefix }).put(i3).put(c.doFinal(plain)).array();
		int sum = 0;
		// Skips index 2, the same rule as DateFormatter.checksum. The byte cast keeps the low 8
		// bits, as checksum's & 0xFF does.
		for (int i = 0; i < 25; i++) if (i != 2) sum += f[i];
		f[2] = (byte) sum;
		return f;
	}

	/** The WebView's part (no engine here): POSTs to the server, keeps the page, reports it finished. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		@RealObject WebView real;
		String page;

		@Implementation
		protected void postUrl(String url, byte[] body) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			// The body is written in full before the response is read. getInputStream throws for
			// an error status, which ends the test.
			try (OutputStream o = c.getOutputStream()) { o.write(body); }
			page = new String(c.getInputStream().readAllBytes(), UTF_8);
			// Called only after the page is read, so the app sees the server's answer as loaded. A
			// WebViewClient must be set before postUrl, or this call throws.
			getWebViewClient().onPageFinished(real, url);
		}
	}
}
