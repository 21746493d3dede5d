/*
 * Robolectric tests that start TopActivity against the shop server held by the base test, and
 * check the top screen and what the app keeps. They cover the menu and banners built from the shop
 * XML, the saved copy used offline or with no member, the maintenance page, the three menu
 * layouts, pull-to-refresh, and the push setting and token registration. Content is changed on the
 * server before launch, and a second launch in one test stands for a later start; nulling
 * TopActivity.mymakeapp makes it behave as a new process.
 */
package com.drasavan.ra_54_kyoya;

import static java.nio.charset.StandardCharsets.UTF_8;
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

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartTest extends AppTest {

	@Test
	public void launchShowsTheShop() {
		// Changed before launch, since the start reads whatever shop content the server serves at
		// that moment.
		server.set("/mymakeapp/items/change_second", "1");
		TopActivity top = launch();
		// get_url is asked first, and the url it answers, which ShopServer sets to its own base,
		// becomes TopActivity.accessPoint; the shop XML then comes from xml_url.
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
		assertEquals("", saved(R.string.c));	// no member yet
		CustomViewPager pager = top.findViewById(R.id.top_images);
		assertEquals(5, pager.getAdapter().getCount());	// banners 2, main, 1, 2, main
		waitFor(() -> pager.getCurrentItem() > 1);	// the timer pages on from page 1
		DBHelper db = new DBHelper(top);	// the xml table the start cleared takes a row again
		db.insertXml(new HashMap<>(Map.of("xml", "<mymakeapp/>")));
		assertEquals("<mymakeapp/>", db.selectXml("1").get(0).get("xml"));
		db.close();
	}

	@Test
	public void newerSliderImageKeepsTheBannerDate() {
		launch();
		// After the first launch has stored the banner dates, only top_data[1] gets a newer
		// upd_date: key "100"/"1" must take it while "100"/"0", the main banner, keeps the date
		// stored first.
		server.set("/mymakeapp/items/top_list/top_data[1]/upd_date", "2024-05-01 10:00:00");
		TopActivity top = launch();
		DBHelper db = new DBHelper(top);
		assertEquals("2024-04-01 10:00:00", db.selectUpdDate("100", "0").get(0).get("date"));	// the main banner
		assertEquals("2024-05-01 10:00:00", db.selectUpdDate("100", "1").get(0).get("date"));
		db.close();
	}

	@Test
	public void savedShopWithoutAMemberShowsTheTopScreen() throws Exception {
		// With member auth on, the steps below leave no member in the saved XML or in the member
		// file, and with the server stopped the app has only those files to start from.
		server.set("/mymakeapp/use_member_auth", "1");
		TopActivity top = launch();
		// the saved data holds no member block and no member is stored
		Path xml = new File(top.getFilesDir(), top.getString(R.string.save_mymakeapp)).toPath();
		Files.write(xml, new String(Files.readAllBytes(xml), UTF_8).replaceAll("<member>.*?</member>", "").getBytes(UTF_8));
		new File(top.getFilesDir(), top.getString(R.string.save_member)).delete();
		// Stopped so the next launch cannot reach get_url or xml_url and must read the files just
		// edited.
		server.stop();
		TopActivity.mymakeapp = null;	// a new process
		TopActivity.member = null;
		top = launch();
		assertEquals(20, names(top.findViewById(R.id.lne_content)).size());
		assertEquals(View.GONE, top.findViewById(R.id.member_barcode).getVisibility());
		tap(top, "108");	// the stamp card
		assertEquals(top.getString(R.string.msg_err_point_detail), message());
	}

	@Test
	public void offlineLaunchShowsTheSavedShop() {
		launch();
		// The first launch saved the shop; with the server down the next start must show the
		// offline dialog and still build the menu from that saved copy.
		server.stop();
		TopActivity.mymakeapp = null;	// a new process
		TopActivity top = launch();
		assertEquals(top.getString(R.string.msg_offline_tilte), shadowOf(dialog()).getTitle());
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
		// Dropping pages 121 and 122 from page_index empties the third section, which leaves 18
		// tiles with the lottery coupon last.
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
		// Renamed after the first load, so the new name can only appear through a reload.
		server.setItemName("102", "ウェブサイト");
		View wrap = top.findViewById(R.id.wrap);
		long t = SystemClock.uptimeMillis();
		// The gesture: down at y 20, eleven moves from 40 to 440 in steps of 40, then up at 440, a
		// 420-pixel downward drag on wrap, all with one timestamp.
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
		// Item 1 is OFF; the positive button stores the choice, which popup() reads back as "0"
		// from DB row "1".
		shadowOf(d).clickOnItem(1);	// OFF
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !d.isShowing());
		assertEquals("0", popup(top));
		top = launch();	// the next start reads it back
		AlertDialog again = pushSetting(top);
		assertEquals(1, again.getListView().getCheckedItemPosition());
		// The stored value must be preselected and kept when OK is pressed without choosing again.
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();	// OK without a tap
		waitFor(() -> !again.isShowing());
		assertEquals("0", popup(top));
	}

	@Test
	public void pushRegistrationSendsTheToken() throws Exception {
		fcmToken("tok-1");
		TopActivity top = launch();
		waitFor(() -> "OK".equals(saved(R.string.save_registration_success)));
		assertEquals("tok-1", saved(R.string.save_registration_id));
		// ShopServer keeps each token as {type, member cd, device id}, so [0] is the registration
		// type the app posted.
		assertEquals(top.getString(R.string.push_regist_type), server.pushTokens.get("tok-1")[0]);
		// the user allows the phone state asked for at start: the device id is read
		shadowOf(top.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		top.onRequestPermissionsResult(BaseActivity.PERMISSION_READ_PHONE_STATE,
				new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("tok-1", saved(R.string.save_device_id));
		// Index 2 is the device id the server holds for the token; it changes only when the app
		// posts again with the device id it saved, the token here.
		waitFor(() -> "tok-1".equals(server.pushTokens.get("tok-1")[2]));	// and sent again with it
	}

	private static AlertDialog pushSetting(TopActivity top) {
		shadowOf(top).clickMenuItem(R.id.menu_push_setting);
		return dialog();
	}

	private static String popup(Context c) {
		DBHelper db = new DBHelper(c);
		String s = db.selectPopup("1").get(0).get("popup");
		db.close();
		return s;
	}

	/** The menu tile showing the name. */
	private static View tile(TopActivity top, String name) {
		View root = top.getWindow().getDecorView();
		// Relies on names(root) and tiles(root) listing the tiles in the same order, so the name's
		// index picks its tile.
		int i = names(root).indexOf(name);
		if (i < 0) throw new AssertionError("no tile " + name);
		return tiles(root).get(i);
	}
}
