/*
 * Builds the app's home screen from a configuration object fetched from a server, and falls back
 * to a stored copy when the fetch yields nothing usable. It routes taps on list rows, grid cells,
 * slide-menu tiles and the looping top-image pager to other screens. onCreate fills postData and
 * starts BackgroundTask, while pull-to-refresh, or a reload_member file found in onResume, starts
 * GetDataTask instead; both call getMymakeapp on a worker thread and setPostprocessing on the UI
 * thread, which picks one of three layouts by menu_type and reconciles the stored member data. The
 * static member, member_option, member_type, member_parse_segment, accessPoint, mymakeapp and
 * offLine fields carry that state across the process, and onDestroy clears only the member fields
 * and accessPoint. setIntent maps an item's numeric type to the next screen, and side flows handle
 * geofencing consent, push deep links, the popup setting menu and PDF download through run and a
 * Handler.
 */
package com.drasavan.ra_54_kyoya;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.drasavan.ra_54_kyoya.fcm.FcmMessagingService;
import com.drasavan.ra_54_kyoya.screens.CommunityActivity;
import com.drasavan.ra_54_kyoya.screens.CouponActivity;
import com.drasavan.ra_54_kyoya.screens.DetailActivity;
import com.drasavan.ra_54_kyoya.screens.EMailActivity;
import com.drasavan.ra_54_kyoya.screens.GalleryActivity;
import com.drasavan.ra_54_kyoya.screens.IntroduceDialogFragment;
import com.drasavan.ra_54_kyoya.screens.ListViewActivity;
import com.drasavan.ra_54_kyoya.screens.LotteryCouponActivity;
import com.drasavan.ra_54_kyoya.screens.MapsV2Activity;
import com.drasavan.ra_54_kyoya.screens.MemberActivity;
import com.drasavan.ra_54_kyoya.screens.MemberBarcodeDialogFragment;
import com.drasavan.ra_54_kyoya.screens.MovieActivity;
import com.drasavan.ra_54_kyoya.screens.PointActivity;
import com.drasavan.ra_54_kyoya.screens.PrActivity;
import com.drasavan.ra_54_kyoya.screens.PrivacyPolicyActivity;
import com.drasavan.ra_54_kyoya.screens.ReserveActivity;
import com.drasavan.ra_54_kyoya.screens.ReserveMapActivity;
import com.drasavan.ra_54_kyoya.screens.ScheduleActivity;
import com.drasavan.ra_54_kyoya.screens.TelephoneActivity;
import com.drasavan.ra_54_kyoya.screens.WebViewActivity;
import com.drasavan.ra_54_kyoya.services.GeofencingSettingJobService;
import com.drasavan.ra_54_kyoya.services.LocationInformationJobService;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.MapDetail;
import com.drasavan.ra_54_kyoya.xmlclass.MapSubs;
import com.drasavan.ra_54_kyoya.xmlclass.MemberIntroduction;
import com.drasavan.ra_54_kyoya.xmlclass.MemberOption;
import com.drasavan.ra_54_kyoya.xmlclass.MemberParseSegment;
import com.drasavan.ra_54_kyoya.xmlclass.MemberParseSegmentList;
import com.drasavan.ra_54_kyoya.xmlclass.MemberType;
import com.drasavan.ra_54_kyoya.xmlclass.Members;
import com.drasavan.ra_54_kyoya.xmlclass.MyMakeApp;
import com.drasavan.ra_54_kyoya.xmlclass.Sections;
import com.drasavan.ra_54_kyoya.xmlclass.TopData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * トップ画面
 */
public final class TopActivity extends BaseActivity implements View.OnClickListener, Runnable, OnCustomScrollListener {
	/**
	 * Shared across the process: reloaded from disk by getCurrentMembers, replaced by the server
	 * copy in setPostprocessing, and read by setIntent to gate member-only screens. Cleared in
	 * onDestroy.
	 */
	public static Members member;				//会員情報
	public static MemberOption member_option;	//会員オプション
	public static MemberType member_type;		//会員種別（リッチ）
	public static MemberParseSegment member_parse_segment;//リッチ会員区分
	/**
	 * Set by the first server call in getMymakeapp. A null or empty value skips the configuration
	 * request, which forces the offline fallback. setGeofencingProcess writes it to a file when
	 * non-null.
	 */
	public static String accessPoint;			//アクセスポイント
	/**
	 * Current configuration. It is null until getMymakeapp has run, so the layout code reads it
	 * only from onPostExecute and later callbacks. onDestroy leaves it set, so a recreated
	 * activity starts with the previous value.
	 */
	public static MyMakeApp mymakeapp;
	public static MemberIntroduction member_introduction;//ご紹介デザイン
	/**
	 * Reset to false at the start of each getMymakeapp and set true when the fetched configuration
	 * is null or has no items. setPostprocessing then skips the member comparison and shows the
	 * offline dialog.
	 */
	public static boolean offLine = false;		//オフライン処理フラグ

	/**
	 * Form fields sent with every server request. Keys are filled in onCreate and rewritten before
	 * each reload, so a later request reuses the earlier value for any key that is not rewritten.
	 */
	private HashMap<String, String> postData = new HashMap<String, String>();
	private HashMap<String, String> postItem = new HashMap<String, String>();
	/**
	 * Download folder for PDFs, set in the download confirmation before the worker thread starts.
	 * run and the handler both build the file path from it.
	 */
	private File sdDir;
	/**
	 * Single progress dialog shared by loading, reloading and PDF download. Callers dismiss it
	 * before setting a new message, and the tasks, the handler and pushDisplayErr dismiss it when
	 * their step ends.
	 */
	private ProgressDialog Dialog;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * URL handed to run by createDialogPDF. It is a field because run takes no arguments.
	 */
	private String pdf_url;
	/**
	 * Holds the PDF URL while the storage permission is requested on API 23, so
	 * onRequestPermissionsResult can resume with the download prompt. It is cleared at the start
	 * of each PDF tap.
	 */
	private String pdf_url_sub;
	private String sendurl;
	private MyMakeApp xmlTags;
	private FileManager filemanager;
	private DialogFragment memberBarcodeDialog;
	private DialogFragment introduceDialog;
	private RelativeLayout rel_barcode;	//バーコード表示
	/**
	 * Radio choice in the popup setting dialog: index 0 is ON and index 1 is OFF, matching the
	 * order of the items array.
	 */
	private int selectItem;
	/**
	 * Per-instance guard so the location permission and consent are asked at most once per
	 * activity instance, even though onResume runs on every return to the screen.
	 */
	private boolean geoRequested;	//位置情報の確認中

	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes, the image loader's disk cache limit.
	 */
	public static final int DISC_CACHE = 50 * 1024 * 1024;	// ディスクキャッシュ容量
	/**
	 * One MiB, multiplied in onCreate by the memory class, which is in megabytes, to get bytes.
	 */
	public static final int MEMORY_CACHE = 1024 * 1024;		// メモリキャッシュ容量
	public static final int FILE_COUNT = 100;					// ディスクキャッシュファイル数

	/**
	 * Twelve hours; the derived constant below is 12 * 60 * 60 = 43,200 seconds.
	 */
	private static final int GEOFENCE_EXPIRATION_IN_HOURS = 12;
	private static final int GEOFENCE_EXPIRATION_IN_SECONDS
			= GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60;

	/**
	 * Order matters here: filemanager must exist before postData is filled from its files, and
	 * postData must be complete before BackgroundTask starts, because the task reads it on a
	 * worker thread. The refresh listener is registered first but only fires on a later user pull.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top);
		Dialog = new ProgressDialog(this);
		sendurl = getString(R.string.get_url);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.wrap);

		// Black placeholder until a layout method applies the configured bg_color.
		mPullRefreshScrollView.setBackgroundColor(Color.parseColor("#000000"));
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Re-shows the shared dialog with the loading text. It stays up, non-cancelable,
				// until GetDataTask.onPostExecute dismisses it.
				if (Dialog.isShowing())
					Dialog.dismiss();
				Dialog.setMessage("Now Loading");
				Dialog.setCancelable(false);
				Dialog.show();
				//members
				if (filemanager.getStringToText(getString(R.string.c)) != null)
					postData.put("c", filemanager.getStringToText(getString(R.string.c)).get(0));

				//geo会員コード
				if (filemanager.fileExists(getString(R.string.geo_member_code)))
					postData.put("e", filemanager.getStringToText(getString(R.string.geo_member_code)).get(0));

				// Fetches on a worker thread and rebuilds the screen afterwards. The
				// pull-to-refresh indicator is ended in onPostExecute.
				GetDataTask getDataTask = new GetDataTask();
				getDataTask.execute(new String[] { sendurl });
			}
		});

		filemanager = new FileManager(this);

		/* XmlManagerクラスに親Activityを設定 */
		XmlManager.activity = this;

		/* 送信するデータをセットする */
		postData.put("a", getString(R.string.a));
		postData.put("b", getString(R.string.b));

		//members
		if (filemanager.getStringToText(getString(R.string.c)) != null)
			postData.put("c", filemanager.getStringToText(getString(R.string.c)).get(0));

		String appStarted = "";
		// First launch is detected by the absence of the app_started file. d is "a" only on that
		// run, and the file is written at once, so every later launch sends an empty d.
		if (!filemanager.fileExists(getString(R.string.app_started))) {
			appStarted = "a";
			filemanager.setStringToText("started", getString(R.string.app_started));
		}
		postData.put("d", appStarted);

		// e is always present in postData; it is an empty string when no geo member code file
		// exists.
		String geoCode = "";
		//geo会員コード
		if (filemanager.fileExists(getString(R.string.geo_member_code))) {
			geoCode = filemanager.getStringToText(getString(R.string.geo_member_code)).get(0);
		}
		postData.put("e", geoCode);

		postData.put("f", "1");

		//ご紹介デザイン判定
		if (filemanager.fileExists(getString(R.string.introduce_data))) {
			// Stored format is mode@code. "2@XYZ" gives mode 2 and code XYZ. "2" or "2@" gives
			// code "", because split drops the trailing empty part. Text with more than one @ also
			// leaves the code empty. A non-numeric mode makes Integer.parseInt throw.
			String str[] = filemanager.getStringToText(getString(R.string.introduce_data)).get(0).split("@");
			BaseActivity.introduceMode = (str.length >= 1 ? Integer.parseInt(str[0]) : 0);
			BaseActivity.introduceCode = (str.length == 2 ? str[1] : "");
		} else {
			// No file yet: default to mode 0 with an empty code and write "0@", so the next launch
			// takes the branch above.
			BaseActivity.introduceMode = 0;
			BaseActivity.introduceCode = "";
			filemanager.setStringToText(BaseActivity.introduceMode + "@" + BaseActivity.introduceCode,
					getString(R.string.introduce_data));
		}

		//会員情報有無判定
		if (filemanager.fileExists(getString(R.string.member_info_exist))) {
			// A null or empty stored status counts as "0"; any other text is used as it stands.
			final String status = filemanager.getStringToText(getString(R.string.member_info_exist)).get(0);
			BaseActivity.memberInfoExists = (status == null || status.equals("") ? "0" : status);
		} else {
			// Defaults to "0" and persists it. setPostprocessing raises it to "1" once a non-empty
			// c value is found.
			BaseActivity.memberInfoExists = "0";
			filemanager.setStringToText(BaseActivity.memberInfoExists, getString(R.string.member_info_exist));
		}

		// Background Task
		BackgroundTask bgTask = new BackgroundTask();
		// Shows the loading dialog, fetches the configuration on a worker thread, then lays out
		// the screen and follows any pending push or geofence link, or opens the introduction
		// dialog.
		bgTask.execute(new String[] { sendurl });

		//デバイスIDチェック
		getDeviceId_2();

		//Google FCM登録ID送信
		sendRegistlationId();

		// Image loader setup runs on its own thread, in parallel with BackgroundTask; nothing here
		// waits for it to finish.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// UniversalImageLoaderの初期化
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
						.delayBeforeLoading(0)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.ARGB_8888)
						.build();

				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// getMemoryClass is in megabytes. For example, 256 * 1,048,576 = 268,435,456
				// bytes, and an eighth of that, 33,554,432 bytes (32 MiB), becomes the LRU memory
				// cache size.
				int memClass = am.getMemoryClass() * MEMORY_CACHE;
				int cacheSize = memClass / 8;   	// キャッシュ最大サイズの設定 メモリの1/8

				File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
				// The disk limits come from DISC_CACHE and FILE_COUNT, and the cache directory
				// from StorageUtils for the application context. The image options built above
				// become the defaults for every display call.
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
						.memoryCache(new LruMemoryCache(cacheSize))
						.memoryCacheSize(cacheSize)
						.diskCache(new UnlimitedDiskCache(cacheDir))
						.diskCacheSize(DISC_CACHE)
						.diskCacheFileCount(FILE_COUNT)
						.defaultDisplayImageOptions(defaultOptions)
						.build();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.init(config);
			}
		});
		thread.start();
	}

	/**
	 * Google FCM登録ID送信処理
	 * Thread実装
	 */
	private void sendRegistlationId() {
		// Worker thread that reads the stored registration status and the current FCM token. It
		// sets the inherited isRegistSuccess, registrationId and preRegistrationId fields before
		// sendRegistrationIdToAppServer is called. Nothing is sent when the token is null or
		// empty.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 現在の登録状況を取得
					isRegistSuccess = false;
					// isRegistSuccess is true only when the stored status is exactly "OK". A
					// missing file or empty text leaves it false.
					if (filemanager.fileExists(getString(R.string.save_registration_success))) {
						final String status = filemanager.getStringToText(getString(R.string.save_registration_success)).get(0);
						if (status != null && !status.equals("")) {
							isRegistSuccess = (status.equals("OK") ? true : false);
						}
					}
					// FCM新規登録ID取得
					registrationId = FirebaseInstanceId.getInstance().getToken();

					// 新規登録ID存在チェック
					if (registrationId != null && !registrationId.equals("")) {
						// 保存済登録ID取得
						preRegistrationId = getRegistrationId();
						// サーバー蓄積
						sendRegistrationIdToAppServer();
					}
				} catch (Exception e) {
					// Any exception ends the thread; there is no retry.
					e.getStackTrace();
				}

			}
		});
		thread.start();
	}

	/*
	 * 権限要求の結果処理
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the first result is checked, because every request in this class asks for a single
		// permission. An empty results array, as when the request is interrupted, counts as
		// denied.
		switch (requestCode) {
			case PERMISSION_ACCESS_FINE_LOCATION: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission granted: ask for the in-app consent next, whose answer is stored
					// as OK or NG under geo_is_use.
					createDialogLocationService();
				} else {
					// Denial is recorded as NG only when the user closes this dialog, which also
					// stops location updates and geofences. After that, onResume sees a stored
					// non-OK answer and never asks again.
					new AlertDialog.Builder(this)
							.setMessage(getText(R.string.msg_gps_permission))
							.setPositiveButton(getText(R.string.btn_close),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (filemanager == null) filemanager = new FileManager(getApplicationContext());

											filemanager.setStringToText("NG", getString(R.string.geo_is_use));
											// 位置情報のサービス停止
											LocationInformationJobService.removeLocationUpdates();
											GeofencingSettingJobService.removeGeofences(null);
										}
									})
							.show();
				}
				return;
			}

			case PERMISSION_WRITE_EXTERNAL_STORAGE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// pdf_url_sub was kept by setIntent case 16 on API 23; without it there is no
					// download to resume.
					if(pdf_url_sub != null && !pdf_url_sub.equals("")){
						createDialogPDF(pdf_url_sub);
					}
				} else {
					new AlertDialog.Builder(this)
							.setMessage(getText(R.string.msg_pdf_permission))
							.setPositiveButton(getText(R.string.btn_close), null)
							.show();
				}
				return;
			}
			default:
				// Request codes not handled here go to BaseActivity.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		// Also runs right after onCreate while BackgroundTask may still be fetching. At that point
		// member and mymakeapp may be null or still hold values from an earlier instance.
		super.onResume();
		//会員情報の再取得
		if (filemanager.fileExists(getString(R.string.reload_member))) {
			// getMember starts a GetDataTask. The reload_member file is deleted right away, so
			// each file triggers one reload.
			getMember();
			filemanager.fileDelete(getString(R.string.reload_member));
		}

		// プッシュ情報処理
		if (GeofenceReceiver.parseMsg == null
				&& FcmMessagingService.parseMsg == null
				&& mPullRefreshScrollView.getVisibility() == View.GONE) {
			// Shows the content again after BackgroundTask hid it for a deep link. This happens
			// once no push or geofence message is pending, which is the case after the link was
			// handled and both messages were cleared.
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
		}

		//Tracker設定
		Tracker tracker = EasyTracker.getInstance(this);
		tracker.set(Fields.SCREEN_NAME, getString(R.string.screen_top));
		tracker.send(MapBuilder.createAppView().build());

		// Resets the tap counter used by the pager touch listeners, so a partial gesture from
		// before leaving the screen does not turn into a click.
		state = 0;

		// Geofencing runs only with a logged-in member, a geofencing list and a stored "OK"
		// consent. Every other case stops location updates and geofences; with no answer stored
		// yet, the location permission (code 1) and then the consent are asked, once.
		if (member != null && member.getId() != null
				&& mymakeapp != null && mymakeapp.getGeofencing_list() != null) {
			String geo_is_use = null;
			if (filemanager == null) filemanager = new FileManager(this);
			if (filemanager.fileExists(getString(R.string.geo_is_use))) {
				geo_is_use = filemanager.getStringToText(getString(R.string.geo_is_use)).get(0);
			}
			if (geo_is_use != null && geo_is_use.equals("OK")) {
				// 位置情報使用許可ありの場合
				setGeofencingProcess();
			} else {
				// 位置情報使用許可の確認（未回答の場合）
				if (geo_is_use == null && !geoRequested) {
					geoRequested = true;
					// With the permission already granted, go straight to the consent dialog.
					// Otherwise the consent is asked from onRequestPermissionsResult once the
					// permission is granted.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
					} else {
						createDialogLocationService();
					}
				}
				// 位置情報停止
				LocationInformationJobService.removeLocationUpdates();
				GeofencingSettingJobService.removeGeofences(null);
			}
		} else {
			// 位置情報停止
			LocationInformationJobService.removeLocationUpdates();
			GeofencingSettingJobService.removeGeofences(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the shared dialog so it is not left over a paused window. The tasks check
		// isShowing before dismissing it again.
		if (Dialog.isShowing())
			Dialog.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static member state, so the next instance reloads it through
		// getCurrentMembers. mymakeapp, member_introduction and offLine are left unchanged.
		member = null;
		member_option = null;
		member_type = null;
		member_parse_segment = null;
		accessPoint = null;
		// Cancels the top-image auto-scroll timer, whose thread would otherwise keep posting page
		// changes.
		timerStop();
		handler = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reads popup row 1 on every menu tap, before checking which item was picked; get(0)
		// requires that row to exist. A stored 1 or an empty value preselects index 0 (ON), and
		// any other number preselects index 1 (OFF). A non-numeric, non-empty value makes parseInt
		// throw.
		DBHelper db = new DBHelper(this);
		ArrayList<HashMap<String, String>> popup = db.selectPopup("1");
		db.close();
		boolean pushFlg = (popup.get(0).get("popup").equals("") ? false :
				(Integer.parseInt(popup.get(0).get("popup")) != 1 ? true : false));

		int id = item.getItemId();
		if (id == R.id.menu_push_setting) {
			final CharSequence[] items = { "ON", "OFF" };
			selectItem = (pushFlg ? 1 : 0);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("ポップアップ表示")
					.setSingleChoiceItems(items, (pushFlg ? 1 : 0),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Holds the choice until OK is pressed. It starts at the
									// stored setting, so OK without a tap keeps it.
									selectItem = which;
								}
							}
					);
			// 決定時の処理
			builder.setPositiveButton(getText(R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 (ON) stores flg 1 and index 1 (OFF) stores flg 0. For
							// example, choosing OFF writes id 1 with flg 0, which the next menu
							// tap reads back as OFF.
							boolean pushFlg = (selectItem == 0 ? true : false);

							int pushParam = (pushFlg ? 1 : 0);
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("id", "1");
							param.put("flg", String.valueOf(pushParam));
							//プッシュ設定更新
							DBHelper db = new DBHelper(TopActivity.this);
							if (popup.get(0).get("popup") == "") {
								db.insertPopup(param);
							} else {
								db.updatePopup(param);
							}
							db.close();
							dialog.cancel();
						}
					});
			builder.show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 画面項目をタップした際のクリックイベント
	 * 画面表示判定と遷移を実施。
	 */
	@Override
	public void onClick(View v) {
		// Tags are built as section%item by the three layout methods, so "0%3" is section 0, item
		// 3. These indexes count every item, hidden ones included, so they point back into the
		// unfiltered list.
		String[] indexes = v.getTag().toString().split("%");
		Items items = mymakeapp.getItems().getSections().get(Integer.parseInt(indexes[0])).getItems().get(Integer.parseInt(indexes[1]));
		setIntent(items);
	}

	/**
	 * 画面表示判定と遷移
	 * @param items
	 */
	private void setIntent(Items items) {
		// cd falls back to an empty string because it is only used as the itemsCd extra.
		String cd = (items.getCd() != null ? items.getCd() : "");
		String type = items.getType();

		// Items with no type do nothing. Each case sets next to a screen class or leaves it null,
		// and a null next for some types leads to the warning dialogs at the end. An unknown type
		// leaves next null and shows no message. The type text must be numeric for parseInt.
		if (type != null) {
			Class<?> next = null;
			Intent intent = null;
			// タイプ別の画面遷移
			switch (Integer.parseInt(type)) {
				case 1:
					next = ListViewActivity.class;
					break;

				// external_system "0" or null opens the web view, and "1" does so only for a
				// member with an id. Any other value leaves next null, which triggers the warning
				// below.
				case 2:
					if (items.getExternal_system() != null) {
						if (items.getExternal_system().equals("0")) {
							next = WebViewActivity.class;
							break;
						} else if (items.getExternal_system().equals("1")) {
							if (member != null && member.getId() != null) {
								next = WebViewActivity.class;
								break;
							}
						}
					}
					if (items.getExternal_system() == null) {
						next = WebViewActivity.class;
					}
					break;

				// contents_type "1" or null opens DetailActivity, and "2" opens ReserveActivity
				// only for a member with an id. Any other value leaves next null.
				case 3:
					if (items.getContents_type() != null) {
						if (items.getContents_type().equals("1")) {
							next = DetailActivity.class;
							break;
						}
						else if (items.getContents_type().equals("2")) {
							if (member != null && member.getId() != null) {
								next = ReserveActivity.class;
							}
							break;
						}
					} else {
						next = DetailActivity.class;
					}
					break;

				// Types 4 and 5 do nothing when the phone or mail value is empty, and no warning
				// is shown for them.
				case 4:
					if (items.getTel() != null && !items.getTel().equals("")) {
						next = TelephoneActivity.class;
					}
					break;

				case 5:
					if (items.getMail() != null && !items.getMail().equals("")) {
						next = EMailActivity.class;
					}
					break;

				case 6:
					next = GalleryActivity.class;
					break;

				case 7:
					next = CouponActivity.class;
					break;

				// Requires a member with an id. When use_member_auth is "1", that member must also
				// not be temporary (is_temp "1"). Otherwise next stays null and a warning follows.
				case 8:
					next = (member == null || member.getId() == null ||
							(mymakeapp.getUse_member_auth() != null &&
									mymakeapp.getUse_member_auth().equals("1") &&
									member.getIs_temp() != null && member.getIs_temp().equals("1")) ?
							null : PointActivity.class);
					break;

				// Same member rule and target as type 8.
				case 9:
					next = (member == null || member.getId() == null ||
							(mymakeapp.getUse_member_auth() != null &&
							mymakeapp.getUse_member_auth().equals("1") &&
							member.getIs_temp() != null && member.getIs_temp().equals("1")) ?
							null : PointActivity.class);
					break;

				// Clears the inherited fromTopActivity flag. A member object that has no id, on an
				// item with both a privacy title and detail, goes to the privacy policy screen
				// instead; a null member goes straight to MemberActivity.
				case 10:
					next = MemberActivity.class;
					fromTopActivity = false;
					//会員未登録でプライバシーポリシー項目がある場合はプライバシーポリシー画面
					if (member != null && member.getId() == null && items.getPrivacy_title() != null && items.getPrivacy_detail() != null) {
						next = PrivacyPolicyActivity.class;
					}
					break;

				// contents_type "1" or null opens the map, and "2" opens the reservation map.
				// Other values leave next null and show no message.
				case 11:
					if (items.getContents_type() != null) {
						if (items.getContents_type().equals("1")) {
							next = MapsV2Activity.class;
							break;
						}
						else if (items.getContents_type().equals("2")) {
							next = ReserveMapActivity.class;
						}
					}
					else {
						next = MapsV2Activity.class;
						break;
					}
					break;

				// With a member, the community screen opens in two cases: is_use is 1 and the
				// member has an id, or is_use is 0 and the member is the item's manager. A
				// temporary member under member auth is then blocked in either case. With no
				// member, next stays null. is_use is parsed as a number.
				case 12:
					next = null;
					if (member != null) {
						//スタンプチケットが利用可能の場合 || スタンプチケットが利用不可能で会員管理者の場合
						if ((member.getId() != null && (Integer.parseInt(items.getIs_use()) == 1))
								|| (Integer.parseInt(items.getIs_use()) == 0 && items.getManager_id().equals(member.getId()))) {
							next = CommunityActivity.class;
						}

						//会員認証が必要な場合は画面遷移せずメッセージ表示する
						if (mymakeapp.getUse_member_auth() != null && mymakeapp.getUse_member_auth().equals("1") &&
								member.getIs_temp() != null && member.getIs_temp().equals("1")) {
							next = null;
						}
					}
					break;

				case 13:
					//映画情報
					next = MovieActivity.class;
					break;

				case 14:
					//プレスリリース
					next = PrActivity.class;
					break;

				case 15:
					//スケジュール表
					next = ScheduleActivity.class;
					break;

				// PDF items return early and never reach the intent code below. On API 24 and up
				// the URL goes straight to an external viewer. On API 23 the storage permission is
				// checked first. Older versions show the download prompt directly.
				case 16:
					//PDF対応
					pdf_url_sub = null;
					if (items.getPdf_url() != null) {
						if (Build.VERSION.SDK_INT >= 24) {
							try {
								intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse(items.getPdf_url()),"application/pdf");
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
								// A missing PDF viewer, or any other failure to start it, shows
								// the same notice.
								createDialogPDFwarning();
							} catch (Exception e) {
								e.printStackTrace();
								createDialogPDFwarning();
							}
						} else if(Build.VERSION.SDK_INT == 23) {
							pdf_url_sub = items.getPdf_url();
							//許可済
							if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
									== PackageManager.PERMISSION_GRANTED) {
								createDialogPDF(items.getPdf_url());
							} else {
								//許可要求
								if (ActivityCompat.shouldShowRequestPermissionRationale(this,
										Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									ActivityCompat.requestPermissions(this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											PERMISSION_WRITE_EXTERNAL_STORAGE);
								} else {
									ActivityCompat.requestPermissions(this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											PERMISSION_WRITE_EXTERNAL_STORAGE);
								}
							}
						} else {
							createDialogPDF(items.getPdf_url());
						}
					}
					return;

				// Same member rule as types 8 and 9, leading to the reservation screen.
				case 17:
					next = (member == null || member.getId() == null ||
							(mymakeapp.getUse_member_auth() != null &&
									mymakeapp.getUse_member_auth().equals("1") &&
									member.getIs_temp() != null && member.getIs_temp().equals("1")) ?
							null : ReserveActivity.class);
					break;

				//Lottery
				case 18:
					// Same member rule, leading to the lottery coupon screen.
					next = (member == null || member.getId() == null ||
							(mymakeapp.getUse_member_auth() != null &&
									mymakeapp.getUse_member_auth().equals("1") &&
									member.getIs_temp() != null && member.getIs_temp().equals("1")) ?
							null : LotteryCouponActivity.class);
					break;
			}

			// 画面表示の有無で処理を分ける
			if (next != null) {
				// インテントオブジェクトの生成
				intent = new Intent(this, next);

				// Type 1, and type 3 when routed to DetailActivity, send the whole item only when
				// contents_type is "1"; otherwise they send just its cd as itemsCd. Every other
				// type sends the whole item.
				if (Integer.parseInt(type) == 1 ||
						(Integer.parseInt(type) == 3 && next == DetailActivity.class)) {
					if (items.getContents_type() != null && items.getContents_type().equals("1")) {
						intent.putExtra("items", items);
					}
					else {
						intent.putExtra("itemsCd", cd);
					}
				}
				else {
					intent.putExtra("items", items);
				}

				// member is non-null here, because next is only set for types 8 and 9 when it is.
				// Its point text is parsed as an int, so a non-numeric point throws.
				if (Integer.parseInt(type) == 8 || Integer.parseInt(type) == 9) {
					intent.putExtra("gp", new String[] { mymakeapp.getLatitude(), mymakeapp.getLongitude(), mymakeapp.getRegion() });
					intent.putExtra("point", Integer.parseInt(member.getPoint()));
					HashMap<String, String> pp = new HashMap<String, String>();
					pp.put("coupon_change_type", mymakeapp.getCoupon_change_type());
					pp.put("coupon_used_type", mymakeapp.getCoupon_used_type());
					pp.put("location_device_type", mymakeapp.getLocation_device_type());
					intent.putExtra("pp", pp);
					//BLEパラメータセット
					if (mymakeapp.getLocation_device_type() != null && mymakeapp.getLocation_device_type().equals("1") && mymakeapp.getBluetus_params() != null) {
						intent.putExtra("bluetus_params", mymakeapp.getBluetus_params());
					}
				}

				intent.putExtra("android_url", mymakeapp.getAndroid_url());
				intent.putExtra("iphone_url", mymakeapp.getIphone_url());

				// Only the list and web view types receive the member id.
				if (Integer.parseInt(type) == 1 || Integer.parseInt(type) == 2) {
					//会員コードを引き渡す
					if (member != null && member.getId() != null) {
						intent.putExtra("member_cd", member.getId());
					}
				}

				// 画面表示
				startActivity(intent);
			}
			// エラー表示
			if ((next == null && Integer.parseInt(type) == 2) ||
					(next == null && Integer.parseInt(type) == 8) ||
					(next == null && Integer.parseInt(type) == 9)) {
				// Types 2, 8 and 9 warn whenever next is null. pushDisplayErr runs first so a deep
				// link that was blocked does not leave the screen hidden.
				pushDisplayErr();
				createDialogWarning();
			}
			else if ((next == null && Integer.parseInt(type) == 12) &&
					(member == null || member.getId() == null)) {
				// Type 12 with no member, or a member without an id, gets the generic warning.
				pushDisplayErr();
				createDialogWarning();
			}
			else if ((next == null && Integer.parseInt(type) == 3) &&
					(member == null || member.getId() == null ||
							(mymakeapp.getUse_member_auth() != null &&
									mymakeapp.getUse_member_auth().equals("1") &&
									member.getIs_temp() != null && member.getIs_temp().equals("1")))) {
				// Type 3 with a null next warns only when there is no usable member: no member, no
				// id, or a temporary member under member auth. With a usable member the failure
				// stays silent.
				pushDisplayErr();
				createDialogWarning();
			}
			//会員登録済の場合はスタンプチケットの利用可否のみ判定する
			else if ((next == null && Integer.parseInt(type) == 12)){
				// Type 12 with a member that has an id: is_use 0 shows the community-stopped
				// notice. Otherwise only a temporary member under member auth gets a warning, and
				// every other case stays silent.
				pushDisplayErr();
				if (Integer.parseInt(items.getIs_use()) == 0) {
					createDialogCommunityWarning();
				} else {
					if (mymakeapp.getUse_member_auth() != null && mymakeapp.getUse_member_auth().equals("1") &&
							member.getIs_temp() != null && member.getIs_temp().equals("1")) {
						createDialogWarning();
					}
				}
			}
			else if (next == null && Integer.parseInt(type) == 17) {
				// Types 17 and 18 warn whenever next is null.
				pushDisplayErr();
				createDialogWarning();
			}
			else if (next == null && Integer.parseInt(type) == 18) {
				pushDisplayErr();
				createDialogWarning();
			}
		}
	}

	/**
	 * ポイント利用機能でメッセージ表示
	 */
	private void createDialogWarning() {
		// Uses the point error text unless member auth is on and the member is temporary, in which
		// case the temporary-member message replaces it. member is null-checked because several
		// callers reach this with no member.
		String msg = getText(R.string.msg_err_point_detail).toString();

		//一時会員の場合メッセージを動的に変える
		if (mymakeapp.getUse_member_auth() != null && mymakeapp.getUse_member_auth().equals("1") &&
				member != null && member.getIs_temp() != null && member.getIs_temp().equals("1")) {
			msg = getString(R.string.MSG_ERR_MEMBER_TEMP).toString();
		}
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.msg_err_point_title))
				.setMessage(msg)
				.setPositiveButton(getText(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
				.show();
	}

	/**
	 * オフラインのエラーメッセージ
	 */
	private void createDialogOffLine() {
		// Shown by setPostprocessing when the screen was built from the stored configuration.
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.msg_offline_tilte))
				.setMessage(getText(R.string.msg_offline_detail))
				.setPositiveButton(getText(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
				.show();
	}

	/**
	 * スタンプチケットメッセージ
	 */
	private void createDialogCommunityWarning() {
		// Shown for a community item with is_use 0 when the member is not its manager.
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.msg_err_stop_community_title))
				.setMessage(getText(R.string.msg_err_stop_community_msg))
				.setPositiveButton(getText(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
				.show();
	}
	/**
	 * PDFファイル表示
	 */
	private void createDialogPDF(String pdf_url) {
		// Stores the URL for run. The download starts only after OK, and only when external
		// storage is mounted.
		this.pdf_url = pdf_url;
		new AlertDialog.Builder(this)
				.setMessage(getText(R.string.chk_download_pdf))
				.setPositiveButton(getText(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									// Creates the folder before the worker thread starts. The
									// thread runs this activity's run method while the
									// non-cancelable dialog shows the download text.
									sdDir = new File(
											Environment.getExternalStorageDirectory(),
											getString(R.string.pdf_foider));
									sdDir.mkdirs();
									Dialog.setMessage("Now download");
									Dialog.setCancelable(false);
									Dialog.show();
									Thread pdf_th = new Thread(TopActivity.this);
									pdf_th.start();
								} else {
									new AlertDialog.Builder(TopActivity.this)
											.setMessage(getString(R.string.msg_err_not_sdcard))
											.setPositiveButton("OK", null)
											.show();
								}
							}
						})
				.setNegativeButton(getText(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
				.show();
	}

	/**
	 * PDFアプリ未対応
	 */
	private void createDialogPDFwarning(){
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.send_note_title))
				.setMessage(getString(R.string.pdf_app_not_installed))
				.setPositiveButton(getText(R.string.btn_ok), null)
				.show();
	}

	/**
	 * httpパラメータエラー処理
	 */
	private void createDialogNotConnect() {
		// Shown by the download handler when run reports failure.
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.http_connect_err))
				.setPositiveButton(getText(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
				.show();
	}

	/**
	 * 位置情報利用許諾
	 */
	private void createDialogLocationService() {
		// Accept stores OK under geo_is_use; declining stores NG and opens the system location
		// settings. Either answer keeps onResume from asking again. Accept does not start
		// geofencing by itself; setGeofencingProcess runs on the next onResume.
		new AlertDialog.Builder(this)
			.setTitle(String.format(getString(R.string.msg_accept_location_title),
					getString(R.string.app_name)))
			.setMessage(getString(R.string.msg_accept_location_detail))
			.setPositiveButton(getText(R.string.btn_accept),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (filemanager == null) filemanager = new FileManager(getApplicationContext());

						filemanager.setStringToText("OK", getString(R.string.geo_is_use));
					}
				})
			.setNegativeButton(getText(R.string.btn_not_accept),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (filemanager == null) filemanager = new FileManager(getApplicationContext());

						filemanager.setStringToText("NG", getString(R.string.geo_is_use));

						// 位置情報設定画面を開く
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				})
		.show();
	}

	/**
	 * PDFダウンロード完了処理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread, since the Handler is created with the activity. arg1 1
			// means run saved the file, which is then opened from sdDir through a file URI in an
			// external PDF viewer. Any other value shows the connection error.
			if (Dialog.isShowing()) {
				Dialog.dismiss();
			}
			// pdf画面表示
			if (msg.arg1 == 1) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.parse("file://" + sdDir + "/" + getString(R.string.pdf_name)),
						"application/pdf");
				startActivity(intent);
			} else {
				//通信エラー処理
				createDialogNotConnect();
			}
		}
	};

	/**
	 * Runs on the thread started from the PDF dialog. It downloads pdf_url to sdDir/pdf_name
	 * through SendServer.getPDFFile and sends the boolean result as msg.arg1 (1 for success, 0 for
	 * failure) to the main-thread handler, which also dismisses the dialog.
	 */
	public void run() {
		String filePath = sdDir + "/" + getString(R.string.pdf_name);
		SendServer ss = new SendServer();
		boolean result = ss.getPDFFile(pdf_url, filePath);

		Message msg = Message.obtain();
		msg.arg1 = 0;
		if (result) {
			msg.arg1 = 1;
		}
		// onDestroy clears handler, so a download that ends after the screen closed posts nothing.
		Handler handler = this.handler;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	private final int LISTMARGIN = 20;

	/**
	 * Mymakeapp取得
	 */
	private void getMymakeapp(String url) {
		offLine = false;
		// Runs on an AsyncTask worker thread and makes two requests. The first returns the access
		// point, and only when that is non-empty is the configuration XML fetched from xml_url
		// with the same postData.
		SendServer serv = new SendServer(this, url, postData);
		accessPoint = serv.getAccessPoint();

		// アクセスポイント取得済の場合はXMLテキストを取得する
		if (accessPoint != null && !accessPoint.equals("")) {
			serv = new SendServer(this, getString(R.string.xml_url), postData);
			mymakeapp = serv.getXml();
		}

		// ネットワークエラー時の処理
		if (mymakeapp == null || mymakeapp.getItems() == null) {
			// Any null result, or one without items, loads the copy stored under "mymakeapp". If
			// that load throws, mymakeapp keeps its previous value, possibly null or the item-less
			// result, and setPostprocessing then shows the maintenance view. offLine stays true
			// even when the stored copy loads.
			offLine = true;
			try {
				mymakeapp = new XmlManager("mymakeapp").deserializeMyMakeApp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//画像展開判定
		if (mymakeapp != null && mymakeapp.getMaintenance() != null && mymakeapp.getItems() != null &&
				Integer.parseInt(mymakeapp.getMaintenance()) == 0) {
			if (Integer.parseInt(mymakeapp.getMaintenance()) == 0) {
				// With maintenance "0", images are refreshed by update date here, still on the
				// worker thread, before onPostExecute builds the layout. serv is whichever
				// SendServer was created last.
				UpdateImages updImg = new UpdateImages(TopActivity.this, serv);
				updImg.chkUpd_date_Image(mymakeapp.getItems());
			}
		}
	}

	/**
	 * Mymakeapp後処理
	 * 画像の表示処理
	 */
	private void setPostprocessing() {
		// メンテナンスチェック
		if (mymakeapp != null && mymakeapp.getMaintenance() != null && mymakeapp.getItems() != null &&
				Integer.parseInt(mymakeapp.getMaintenance()) == 0) {

			// 画面表示処理
			switch (Integer.parseInt(mymakeapp.getItems().getMenu_type())) {
				// Runs on the UI thread after either task. With maintenance "0" and items, it
				// builds the layout, reconciles member data, sets up the barcode and hides the
				// maintenance view; otherwise it shows the maintenance message. menu_type 1 gives
				// the list, 2 the grid and 3 the slide menu; any other value builds nothing, and
				// the rest still runs.
				case 1:
					setViewMenuType1();
					break;

				case 2:
					setViewMenuType2();
					break;

				case 3:
					setViewMenuType3();
					break;
			}

			// 保存データの取得
			getCurrentMembers();

			// 会員が存在する場合のみ実行
			if (mymakeapp.getMember() != null) {
				// スキャンデータの会員コード
				String lastScanMemberCd = "";
				// lastScanMemberCd is the configuration's member cd, or empty when it has none.
				if (mymakeapp.getMember().getCd() != null) {
					lastScanMemberCd = mymakeapp.getMember().getCd();
				}

				//load c.txt
				String ctxt = (filemanager.fileExists(getString(R.string.c)) ?
						filemanager.getStringToText(getString(R.string.c)).get(0) : "");
				// The first non-empty c value raises memberInfoExists to "1" and persists it.
				if (memberInfoExists.equals("0")) {
					if (ctxt != null && !ctxt.equals("")) {
						memberInfoExists = "1";
						filemanager.setStringToText(memberInfoExists, getString(R.string.member_info_exist));
					}
				}

				// 会員存在有無
				boolean exists = (memberInfoExists.equals("1") && lastScanMemberCd.equals("") && ctxt.equals("") ? true : false);

				//オフライン実行判定
				if (!offLine) {
					if (ctxt == null || ctxt.equals("")) {
						// 処理無し
					} else if (mymakeapp.getMember().getId() != null && !ctxt.equals(mymakeapp.getMember().getId())) {
						// 会員IDが異なる場合新規展開
						exists = false;
					} else if (mymakeapp.getMember().getPoint() != null) {
						// ポイントが異なる場合は新規展開
						if (member != null && member.getPoint() != null) {
							if (!member.getPoint().equals(mymakeapp.getMember().getPoint())) {
								exists = false;
							}
						}
					}
				}

				// Online, the stored member is replaced by the server member unless member info
				// was seen before and both the configuration's member cd and c are empty. For
				// example, c "123" with a configuration member id "456" replaces it. Offline, the
				// stored member is always kept.
				if (!offLine && exists == false) {
					// データの削除
					if (member != null) {
						// Blanks the old objects before replacing the references, so anything
						// still referencing them sees cleared values rather than the previous
						// member's data.
						member.setCd("");
						member.setId("");
						member.setName("");
						member.setBirthday("");
						member.setGender("0");
						member.setPoint("");
						//利用可能クーポン
						member.setUse_coupon(null);
					}
					if (member_option != null) {
						member_option.setIs_info("0");
						member_option.setIs_special("0");
					}
					if (member_type != null) {
						member_type.setUpd_date("");
						member_type.setSub_cd("");
						member_type.setType_name("");
						member_type.setThreshold("");
						member_type.setMember_img_url("");
					}
					if (member_parse_segment != null) {
						member_parse_segment.setSegment_list(null);
					}
					// データの上書き
					member = mymakeapp.getMember();
					member_option = mymakeapp.getMember_option();
					member_type = mymakeapp.getMember_type();
					member_parse_segment = mymakeapp.getMember_parse_segment();
					saveCurrentMembers();
				}
			}

			//ご紹介デザイン
			member_introduction = mymakeapp.getMember_introduction();
			// useIntroduction is true only when use_introduction is "1". BackgroundTask reads it
			// to choose between the deep link and the introduction dialog.
			BaseActivity.useIntroduction = (member_introduction.getUse_introduction() != null
					&& member_introduction.getUse_introduction().equals("1"));

			//オフラインメッセージ
			if (offLine) {
				// Shown after the layout, so it appears over the screen rebuilt from the stored
				// configuration.
				createDialogOffLine();
			}

			//バーコード
			rel_barcode = (RelativeLayout) findViewById(R.id.member_barcode);
			// The barcode button appears only when use_csdelight is "1" and the member has a
			// non-empty card number.
			if (mymakeapp.getUse_csdelight() != null && mymakeapp.getUse_csdelight().equals("1") &&
					member != null && member.getCard_number() != null && !member.getCard_number().equals("")) {
				// Square icon one fifth of the display width, placed 10 px from the right and from
				// the bottom of the top image area. For example, width 1080 gives 216 px, and a
				// 600 px tall pager gives topMargin 600 - 216 - 10 = 374.
				int imgWidth = filemanager.getDisplayWidth() / 5;
				RelativeLayout.LayoutParams paramsQr = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
				paramsQr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				View v = findViewById(R.id.top_images);
				int viewHeight = v.getLayoutParams().height;
				paramsQr.topMargin = viewHeight - imgWidth - 10;
				paramsQr.rightMargin = 10;

				// In the slide layout the tiles sit at the bottom of the pager, so the icon moves
				// up by one tile height computed the same way. For example, width 1078 rounds up
				// to 1080, and 1080 / 4 = 270 px.
				if (mymakeapp.getItems().getMenu_type().equals("3")) {
					int width = filemanager.getDisplayWidth();
					int amari = width % 4;
					int imageWidth = (amari != 0 ? width + (4 - amari) : width);
					int voidHeight = imageWidth / 4;
					paramsQr.topMargin -= voidHeight;
				}

				ImageView qrimg = new ImageView(this);
				qrimg.setImageResource(R.drawable.barcode);
				rel_barcode.addView(qrimg, paramsQr);
				qrimg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CreateDialogBarcode();
					}
				});

				rel_barcode.setVisibility(View.VISIBLE);
			} else {
				rel_barcode.setVisibility(View.GONE);
			}

			//メンテナンス設定
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.maintenance);
			if (rel != null) {
				rel.setVisibility(View.GONE);
			}
		} else {
			//メンテナンス設定
			TextView textView = (TextView) findViewById(R.id.txt_maintenance);
			// Default text used when the configuration is missing or has no message. The text is
			// passed through filemanager.removeCR before display.
			String maintenance_msg = "メンテナンス中";
			if (mymakeapp != null && mymakeapp.getMaintenance_msg() != null) {
				maintenance_msg = mymakeapp.getMaintenance_msg();
			}
			textView.setText(filemanager.removeCR(maintenance_msg));
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.maintenance);
			rel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 会員バーコードの表示
	 */
	private void CreateDialogBarcode() {
		// Hands this activity and the card number directly to the fragment's fields before showing
		// it. member is non-null here because the barcode button is only added when it is.
		memberBarcodeDialog = new MemberBarcodeDialogFragment();
		((MemberBarcodeDialogFragment) memberBarcodeDialog).context = this;
		((MemberBarcodeDialogFragment) memberBarcodeDialog).barcodeNumber = member.getCard_number();
		memberBarcodeDialog.show(getSupportFragmentManager(), "member barcode");
	}

	/**
	 * Tap detector shared by all three pager touch listeners. DOWN adds 1, each MOVE subtracts 0.5
	 * down to 0, UP adds 1, and a total of at least 1.5 at UP is a click. DOWN then UP gives 2, a
	 * click; one MOVE in between gives 1.5, still a click; two MOVEs give 1, no click, and that 1
	 * carries into the next gesture.
	 */
	private float state = 0;
	/**
	 * Created lazily on the UI thread in timerStart, so timer ticks can post page changes back to
	 * that thread.
	 */
	private Handler mainThread = null;
	private Timer timer = null;

	/**
	 * 画面切り替えタイマー(開始)
	 * 設定された秒ごとに横スクロールする
	 */
	private void timerStart() {
		// imgCount is the top image plus the top_list entries, so auto-advance needs at least one
		// list entry. Appending "000" turns seconds into milliseconds: "5" becomes 5000, used as
		// both the first delay and the period. change_second must be numeric.
		final ViewPager viewPager = (ViewPager) findViewById(R.id.top_images);
		int imgCount = (mymakeapp.getItems().getTop_list() != null ?
				mymakeapp.getItems().getTop_list().size() + 1 : 1);

		//画像が1枚の場合は処理しない
		if (imgCount > 1) {
			final long milli = Long.parseLong(mymakeapp.getItems().getChange_second() + "000");

			if (mainThread == null) {
				mainThread = new Handler();
			}

			if (timer == null) {
				// The timer runs on a daemon thread; timerStop cancels it and drops the reference.
				timer = new Timer(true);
			}

			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							// Moves one page forward with animation. The pager's idle listener
							// wraps an end copy back to its real page.
							viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
						}
					});
				}
			}, milli, milli);
		}
	}

	/**
	 * 画面切り替えタイマー(終了)
	 */
	private void timerStop() {
		// Cancels and clears the timer so the next timerStart creates a new one, because a
		// cancelled java.util.Timer accepts no further tasks.
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 画面展開処理
	 * menu_typeが1(トップ画像)の場合の画面表示
	 */
	private void setViewMenuType1() {
		// Builds the list layout: a looping top-image pager, then one full-width row for each
		// shown item in each section. Every color string used here must be accepted by
		// Color.parseColor.
		mPullRefreshScrollView.setBackgroundColor(Color.parseColor(mymakeapp.getItems().getBg_color()));

		// Collapses the slide menu container to 0 x 0; only the slide layout uses it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
		final RelativeLayout slide = (RelativeLayout) findViewById(R.id.slide_menu);
		slide.setLayoutParams(params);

		final ImagePagerAdapter imgPgAdapter = new ImagePagerAdapter(this);
		Bitmap topbmp = filemanager.getBitmapToPng(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()));
		int width = filemanager.getDisplayWidth();
		// Pager height follows the top image's aspect ratio at full width; without that image the
		// pager is square.
		int height = (topbmp != null ? filemanager.getImageHeight(topbmp, width) : width);
		imgPgAdapter._width = width;
		imgPgAdapter._height = height;
		imgPgAdapter._menuType = mymakeapp.getItems().getMenu_type();

		//トップ画像idx保持
		String topIndex = "_";
		if (mymakeapp.getItems().getTop_index() != null) {
			topIndex = mymakeapp.getItems().getTop_index();
		}
		imgPgAdapter.add(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()), topIndex);

		// Page order for the looping pager. With list images L1..Ln the adapter holds [Ln, T,
		// L1..Ln, T]; with one list image it holds [L1, T, L1]. Both ends are copies of real
		// pages, so a swipe past the first or last real page lands on a duplicate.
		if (mymakeapp.getItems().getTop_list() != null) {
			//画像リスト
			int countList = mymakeapp.getItems().getTop_list().size();
			for (int i = 0; i < countList; i++) {
				TopData top_data = mymakeapp.getItems().getTop_list().getTop_data().get(i);
				String topidx = "_";
				if (top_data.getTop_index() != null) {
					topidx = top_data.getTop_index();
				}
				imgPgAdapter.add(filemanager.getImageFileName(top_data.getImg_top_url()), topidx);
			}

			//画像追加
			if (countList == 1) {
				TopData topdata = mymakeapp.getItems().getTop_list().getTop_data().get(countList - 1);
				String index = "_";
				if (topdata.getTop_index() != null) {
					index = topdata.getTop_index();
				}
				imgPgAdapter.addFirst(filemanager.getImageFileName(topdata.getImg_top_url()), index);
			} else if (countList > 1) {
				TopData topdata = mymakeapp.getItems().getTop_list().getTop_data().get(countList - 1);
				String index = "_";
				if (topdata.getTop_index() != null) {
					index = topdata.getTop_index();
				}

				imgPgAdapter.addFirst(filemanager.getImageFileName(topdata.getImg_top_url()), index);

				String index2 = "_";
				if (mymakeapp.getItems().getTop_index() != null) {
					index2 = mymakeapp.getItems().getTop_index();
				}
				imgPgAdapter.add(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()), index2);
			}
		}

		final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.top_images);

		final int imgCount = imgPgAdapter.getCount();
		viewPager.setAdapter(imgPgAdapter);
		// With more than one page, the pager starts at index 1, the real top image.
		viewPager.setCurrentItem(imgCount == 1 ? 0 : 1, false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// On idle, jumps without animation from an end copy to the matching real page.
				// With 3 pages [L1, T, L1], index 0 goes to 2 and 2 to 0. With n = 2 there are 5
				// pages [L2, T, L1, L2, T]: index 0 jumps to 3 (L2), and index 4 jumps to 1 (T).
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int cnt = viewPager.getCurrentItem();
					if (imgCount == 3) {
						if (cnt == 0) viewPager.setCurrentItem(cnt + imgCount - 1, false);
						else if (cnt == imgCount - 1) viewPager.setCurrentItem(cnt - imgCount + 1, false);
					} else if (imgCount > 1) {
						if (cnt == 0) viewPager.setCurrentItem(cnt + imgCount - 2, false);
						else if (cnt == imgCount - 1) viewPager.setCurrentItem(cnt - imgCount + 2, false);
					}
				}
			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motion) {
				// Every lift restarts the auto-scroll timer, so a manual swipe is not followed at
				// once by an automatic one. Returning false lets the pager still handle the swipe
				// itself.
				switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						state++;
						break;

					case MotionEvent.ACTION_MOVE:
						state = (state > 0 ? state - 0.5f : 0);
						break;

					case MotionEvent.ACTION_UP:
						state++;
						timerStop();
						timerStart();
						if (state >= 1.5f) {
							state = 0;
							v.performClick();
						}
						break;
				}
				return false;
			}
		});

		//画像クリック処理(スクロール判定)
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter's page index is cd or cd%sub. The cd is matched against section 0's
				// items, and the top item is the result unless the sub selects something else.
				int position = viewPager.getCurrentItem();
				String pageIdx = imgPgAdapter.getPageIndex(position);
				String[] topdata = pageIdx.split("%");

				Items items = null;
				MapDetail md;

				for (Items topItm : mymakeapp.getItems().getSections().get(0).getItems()) {
					if (topdata[0].equals(topItm.getCd())) {
						items = topItm;
						if (topdata.length == 2) {
							// Map items (type 11): sub "0" picks the item's own map detail,
							// otherwise the map sub whose sub_cd equals the sub. The detail is
							// copied into a new type 3 item so setIntent opens it in the detail
							// screen.
							if (topItm.getType().equals("11")) {
								String[] idxArray = (topdata[0] + "-" + topdata[1]).split("-");
								if (idxArray[1].equals("0")) {
									md = topItm.getMap_detail();
								} else {
									List<MapSubs> mapsubs = topItm.getItem_map_sub().getMapSubs();
									md = null;
									for (int i = 0; i < mapsubs.size(); i++) {
										if (mapsubs.get(i).getSub_cd().equals(topdata[1])) {
											md = mapsubs.get(i).getMap_detail();
										}
									}
								}
								items = new Items();
								items.setCd(md.getCd());
								items.setTitle_bg_color(md.getTitle_bg_color());
								items.setTitle_color(md.getTitle_color());
								items.setBg_color(md.getBg_color());
								items.setColor(md.getColor());
								items.setImg_url(md.getImg_url());
								items.setName(md.getName());
								items.setDetail(md.getDetail());
								items.setDetail_rich(md.getDetail_rich());
								items.setTel(md.getTel());
								items.setMail(md.getMail());
								items.setUpd_date(md.getIssue_date());
								items.setType("3");
								break;
							} else {
								// Other types with a sub: the item's own sections are searched for
								// a child with that cd. If none matches, the top item set above is
								// kept.
								for (Sections sections : topItm.getSections()) {
									boolean breakFlg = false;
									for (Items itms : sections.getItems()) {
										if (topdata[1].equals(itms.getCd())) {
											items = itms;
											breakFlg = true;
											break;
										}
									}
									if (breakFlg) break;
								}
							}
						}
						break;
					}
				}

				if (items != null) {
					setIntent(items);
				} else {
					// No matching item: only makes sure the content is visible.
					mPullRefreshScrollView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Starts auto-scroll once the adapter is set. GetDataTask stops the previous timer before
		// a reload.
		timerStart();

		LinearLayout lne = (LinearLayout) findViewById(R.id.lne_content);

		// On a rebuild this detaches the previous views, the pager among them, so the pager can be
		// added again just below.
		if (lne.getChildCount() != 0) {
			lne.removeAllViews();
			System.gc();
		}

		//topImageの設定
		LinearLayout.LayoutParams laytTop = new LinearLayout.LayoutParams(width, height);
		viewPager.setLayoutParams(laytTop);
		lne.addView(viewPager);

		RelativeLayout relAll = new RelativeLayout(this);
		LinearLayout.LayoutParams laytForListAll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		relAll.setLayoutParams(laytForListAll);
		lne.addView(relAll);

		RelativeLayout.LayoutParams laytForScroll = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		laytForScroll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		CustomScrollView scrollView = new CustomScrollView(this);
		scrollView.setLayoutParams(laytForScroll);
		relAll.addView(scrollView);

		RelativeLayout.LayoutParams laytForList = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout lneForList = new LinearLayout(this);
		lneForList.setOrientation(LinearLayout.VERTICAL);
		lneForList.setLayoutParams(laytForList);
		scrollView.addView(lneForList);

		//会員区分チェック用
		//1	パラメータリスト
		List<String> pageIdxList = Arrays.asList(mymakeapp.getPage_index().split(","));
		//2	管理者フラグ
		boolean isAdmin = (mymakeapp.getMember() != null && mymakeapp.getMember().getIs_admin() != null &&
				mymakeapp.getMember().getIs_admin().equals("1") ? true : false);
		//3 会員区分リスト
		List<MemberParseSegmentList> segment_list = null;
		if (mymakeapp.getMember_parse_segment() != null) {
			MemberParseSegment segment = mymakeapp.getMember_parse_segment();
			segment_list = segment.getParse_segment();
		}

		if (mymakeapp.getItems().getSections() != null) {
			int totalWidth = filemanager.getDisplayWidth();
			int totalHeight = filemanager.getDisplayHeight();

			//レイアウト座標・サイズ算出
			int border = filemanager.getPixel(3);
			// Row height is 8% of the display height and icons are 10% of the width. At 1920 x
			// 1080 that gives 153 px rows, plus the border, and 108 px icons.
			int lineHeight = (int) (totalHeight * 0.08f);
			float imgSize = totalWidth * 0.1f;

			int idxSec = -1;

			//セクション処理
			for (Sections sections : mymakeapp.getItems().getSections()) {
				idxSec++;

				if (sections.getItems() != null) {
					LinearLayout.LayoutParams laytItems = new LinearLayout.LayoutParams(
							totalWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					laytItems.gravity = Gravity.CENTER;
					LinearLayout lneItems = new LinearLayout(this);
					lneItems.setLayoutParams(laytItems);
					lneItems.setOrientation(LinearLayout.VERTICAL);
					lneForList.addView(lneItems);

					//項目追加
					int idx = 0;
					int idxId = 1;
					for (Items itms : sections.getItems()) {
						idx++;

						//表示/非表示判定
						//1	利用可能セグメント
						String segmentKey = itms.getUnlock_segment();
						//2	管理者または利用可能セグメントが未指定の場合は無条件に表示
						boolean viewFlg = true;
						// An item is shown when the member is an admin, the item has no
						// unlock_segment, or that segment key is among the member's parse
						// segments. Its cd must also appear in the comma-separated page_index
						// list; for example, page_index "10,11" hides an item with cd "12".
						if (isAdmin || segmentKey == null || segmentKey.equals("")) {
							viewFlg = true;
						} else {
							viewFlg = false;
							if (segment_list != null) {
								for (MemberParseSegmentList segment : segment_list) {
									if (segmentKey.equals(segment.getSegment_key())) {
										viewFlg = true;
										break;
									}
								}
							}
						}

						//お知らせはタイプ毎に表示対象が異なる
						String item_type = (viewFlg ? itms.getType() : null);
						String item_cd = itms.getCd();
						//表示対象リストを指定
						if (item_type != null && item_cd != null && pageIdxList.contains(item_cd)) {
							// Notice items (type 1) are skipped unless at least one child item,
							// across all their sections, has a type and a cd listed in page_index.
							if (item_type.equals("1")) {
								List<Sections> noticeSections = itms.getSections();
								if (noticeSections == null || noticeSections.size() == 0) {
									continue;
								}
								int noticeIndex = 0;
								for (int i = 0; i < noticeSections.size(); i++) {
									Sections noticeSec = noticeSections.get(i);
									if (noticeSec == null || noticeSec.getItems() == null) continue;
									for (Items noticeItms : noticeSec.getItems()) {
										if (noticeItms == null) continue;
										String noticeType = noticeItms.getType();
										if (noticeType == null) continue;
										String noticeCd = noticeItms.getCd();
										if (noticeCd == null) continue;
										if (pageIdxList.contains(noticeCd)) {
											noticeIndex++;
										}
									}
								}
								if (noticeIndex == 0) {
									continue;
								}
							}

							//ポイントタイプは1件も存在しない場合は項目自体を追加させない
							if (item_type.equals("8") || item_type.equals("9")) {
								if (itms.getPoint() == null) {
									continue;
								}
							}

							//クリック処理
							GradientDrawable fillDrawable = new GradientDrawable();
							// Pressed and focused states show #dddddd; any other enabled state
							// uses the item's icon background color. The order of addState
							// matters, because the first matching state set wins.
							fillDrawable.setStroke(border, Color.parseColor(itms.getItem_icon_bg_color()));
							fillDrawable.setColor(Color.parseColor(itms.getItem_icon_bg_color()));

							GradientDrawable fillDrwPush = new GradientDrawable();
							fillDrwPush.setStroke(border, Color.parseColor(itms.getItem_icon_bg_color()));
							fillDrwPush.setColor(Color.parseColor("#dddddd"));

							StateListDrawable stDrawable = new StateListDrawable();
							stDrawable.addState(new int[]{android.R.attr.state_pressed}, fillDrwPush);
							stDrawable.addState(new int[]{android.R.attr.state_focused}, fillDrwPush);
							stDrawable.addState(new int[]{android.R.attr.state_enabled}, fillDrawable);

							LinearLayout.LayoutParams laytImgForList = new LinearLayout.LayoutParams(
									totalWidth, lineHeight + border);
							laytImgForList.setMargins(0, 0, 0, 0);

							RelativeLayout relItems = new RelativeLayout(this);
							// The tag uses idx - 1, the item's position in the unfiltered list, so
							// onClick finds the same item even when earlier items were skipped.
							relItems.setTag(idxSec + "%" + (idx - 1));
							relItems.setLayoutParams(laytImgForList);
							relItems.setBackgroundDrawable(stDrawable);
							relItems.setOnClickListener(this);

							RelativeLayout.LayoutParams laytImgItems = new RelativeLayout.LayoutParams(
									(int) imgSize, (int) imgSize);
							laytImgItems.addRule(RelativeLayout.CENTER_VERTICAL);
							laytImgItems.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							laytImgItems.setMargins(filemanager.getPixel(10), 0, 0, 0);

							ImageView imgItems = new ImageView(this);
							// idxId counts only rows that are added. The +1000 offset gives each
							// icon an id that the text's RIGHT_OF rule in the same row refers to.
							imgItems.setId(idxId + 1000);
							imgItems.setLayoutParams(laytImgItems);
							imgItems.setImageBitmap(filemanager.getBitmapToPng(itms.getCd()));
							relItems.addView(imgItems);

							RelativeLayout.LayoutParams laytTxtItems = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							laytTxtItems.addRule(RelativeLayout.CENTER_VERTICAL);
							laytTxtItems.addRule(RelativeLayout.RIGHT_OF, idxId + 1000);
							laytTxtItems.setMargins(filemanager.getPixel(5), 0, 0, 0);

							TextView txtItems = new TextView(this);
							txtItems.setLayoutParams(laytTxtItems);
							txtItems.setText(itms.getName());

							// Text size is 5% of the display width in pixels, for example 54 px at
							// 1080.
							int fontSize = (int) (totalWidth * 0.05);
							txtItems.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
							txtItems.setTextColor(Color.parseColor(itms.getItem_icon_color()));
							relItems.addView(txtItems);

							//下部境界線追加
							RelativeLayout.LayoutParams laytBotLine = new RelativeLayout.LayoutParams(
									totalWidth, border);
							laytBotLine.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							View botLineView = new View(this);
							botLineView.setLayoutParams(laytBotLine);
							int color = Color.parseColor(itms.getItem_icon_border_color());
							botLineView.setBackgroundColor(color);
							relItems.addView(botLineView);

							lneItems.addView(relItems);
							idxId++;
						}
					}
				}
			}
		}
	}

	/**
	 * 画面展開処理
	 * menu_typeが2(グリット)の場合の画面表示
	 */
	private void setViewMenuType2() {
		// Builds the grid layout: the same looping pager as the list layout, then items in rows of
		// three square cells inside a padded vertical container.
		mPullRefreshScrollView.setBackgroundColor(Color.parseColor(mymakeapp.getItems().getBg_color()));

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
		final RelativeLayout slide = (RelativeLayout) findViewById(R.id.slide_menu);
		slide.setLayoutParams(params);

		final ImagePagerAdapter imgPgAdapter = new ImagePagerAdapter(this);
		Bitmap topbmp = filemanager.getBitmapToPng(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()));
		int width = filemanager.getDisplayWidth();
		int height = (topbmp != null ? filemanager.getImageHeight(topbmp, width) : width);
		imgPgAdapter._width = width;
		imgPgAdapter._height = height;
		imgPgAdapter._menuType = mymakeapp.getItems().getMenu_type();

		//トップ画像idx保持
		String topIndex = "_";
		if (mymakeapp.getItems().getTop_index() != null) {
			topIndex = mymakeapp.getItems().getTop_index();
		}
		imgPgAdapter.add(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()), topIndex);

		// Same page order as the list layout: [Ln, T, L1..Ln, T], or [L1, T, L1] for a single list
		// image.
		if (mymakeapp.getItems().getTop_list() != null) {
			//画像リスト
			int countList = mymakeapp.getItems().getTop_list().size();
			for (int i = 0; i < countList; i++) {
				TopData top_data = mymakeapp.getItems().getTop_list().getTop_data().get(i);
				String topidx = "_";
				if (top_data.getTop_index() != null) {
					topidx = top_data.getTop_index();
				}
				imgPgAdapter.add(filemanager.getImageFileName(top_data.getImg_top_url()), topidx);
			}

			//画像追加
			if (countList == 1) {
				TopData topdata = mymakeapp.getItems().getTop_list().getTop_data().get(countList - 1);
				String index = "_";
				if (topdata.getTop_index() != null) {
					index = topdata.getTop_index();
				}
				imgPgAdapter.addFirst(filemanager.getImageFileName(topdata.getImg_top_url()), index);
			} else if (countList > 1) {
				TopData topdata = mymakeapp.getItems().getTop_list().getTop_data().get(countList - 1);
				String index = "_";
				if (topdata.getTop_index() != null) {
					index = topdata.getTop_index();
				}

				imgPgAdapter.addFirst(filemanager.getImageFileName(topdata.getImg_top_url()), index);

				String index2 = "_";
				if (mymakeapp.getItems().getTop_index() != null) {
					index2 = mymakeapp.getItems().getTop_index();
				}
				imgPgAdapter.add(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()), index2);
			}
		}

		final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.top_images);

		final int imgCount = imgPgAdapter.getCount();
		viewPager.setAdapter(imgPgAdapter);
		viewPager.setCurrentItem(imgCount == 1 ? 0 : 1, false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int cnt = viewPager.getCurrentItem();

					if (imgCount == 3) {
						if (cnt == 0) viewPager.setCurrentItem(cnt + imgCount - 1, false);
						else if (cnt == imgCount - 1) viewPager.setCurrentItem(cnt - imgCount + 1, false);
					} else if (imgCount > 1) {
						if (cnt == 0) viewPager.setCurrentItem(cnt + imgCount - 2, false);
						else if (cnt == imgCount - 1) viewPager.setCurrentItem(cnt - imgCount + 2, false);
					}
				}
			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motion) {
				switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						state++;
						break;

					case MotionEvent.ACTION_MOVE:
						state = (state > 0 ? state - 0.5f : 0);
						break;

					case MotionEvent.ACTION_UP:
						state++;
						timerStop();
						timerStart();
						if (state >= 1.5f) {
							state = 0;
							v.performClick();
						}
						break;
				}
				return false;
			}
		});

		//画像クリック処理(スクロール判定)
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = viewPager.getCurrentItem();
				String pageIdx = imgPgAdapter.getPageIndex(position);
				String[] topdata = pageIdx.split("%");

				Items items = null;
				MapDetail md;

				for (Items topItm : mymakeapp.getItems().getSections().get(0).getItems()) {
					// Unlike the list and slide layouts, items is set to the top item only when
					// there is no sub. A sub with no matching child therefore leaves items null,
					// and the tap only makes the content visible.
					if (topItm != null && topdata[0].equals(topItm.getCd())) {
						if (topdata.length == 2) {
							if (topItm.getType().equals("11")) {
								String[] idxArray = (topdata[0] + "-" + topdata[1]).split("-");
								if (idxArray[1].equals("0")) {
									md = topItm.getMap_detail();
								} else {
									List<MapSubs> mapsubs = topItm.getItem_map_sub().getMapSubs();
									md = null;
									for (int i = 0; i < mapsubs.size(); i++) {
										if (mapsubs.get(i).getSub_cd().equals(topdata[1])) {
											md = mapsubs.get(i).getMap_detail();
										}
									}
								}
								items = new Items();
								items.setCd(md.getCd());
								items.setTitle_bg_color(md.getTitle_bg_color());
								items.setTitle_color(md.getTitle_color());
								items.setBg_color(md.getBg_color());
								items.setColor(md.getColor());
								items.setImg_url(md.getImg_url());
								items.setName(md.getName());
								items.setDetail(md.getDetail());
								items.setDetail_rich(md.getDetail_rich());
								items.setTel(md.getTel());
								items.setMail(md.getMail());
								items.setUpd_date(md.getIssue_date());
								items.setType("3");
								break;
							} else if (topItm.getSections() != null) {
								for (Sections sections : topItm.getSections()) {
									boolean breakFlg = false;
									if (sections.getItems() == null) continue;
									for (Items itms : sections.getItems()) {
										if (topdata[1].equals(itms.getCd())) {
											items = itms;
											breakFlg = true;
											break;
										}
									}
									if (breakFlg) break;
								}
							}
						} else {
							items = topItm;
						}
						break;
					}
				}

				if (items != null) {
					setIntent(items);
				} else {
					mPullRefreshScrollView.setVisibility(View.VISIBLE);
				}
			}
		});

		timerStart();

		LinearLayout lne = (LinearLayout) findViewById(R.id.lne_content);

		if (lne.getChildCount() != 0) {
			lne.removeAllViews();
			System.gc();
		}

		//topImageの設定
		LinearLayout.LayoutParams laytTop = new LinearLayout.LayoutParams(width, height);
		viewPager.setLayoutParams(laytTop);
		lne.addView(viewPager);

		LinearLayout.LayoutParams laytScroll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		laytScroll.setMargins(0, filemanager.getPixel(10), 0, filemanager.getPixel(20));
		LinearLayout scrollView = new LinearLayout(this);
		scrollView.setOrientation(LinearLayout.VERTICAL);
		scrollView.setLayoutParams(laytScroll);
		lne.addView(scrollView);

		//会員区分チェック用
		//1	パラメータリスト
		List<String> pageIdxList = Arrays.asList(mymakeapp.getPage_index().split(","));
		//2	管理者フラグ
		boolean isAdmin = (mymakeapp.getMember() != null && mymakeapp.getMember().getIs_admin() != null &&
				mymakeapp.getMember().getIs_admin().equals("1") ? true : false);
		//3 会員区分リスト
		List<MemberParseSegmentList> segment_list = null;
		if (mymakeapp.getMember_parse_segment() != null) {
			MemberParseSegment segment = mymakeapp.getMember_parse_segment();
			segment_list = segment.getParse_segment();
		}

		if (mymakeapp.getItems().getSections() != null) {
			//表示数
			int splitNum = 3;
			int idxSec = -1;

			//セクション処理
			for (Sections sections : mymakeapp.getItems().getSections()) {
				idxSec++;
				if (sections.getItems() != null) {
					//表示幅を表示数の倍数に切り上げ
					int imageWidth = filemanager.getDisplayWidth() - 20;
					int amari = imageWidth % splitNum;
					if (amari != 0) {
						imageWidth += splitNum - amari;
					}

					LinearLayout.LayoutParams laytIcon = new LinearLayout.LayoutParams(imageWidth,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					laytIcon.gravity = Gravity.CENTER;

					LinearLayout lneImage = new LinearLayout(this);
					lneImage.setLayoutParams(laytIcon);
					lneImage.setOrientation(LinearLayout.VERTICAL);
					scrollView.addView(lneImage);

					//レイアウト座標・サイズ算出
					int border = filemanager.getPixel(3);
					int imgMargin = filemanager.getPixel(2);
					// A cell is a third of the width minus imgMargin on each side, and its icon is
					// 68% of the cell. With a 354 px column and imgMargin 6: 354 - 12 = 342 px
					// cells, and 342 * 0.68 = 232.56, truncated to 232 when used.
					int imgSize = (imageWidth / splitNum) - (imgMargin * 2);
					float innerImgSize = imgSize * 0.68f;

					//項目の追加
					LinearLayout lneImages = null;

					int idx = 0;
					int idxGrid = 0;

					for (Items itms : sections.getItems()) {
						idx++;

						//表示/非表示判定
						//1	利用可能セグメント
						String segmentKey = itms.getUnlock_segment();
						//2	管理者または利用可能セグメントが未指定の場合は無条件に表示
						boolean viewFlg = true;
						if (isAdmin || segmentKey == null || segmentKey.equals("")) {
							viewFlg = true;
						} else {
							viewFlg = false;
							if (segment_list != null) {
								for (MemberParseSegmentList segment : segment_list) {
									if (segmentKey.equals(segment.getSegment_key())) {
										viewFlg = true;
										break;
									}
								}
							}
						}

						//お知らせはタイプ毎に表示対象が異なる
						String item_type = (viewFlg ? itms.getType() : null);
						String item_cd = itms.getCd();
						//表示対象リストを指定
						if (item_type != null && item_cd != null && pageIdxList.contains(item_cd)) {
							if (item_type.equals("1")) {
								List<Sections> noticeSections = itms.getSections();
								if (noticeSections == null || noticeSections.size() == 0) {
									continue;
								}
								int noticeIndex = 0;
								for (int i = 0; i < noticeSections.size(); i++) {
									Sections noticeSec = noticeSections.get(i);
									if (noticeSec == null || noticeSec.getItems() == null) continue;
									for (Items noticeItms : noticeSec.getItems()) {
										if (noticeItms == null) continue;
										String noticeType = noticeItms.getType();
										if (noticeType == null) continue;
										String noticeCd = noticeItms.getCd();
										if (noticeCd == null) continue;
										if (pageIdxList.contains(noticeCd)) {
											noticeIndex++;
										}
									}
								}
								if (noticeIndex == 0) {
									continue;
								}
							}

							//ポイントタイプは1件も存在しない場合は項目自体を追加させない
							if (item_type.equals("8") || item_type.equals("9")) {
								if (itms.getPoint() == null) {
									continue;
								}
							}

							idxGrid++;
							// idxGrid counts only shown items, so modIdx cycles 0, 1, 2 over
							// visible cells and a new row starts at each 0.
							int modIdx = (idxGrid - 1) % splitNum;

							if (modIdx == 0) {
								LinearLayout.LayoutParams laytItems = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

								lneImages = new LinearLayout(this);
								lneImages.setLayoutParams(laytItems);
								lneImages.setOrientation(LinearLayout.HORIZONTAL);
							}

							//クリック処理
							GradientDrawable fillDrawable = new GradientDrawable();
							fillDrawable.setStroke(border, Color.parseColor(itms.getItem_icon_border_color()));
							fillDrawable.setColor(Color.parseColor(itms.getItem_icon_bg_color()));

							GradientDrawable fillDrwPush = new GradientDrawable();
							fillDrwPush.setStroke(border, Color.parseColor(itms.getItem_icon_border_color()));
							fillDrwPush.setColor(Color.parseColor("#dddddd"));

							StateListDrawable stDrawable = new StateListDrawable();
							stDrawable.addState(new int[]{android.R.attr.state_pressed}, fillDrwPush);
							stDrawable.addState(new int[]{android.R.attr.state_focused}, fillDrwPush);
							stDrawable.addState(new int[]{android.R.attr.state_enabled}, fillDrawable);

							LinearLayout.LayoutParams laytForList = new LinearLayout.LayoutParams(imgSize, imgSize);
							laytForList.setMargins(imgMargin, imgMargin, imgMargin, imgMargin);

							RelativeLayout relImages = new RelativeLayout(this);
							relImages.setTag(idxSec + "%" + (idx - 1));
							relImages.setLayoutParams(laytForList);
							relImages.setBackgroundDrawable(stDrawable);
							relImages.setOnClickListener(this);

							RelativeLayout.LayoutParams laytTxtItems = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							laytTxtItems.addRule(RelativeLayout.CENTER_HORIZONTAL);
							laytTxtItems.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							laytTxtItems.setMargins(0, 0, 0, filemanager.getPixel(7));

							TextView txtItems = new TextView(this);
							txtItems.setLayoutParams(laytTxtItems);
							// Every cell in a section shares this id, the section index plus 1000.
							// The ABOVE rule resolves among siblings inside each cell's own
							// RelativeLayout, so the repeated id does not clash.
							txtItems.setId(idxSec + 1000);
							txtItems.setText(itms.getName());

							int fontSize = (int) (imgSize * 0.11);
							txtItems.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
							txtItems.setTextColor(Color.parseColor(itms.getItem_icon_color()));
							relImages.addView(txtItems);

							RelativeLayout.LayoutParams laytForImgList = new RelativeLayout.LayoutParams(
									(int) innerImgSize, (int) innerImgSize);
							laytForImgList.addRule(RelativeLayout.CENTER_HORIZONTAL);
							laytForImgList.addRule(RelativeLayout.ABOVE, idxSec + 1000);
							laytForImgList.setMargins(0, 0, 0, filemanager.getPixel(3));

							RelativeLayout relForImgList = new RelativeLayout(this);
							relForImgList.setLayoutParams(laytForImgList);
							relImages.addView(relForImgList);

							RelativeLayout.LayoutParams laytWrapImg = new RelativeLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							laytWrapImg.addRule(RelativeLayout.CENTER_IN_PARENT);
							ImageView img = new ImageView(this);
							img.setLayoutParams(laytWrapImg);
							img.setImageBitmap(filemanager.getBitmapToPng(itms.getCd()));
							relForImgList.addView(img);

							lneImages.addView(relImages);

							// A row is attached when it holds three cells, or when the count of
							// shown items reaches the section's full item count, meaning every
							// item is shown.
							if (modIdx == (splitNum - 1) || (idxGrid - 1) == sections.getItems().size() - 1) {
								lneImage.addView(lneImages);
							}
						}
					}
					//空欄のレイアウト処理
					if (lneImages != null && lneImage.indexOfChild(lneImages) == -1) {
						// Attaches a final row of one or two cells that the in-loop check did not
						// attach; indexOfChild prevents adding a row twice.
						lneImage.addView(lneImages);
					}
				}
			}
		}
	}

	/**
	 * 画面展開処理
	 * menu_typeが3(スライドメニュー)の場合の画面表示
	 */
	private void setViewMenuType3() {
		// Builds the slide-menu layout: a pager sized to the whole pull-to-refresh view, with a
		// horizontal strip of tiles across its bottom.
		mPullRefreshScrollView.setBackgroundColor(Color.parseColor(mymakeapp.getItems().getBg_color()));

		final ImagePagerAdapter imgPgAdapter = new ImagePagerAdapter(this);

		// Uses the measured size of the refresh view, which is 0 until the view has been laid out.
		int width = mPullRefreshScrollView.getWidth();
		int height = mPullRefreshScrollView.getHeight();

		imgPgAdapter._width = width;
		imgPgAdapter._height = height;
		imgPgAdapter._menuType = mymakeapp.getItems().getMenu_type();

		//トップ画像idx保持
		String topIndex = "_";
		if (mymakeapp.getItems().getTop_index() != null) {
			topIndex = mymakeapp.getItems().getTop_index();
		}
		imgPgAdapter.add(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()), topIndex);

		// Same page order as the other layouts: [Ln, T, L1..Ln, T], or [L1, T, L1] for a single
		// list image.
		if (mymakeapp.getItems().getTop_list() != null) {
			//画像リスト
			int countList = mymakeapp.getItems().getTop_list().size();
			for (int i = 0; i < countList; i++) {
				TopData top_data = mymakeapp.getItems().getTop_list().getTop_data().get(i);
				String topidx = "_";
				if (top_data.getTop_index() != null) {
					topidx = top_data.getTop_index();
				}
				imgPgAdapter.add(filemanager.getImageFileName(top_data.getImg_top_url()), topidx);
			}

			//画像追加
			if (countList == 1) {
				TopData topdata = mymakeapp.getItems().getTop_list().getTop_data().get(countList - 1);
				String index = "_";
				if (topdata.getTop_index() != null) {
					index = topdata.getTop_index();
				}
				imgPgAdapter.addFirst(filemanager.getImageFileName(topdata.getImg_top_url()), index);
			} else if (countList > 1) {
				TopData topdata = mymakeapp.getItems().getTop_list().getTop_data().get(countList - 1);
				String index = "_";
				if (topdata.getTop_index() != null) {
					index = topdata.getTop_index();
				}

				imgPgAdapter.addFirst(filemanager.getImageFileName(topdata.getImg_top_url()), index);

				String index2 = "_";
				if (mymakeapp.getItems().getTop_index() != null) {
					index2 = mymakeapp.getItems().getTop_index();
				}
				imgPgAdapter.add(filemanager.getImageFileName(mymakeapp.getItems().getImg_top_url()), index2);
			}
		}

		final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.top_images);

		final int imgCount = imgPgAdapter.getCount();
		viewPager.setAdapter(imgPgAdapter);
		viewPager.setCurrentItem(imgCount == 1 ? 0 : 1, false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int cnt = viewPager.getCurrentItem();

					if (imgCount == 3) {
						if (cnt == 0) viewPager.setCurrentItem(cnt + imgCount - 1, false);
						else if (cnt == imgCount - 1) viewPager.setCurrentItem(cnt - imgCount + 1, false);
					} else if (imgCount > 1) {
						if (cnt == 0) viewPager.setCurrentItem(cnt + imgCount - 2, false);
						else if (cnt == imgCount - 1) viewPager.setCurrentItem(cnt - imgCount + 2, false);
					}
				}
			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motion) {
				switch (motion.getAction()) {
					case MotionEvent.ACTION_DOWN:
						state++;

						break;

					case MotionEvent.ACTION_MOVE:
						state = (state > 0 ? state - 0.5f : 0);
						break;

					case MotionEvent.ACTION_UP:
						state++;
						timerStop();
						timerStart();
						if (state >= 1.5f) {
							state = 0;
							v.performClick();
						}
						break;
				}
				return false;
			}
		});

		//画像クリック処理(スクロール判定)
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = viewPager.getCurrentItem();
				String pageIdx = imgPgAdapter.getPageIndex(position);
				String[] topdata = pageIdx.split("%");

				Items items = null;
				MapDetail md;

				for (Items topItm : mymakeapp.getItems().getSections().get(0).getItems()) {
					if (topdata[0].equals(topItm.getCd())) {
						items = topItm;
						if (topdata.length == 2) {
							if (topItm.getType().equals("11")) {
								String[] idxArray = (topdata[0] + "-" + topdata[1]).split("-");
								if (idxArray[1].equals("0")) {
									md = topItm.getMap_detail();
								} else {
									List<MapSubs> mapsubs = topItm.getItem_map_sub().getMapSubs();
									md = null;
									for (int i = 0; i < mapsubs.size(); i++) {
										if (mapsubs.get(i).getSub_cd().equals(topdata[1])) {
											md = mapsubs.get(i).getMap_detail();
										}
									}
								}
								items = new Items();
								items.setCd(md.getCd());
								items.setTitle_bg_color(md.getTitle_bg_color());
								items.setTitle_color(md.getTitle_color());
								items.setBg_color(md.getBg_color());
								items.setColor(md.getColor());
								items.setImg_url(md.getImg_url());
								items.setName(md.getName());
								items.setDetail(md.getDetail());
								items.setDetail_rich(md.getDetail_rich());
								items.setTel(md.getTel());
								items.setMail(md.getMail());
								items.setUpd_date(md.getIssue_date());
								items.setType("3");
								break;
							} else {
								for (Sections sections : topItm.getSections()) {
									boolean breakFlg = false;
									for (Items itms : sections.getItems()) {
										if (topdata[1].equals(itms.getCd())) {
											items = itms;
											breakFlg = true;
											break;
										}
									}
									if (breakFlg) break;
								}
							}
						}
						break;
					}
				}

				if (items != null) {
					setIntent(items);
				} else {
					mPullRefreshScrollView.setVisibility(View.VISIBLE);
				}
			}
		});

		timerStart();

		LinearLayout lne = (LinearLayout) findViewById(R.id.lne_content);

		if (lne.getChildCount() != 0) {
			lne.removeAllViews();
			System.gc();
		}

		LinearLayout.LayoutParams laytTop = new LinearLayout.LayoutParams(width, height);
		viewPager.setLayoutParams(laytTop);
		lne.addView(viewPager);

		//スライドメニュー
		RelativeLayout slide = (RelativeLayout) findViewById(R.id.slide_menu);
		HorizontalScrollView view = new HorizontalScrollView(this);
		LinearLayout lneMenuType3 = new LinearLayout(this);

		// Clears earlier tiles, then sizes the slide container to the pager and aligns it to the
		// bottom, with the scroll strip on its bottom edge.
		slide.removeAllViews();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				height);
		params.gravity = Gravity.BOTTOM;
		slide.setLayoutParams(params);

		RelativeLayout.LayoutParams laytForScroll = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		laytForScroll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		view.setLayoutParams(laytForScroll);
		view.setHorizontalScrollBarEnabled(false);
		slide.addView(view);

		LinearLayout.LayoutParams laytCnt = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lneMenuType3.setLayoutParams(laytCnt);
		view.addView(lneMenuType3);

		//会員区分チェック用
		//1	パラメータリスト
		List<String> pageIdxList = Arrays.asList(mymakeapp.getPage_index().split(","));
		//2	管理者フラグ
		boolean isAdmin = (mymakeapp.getMember() != null && mymakeapp.getMember().getIs_admin() != null &&
				mymakeapp.getMember().getIs_admin().equals("1") ? true : false);
		//3 会員区分リスト
		List<MemberParseSegmentList> segment_list = null;
		if (mymakeapp.getMember_parse_segment() != null) {
			MemberParseSegment segment = mymakeapp.getMember_parse_segment();
			segment_list = segment.getParse_segment();
		}

		if (mymakeapp.getItems().getSections() != null) {
			//端数処理
			int width_w = width;
			// Tile width is a quarter of the width rounded up to a multiple of 4, so four tiles
			// fill the screen. For example, 1078 becomes 1080, giving 270 px tiles and 70% icons
			// of 189 px.
			int amari = width_w % 4;
			int imageWidth = (amari != 0 ? width_w + (4 - amari) : width_w);
			int imgWidth = imageWidth / 4;

			//レイアウト座標・サイズ算出
			int imgSize = (int) (imgWidth * 0.7f);

			int idxSec = -1;

			//セクション処理
			for (Sections sections : mymakeapp.getItems().getSections()) {
				idxSec++;
				if (sections.getItems() != null) {
					//項目の追加
					int idx = 0;

					for (Items itms : sections.getItems()) {
						idx++;

						//表示/非表示判定
						//1	利用可能セグメント
						String segmentKey = itms.getUnlock_segment();
						//2	管理者または利用可能セグメントが未指定の場合は無条件に表示
						boolean viewFlg = true;
						if (isAdmin || segmentKey == null || segmentKey.equals("")) {
							viewFlg = true;
						} else {
							viewFlg = false;
							if (segment_list != null) {
								for (MemberParseSegmentList segment : segment_list) {
									if (segmentKey.equals(segment.getSegment_key())) {
										viewFlg = true;
										break;
									}
								}
							}
						}

						//お知らせはタイプ毎に表示対象が異なる
						String item_type = (viewFlg ? itms.getType() : null);
						String item_cd = itms.getCd();
						//表示対象リストを指定
						if (item_type != null && item_cd != null && pageIdxList.contains(item_cd)) {
							if (item_type.equals("1")) {
								List<Sections> noticeSections = itms.getSections();
								if (noticeSections == null || noticeSections.size() == 0) {
									continue;
								}
								int noticeIndex = 0;
								for (int i = 0; i < noticeSections.size(); i++) {
									Sections noticeSec = noticeSections.get(i);
									if (noticeSec == null || noticeSec.getItems() == null) continue;
									for (Items noticeItms : noticeSec.getItems()) {
										if (noticeItms == null) continue;
										String noticeType = noticeItms.getType();
										if (noticeType == null) continue;
										String noticeCd = noticeItms.getCd();
										if (noticeCd == null) continue;
										if (pageIdxList.contains(noticeCd)) {
											noticeIndex++;
										}
									}
								}
								if (noticeIndex == 0) {
									continue;
								}
							}

							//ポイントタイプは1件も存在しない場合は項目自体を追加させない
							if (item_type.equals("8") || item_type.equals("9")) {
								if (itms.getPoint() == null) {
									continue;
								}
							}

							//クリック処理
							GradientDrawable fillDrawable = new GradientDrawable();
							// The tile background is bg_color with "#44" inserted after "#", so
							// "#336699" becomes "#44336699": the same color with alpha 0x44.
							fillDrawable.setStroke(0, Color.parseColor(
									mymakeapp.getItems().getBg_color().replace("#", "#44")));
							fillDrawable.setColor(Color.parseColor(
									mymakeapp.getItems().getBg_color().replace("#", "#44")));

							GradientDrawable fillDrwPush = new GradientDrawable();
							fillDrwPush.setStroke(0, Color.parseColor(
									mymakeapp.getItems().getBg_color().replace("#", "#44")));
							fillDrwPush.setColor(Color.parseColor("#dddddd"));

							StateListDrawable stDrawable = new StateListDrawable();
							stDrawable.addState(new int[]{android.R.attr.state_pressed}, fillDrwPush);
							stDrawable.addState(new int[]{android.R.attr.state_focused}, fillDrwPush);
							stDrawable.addState(new int[]{android.R.attr.state_enabled}, fillDrawable);

							LinearLayout.LayoutParams laytForList = new LinearLayout.LayoutParams(
									imgWidth, imgWidth);

							RelativeLayout relAll = new RelativeLayout(this);
							// Same section%index tag as the other layouts, read back by onClick.
							relAll.setTag(idxSec + "%" + (idx - 1));
							relAll.setLayoutParams(laytForList);
							relAll.setBackgroundDrawable(stDrawable);
							relAll.setOnClickListener(this);

							RelativeLayout.LayoutParams laytForImgList = new RelativeLayout.LayoutParams(
									imgSize, imgSize);
							laytForImgList.setMargins(0, filemanager.getPixel(5), 0, 0);
							laytForImgList.addRule(RelativeLayout.CENTER_HORIZONTAL);
							laytForImgList.addRule(RelativeLayout.ALIGN_PARENT_TOP);

							ImageView imgList = new ImageView(this);
							imgList.setLayoutParams(laytForImgList);
							imgList.setImageBitmap(filemanager.getBitmapToPng(itms.getCd()));
							relAll.addView(imgList);

							RelativeLayout.LayoutParams laytMenuTxt = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							laytMenuTxt.addRule(RelativeLayout.CENTER_HORIZONTAL);
							laytMenuTxt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							laytMenuTxt.setMargins(0, 0, 0, filemanager.getPixel(7));

							TextView txtList = new TextView(this);
							txtList.setLayoutParams(laytMenuTxt);
							txtList.setText(itms.getName());
							// Label size is 10% of the tile width, for example 27 px for 270 px
							// tiles.
							txtList.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (imgWidth * 0.1));
							txtList.setTextColor(Color.parseColor(itms.getItem_icon_color()));
							relAll.addView(txtList);
							lneMenuType3.addView(relAll);
						}
					}
				}
			}
		}
	}

	/**
	 * プッシュ時の表示処理エラー
	 */
	private void pushDisplayErr() {
		// When a deep link is pending and its target is blocked, this dismisses the dialog and
		// shows the hidden content again, so the screen is not left blank.
		if (GeofenceReceiver.parseMsg != null
			|| FcmMessagingService.parseMsg != null) {
			if (Dialog.isShowing())
				Dialog.dismiss();
			if (mPullRefreshScrollView.getVisibility() == View.GONE)
				mPullRefreshScrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Members保存処理
	 */
	public static void saveCurrentMembers() {
		// 会員情報を保存する
		try {
			// Writes c.txt from member, then the four member objects to their own files. If one
			// write throws, the files after it are not written.
			new XmlManager("c.txt")
					.setCtxt(member);
			new XmlManager("Members")
					.serializeMembers(member);
			new XmlManager("MemberOption")
					.serializeMemberOption(member_option);
			new XmlManager("MemberType")
					.serializeMemberType(member_type);
			new XmlManager("MemberParseSegment")
					.serializeMemberParseSegment(member_parse_segment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Members取得処理
	 */
	private void getCurrentMembers() {
		// 会員情報を取得する
		try {
			// Loads in the same order as saveCurrentMembers. If one load throws, the fields after
			// it keep their previous values.
			member = new XmlManager("Members").deserializeMembers();
			member_option = new XmlManager("MemberOption").deserializeMemberOption();
			member_type = new XmlManager("MemberType").deserializeMemberType();
			member_parse_segment = new XmlManager("MemberParseSegment").deserializeMemberParseSegment();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 会員情報の再取得(reload_memberフラグ経由で実行)
	 */
	private void getMember() {
		// Unlike the pull listener, this always rewrites c and e, to an empty string when the
		// source is missing, so a member code that has been removed is not sent again.
		if (Dialog.isShowing())
			Dialog.dismiss();
		Dialog.setMessage("Now Loading");
		Dialog.setCancelable(false);
		Dialog.show();

		//members
		String value = "";
		if (filemanager.getStringToText(getString(R.string.c)) != null) {
			value = filemanager.getStringToText(getString(R.string.c)).get(0);
		}
		postData.put("c", value);

		//geo会員コード
		value = "";
		if (filemanager.fileExists(getString(R.string.geo_member_code))) {
			value = filemanager.getStringToText(getString(R.string.geo_member_code)).get(0);
		}
		postData.put("e", value);

		GetDataTask getDataTask = new GetDataTask();
		getDataTask.execute(new String[] {sendurl});
	}

	/**
	 * 会員情報の取得
	 */
	private class GetDataTask extends AsyncTask<String, Void, String[]> {
		/**
		 * Stops auto-scroll first, since the pager is rebuilt when the task completes. It returns
		 * null because results pass through the static fields.
		 */
		protected String[] doInBackground(String... params) {
			// Timer Stop
			timerStop();

			// Request to server, Get mymakeapp
			getMymakeapp(params[0]);

			return null;
		}

		/**
		 * Runs on the UI thread: dismisses the dialog, then rebuilds the screen.
		 */
		protected void onPostExecute(String[] result) {
			if (Dialog.isShowing())
				Dialog.dismiss();

			// Additional Processing for Mymakeapp Information
			setPostprocessing();
			// Ends the pull-to-refresh indicator even when the maintenance view was shown instead.
			mPullRefreshScrollView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * バックグラウンド処理
	 */
	private class BackgroundTask extends AsyncTask<String, Void, Void> {
		/**
		 * Used once, from onCreate. Besides building the screen, it either follows a pending push
		 * or geofence link or shows the introduction dialog.
		 */
		protected void onPreExecute() {
			// Init Dialog
			if (Dialog.isShowing())
				Dialog.dismiss();
			Dialog.setMessage("Now Loading");
			Dialog.setCancelable(false);
			Dialog.show();
		}

		protected Void doInBackground(String... params) {
			// Request to server, Get mymakeapp
			getMymakeapp(params[0]);

			return null;
		}

		protected void onPostExecute(Void result) {
			// Additional Processing for Mymakeapp Information
			setPostprocessing();
			// プッシュ情報処理
			if ((member != null && member.getCd() != null) ||
					!BaseActivity.useIntroduction || BaseActivity.introduceMode != 0) {

				// Reached when the member has a cd, introductions are off, or introduceMode is
				// non-zero. A geofence message takes precedence over an FCM one, and the content
				// is hidden while the link's target opens.
				if ((GeofenceReceiver.parseMsg != null)
					|| (FcmMessagingService.parseMsg != null)) {
					mPullRefreshScrollView.setVisibility(View.GONE);
					String[] parseMsg = null;
					if (GeofenceReceiver.parseMsg != null)
						parseMsg = GeofenceReceiver.parseMsg.toString().split("%");
					else if (FcmMessagingService.parseMsg != null)
						parseMsg = FcmMessagingService.parseMsg.toString().split("%");
					MapDetail md;

					Items items = null;
					Sections sections = mymakeapp.getItems().getSections().get(0);
					Iterator<Items> it = sections.getItems().iterator();

					while (it.hasNext()) {
						Items topItm = it.next();
						if (topItm == null || topItm.getCd() == null) continue;
						// The message is cd or cd%sub, matched against section 0's items like
						// pager taps. For map items the sub is split on "-", and its second part
						// is "0" for the item's own map detail or a sub_cd.
						if (parseMsg[0].equals(topItm.getCd())) {
							items = topItm;
							if (parseMsg.length == 2) {
								if (topItm.getType().equals("11")) {
									String[] idxArray = parseMsg[1].split("-");
									if (idxArray[1].equals("0")) {
										md = topItm.getMap_detail();
									} else {
										List<MapSubs> mapsubs = topItm.getItem_map_sub().getMapSubs();
										md = null;
										for (int i = 0; i < mapsubs.size(); i++) {
											if (mapsubs.get(i).getSub_cd().equals(idxArray[1])) {
												md = mapsubs.get(i).getMap_detail();
											}
										}
									}
									if (md != null) {
										// contents_type "1" copies the detail into a type 3 item
										// for the detail screen. "2" builds a type 17 item with
										// shop fields, which setIntent sends to reservation when
										// the member rule allows. Any other value, or no detail
										// found, keeps the top item.
										if (topItm.getContents_type().equals("1")) {
											items = new Items();
											items.setCd(md.getCd());
											items.setTitle_bg_color(md.getTitle_bg_color());
											items.setTitle_color(md.getTitle_color());
											items.setBg_color(md.getBg_color());
											items.setColor(md.getColor());
											items.setImg_url(md.getImg_url());
											items.setName(md.getName());
											items.setDetail(md.getDetail());
											items.setDetail_rich(md.getDetail_rich());
											items.setTel(md.getTel());
											items.setMail(md.getMail());
											items.setUpd_date(md.getIssue_date());
											items.setType("3");
											items.setContents_type("1");
										} else if (topItm.getContents_type().equals("2")) {
											items = new Items();
											items.setCd(md.getCd());
											items.setTitle_bg_color(md.getTitle_bg_color());
											items.setTitle_color(md.getTitle_color());
											items.setBg_color(md.getBg_color());
											items.setColor(md.getColor());
											items.setStrong_color(md.getStrong_color());
											items.setShop_no(md.getShop_no());
											items.setShop_name(md.getShop_name());
											items.setType("17");
										}
										break;
									}
									break;
								}
								// Non-map types with a sub: search the item's sections for a child
								// with that cd. If none matches, the top item is kept.
								for (Sections topSections : topItm.getSections()) {
									boolean breakFlg = false;
									if (topSections == null || topSections.getItems() == null) continue;
									for (Items itms : topSections.getItems()) {
										if (itms != null && itms.getCd() != null &&
												parseMsg[1].equals(itms.getCd())) {
											items = itms;
											breakFlg = true;
											break;
										}
									}
									if (breakFlg) break;
								}
							}
							break;
						}
					}

					// Both messages are cleared either way, so a link is handled at most once. If
					// nothing matched, the dialog is dismissed and the content shown again.
					if (items != null) {
						setIntent(items);
						GeofenceReceiver.parseMsg = null;
						FcmMessagingService.parseMsg = null;
					} else {
						if (Dialog.isShowing())
							Dialog.dismiss();
						mPullRefreshScrollView.setVisibility(View.VISIBLE);
						GeofenceReceiver.parseMsg = null;
						FcmMessagingService.parseMsg = null;
					}


				} else {
					if (Dialog.isShowing())
						Dialog.dismiss();
				}
			} else {
				//ご紹介デザイン
				introduceDialog = new IntroduceDialogFragment();
				((IntroduceDialogFragment) introduceDialog).context = TopActivity.this;
				((IntroduceDialogFragment) introduceDialog).member_introduction = member_introduction;
				((IntroduceDialogFragment) introduceDialog).introduceMode = introduceMode;
				((IntroduceDialogFragment) introduceDialog).progressDialog = Dialog;
				((IntroduceDialogFragment) introduceDialog).introduceDialog = introduceDialog;
				// The fragment receives the progress dialog, which is still showing on this path,
				// along with its own reference. Any pending push or geofence message stays
				// uncleared.
				introduceDialog.show(getSupportFragmentManager(), "introduce first");
				introduceDialog.setCancelable(false);

				return;
			}
		}
	}

	private void setGeofencingProcess() {
		// Saves the geofence list, and the access point when set, before the permission check.
		// Without fine location it requests the permission and returns, and
		// onRequestPermissionsResult then shows the consent dialog rather than starting services.
		// With the permission, both job services are started.
		filemanager.setStringToText(mymakeapp.getGeofencing_list().getGeoListStrings(), getString(R.string.geo_list));
		if (accessPoint != null) filemanager.setStringToText(accessPoint, getString(R.string.geo_access_point));
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
			return;
		}
		startService(new Intent(this, GeofencingSettingJobService.class));
		startService(new Intent(this, LocationInformationJobService.class));
	}

	/**
	 * Returns false for every direction.
	 */
	@Override
	public boolean canScroll(int direction) {
		//スワイプ制御
		return false;
	}
}
