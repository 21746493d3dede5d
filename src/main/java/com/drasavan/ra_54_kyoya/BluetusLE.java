/*
 * Scans for Bluetooth LE through the BleReceive library by calling startLeScan on a Handler loop
 * every 100 ms, and forwards discoveries to the OnBluetusListener that the Context must implement.
 * Support also requires checkBleLibrary to pass. stopBluts removes the loop and also calls
 * stopLeScan. If a scan start throws, the error is logged and the loop ends until startBluts is
 * called again.
 */
package com.drasavan.ra_54_kyoya;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import jp.co.raldatro.bluetus.ble.library.BleReceive;

public class BluetusLE extends BleReceive {
	public static final int REQUEST_ENABLE_BT = 7;
	
	private final int INTERVAL = 100; // [ms]

	private Context context;
	private OnBluetusListener bluetusListener;
	private BluetoothAdapter bluetoothAdapter;
	
	private Runnable runnable;
	private Handler hanbler;

	public BluetusLE(Context context, String sharedPreferencesFileNm) {
		super(context, sharedPreferencesFileNm);
		
		bluetusListener = (OnBluetusListener) context;
		this.context = context;
		setRunnable();
	}

	public boolean chkSupportBluetooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			createDialog();
			return false;
		}
		
		// Having an adapter is not enough: the result also depends on the library's own BLE check.
		return checkBleLibrary();
	}
	
	public boolean chkEnableBluetooth(){
		if(bluetoothAdapter.isEnabled()){
			if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON){
				return true;
			}
		}
		return false;
	}

	/**
	 * Bluetoothデバイスのスキャンを停止させ、端末をクリアする
	 */
	public void setDestroyBluetooth() {
		// Queued scan runs are removed before the BLE receiver is released.
		hanbler.removeCallbacks(runnable);
		runnable = null;
		releaseBleReceive();
	}
	
	public void startBluts() {
		hanbler.post(runnable);
	}
	
	public void stopBluts() {
		hanbler.removeCallbacks(runnable);
		stopLeScan();
	}
	
	private void setRunnable() {
		hanbler = new Handler();
		runnable = new Runnable() {
			public void run() {
				try {
					startLeScan();
					// The next run is scheduled only after startLeScan returns normally; an
					// exception skips it and stops the loop.
					hanbler.postDelayed(this, INTERVAL);
				} catch (Exception e) {
					Log.e("BleReceive", Log.getStackTraceString(e));
				}
			}
		};
	}

	@Override
	public void discoveredMsg(String[] arrBleData) {
		bluetusListener.bluetusReceive(arrBleData);
	}

	/**
	 * ダイアログ生成
	 */
	private void createDialog() {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.msg_err_bluetooth_ussupport_title))
				.setMessage(context.getString(R.string.msg_err_bluetooth_ussupport_detail))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					} // onClick
				}).show();
	}
}
