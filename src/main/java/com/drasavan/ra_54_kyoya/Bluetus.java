/*
 * Drives a classic Bluetooth search from the BluReceive library in a loop on a Handler. Each run
 * calls searchStart and schedules the next run 100 ms later, and discoveries and search ends are
 * passed to an OnBluetusListener. That listener must be the Context given to the constructor.
 * chkSupportBluetooth must run before chkEnableBluetooth, because the second method uses the
 * adapter the first one fetches.
 */
package com.drasavan.ra_54_kyoya;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import jp.co.raldatro.bluetus.library.BluReceive;

public class Bluetus extends BluReceive {
	public static final int REQUEST_ENABLE_BT = 7;
	
	public static final int MESSAGE_BLUETUS_INFO = 1;
	public static final int MESSAGE_BLUETUS_END = 2;
	
	private final int MAXTIME = 1;
	private final int MAXNUM = 1;
	private final int INTERVAL = 100; // [ms]
	
	private Context context;
	private OnBluetusListener bluetusListener;

	private BluetoothAdapter bluetoothAdapter;
	private Runnable runnable;
	private Handler hanbler;

	public Bluetus(Context context, String name) {
		super(context, name);

		// The Context must implement OnBluetusListener, or construction fails with
		// ClassCastException.
		bluetusListener = (OnBluetusListener) context;
		this.context = context;
		setRunnable();
	}

	public boolean chkSupportBluetooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth; an unsupported-device dialog
		// is shown and false is returned.
		if (bluetoothAdapter == null) {
			createDialog();
			return false;
		}

		return true;
	}

	public boolean chkEnableBluetooth() {
		if (bluetoothAdapter.isEnabled()) {
			// Both checks must pass, so a radio that is still turning on counts as not enabled.
			if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Bluetoothデバイスのスキャンを停止させ、端末をクリアする
	 */
	public void setDestroyBluetooth() {
		// Pending runs are removed before the library receiver is released, so no queued search
		// starts on a released receiver.
		hanbler.removeCallbacks(runnable);
		runnable = null;
		releaseBluReceive();
	}

	public void startBluts() {
		// The first search runs at once; each further call adds another self-rescheduling chain,
		// and stopBluts removes every queued copy.
		hanbler.post(runnable);
	}

	public void stopBluts() {
		hanbler.removeCallbacks(runnable);
	}

	private void setRunnable() {
		// The Handler binds to the looper of the constructing thread, so the searches run on that
		// thread.
		hanbler = new Handler();
		runnable = new Runnable() {
			public void run() {
				try {
					searchStart(MAXTIME, MAXNUM);
				} catch (Exception e) {
				}
				// The next search is scheduled even when this one threw, as while the adapter is off
				// or busy, so scanning goes on once it is back.
				hanbler.postDelayed(this, INTERVAL);
			}
		};
	}

	@Override
	public void discoveredMsg(String[] arrBleData) {
		bluetusListener.bluetusReceive(arrBleData);
	}

	// 一回のスキャンが終了時に呼ばれる
	public void searchStop() {
		bluetusListener.bluetusStop();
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
