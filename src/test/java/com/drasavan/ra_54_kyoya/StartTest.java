package com.drasavan.ra_54_kyoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTest {

	@Test
	public void launchShowsTheShop() {
		server.set("/mymakeapp/items/change_second", "1");
		TopActivity top = launch();
		assertNotNull(server.last("get_url"));
		assertEquals(server.base, TopActivity.accessPoint);
		assertNotNull(server.last("xml_url"));
		List<String> names = names(top.findViewById(R.id.lne_content));
		assertEquals(20, names.size());
		assertEquals("お知らせ", names.get(0));
		assertFalse(names.contains("会員様限定のご案内"));	// for members with seg_b2 only
		ImageView icon = (ImageView) ((ViewGroup) tile(top, "クーポン")).getChildAt(0);
		assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
		assertTrue(new File(top.getFilesDir(), "top_banner2.png").exists());
		assertEquals("", text(new FileManager(top), top.getString(R.string.c)));	// no member yet
		CustomViewPager pager = top.findViewById(R.id.top_images);
		assertEquals(5, pager.getAdapter().getCount());	// banners 2, main, 1, 2, main
		waitFor(() -> pager.getCurrentItem() > 1);	// the timer pages on from page 1
	}

	@Test
	public void offlineLaunchShowsTheSavedShop() {
		launch();
		server.stop();
		TopActivity.mymakeapp = null;	// a new process
		TopActivity top = launch();
		assertEquals(top.getString(R.string.msg_offline_tilte), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(names(top.findViewById(R.id.lne_content)).contains("くじ引きクーポン"));
	}

	@Test
	public void maintenanceShowsTheMessage() {
		server.setMaintenance("1");
		TopActivity top = launch();
		assertEquals(View.VISIBLE, top.findViewById(R.id.maintenance).getVisibility());
		assertEquals(server.get("/mymakeapp/maintenance_msg"), ((TextView) top.findViewById(R.id.txt_maintenance)).getText().toString());
	}

	@Test
	public void menuType2ShowsAGrid() {
		server.setMenuType("2");
		server.set("/mymakeapp/page_index", server.get("/mymakeapp/page_index").replace(",121,122", ""));
		TopActivity top = launch();
		List<String> names = names(top.findViewById(R.id.lne_content));
		assertEquals(18, names.size());	// the third section shows nothing
		assertEquals("くじ引きクーポン", names.get(17));
	}

	@Test
	public void menuType3ShowsASlideMenu() {
		server.setMenuType("3");
		TopActivity top = launch();
		List<String> names = names(top.findViewById(R.id.slide_menu));
		assertEquals(20, names.size());
	}

	@Test
	public void pullToRefreshReloads() {
		TopActivity top = launch();
		server.setItemName("102", "ウェブサイト");
		View wrap = top.findViewById(R.id.wrap);
		long t = SystemClock.uptimeMillis();
		wrap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 440; y += 40)
			wrap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		wrap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 440, 0));
		waitFor(() -> idle() && names(top.findViewById(R.id.lne_content)).contains("ウェブサイト"));
	}

	@Test
	public void pushSettingIsSavedAndReadBack() {
		TopActivity top = launch();
		AlertDialog d = pushSetting(top);
		shadowOf(d).clickOnItem(1);	// OFF
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !d.isShowing());
		assertEquals("0", popup(top));
		top = launch();	// the next start reads it back
		AlertDialog again = pushSetting(top);
		assertEquals(1, again.getListView().getCheckedItemPosition());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();	// OK without a tap
		waitFor(() -> !again.isShowing());
		assertEquals("0", popup(top));
	}

	@Test
	public void pushRegistrationSendsTheToken() throws Exception {
		fcmToken("tok-1");
		TopActivity top = launch();
		FileManager files = new FileManager(top);
		waitFor(() -> "OK".equals(text(files, top.getString(R.string.save_registration_success))));
		assertEquals("tok-1", text(files, top.getString(R.string.save_registration_id)));
		assertEquals(top.getString(R.string.push_regist_type), server.pushTokens.get("tok-1")[0]);
		// the user allows the phone state asked for at start: the device id is read
		shadowOf(top.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		top.onRequestPermissionsResult(BaseActivity.PERMISSION_READ_PHONE_STATE,
				new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("tok-1", text(files, top.getString(R.string.save_device_id)));
	}

	/** Firebase as a new process has it, holding the token FCM gave (the setup google-services makes, played here). */
	private void fcmToken(String token) throws Exception {
		resetFirebase();
		Context c = RuntimeEnvironment.getApplication();
		FirebaseApp.initializeApp(c, new FirebaseOptions.Builder().setApplicationId("1:54:android:0").setGcmSenderId("54")
				.setProjectId("kyoya").setApiKey("key").build());
		FirebaseInstanceId.getInstance();	// its token store
		c.getSharedPreferences("com.google.android.gms.appid", 0).edit()
				.putString("|T|54|*", "{\"token\":\"" + token + "\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
	}

	@After
	public void resetFirebase() throws Exception {
		FirebaseApp.clearInstancesForTest();
		for (Field f : FirebaseInstanceId.class.getDeclaredFields())	// the token store it keeps per process
			if (Modifier.isStatic(f.getModifiers()) && f.getType().getName().startsWith("com.google.firebase.iid.")) {
				f.setAccessible(true);
				f.set(null, null);
			}
	}

	private static String text(FileManager files, String name) {
		List<String> l = files.getStringToText(name);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	private static AlertDialog pushSetting(TopActivity top) {
		shadowOf(top).clickMenuItem(R.id.menu_push_setting);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String popup(Context c) {
		DBHelper db = new DBHelper(c);
		String s = db.selectPopup("1").get(0).get("popup");
		db.close();
		return s;
	}

	/** The menu tile showing the name. */
	private static View tile(TopActivity top, String name) {
		List<View> found = new ArrayList<>();
		tiles(top.getWindow().getDecorView(), found);
		for (View v : found) if (name.equals(label(v))) return v;
		throw new AssertionError("no tile " + name);
	}

	/** The names on the menu tiles under root (the views tagged "section%item"). */
	static List<String> names(View root) {
		List<View> found = new ArrayList<>();
		tiles(root, found);
		List<String> l = new ArrayList<>();
		for (View v : found) l.add(label(v));
		return l;
	}

	private static void tiles(View v, List<View> found) {
		if (v.getTag() != null && v.getTag().toString().matches("\\d+%\\d+")) found.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tiles(((ViewGroup) v).getChildAt(i), found);
	}

	private static String label(View tile) {
		for (int i = 0; i < ((ViewGroup) tile).getChildCount(); i++)
			if (((ViewGroup) tile).getChildAt(i) instanceof TextView) return ((TextView) ((ViewGroup) tile).getChildAt(i)).getText().toString();
		return null;
	}
}
