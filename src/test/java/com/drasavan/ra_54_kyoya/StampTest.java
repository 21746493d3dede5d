/*
 * Robolectric tests that drive the app's point card, coupon list, lottery and coupon gallery
 * screens against an in-process ShopServer, and check both what the screens show and what the
 * server recorded (points, stamps, held coupons, draws used). Most tests sign in, adjust the
 * server's data, open a screen from the launched top screen, and wait for loading with waitFor.
 * They then feed in user input (clicks, location fixes, beacon scan results) and move main-looper
 * time forward with seconds(). Lottery tests share the screen controller so they can pause, stop,
 * recreate or destroy the lottery activity. Each new lottery activity must pass through loaded(),
 * because its event page counts as loaded only once onPageFinished is called by hand.
 */
package com.drasavan.ra_54_kyoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.drasavan.ra_54_kyoya.screens.CouponActivity;
import com.drasavan.ra_54_kyoya.screens.CouponGalleryActivity;
import com.drasavan.ra_54_kyoya.screens.LotteryCouponActivity;
import com.drasavan.ra_54_kyoya.screens.PointActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.time.Duration;
import java.util.Random;

import shop.ShopServer;

public class StampTest extends AppTest {
	/**
	 * Key the tests use to read the member's record in server.members.
	 */
	private static final String HANAKO = "hanako@example.com";

	/** The card has the server's date: the reply to its first request is handled, as a user waits for. */
	private static boolean dated(PointActivity card) {
		// Reads a private field by reflection, so this check is tied to the field's name in
		// PointActivity.
		return ReflectionHelpers.getField(card, "nowDate") != null;
	}

	@Test
	public void couponListShowsTheItemsCoupons() {
		CouponActivity coupons = open(launch(), "107", CouponActivity.class);
		View area = coupons.findViewById(R.id.coupon_area);
		// The list counts as loaded once the area has text and no progress bar is still visible in
		// it.
		waitFor(() -> !texts(area).isEmpty() && !hasVisible(area, ProgressBar.class));
		assertTrue(texts(area).contains("ドリンク1杯無料") && texts(area).contains("お会計10%引き"));
		// A visible ImageView in the area shows that coupon images were rendered, not just texts.
		assertTrue(hasVisible(area, ImageView.class));
	}

	@Test
	public void stampByGps() {
		signIn();
		// The permission is granted before the card opens, so the card can take location fixes
		// without asking for it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		PointActivity card = open(launch(), "108", PointActivity.class);
		// The view with id 999 holds the current points text the assertions read.
		TextView now = card.findViewById(999);
		// Fixes are sent only after the card shows its points, has the server's date and the
		// looper is idle, so they are not lost in the card's start-up.
		waitFor(() -> now.getText().length() > 0 && dated(card) && idle());
		// The member starts at 4 points on the first card.
		assertEquals("4ポイント(現在1枚目)", now.getText().toString());
		fix(card, 35.0040, 135.7681);	// about 35 m from the shop, inside its 100 m
		fix(card, 35.0039, 135.7682);
		// Two seconds let the presence check settle on the fixes before the tap.
		seconds(2);
		card.findViewById(R.id.point_area).performClick();
		waitFor(() -> now.getText().toString().startsWith("5") && texts(card.findViewById(R.id.point_area)).contains("ランクアップ"));
		ShopServer.Member m = server.members.get(HANAKO);
		// One stamp adds one point: 4 becomes 5.
		assertEquals(5, m.point);
		assertEquals(1, server.stamps.size());
		// Reaching 5 points raises her to the シルバー rank, and the card says so.
		assertTrue(texts(card.findViewById(R.id.point_area)).contains("シルバー\nにランクアップしました！"));
	}

	@Test
	public void stampByBeacon() throws Exception {
		signIn();
		// Sets the shop's location device type to 1, which this test relies on to make the card
		// check presence with a Bluetooth LE scan rather than GPS.
		server.set("/mymakeapp/location_device_type", "1");
		// The device must report BLE support and an enabled adapter, or no scan can start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		PointActivity card = open(launch(), "108", PointActivity.class);
		TextView now = card.findViewById(999);
		waitFor(() -> now.getText().length() > 0 && dated(card) && idle());
		// the user allows the location permission the scan needs
		ShadowActivity.PermissionsRequest asked = shadowOf(card).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Delivers the grant as the system would, which is what lets the card start its scan.
		card.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
		// Beacon results are sent only once a scan is active, so registered callbacks exist to
		// receive them.
		waitFor(() -> !scanner.getActiveScans().isEmpty());
		for (int i = 0; i < 2; i++)	// the scanner reports the shop's beacon twice, strong enough
			for (ScanCallback c : scanner.getScanCallbacks()) c.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult(adapter, 0x0A, 101, -60));
		seconds(2);
		assertTrue(scanner.getActiveScans().isEmpty());	// presence is settled: the scan stops
		card.findViewById(R.id.point_area).performClick();
		// Waits for the card's points, the server's stamp and an idle looper together, so the
		// final check reads settled state.
		waitFor(() -> now.getText().toString().startsWith("5") && server.stamps.size() == 1 && idle());
		assertEquals(5, server.members.get(HANAKO).point);
	}

	@Test
	public void renewedCardImageIsNoRankUp() {
		signIn();
		// Her running total is already at the シルバー threshold, so this stamp crosses no rank.
		server.members.get(HANAKO).total = 5;	// already シルバー
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		PointActivity card = open(launch(), "108", PointActivity.class);
		TextView now = card.findViewById(999);
		waitFor(() -> now.getText().length() > 0 && dated(card) && idle());
		server.set("//rank[sub_cd='2']/upd_date", "2025-01-01 10:00:00");	// the shop renews the card's image
		fix(card, 35.0040, 135.7681);
		fix(card, 35.0039, 135.7682);
		seconds(2);
		card.findViewById(R.id.point_area).performClick();
		// The order of the waits does not matter; all three must hold at once.
		waitFor(() -> server.stamps.size() == 1 && idle() && now.getText().toString().startsWith("5"));
		// One more second gives any late rank-up message time to appear before the check that none
		// did.
		seconds(1);
		assertTrue(!texts(card.findViewById(R.id.point_area)).contains("ランクアップ"));
	}

	@Test
	public void stampRefusedOutsideTheShop() {
		signIn();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		PointActivity card = open(launch(), "108", PointActivity.class);
		// No wait for the points text here, because nothing below reads it.
		waitFor(() -> dated(card) && idle());
		fix(card, 35.0100, 135.7681);	// about 700 m away
		fix(card, 35.0101, 135.7681);
		seconds(31);	// the check gives up after 30 s
		card.findViewById(R.id.point_area).performClick();
		// The tap is refused with the stamp error, since presence was never confirmed.
		assertEquals(card.getString(R.string.msg_err_point_stamp), message());
		// Nothing reached the server's stamp list.
		assertTrue(server.stamps.isEmpty());
	}

	@Test
	public void exchangePointsForACoupon() {
		signIn();
		// 12 points are enough for the 5-point coupon.
		server.members.get(HANAKO).point = 12;
		PointActivity card = open(launch(), "108", PointActivity.class);
		waitFor(() -> dated(card) && idle());
		View coupons = card.findViewById(R.id.coupon_area);
		assertTrue(texts(coupons).contains("このクーポンを利用する【5pt】"));
		find(coupons, "スタンプ5個で交換").performClick();	// the coupon
		// The exchange asks for confirmation first; the positive button accepts it.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.members.get(HANAKO).coupons.size() == 1 && idle());
		// The confirmation message carries the coupon number and its use number.
		assertEquals("クーポンNo.81を取得しました！\n【利用番号：0001】", message());
		assertTrue(texts(coupons).contains("利用番号：0001"));
		// 12 points minus the coupon's 5 leaves 7.
		assertEquals(7, server.members.get(HANAKO).point);
		// Element 0 of a held coupon entry is its coupon code.
		assertEquals("81", server.members.get(HANAKO).coupons.get(0)[0]);
	}

	@Test
	public void exchangeOutOfPeriodIsRefused() {
		signIn();
		server.members.get(HANAKO).point = 12;
		// The exchange period of item 108 ended in the past.
		server.set("//items[cd='108']/exchange_date_to", "2020-12-31 23:59:59");
		PointActivity card = open(launch(), "108", PointActivity.class);
		waitFor(() -> dated(card) && idle());
		find(card.findViewById(R.id.coupon_area), "スタンプ5個で交換").performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the exchange request reached the server, so the refusal shown is the reply
		// to that request.
		waitFor(() -> server.last("xml_point_send_coupon_no") != null && idle());
		assertTrue(message().startsWith(card.getString(R.string.msg_err_point_coupon_date)));
		// Points and coupons are unchanged after the refusal.
		assertEquals(12, server.members.get(HANAKO).point);
		assertTrue(server.members.get(HANAKO).coupons.isEmpty());
	}

	@Test
	public void drawWinsACoupon() {
		signIn();
		server.random = new Random() { @Override public int nextInt(int n) { return 0; } };	// inside the first prize's odds
		LotteryCouponActivity lottery = lottery();
		View draw = lottery.findViewById(R.id.btn_lottery), gallery = lottery.findViewById(R.id.btn_gallery);
		waitFor(() -> idle() && draw.getVisibility() == View.VISIBLE);
		// With no coupon held yet, the gallery button stays hidden.
		assertEquals(View.GONE, gallery.getVisibility());
		draw.performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After a win the member holds one coupon, and the gallery button appears.
		waitFor(() -> server.possessions.size() == 1 && idle() && gallery.getVisibility() == View.VISIBLE);
		// Eight seconds let the drawing run through to its result dialog.
		seconds(8);
		DialogFragment result = (DialogFragment) lottery.getSupportFragmentManager().findFragmentByTag("confirm coupon");
		View shown = result.getDialog().getWindow().getDecorView();
		assertTrue(texts(shown).contains("特賞 お食事券3000円"));
		assertEquals("181", server.possessions.get(0).couponCd);
		// The won coupon is booked to member 1001.
		assertEquals("1001", server.possessions.get(0).memberCd);
	}

	@Test
	public void lastDrawMissesAndNoDrawsAreLeft() {
		signIn();
		// Member 1001 has already used 2 draws of event 1; the key is member code, slash, event
		// number.
		server.drawsUsed.put("1001/1", 2);
		server.random = new Random() { @Override public int nextInt(int n) { return 99; } };	// outside every prize's odds
		LotteryCouponActivity lottery = lottery();
		View draw = lottery.findViewById(R.id.btn_lottery);
		waitFor(() -> idle() && draw.getVisibility() == View.VISIBLE);
		draw.performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The third draw is counted, and after it the draw button hides because no draws are left.
		waitFor(() -> server.drawsUsed.get("1001/1") == 3 && idle() && draw.getVisibility() == View.GONE);
		seconds(8);
		DialogFragment result = (DialogFragment) lottery.getSupportFragmentManager().findFragmentByTag("confirm coupon");
		String shown = texts(result.getDialog().getWindow().getDecorView());
		assertTrue(shown.contains("残念！ハズレです"));
		// A miss shows no prize and books no coupon.
		assertTrue(!shown.contains("特賞") && server.possessions.isEmpty());
	}

	@Test
	public void useAWonCouponFromTheGallery() {
		signIn();
		// hold() numbers possessions 1, 2, … in order, so 181 is entry 0 and 182 is entry 1.
		hold("181");
		hold("182");
		LotteryCouponActivity lottery = lottery();
		CouponGalleryActivity gallery = gallery(lottery);
		page(gallery, 1);	// the user swipes to the second coupon
		assertTrue(texts(gallery.findViewById(R.id.rel_content)).contains("ソフトドリンク1杯"));
		gallery.findViewById(R.id.btn_use_coupon).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> gallery.isFinishing());
		// Only the swiped-to coupon, entry 1, is marked used.
		assertEquals("0", server.possessions.get(0).isUse);
		assertEquals("1", server.possessions.get(1).isUse);
		// Hands the gallery's result back to the lottery, because in this test nothing delivers it
		// between the two activities.
		shadowOf(lottery).receiveResult(gallery.getIntent(), Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		// The lottery tells the user the coupon was used.
		assertEquals(lottery.getString(R.string.msg_point_change_immediately_detail), message());
	}

	@Test
	public void anExpiredCouponSaysSo() {
		signIn();
		hold("181");
		hold("182");
		// Item 118 is the lottery event, so both of its held coupons are now past their validity.
		server.set("//items[cd='118']/coupon_validity", "2020-12-31 23:59:00");
		LotteryCouponActivity lottery = lottery();
		CouponGalleryActivity gallery = gallery(lottery);
		View use = gallery.findViewById(R.id.btn_use_coupon);
		use.performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The use button hides once the server's reply reports the coupon expired.
		waitFor(() -> use.getVisibility() == View.GONE && idle());
		assertEquals(gallery.getString(R.string.lotterycoupon_msg_outof_use), message());
		page(gallery, 1);
		assertEquals(View.GONE, use.getVisibility());	// the other coupon of the event is out of date too
		// The expired coupon is not marked used on the server.
		assertEquals("0", server.possessions.get(0).isUse);
	}

	@Test
	public void oldFormatCardsShowTheirCoupons() {
		signIn();
		oldFormat("108");	// the shop's card has its coupons in the old form, and she has a rank
		PointActivity card = open(launch(), "108", PointActivity.class);
		// Waits for a visible coupon image, which shows that the old-form coupons were read.
		waitFor(() -> dated(card) && idle() && hasVisible(card.findViewById(R.id.coupon_area), ImageView.class));
		assertTrue(texts(card.findViewById(R.id.coupon_area)).contains("スタンプ5個で交換"));
	}

	@Test
	public void offlineStampAndExchangeSayNoConnection() {
		signIn();
		server.members.get(HANAKO).point = 12;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		PointActivity card = open(launch(), "108", PointActivity.class);
		TextView now = card.findViewById(999);
		waitFor(() -> now.getText().length() > 0 && dated(card) && idle());
		fix(card, 35.0040, 135.7681);
		fix(card, 35.0039, 135.7682);
		seconds(2);
		// The connection drops after presence is settled, so only the request itself fails.
		online(false);
		card.findViewById(R.id.point_area).performClick();
		waitFor(() -> card.getString(R.string.http_connect_err).equals(message()));
		// Each error dialog is dismissed before the next action, so message() reads the newest
		// one.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		find(card.findViewById(R.id.coupon_area), "スタンプ5個で交換").performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The exchange fails with the same connection error.
		waitFor(() -> idle() && card.getString(R.string.http_connect_err).equals(message()));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		online(true);	// back in range, she taps again
		card.findViewById(R.id.point_area).performClick();
		// The retry stamps once: 12 points become 13.
		waitFor(() -> server.stamps.size() == 1 && idle() && now.getText().toString().startsWith("13"));
		// The failed exchange left no coupon behind.
		assertTrue(server.members.get(HANAKO).coupons.isEmpty());
	}

	@Test
	public void aDrawEndsWhileTheUserIsAway() {
		signIn();
		server.random = new Random() { @Override public int nextInt(int n) { return 0; } };
		LotteryCouponActivity lottery = lottery();
		startDraw(lottery);
		screen.pause().stop();	// she leaves during the draw
		seconds(8);
		// Restarting and resuming brings her back after the drawing's eight seconds have passed.
		screen.restart().resume();
		seconds(1);
		DialogFragment result = (DialogFragment) lottery.getSupportFragmentManager().findFragmentByTag("confirm coupon");
		// The result is shown even though the drawing ended while the screen was stopped.
		assertTrue(texts(result.getDialog().getWindow().getDecorView()).contains("特賞 お食事券3000円"));
	}

	@Test
	public void drawsSurviveTheScreenBeingRecreated() {
		signIn();
		server.random = new Random() { @Override public int nextInt(int n) { return 0; } };
		// lottery() sets screen; the loop reads screen.get() each time because recreate() replaces
		// the activity object.
		lottery();
		for (int n = 1; n <= 3; n++) {
			// The button is looked up again each round, since the previous activity's views are
			// gone.
			View draw = screen.get().findViewById(R.id.btn_lottery);
			waitFor(() -> idle() && draw.getVisibility() == View.VISIBLE);
			draw.performClick();
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The third draw is not followed by a recreate here; it is finished after the loop.
			if (n == 3) break;
			// Only the first round waits for the drawing fragment, so its recreate falls during
			// the drawing.
			if (n == 1)	// the device turns while the drawing runs
				waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("lottery start") != null);
			screen.recreate();	// (the second time, before the draw's reply arrives)
			// The recreated activity's web view must be finished again before its buttons work.
			loaded(screen.get());
			// Eight seconds let the interrupted drawing play out in the new activity.
			seconds(8);
		}
		waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("lottery start") != null);
		seconds(8);
		// Without a recreate, the third draw reaches its result dialog.
		assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("confirm coupon"));
		screen.recreate();	// and again while the result shows
		loaded(screen.get());
		seconds(1);
		// After recreation the result dialog is not brought back.
		assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("confirm coupon"));
	}

	@Test
	public void aWonCouponWithoutImageShowsItsDetail() {
		signIn();
		server.random = new Random() { @Override public int nextInt(int n) { return 0; } };
		Node img = server.item("118").getElementsByTagName("img_url").item(0);	// the first prize has no image
		img.getParentNode().removeChild(img);
		LotteryCouponActivity lottery = lottery();
		startDraw(lottery);
		seconds(8);
		DialogFragment result = (DialogFragment) lottery.getSupportFragmentManager().findFragmentByTag("confirm coupon");
		View detail = result.getDialog().findViewById(R.id.scl_detail);
		assertTrue(texts(detail).contains("次回ご来店時にご利用ください。"));
		// A positive height shows the detail was laid out, not just filled with text.
		assertTrue(detail.getHeight() > 0);
	}

	@Test
	public void galleryWithCouponsStillToDownload() {
		signIn();
		hold("181");
		hold("182");
		hold("189");	// a used coupon the shop no longer lists
		// Entry 2 is the 189 coupon added just above.
		server.possessions.get(2).isUse = "1";
		online(false);	// the lottery opens offline, so no coupon image is stored
		LotteryCouponActivity lottery = lottery();
		View open = lottery.findViewById(R.id.btn_gallery);
		View draw = lottery.findViewById(R.id.btn_lottery);
		waitFor(() -> idle() && open.getVisibility() == View.VISIBLE && draw.getVisibility() == View.VISIBLE);
		// Connection returns before the draw, so the win can be fetched.
		online(true);
		server.random = new Random() { @Override public int nextInt(int n) { return 0; } };
		draw.performClick();	// she wins the first prize, whose image is not stored yet
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> lottery.getSupportFragmentManager().findFragmentByTag("lottery start") != null);
		seconds(8);
		DialogFragment result = (DialogFragment) lottery.getSupportFragmentManager().findFragmentByTag("confirm coupon");
		assertTrue(texts(result.getDialog().getWindow().getDecorView()).contains("特賞 お食事券3000円"));
		// Dismissing the result leads the lottery to reload what she holds.
		result.getDialog().findViewById(R.id.btn_check).performClick();
		// Three held coupons plus the new win make 4.
		waitFor(() -> idle() && server.possessions.size() == 4);
		open.performClick();
		CouponGalleryActivity gallery = follow(lottery, CouponGalleryActivity.class);
		View use = gallery.findViewById(R.id.btn_use_coupon);
		// On the third page the use button is hidden; on the second it shows again.
		page(gallery, 2);
		assertEquals(View.GONE, use.getVisibility());
		page(gallery, 1);
		assertEquals(View.VISIBLE, use.getVisibility());
		assertTrue(texts(gallery.findViewById(R.id.rel_content)).contains("ソフトドリンク1杯"));
		use.performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> gallery.isFinishing());
		assertEquals("0", server.possessions.get(0).isUse);
		// Only entry 1, the soft drink coupon, becomes used.
		assertEquals("1", server.possessions.get(1).isUse);
	}

	@Test
	public void aCouponUsedAfterTheProcessWasRestored() {
		signIn();
		hold("181");
		LotteryCouponActivity lottery = lottery();
		CouponGalleryActivity gallery = gallery(lottery);
		Bundle saved = new Bundle();
		screen.pause().stop().saveInstanceState(saved).destroy();	// the system ends the lottery's process meanwhile
		gallery.findViewById(R.id.btn_use_coupon).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> gallery.isFinishing());
		// Rebuilt from the same intent and saved state, as after a process restore, and only
		// started, so the result arrives before resume.
		screen = Robolectric.buildActivity(LotteryCouponActivity.class, lottery.getIntent()).create(saved).start();
		shadowOf(screen.get()).receiveResult(gallery.getIntent(), Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		screen.resume();
		// The restored lottery still reports the used coupon.
		assertEquals(lottery.getString(R.string.msg_point_change_immediately_detail), message());
	}

	// ---- helpers ----

	/** The lottery screen's controller, as the system drives it. */
	private ActivityController<LotteryCouponActivity> screen;

	/** Moves the item's new-form coupons to the old form: coupons and coupon_changes in the item itself. */
	private void oldFormat(String cd) {
		// Fails with a NullPointerException if the item has no new_coupons element.
		Element item = server.item(cd), coupons = (Element) item.getElementsByTagName("new_coupons").item(0);
		// All three nodes are collected into the array before any is moved, so moving them out of
		// the live NodeLists cannot shift the indexes; appendChild moves each node out of
		// new_coupons into the item.
		for (Node c : new Node[] { coupons.getElementsByTagName("coupons").item(0), coupons.getElementsByTagName("coupons").item(1),
				coupons.getElementsByTagName("coupon_changes").item(0) })
			item.appendChild(c);
		// The emptied new_coupons element is dropped, leaving only the old form.
		item.removeChild(coupons);
	}

	/** Opens the lottery from its tile; the web engine loads the event page as a device's would. */
	private LotteryCouponActivity lottery() {
		// Tile "118" on the top screen starts the lottery; its intent is caught rather than run by
		// the system.
		TopActivity top = launch();
		tap(top, "118");
		// setup() takes the activity through create, start and resume before the page load is
		// finished below.
		screen = Robolectric.buildActivity(LotteryCouponActivity.class, shadowOf(top).getNextStartedActivity()).setup();
		return loaded(screen.get());
	}

	/** Taps the draw button once it shows, confirms, and waits for the drawing to start. */
	private void startDraw(LotteryCouponActivity lottery) {
		View draw = lottery.findViewById(R.id.btn_lottery);
		waitFor(() -> idle() && draw.getVisibility() == View.VISIBLE);
		draw.performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> lottery.getSupportFragmentManager().findFragmentByTag("lottery start") != null);
	}

	/** The web engine loads the lottery screen's event page. */
	private static LotteryCouponActivity loaded(LotteryCouponActivity lottery) {
		ViewGroup parent = lottery.findViewById(R.id.lottery_coupon_parent);
		// The web view is taken to be the last child of the parent layout.
		WebView web = (WebView) parent.getChildAt(parent.getChildCount() - 1);
		// Waits until the activity has handed its page to the web view.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The shadow WebView only records the load, so the page-finished callback is fired here by
		// hand with the same base URL.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		return lottery;
	}

	/** The member holds a won coupon of the lottery event 1. */
	private void hold(String couponCd) {
		ShopServer.Possession h = new ShopServer.Possession();
		// The code is the count plus one: the first call gives "1", the second "2".
		h.cd = String.valueOf(server.possessions.size() + 1);
		h.memberCd = "1001";
		h.eventNo = "1";
		h.couponCd = couponCd;
		server.possessions.add(h);
	}

	/** Swipes the gallery's pager to the given page. */
	/** The user opens the coupon gallery once the lottery shows its button. */
	private static CouponGalleryActivity gallery(LotteryCouponActivity lottery) {
		// Waits until the lottery shows the gallery button, which is hidden while she holds no
		// coupons.
		View open = lottery.findViewById(R.id.btn_gallery);
		waitFor(() -> idle() && open.getVisibility() == View.VISIBLE);
		open.performClick();
		// follow() picks up the gallery activity the button started.
		return follow(lottery, CouponGalleryActivity.class);
	}

	/**
	 * Swipes the gallery's pager to the given page by setting its current item on any ViewPager
	 * among rel_content's direct children, then idles the main looper so the page change and its
	 * button state are applied before the caller checks them.
	 */
	private static void page(Activity gallery, int n) {
		ViewGroup content = gallery.findViewById(R.id.rel_content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof ViewPager) ((ViewPager) content.getChildAt(i)).setCurrentItem(n);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text view showing the text. */
	private static View find(View v, String text) {
		// contentEquals compares the displayed CharSequence, so the text matches even when
		// TextView holds it styled.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		// Searches depth first and returns the first match, or null when no view has exactly this
		// text.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** The location service reports a fix to the app. */
	private static void fix(Context c, double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// An accuracy of 5 m and the current time describe a fresh, precise fix.
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		// The shadow LocationManager passes the fix to the app's registered listeners.
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Lets the given seconds pass on the main looper. */
	private static void seconds(int n) {
		// Steps in 100 ms slices: seconds(8) runs 80 steps of idleFor, running due tasks in each.
		for (int i = 0; i < n * 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * True when v or a descendant is an instance of type and every view on the path to it is
	 * VISIBLE; a hidden parent hides its whole subtree.
	 */
	private static boolean hasVisible(View v, Class<?> type) {
		if (v.getVisibility() != View.VISIBLE) return false;
		if (type.isInstance(v)) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasVisible(((ViewGroup) v).getChildAt(i), type)) return true;
		return false;
	}
}
