/*
 * Base screen that keeps WebView cookie syncing active only while the activity is resumed, works
 * out a device identifier, and reports the push registration ID to the app server. On Android 6.0
 * and up the identifier needs READ_PHONE_STATE, and the grant arrives later in
 * onRequestPermissionsResult, which reads the ID and resends the registration.
 * sendRegistrationIdToAppServer fills postData on the calling thread, then RegistIDTask runs
 * registRegistrationID in the background. That method fetches TopActivity.accessPoint first if it
 * is empty, posts postData, and records "OK" or "NG" through setRegistStatus. Registration and
 * device-ID state live in static fields shared by every subclass instance.
 */
package com.drasavan.ra_54_kyoya;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.CookieSyncManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.drasavan.ra_54_kyoya.xmlclass.Members;
import com.drasavan.ra_54_kyoya.xmlclass.MyMakeApp;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseActivity extends FragmentActivity {
	public static boolean isRegistSuccess = false;

	public static List<HttpCookie> cookies;

	private static final int RETRY_MAX = 5;
	public static int retry = 0;

	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private static Context context;

	/**
	 * Holds the ID the server last accepted; it is sent as "f" next to the current ID and is
	 * updated only after a "0" result.
	 */
	protected static String preRegistrationId = "";
	protected static String registrationId = "";
	protected static final String MEMBER_INFO_NOT_EXISTS = "0";
	protected static final String MEMBER_INFO_EXISTS = "1";
	protected static final int INTRODUCE_MODE_INIT = 0;
	protected static final int INTRODUCE_MODE_AFTER = 1;
	protected static final int INTRODUCE_MODE_USED = 2;
	protected static String memberInfoExists = MEMBER_INFO_NOT_EXISTS;
	protected static String introduceCode = "";
	protected static int introduceMode = INTRODUCE_MODE_INIT;

	public static boolean fromTopActivity = false;
	/** デバイスID デバイス毎に取得する値 */
	public static String deviceId = "";

	public static final int PERMISSION_READ_PHONE_STATE = 0;
	public static final int PERMISSION_ACCESS_FINE_LOCATION = 1;
	public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 2;
	public static final int PERMISSION_ACCESS_COARSE_LOCATION = 3;

	protected static boolean useIntroduction = false;

	/**
	 * postData is reused on every call and never cleared, so a key that is not put again keeps its
	 * earlier value; for example, "g" survives a later call where the member code is missing.
	 */
	private HashMap<String, String> postData = new HashMap<String, String>();
	private HashMap<String, String> postDataSub = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Paired with stopSync in onPause, so cookie syncing runs only while this screen is in the
		// foreground.
		super.onResume();
		// Web通信
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Web通信
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		FileManager fileMgr = new FileManager(getApplicationContext());
		switch (requestCode) {
			case PERMISSION_READ_PHONE_STATE: // デバイスID
				// Only grantResults[0] is checked because the request names a single permission;
				// an empty array, as from a cancelled request, takes the denied branch.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					getDeviceIdProcess();
					// A registration sent while the request was open went without the device ID.
					if (registrationId != null && !registrationId.equals("")) {
						sendRegistrationIdToAppServer();
					}
				}
				else {
					// When permission is denied, the hardware serial is used instead and is stored
					// only if non-empty.
					deviceId = Build.SERIAL;
					if (deviceId != null && !deviceId.equals("")) {
						fileMgr.setStringToText(deviceId, getString(R.string.save_device_id));
					}
				}
				break;
			case PERMISSION_ACCESS_FINE_LOCATION: // 位置情報精度高（Wifi）
				break;
			case PERMISSION_WRITE_EXTERNAL_STORAGE: // 書き込み
				break;
			case PERMISSION_ACCESS_COARSE_LOCATION: // 位置情報精度低（基地局）
				break;
		}
	}

	/**
	 * デバイスIDを取得する
	 */
	public void getDeviceId_2() {
		// 権限確認用
		boolean getPermission = false;
		// Android6.0以上かチェック
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 権限確認
			if (ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED) {
				getPermission = true;
			} else {
				getPermission = false;
			}

			// Both rationale branches make the same request; the outcome reaches
			// onRequestPermissionsResult later, so deviceId is unchanged when this method returns.
			if (getPermission) {
				getDeviceIdProcess();
			}
			else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this,
						Manifest.permission.READ_PHONE_STATE)) {
					// 以前に権限の許可が拒否されている場合にtrueとなる
					ActivityCompat.requestPermissions(BaseActivity.this,
							new String[]{Manifest.permission.READ_PHONE_STATE},
							PERMISSION_READ_PHONE_STATE);
				} else {
					// ユーザにより権限の許可がされていない場合
					// 許可を求めるダイアログの表示
					ActivityCompat.requestPermissions(BaseActivity.this,
							new String[]{Manifest.permission.READ_PHONE_STATE},
							PERMISSION_READ_PHONE_STATE);
				}
			}
		}
		else {
			// Below Android 6.0 the permission is granted at install time, so the ID is read
			// directly.
			getDeviceIdProcess();
		}
	}

	private void getDeviceIdProcess() {
		FileManager fileMgr = new FileManager(getApplicationContext());
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (ContextCompat.checkSelfPermission(BaseActivity.this,
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			// With the permission granted, 6.0 and up take the Firebase instance token instead of
			// the telephony device ID.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				deviceId = FirebaseInstanceId.getInstance().getToken();
			} else {
				deviceId = tel.getDeviceId();
			}
		}

		// Without the permission, deviceId keeps its earlier static value, and it falls back to
		// Build.SERIAL only if that value is null or empty.
		if (deviceId == null || deviceId.equals("")) {
			deviceId = Build.SERIAL;
		}

		if (deviceId != null && !deviceId.equals("")) {
			fileMgr.setStringToText(deviceId, getString(R.string.save_device_id));
		}
	}

	/**
	 * Returns the first line saved under save_registration_id, or "" when the file is absent or
	 * empty; the static registrationId is not touched.
	 */
	protected String getRegistrationId() {
		String registrationId = "";
		FileManager fileMgr = new FileManager(getApplicationContext());
		if (fileMgr.fileExists(getApplicationContext().getString(R.string.save_registration_id))) {
			ArrayList<String> arrReg = fileMgr.getStringToText(getString(R.string.save_registration_id));
			if (arrReg != null && arrReg.size() > 0) {
				registrationId = arrReg.get(0);
			}
		}
		return registrationId;
	}

	private void setRegistrationId() {
		FileManager fileMgr = new FileManager(getApplicationContext());
		if (registrationId != null) {
		    fileMgr.setStringToText(registrationId, getApplicationContext().getString(R.string.save_registration_id));
		}
	}

	/**
	 * 登録IDをこのアプリのサーバーへ登録する
	 */
	protected void sendRegistrationIdToAppServer() {
		// Keys "a" through "f" are filled on every call; "c" is always the literal "a".
		postData.put("a", getString(R.string.a));
		postData.put("b", getString(R.string.b));
		postData.put("c", "a");
		postData.put("d", getString(R.string.push_regist_type));
		postData.put("e", registrationId);
		postData.put("f", preRegistrationId);
		// The member code is optional; any exception while reading it leaves "g" as it was and the
		// send still goes ahead.
		try {
			Members members = new XmlManager("Members").deserializeMembers();
			if (members != null && members.getCd() != null) {
				postData.put("g", members.getCd());
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		// Asking for the permission returns at once, so on the first run deviceId may still be
		// empty when it is put into postData below; the grant callback then sends it again.
		getDeviceId_2();
		postData.put("h", deviceId);
		// Moves registRegistrationID onto an AsyncTask background thread; its outcome is visible
		// only through the status that setRegistStatus stores.
		new RegistIDTask().execute();
	}

	/**
	 * 登録IDをこのアプリのサーバーへ登録する（サブスレッド）
	 */
	private class RegistIDTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			registRegistrationID();
			return null;
		}
	}

	/**
	 * サーバーへhttp通信で登録IDを登録する
	 */
	private void registRegistrationID() {

		FileManager fileMgr = new FileManager(getApplicationContext());

		// アクセスポイント取得（アクセスポイントが取得できていない場合のみ）
		if (TopActivity.accessPoint == null || TopActivity.accessPoint.equals("")) {
			// アクセスポイント取得
			String url = getString(R.string.get_url);
			postDataSub.put("a", getString(R.string.a));
			postDataSub.put("b", getString(R.string.b));
			if (fileMgr.getStringToText(getString(R.string.c)) != null) {
				postDataSub.put("c", fileMgr.getStringToText(getString(R.string.c)).get(0));
			}
			String d = "";
			// "a" is sent only on the first run: the marker file is created here, so every later
			// call sends "" as "d".
			if (!fileMgr.fileExists(getString(R.string.app_started))) {
				fileMgr.setStringToText("started", getString(R.string.app_started));
				d = "a";
			}
			postDataSub.put("d", d);
			String e = "";
			if (fileMgr.fileExists(getString(R.string.geo_member_code))) {
				e = fileMgr.getStringToText(getString(R.string.geo_member_code)).get(0);
			}
			postDataSub.put("e", e);
			postDataSub.put("f", "1");
			SendServer ss = new SendServer(BaseActivity.this, url, postDataSub);
			TopActivity.accessPoint = ss.getAccessPoint();
		}

		// 登録IDをこのアプリのサーバーに送る
		if (fileMgr.isConnect()) {
			SendServer send = new SendServer(getApplicationContext(), getString(R.string.xml_send_push), postData);
			MyMakeApp myMakeApp = send.getGenericXml();

			if (myMakeApp != null && myMakeApp.getResult() != null) {
				// Only a result of "0" counts as success: the ID is saved and copied to
				// preRegistrationId, then "OK" is recorded. Any other result, a null response, or
				// a null result records "NG".
				if (myMakeApp.getResult().equals("0")) {
					setRegistrationId();
					preRegistrationId = registrationId;
					setRegistStatus(true);
				}
				else {
					setRegistStatus(false);
				}
			}
			else {
				setRegistStatus(false);
			}
		}
		else {
			setRegistStatus(false);
		}
	}

	/**
	 * Overwrites the single stored outcome each time, so only the latest attempt is kept.
	 */
	private void setRegistStatus(boolean status) {
		FileManager fileMgr = new FileManager(RepeatAppApplication.getContext());
		if (status) {
			fileMgr.setStringToText("OK", getString(R.string.save_registration_success));
		}
		else {
			fileMgr.setStringToText("NG", getString(R.string.save_registration_success));
		}
	}
}
