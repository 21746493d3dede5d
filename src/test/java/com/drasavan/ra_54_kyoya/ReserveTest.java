/*
 * Drives the reservation screen from the top menu against the test shop server: registering and
 * cancelling a queue entry, the beacon check that shop 2 is set up to need, a cancel the server
 * can no longer honour, and leaving while the beacon check runs. open signs in, launches the top
 * screen, takes the timer baseline, taps a tile and keeps the built ReserveActivity in the screen
 * field. close tears that screen down after each test unless the test already did so and set the
 * field to null. timers() lets tests compare live Timer threads against the baseline taken before
 * the screen opened.
 */
package com.drasavan.ra_54_kyoya;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drasavan.ra_54_kyoya.screens.ReserveActivity;
import com.drasavan.ra_54_kyoya.screens.ReserveMapActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.w3c.dom.Element;

import shop.ShopServer;

public class ReserveTest extends AppTest {
	/**
	 * Set in open before the tile is tapped, so later comparisons count only timers the
	 * reservation screen started.
	 */
	private int timers;	// timer threads before the screen opens
	/**
	 * Kept so close can destroy the screen after the test; a test that destroys it itself sets
	 * this to null so it is not destroyed twice.
	 */
	private ActivityController<ReserveActivity> screen;

	@Test
	public void registerAndCancelThroughTheQueue() throws Exception {
		// Tile 117 leads to the shop whose queue the server keeps under key "1", as the checks on
		// server.queues.get("1") below show.
		ReserveActivity r = open("117");
		TextView button = r.findViewById(R.id.btn_reservation);
		// The button label is only filled once the screen has loaded its state, so the test waits
		// for the register label before tapping.
		waitFor(() -> "受付登録".equals(button.getText().toString()));

		button.performClick();
		AlertDialog form = dialog();
		EditText name = form.findViewById(R.id.edit_name);
		name.setText("");
		form.findViewById(R.id.btn_set).performClick();
		// An empty name is refused with the required-name message and the form stays open for the
		// next try.
		assertEquals(r.getString(R.string.reservation_err_name_must), message());
		name.setText("京屋太郎京屋太郎京屋太郎京屋太郎京屋太郎京");	// 21
		form.findViewById(R.id.btn_set).performClick();
		assertEquals(r.getString(R.string.reservation_err_name_length), message());
		name.setText("京屋太郎");
		// The party-size picker: item index 2 is picked and confirmed, and the server later
		// records size "3", so the list's sizes start at 1.
		form.findViewById(R.id.open_dialog).performClick();
		AlertDialog sizes = dialog();
		shadowOf(sizes).clickOnItem(2);
		sizes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		form.findViewById(R.id.btn_set).performClick();
		// Sending the form raises a confirmation dialog, and only its positive button submits the
		// registration.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor(() -> "受付取消".equals(button.getText().toString()));
		ShopServer.Reservation q = server.queues.get("1").get(0);
		// Name and size are joined with a slash here just to check both fields of the stored entry
		// in one assertion.
		assertEquals("京屋太郎/3", q.name + "/" + q.size);
		assertEquals("1", ((TextView) r.findViewById(R.id.number_reservation)).getText().toString());
		assertEquals("現在1組が受付中", ((TextView) r.findViewById(R.id.label_now_reservation)).getText().toString());
		waitFor(() -> timers() == timers + 1);	// one poll timer, none left from the refusals

		// Cancelling also asks for confirmation; once it succeeds the label returns to register
		// and the server's queue is empty.
		button.performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "受付登録".equals(button.getText().toString()));
		assertEquals(0, server.queues.get("1").size());
	}

	@Test
	public void registerNeedsTheShopsBeacon() throws Exception {
		// Bluetooth starts off, so the first tap has to ask the system to enable it.
		BluetoothAdapter adapter = beaconCheck(false);
		ReserveActivity r = open("121");
		TextView button = r.findViewById(R.id.btn_reservation);
		waitFor(() -> "受付登録".equals(button.getText().toString()));

		// Bluetooth is off: the app asks to turn it on, the user agrees, no beacon answers in time
		button.performClick();
		// The enable request is started for a result; the adapter is switched on before the result
		// is delivered, as it would be after the user agreed.
		Intent ask = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(adapter).setEnabled(true);
		shadowOf(r).receiveResult(ask, Activity.RESULT_OK, null);
		// No scan result arrives within the one second set in beaconCheck, so the app shows the
		// no-reception text from the server data and queue "2" stays empty.
		waitFor(() -> server.get("//reserve_shops/no_reception_bluetus_msg").equals(message()));
		assertEquals(0, server.queues.get("2").size());

		// at the shop: the beacon's frame reaches the scanner
		button.performClick();
		// The scan callback is registered after the tap returns, so the test waits for it before
		// handing it a result.
		waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
		ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
		// The frame is delivered as a match; the registration form only appears after the app
		// accepts it, which the wait for idle covers.
		scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult(adapter, 0x0A, 102, -60));
		waitFor(() -> idle());
		AlertDialog form = dialog();
		((EditText) form.findViewById(R.id.edit_name)).setText("烏丸花子");
		form.findViewById(R.id.btn_set).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "受付取消".equals(button.getText().toString()));
		assertEquals("烏丸花子", server.queues.get("2").get(0).name);
	}

	@Test
	public void aFailedCancelIsToldAndTheScreenUpdates() throws Exception {
		ShopServer.Reservation mine = new ShopServer.Reservation();
		mine.memberCd = server.members.get("hanako@example.com").cd;
		mine.name = "京屋花子";
		mine.size = "2";
		// An entry for the signed-in member is put in queue "1" before the screen opens, so it
		// loads in the cancel state; computeIfAbsent creates the queue if the server has none yet.
		server.queues.computeIfAbsent("1", k -> new java.util.ArrayList<>()).add(mine);
		ReserveActivity r = open("117");
		TextView button = r.findViewById(R.id.btn_reservation);
		waitFor(() -> "受付取消".equals(button.getText().toString()));

		server.queues.get("1").clear();	// the shop took her off the queue meanwhile
		button.performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The entry is gone on the server, so the cancel fails with the general error and the
		// screen then shows the register state again.
		waitFor(() -> r.getString(R.string.general_msg_error).equals(message()));
		waitFor(() -> "受付登録".equals(button.getText().toString()));
	}

	@Test
	public void leavingDuringTheBeaconCheckEndsIt() throws Exception {
		// Bluetooth is on here, so the tap starts the scan directly with no enable request.
		beaconCheck(true);
		ReserveActivity r = open("121");
		TextView button = r.findViewById(R.id.btn_reservation);
		waitFor(() -> "受付登録".equals(button.getText().toString()));
		button.performClick();
		assertEquals(false, idle());	// the check runs

		screen.pause().stop().destroy();	// the user goes back
		screen = null;
		// Waits on wall time rather than on a condition, because the point is that nothing happens
		// after the screen is gone.
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);	// past the check's timeout (2 s)
		assertEquals(null, message());
		// The timer count must be back at the baseline taken in open.
		assertEquals(timers, timers());	// no poll timer on the closed screen
	}

	@Test
	public void reserveMapOpensWithASubPinWithoutDetail() throws Exception {
		signIn();
		Element sub = (Element) server.item("122").getElementsByTagName("map_list").item(0);
		// The first map_list's map_detail is removed from item 122's data, and the reservation map
		// must still open with its title.
		sub.removeChild(sub.getElementsByTagName("map_detail").item(0));
		ReserveMapActivity map = open(launch(), "122", ReserveMapActivity.class);
		assertEquals("店舗から順番待ち", ((TextView) map.findViewById(R.id.title)).getText().toString());
	}

	/** Shop 2 checks once for its beacon, for one second; the device has BLE and the location permission. */
	private BluetoothAdapter beaconCheck(boolean bluetoothOn) {
		// A timeout of 1 and a check_count of 1 make shop 2's check a single one-second scan,
		// which keeps the waits in these tests short.
		server.set("//reserve_shops/shop[shop_no='2']/timeout", "1");
		server.set("//reserve_shops/shop[shop_no='2']/check_count", "1");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(bluetoothOn);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		return adapter;
	}

	/** A member who registered before opens the reservation tile of the top menu. */
	private ReserveActivity open(String cd) {
		signIn();
		TopActivity top = launch();
		// The baseline is taken after the top screen has launched, so its own timers are not
		// counted against the reservation screen.
		timers = timers();
		tap(top, cd);
		// The screen is built from the intent the tap started, so whatever extras the top screen
		// attached reach it as they would on a device.
		screen = Robolectric.buildActivity(ReserveActivity.class, shadowOf(top).getNextStartedActivity()).setup();
		return screen.get();
	}

	@After
	public void close() {
		// Runs the screen through the rest of its lifecycle so work it started does not carry over
		// into the next test.
		if (screen != null) screen.pause().stop().destroy();
	}

	/** java.util.Timer threads alive. */
	private static int timers() {
		int n = 0;
		// java.util.Timer's default constructor names its thread "Timer-" plus a number; only
		// threads still alive are counted.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-") && t.isAlive()) n++;
		return n;
	}
}
