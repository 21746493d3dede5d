/*
 * Checks both beacon readers with a frame built by AppTest.frame. BluetusLE gets the frame as
 * manufacturer data in a scan result. Bluetus gets it as hex inside the name of a device announced
 * by an ACTION_FOUND broadcast. A Listener keeps the array each reader passes to bluetusReceive,
 * and each test checks the decoded id, the signal strength and the form of the time stamp in it.
 */
package com.drasavan.ra_54_kyoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The beacon library reads a frame built (AppTest.frame) the way a Bluetus beacon sends it. */
public class BeaconTest extends AppTest {

	/** Stands in the app's screen: it only keeps what the library hands over. */
	static class Listener extends ContextWrapper implements OnBluetusListener {
		/**
		 * Holds the last array handed over; it stays null until a frame is decoded.
		 */
		String[] got;
		Listener() { super(RuntimeEnvironment.getApplication()); }
		public void bluetusReceive(String[] code) { got = code; }
		public void bluetusStop() {}
	}

	@Test
	public void bleReceiveDecodesTheFrame() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter, the BLE feature and the location permission are set up before the reader is
		// built, so that both support checks asserted below return true.
		shadowOf(adapter).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Listener l = new Listener();
		BluetusLE le = new BluetusLE(l, l.getString(R.string.bluetus_key));
		assertTrue(le.chkSupportBluetooth() && le.chkEnableBluetooth());
		le.startBluts();
		// Idling runs whatever startBluts posted to the main thread before the registered scan
		// callback is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
		scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult(adapter, 0x0A, 102, -60));
		// Prefix 0x0A and id 102 come back as "0A" followed by the id as six digits, so 102
		// becomes "000102".
		assertEquals("0A000102", l.got[0]);
		assertEquals("-60", l.got[1]);
		// Index 2 holds the time the frame was received; only its form is checked, because its
		// value changes on every run.
		assertTrue(l.got[2], l.got[2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
		le.setDestroyBluetooth();
	}

	@Test
	public void bluReceiveDecodesTheDeviceName() throws Exception {
		Listener l = new Listener();
		Bluetus b = new Bluetus(l, l.getString(R.string.bluetus_key));
		b.startBluts();
		shadowOf(Looper.getMainLooper()).idle();
		BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		StringBuilder name = new StringBuilder("BLU300-0A000102#BLZ#");
		// The frame goes into the name as uppercase hex, two digits per byte, between "#BLZ#" and
		// a closing "#".
		for (byte x : frame(0x0A, 102)) name.append(String.format("%02X", x));
		shadowOf(d).setName(name + "#");
		l.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
				.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -55));
		shadowOf(Looper.getMainLooper()).idle();
		// This reader lays its array out differently from BluetusLE: the id is at index 11, the
		// signal at 3 and the time at 4.
		assertEquals("0A000102", l.got[11]);
		assertEquals("-55", l.got[3]);
		assertTrue(l.got[4], l.got[4].matches("\\d+時\\d+分\\d+秒"));
		b.setDestroyBluetooth();
	}
}
