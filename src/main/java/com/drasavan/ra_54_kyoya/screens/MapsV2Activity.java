/*
 * Shows an item's location and its sub-locations as markers on a map, lets the user switch the map
 * type and a follow-my-position mode, and, when a navigation mode is configured, draws a route
 * from the device to a chosen marker or hands it to an external navigation app. onCreate builds
 * MarkerParamsArray from the "items" extra, requests location permission and attaches the map
 * fragment. The map-ready callback then runs mapReadyProcess, which adds the markers, fits the
 * camera, wires marker and info-window taps and calls mapReadyProcess2 for the device position. A
 * route request goes from routeDetection through getDirectionsUrl to DownloadTask, which fetches
 * JSON off the UI thread, and then to ParserTask, whose UI-thread step replaces the drawn
 * polylines. mLatLong holds the route destination shared by marker taps, the nearest-marker search
 * and the navigation button, and mapNavi picks the travel mode for both the Directions query and
 * the navigation intent.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.parseJsonpOfDirectionAPI;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.MapDetail;
import com.drasavan.ra_54_kyoya.xmlclass.MapSubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for the three overlay icons, the listener for the fade of the
 * transient centre icon, and the map-ready callback.
 */
public class MapsV2Activity extends FragmentActivity implements View.OnClickListener, Animation.AnimationListener, OnMapReadyCallback {

	/** マップ（フラグメントタグ） */
	private static final String TAG_MAP_FRAGMENT = "map";

	/**
	 * Looked up by TAG_MAP_FRAGMENT in onCreate, so a recreated activity reuses the existing
	 * fragment instead of adding a second one.
	 */
	private SupportMapFragment mMapFragment;
	private ImageView img_location;
	private ImageView img_map_change;
	private ImageView img_navigation;
	private Items item;
	private LocationManager mLocationManager;

	/**
	 * True until the first location success in mapReadyProcess2 fits the camera to the markers
	 * plus the device; later successes skip that fit.
	 */
	private boolean startFlg = true;
	/**
	 * True means follow mode is off. False means each location success in mapReadyProcess2
	 * recentres the camera on the device at the current zoom. chkGpsService has a parameter of the
	 * same name that hides this field.
	 */
	private boolean btnFlg = true;
	/**
	 * True while the map is MAP_TYPE_NORMAL and false while it is hybrid. It also picks the gray
	 * or the white variant of the feedback icons in onClick.
	 */
	private boolean changeFlg = true;

	/**
	 * Container for the transient feedback icon. Both onClick and onAnimationEnd treat a fourth
	 * child, at index 3, as that icon.
	 */
	private RelativeLayout relMap;

	/**
	 * Index 0 is the main item. The following entries are the subs with a non-empty cd, in list
	 * order. The info-window handler maps a marker back to its entry by this index.
	 */
	private ArrayList<MarkerParams> MarkerParamsArray;
	private List<MapSubs> mapSubList;

	/**
	 * Shown with the "route detecting" message in routeDetection. It is dismissed there on
	 * failure, or by ParserTask once parsing finishes.
	 */
	private ProgressDialog Dialog;

	/**
	 * Destination for both the route search and the navigation intent. It stays null until a
	 * marker tap or the nearest-marker search sets it, and until then the navigation button only
	 * shows a toast.
	 */
	private LatLng mLatLong = null;

	/**
	 * Routes currently drawn. ParserTask removes them all before adding a new one, so only the
	 * latest route is visible.
	 */
	private ArrayList<Polyline> polylines;
	/** Set once the markers are on the map, so a second mapReadyProcess does not add them again. */
	private boolean markersAdded = false;

		/**
		 * Null until onMapReady. mapReadyProcess checks it before doing anything.
		 */
		private GoogleMap mMap;
	    private FileManager filemanager;

	/**
	 * Request code for the location-settings screen: 0 after the turn-GPS-off prompt and 1 after
	 * the turn-GPS-on prompt. onActivityResult reads it back to choose its action.
	 */
	private int rCode;
	/**
	 * Set in onActivityResult just before finish(). onDestroy then relaunches this screen with the
	 * same extra.
	 */
	private boolean isRestart = false;

	//ナビ起動
	private int mapNavi = 0;

	public static String info_A = "";
	public static String info_B = "";
	public static String posinfo = "";
	
	/** マーカーパラメータークラス */
	private class MarkerParams {
		private String display_text;
		private LatLng latLng;
		private Boolean isDetail;
		private MapDetail detail;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapsv2);
		isRestart = false;
		// Every later use of item dereferences it, so a launch without the "items" extra fails
		// with a NullPointerException at the title bar.
		item = (Items)getIntent().getSerializableExtra("items");
		mLocationManager =(LocationManager) getSystemService(LOCATION_SERVICE);
		filemanager = new FileManager(MapsV2Activity.this);
		Dialog = new ProgressDialog(MapsV2Activity.this);

		polylines = new ArrayList<Polyline>();

        // タイトル部の設定
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(filemanager.getDisplayHeight() * 0.07));
        LinearLayout llTitle = (LinearLayout)findViewById(R.id.title_bar);
        llTitle.setLayoutParams(layoutParams);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // the item's colours must be valid.
        llTitle.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
        TextView txtTitle = (TextView)findViewById(R.id.title);
        txtTitle.setText(item.getName());
        txtTitle.setTextColor(Color.parseColor(item.getTitle_color()));
        txtTitle.setMaxLines(1);        
        
        //ナビゲーションアイコン
        img_navigation = (ImageView)findViewById(R.id.img_navigation);
        img_navigation.setVisibility(View.GONE);
        
        //トースト表示用
        relMap = (RelativeLayout)findViewById(R.id.rel_map);
        
        //現在地アイコンタップ時
        img_location = (ImageView)findViewById(R.id.img_location);
        // Visibility is decided once from the GPS provider state at creation. mapReadyProcess2 may
        // later make a GONE icon visible again.
        if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) img_location.setVisibility(View.VISIBLE);
        else img_location.setVisibility(View.GONE);
        img_location.setOnClickListener(this);

        //表示切替
        img_map_change = (ImageView)findViewById(R.id.img_map_change);
        img_map_change.setOnClickListener(this);

      // Double.parseDouble throws on a null or non-numeric latitude or longitude, so the main item
      // must carry both.
      LatLng location = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
      MarkerParams markerParams = new MarkerParams();
      markerParams.display_text = item.getDisplay_txt();
      markerParams.latLng = location;
      // The main item gets a clickable info window only when map_detail exists and its cd is
      // non-empty.
      markerParams.isDetail = (item.getMap_detail() != null && item.getMap_detail().getCd() != null && !item.getMap_detail().getCd().equals(""));
      markerParams.detail = item.getMap_detail();
      MarkerParamsArray = new ArrayList<MarkerParams>();
      MarkerParamsArray.add(markerParams);

      mapSubList = new ArrayList<MapSubs>();
      // Subs with a null or empty cd get no marker. This shifts later subs' positions in
      // MarkerParamsArray relative to mapSubList.
      if(item.getItem_map_sub() != null){
          mapSubList = item.getItem_map_sub().getMapSubs();
          for(int i = 0; i < mapSubList.size(); i++) {
              MapSubs map_sub = mapSubList.get(i);
              if(map_sub.getCd() != null && !map_sub.getCd().equals("")){
                  LatLng location_sub = new LatLng(Double.parseDouble(map_sub.getLatitude()), Double.parseDouble(map_sub.getLongitude()));
                  MarkerParams markerParams_sub = new MarkerParams();
                  markerParams_sub.display_text = map_sub.getDisplay_txt();
                  markerParams_sub.latLng = location_sub;
                  markerParams_sub.isDetail = (map_sub.getMap_detail().getCd() != null && !map_sub.getMap_detail().getCd().equals(""));
                  markerParams_sub.detail = map_sub.getMap_detail();
                  MarkerParamsArray.add(markerParams_sub);
              }
          }
      }

      // 位置情報 取得権チェック
      if (Build.VERSION.SDK_INT >= 23) {
    	  if (ContextCompat.checkSelfPermission(MapsV2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
    		  // パーミッション未取得の場合は要求し、許可時に再描画する
    	  		if (ActivityCompat.shouldShowRequestPermissionRationale(MapsV2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
    	  			// すでに権限を要求していた場合
    			  ActivityCompat.requestPermissions(MapsV2Activity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        	  } else {
        		  // 権限の取得を要求
        		  ActivityCompat.requestPermissions(MapsV2Activity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        	  }
    	  } else { // 問題ないとき
    		// ナビゲーションアイコン表示
              if(TopActivity.mymakeapp != null && TopActivity.mymakeapp.getMap_navi() != null && !TopActivity.mymakeapp.getMap_navi().equals("") && !TopActivity.mymakeapp.getMap_navi().equals("0")){
              	mapNavi = Integer.parseInt(TopActivity.mymakeapp.getMap_navi());
              	img_navigation = (ImageView)findViewById(R.id.img_navigation);
              	img_navigation.setVisibility(View.VISIBLE);
              	img_navigation.setOnClickListener(this);
              }
    	  }
      } else { // API 23 未満
    		// ナビゲーションアイコン表示
              if(TopActivity.mymakeapp != null && TopActivity.mymakeapp.getMap_navi() != null && !TopActivity.mymakeapp.getMap_navi().equals("") && !TopActivity.mymakeapp.getMap_navi().equals("0")){
              	mapNavi = Integer.parseInt(TopActivity.mymakeapp.getMap_navi());
              	img_navigation = (ImageView)findViewById(R.id.img_navigation);
              	img_navigation.setVisibility(View.VISIBLE);
              	img_navigation.setOnClickListener(this);
              }
      }

	      // Try to obtain the map from the SupportMapFragment.
	     mMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentByTag(TAG_MAP_FRAGMENT);
	      // The fragment is placed in android.R.id.content on top of the inflated layout.
	      // getMapAsync later delivers the map to onMapReady on the main thread.
	      if (mMapFragment == null) {
	          mMapFragment = SupportMapFragment.newInstance();
	          getSupportFragmentManager().beginTransaction().add(android.R.id.content, mMapFragment, TAG_MAP_FRAGMENT).commit();
	     }
	     mMapFragment.getMapAsync(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	    // The screen view is reported under screen_map followed by the item name.
	    Tracker tracker = EasyTracker.getInstance(this);
        tracker.set("&cd", getString(R.string.screen_map)+item.getName());
        tracker.send(MapBuilder.createAppView().build());
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// リフレッシュするか否かの判定(restart)
		if (isRestart == true) {
			isRestart = false;
			Intent intent = new Intent(getApplicationContext(), MapsV2Activity.class);
			intent.putExtra("items", getIntent().getSerializableExtra("items"));
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Each toggle branch picks a feedback image, which is shown centred and faded out after
		// the switch. The navigation branch leaves it null, so nothing is shown.
		Bitmap bitmap = null;
		switch(v.getId()){
        case R.id.img_location:
            // 現在地表示ボタン切替
            if(btnFlg){
				// getMyLocation() returns null before a fix is available; the camera then stays
				// where it is.
				Location myLocation = mMap.getMyLocation();
				float zoom = mMap.getCameraPosition().zoom;
				if (myLocation != null) moveCamera(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), zoom, true);
                img_location.setImageResource(R.drawable.map_follow_off);
                btnFlg = false;
                // The image is the gray variant when changeFlg is true (normal map) and the white
                // one when it is false (hybrid).
                bitmap = (changeFlg) ? BitmapFactory.decodeResource(getResources(), R.drawable.map_follow_on_gray) :  BitmapFactory.decodeResource(getResources(), R.drawable.map_follow_on_white);
            } else {
                img_location.setImageResource(R.drawable.map_follow_on);
                btnFlg = true;
                bitmap = (changeFlg) ? BitmapFactory.decodeResource(getResources(), R.drawable.map_follow_off_gray) :  BitmapFactory.decodeResource(getResources(), R.drawable.map_follow_off_white);
            }
            break;
        case R.id.img_map_change:
            // Each tap flips between normal and hybrid. The button image shows the type the next
            // tap will switch to.
            if (changeFlg) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                img_map_change.setImageResource(R.drawable.map_type_normal);
                changeFlg = false;
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_type_hybrid_white);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                img_map_change.setImageResource(R.drawable.map_type_hybrid);
                changeFlg = true;
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_type_normal_gray);
            }
            break;
        case R.id.img_navigation:
             if ( mLatLong != null ) {
				String latitude =  String.valueOf(mLatLong.latitude);
				String longitude = String.valueOf(mLatLong.longitude);

				Intent intent_nav = new Intent();
				intent_nav.setAction(Intent.ACTION_VIEW);
				// Targets the maps app's navigation activity by class name. resolveActivity
				// returns null when no activity matches, which leads to the "not installed" toast.
				intent_nav.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity");
				// The mode parameter is w for walking (1) and d for driving (2 and 3). Other
				// positive values send the destination with no mode.
				if (mapNavi == 0) {
					return;
				} else if (mapNavi == 1) {
					intent_nav.setData(Uri.parse("google.navigation:///?ll=" + latitude + "," + longitude + "&mode=w"));
				} else if (mapNavi == 2) {
					intent_nav.setData(Uri.parse("google.navigation:///?ll=" + latitude + "," + longitude + "&mode=d"));
				} else if (mapNavi == 3) {
					intent_nav.setData(Uri.parse("google.navigation:///?ll=" + latitude + "," + longitude + "&mode=d"));
				} else {
					intent_nav.setData(Uri.parse("google.navigation:///?ll=" + latitude + "," + longitude));
				}

				if (intent_nav.resolveActivity(getPackageManager()) != null) {
					 startActivity(intent_nav);
				 } else {
					 Toast.makeText(MapsV2Activity.this , "マップアプリがインストールされていません", Toast.LENGTH_LONG).show();
				 }
			 } else {
				 Toast.makeText(MapsV2Activity.this , "マーカーをタップしてください", Toast.LENGTH_SHORT).show();
			 }
            break;
        default:
            break;
		}

		// アイコンを表示
		if (bitmap != null) {
			// The icon is 60% of the display width, with the height computed by
			// filemanager.getImageHeight for that width. For example, 1080 px gives 648 px.
			int iconWidth = (int)(filemanager.getDisplayWidth() * 0.6);
            int iconHeight = filemanager.getImageHeight(bitmap, iconWidth);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// A fourth child means the previous icon is still fading, for example after a second
			// tap within 2 seconds. It is removed so only one icon shows.
			if (relMap.getChildCount() == 4) {
				relMap.removeViewAt(3);
			}
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(bitmap);
			imageView.setLayoutParams(layoutParams);
			relMap.addView(imageView);
            // Fades over 2000 ms. onAnimationEnd then removes the view.
            fadeOut(imageView, 2000);
		}
	}

	/**
	 * Keeps the caller's zoom and only changes the target. isAnimate chooses a smooth animation or
	 * an immediate jump.
	 */
	private void moveCamera(LatLng latLng, float zoomLevel, boolean isAnimate) {
		CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoomLevel).build());
		if (isAnimate == true) {
			mMap.animateCamera(cameraUpdate);
		} else {
			mMap.moveCamera(cameraUpdate);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			// バックキー押下時
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					chkGpsService(true);
				}else{
					finish();
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * GPSのチェックを行う
	 */
	private void chkGpsService(boolean btnFlg) {
		String message;

		if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == btnFlg){
			// GPS 終了の案内
			rCode = 0;
			message = getString(R.string.msg_gps_end);

			if(!btnFlg){
				// GPS 開始の案内
				rCode = 1;
				message = getString(R.string.msg_gps_start);
			}

			new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(getText(R.string.msg_gps_setting), new DialogInterface.OnClickListener() {
				@SuppressLint("InlinedApi")
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// The anonymous listener reads the rCode field when the button is tapped.
					// Because it was set just before show(), onActivityResult receives 0 or 1
					// matching the prompt.
					startActivityForResult(settings, rCode);
				}
			})
			.setNegativeButton(getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// This is the method parameter, not the field: true for the turn-off prompt
					// and false for the turn-on prompt.
					if(btnFlg){
						finish();
					} else {
						mapNavi = 0;
						img_navigation = (ImageView)findViewById(R.id.img_navigation);
						img_navigation.setVisibility(View.GONE);
			        }
				}
			})
			.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1 && resultCode == 0){ 
			isRestart = true;
			finish();
			overridePendingTransition(0, 0);
		} else if (requestCode == 1 && resultCode == 1) {
			mapNavi = 0;
			img_navigation = (ImageView)findViewById(R.id.img_navigation);
			img_navigation.setVisibility(View.GONE);
        }
		if(requestCode == 0 && resultCode == 0){
			finish();
		}
	}

	/** 指定したView にフェードアウトアニメーションを付与します */
	private void fadeOut(View view, long millis) {
		// Null or GONE views are skipped. A negative duration falls back to 1000 ms.
		if (view != null && view.getVisibility() != View.GONE) {
			long duration = (millis >= 0) ? millis : 1000;
			// Clears any previous animation on the view first. setFillAfter keeps the view
			// transparent until onAnimationEnd removes it.
			view.setAnimation(null);
			AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
			fadeout.setDuration(duration);
			fadeout.setFillAfter(true);
			fadeout.setAnimationListener(this);
			view.startAnimation(fadeout);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) { }

	/**
	 * マーカーの位置が地図内に収まるように、変更する
	 * @param builder
	 */
	private void setMapJustFit(LatLngBounds.Builder builder) {
		LatLngBounds bounds = builder.build();
		// 画面の幅と高さを取得する
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // Returns without moving the camera if no window manager or display is available.
        if (windowManager == null)
        	return;
        Display display = windowManager.getDefaultDisplay();
        if (display == null)
        	return;
        int width = display.getWidth();
        int height = display.getHeight();
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, (int)(height * 0.9), 50)); 		// 90%
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Every fade in this activity ends here. The same four-children check removes the icon
		// that has just faded.
		if (relMap.getChildCount() == 4) {
			relMap.removeViewAt(3);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }


	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		if (requestCode == 1){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 許可されたときの処理
				// ナビゲーションアイコン表示
				if(TopActivity.mymakeapp != null && TopActivity.mymakeapp.getMap_navi() != null && !TopActivity.mymakeapp.getMap_navi().equals("") && !TopActivity.mymakeapp.getMap_navi().equals("0")){
					mapNavi = Integer.parseInt(TopActivity.mymakeapp.getMap_navi());
					img_navigation = (ImageView)findViewById(R.id.img_navigation);
					img_navigation.setVisibility(View.VISIBLE);
					img_navigation.setOnClickListener(this);
				}
				// Does nothing if the map is not ready yet. In that case onMapReady performs the
				// same setup later.
				mapReadyProcess();
			}else{
				// 使えないとき
				mapNavi = 0;
				img_navigation = (ImageView)findViewById(R.id.img_navigation);
				img_navigation.setVisibility(View.GONE);

				new AlertDialog.Builder(this)
						.setMessage(getText(R.string.msg_gps_permission))
						.setPositiveButton(getText(R.string.btn_close), new DialogInterface.OnClickListener() {
							@SuppressLint("InlinedApi")
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						})
						.show();

			}
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stores the map before setup, since mapReadyProcess and every listener depend on mMap.
		mMap = googleMap;
		mapReadyProcess();
	}

	/**
	 * Called from onMapReady and again after permission is granted. Each call replaces the
	 * listeners; the markers are added only the first time. It does nothing until the map is
	 * ready.
	 */
	private void mapReadyProcess() {
		if (mMap != null) {
			// After the tiles load, and only when navigation is on and permission is granted,
			// finds the marker nearest the device, routes to it and fits the camera.
			mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					/*** 現在地と最寄りのピンとの経路を取る ***/
					if (mapNavi > 0) {
						if (ContextCompat.checkSelfPermission(MapsV2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
							if (mLocationManager != null) {
								Criteria criteria = new Criteria();
								//  Accracyを指定（ACCURACY_FINE=高精度、ACCURACY_COARSE=低精度）
								criteria.setAccuracy(Criteria.ACCURACY_COARSE);
								// LocationProviderを取得
								final String provider = mLocationManager.getBestProvider(criteria, false);
								if (provider != null) {
									LatLngBounds.Builder builder = new LatLngBounds.Builder();
									float minDistance = 0f;
									MarkerParams nearestParam = null;
									Location location = mLocationManager.getLastKnownLocation(provider);
									// Without a cached fix the fused client is asked instead. Its
									// result arrives later on the main thread through the
									// activity-scoped listener.
									if (location == null) {
										try {
											FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(MapsV2Activity.this);
											Task<Location> checkTask = fusedLocationClient.getLastLocation();
											if (checkTask != null) {
												checkTask.addOnSuccessListener(MapsV2Activity.this, new OnSuccessListener<Location>() {
													@Override
													public void onSuccess(Location location) {
														if (location != null) {
															float minDistance = 0f;
															MarkerParams nearestParam = null;
															LatLngBounds.Builder builder = new LatLngBounds.Builder();
															// The first marker seeds the minimum, and later ones
															// replace it only when strictly closer. For
															// distances 500, 300 and 300 m the second marker
															// wins.
															for (int i = 0; i < MarkerParamsArray.size(); i++) {
																MarkerParams param = MarkerParamsArray.get(i);
																builder.include(param.latLng);
																// 距離を計算して表示する
																float[] results = new float[1];
																Location.distanceBetween(location.getLatitude(), location.getLongitude(), param.latLng.latitude, param.latLng.longitude, results);
																if (i == 0) {
																	minDistance = results[0];
																	nearestParam = param;
																} else {
																	if (minDistance > results[0]) {
																		minDistance = results[0];
																		nearestParam = param;
																	}
																}
															}

															if (nearestParam != null) {
																mLatLong = new LatLng(nearestParam.latLng.latitude, nearestParam.latLng.longitude);
																// Posts the route search and the camera fit to the
																// UI thread. Both use the builder filled in the loop
																// above.
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		// ルート検索
																		routeDetection();
																		// マーカー間収める
																		setMapJustFit(builder);
																	}
																});
															}
														}// Got last known location. In some rare situations this can be null.
													}
												});
											}
										} catch (SecurityException se) {
											// Thrown if the permission is withdrawn between the
											// check and the fused-location call. It is only
											// logged, so no route is drawn.
											Log.e("Exception: %s", se.getMessage());
										}
									} else {
										// Same nearest-marker search, done at once from the cached
										// provider fix.
										for (int i = 0; i < MarkerParamsArray.size(); i++) {
											MarkerParams param = MarkerParamsArray.get(i);
											builder.include(param.latLng);

											// 距離を計算して表示する
											float[] results = new float[1];
											Location.distanceBetween(location.getLatitude(), location.getLongitude(), param.latLng.latitude, param.latLng.longitude, results);
											if (i == 0) {
												minDistance = results[0];
												nearestParam = param;
											} else {
												if (minDistance > results[0]) {
													minDistance = results[0];
													nearestParam = param;
												}
											}
										}

										if (nearestParam != null) {
											mLatLong = new LatLng(nearestParam.latLng.latitude, nearestParam.latLng.longitude);

											// ルート検索
											routeDetection();
											// マーカー間収める
											setMapJustFit(builder);
										}
									}
								}
							}
						}
					}
				}
			});

			// The map type and UI settings are reapplied on every call. This resets the map to
			// normal even if hybrid was selected, while changeFlg keeps its value.
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.setIndoorEnabled(true);
			if (ContextCompat.checkSelfPermission(MapsV2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				mMap.setMyLocationEnabled(true);
			}
			// A GPS provider that is off triggers the turn-on prompt (request code 1).
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
				chkGpsService(false);
			}

			// The built-in location button, zoom controls and toolbar are hidden in favour of the
			// activity's own icons.
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setMapToolbarEnabled(false);

			// マーカー処理
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i = 0; i < MarkerParamsArray.size(); i++) {
				MarkerParams param = MarkerParamsArray.get(i);
				String title = param.display_text;
				// A detail marker without text gets a single-space title. The info window needs a
				// title to appear, and the info window is what opens the detail.
				if (param.isDetail == true && title == null) {
					title = " ";
				}
				// markersAdded stops a second call from duplicating markers. The bounds builder is
				// still filled every time. Hue 240 gives a blue default marker.
				if (!markersAdded) mMap.addMarker(new MarkerOptions().position(param.latLng).title(title)
						.snippet(param.isDetail ? "タップで詳細" : null)
						.icon(BitmapDescriptorFactory.defaultMarker(240)));
				builder.include(param.latLng);
				// マーカータップ
				mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						if (mapNavi > 0) {
							mLatLong = marker.getPosition();

							// マーカー間収める
							setMapJustFit(builder);
							// ルート検索
							routeDetection();
						}
						// Returning false keeps the default tap behaviour, which shows the info
						// window and centres the marker.
						return false;
					}
				});
			}
			markersAdded = true;
			setMapJustFit(builder);
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// Strips "m" from the marker id and uses the remaining number as the
					// MarkerParamsArray index. For example, "m2" gives 2, the second kept sub.
					String id = marker.getId().replace("m", "");
					int index = Integer.parseInt(id);
					MarkerParams param = MarkerParamsArray.get(index);
					if (param.isDetail == false) {
						return;
					}
					// The marker's own detail: subs without cd got no marker, so index-1 is not
					// their place in mapSubList.
					MapDetail detail = param.detail;

					// Copies the detail fields into a new Items for DetailActivity. The issue date
					// goes into upd_date.
					Items items = new Items();
					items.setCd(detail.getCd());
					items.setTitle_bg_color(detail.getTitle_bg_color());
					items.setTitle_color(detail.getTitle_color());
					items.setBg_color(detail.getBg_color());
					items.setColor(detail.getColor());
					items.setImg_url(detail.getImg_url());
					items.setName(detail.getName());
					items.setDetail(detail.getDetail());
					items.setDetail_rich(detail.getDetail_rich());
					items.setTel(detail.getTel());
					items.setMail(detail.getMail());
					items.setUpd_date(detail.getIssue_date());

					Intent intent = new Intent(MapsV2Activity.this, DetailActivity.class);
					intent.putExtra("items", items);
					startActivity(intent);
				}
			});
			// Runs after the markers exist, so the first location fix can include them in the fit.
			mapReadyProcess2();
		}
	}

	private void mapReadyProcess2() {
		// Only with permission. getLastLocation is a single request, so follow mode recentres once
		// per mapReadyProcess call, not continuously.
		if (ContextCompat.checkSelfPermission(MapsV2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(MapsV2Activity.this);
			Task<Location> task = fusedLocationClient.getLastLocation();
			task.addOnSuccessListener(MapsV2Activity.this, new OnSuccessListener<Location>() {
				@Override
				public void onSuccess(Location location) {
					if (location != null) {
						// An INVISIBLE icon is left as it is; any other state, including GONE,
						// becomes VISIBLE.
						if (img_location.getVisibility() == View.INVISIBLE) {
						} else {
							img_location.setVisibility(View.VISIBLE);
						}

						// 初回のみマーカーと現在地が地図内に収まるように調整
						if (startFlg) {
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for (int i = 0; i < MarkerParamsArray.size(); i++) {
								MarkerParams param = MarkerParamsArray.get(i);
								builder.include(param.latLng);
							}
							builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
							setMapJustFit(builder);
							startFlg = false;
						}

						// 現在地追従ボタン
						if (!btnFlg) {
							float zoom = mMap.getCameraPosition().zoom;
							LatLng basePoint = new LatLng(location.getLatitude(), location.getLongitude());
							moveCamera(basePoint, zoom, true);
						}
					}// Got last known location. In some rare situations this can be null.
				}
			});
		}
	}


	/**
	 * ルート検索部
	 */
	private void routeDetection(){
		// Needs the GPS provider enabled and the permission. It reads mLatLong without a check, so
		// callers set it first.
		if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return;
		if (ContextCompat.checkSelfPermission(MapsV2Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (Dialog == null) Dialog = new ProgressDialog(MapsV2Activity.this);
			// Dismisses before showing again, so a repeated tap reuses one dialog. Every failure
			// branch below dismisses it and shows a toast.
			if (Dialog.isShowing()) Dialog.dismiss();
			Dialog.setMessage("経路検出中...");
			Dialog.setCancelable(false);
			Dialog.show();	

			if (mLocationManager != null) {
				Criteria criteria = new Criteria();
				//  Accracyを指定（ACCURACY_FINE=高精度、ACCURACY_COARSE=低精度）
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				// LocationProviderを取得
				final String provider = mLocationManager.getBestProvider(criteria, false);
				if (provider != null) {
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					// The origin is the provider's cached fix; it is not fetched fresh, and null
					// goes to the failure branch.
					Location location = mLocationManager.getLastKnownLocation(provider);
					if (location != null) {
						String str_origin = "origin=" + String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
						// Destination of route
						String str_dest = "destination=" + String.valueOf(mLatLong.latitude) + "," + String.valueOf(mLatLong.longitude);
						// Building the url to the web service
						String url = getDirectionsUrl(str_origin, str_dest);
						
						DownloadTask downloadTask = new DownloadTask();
						
						// Start downloading json data from Google Directions API
						downloadTask.execute(url);
					} else {
						if (Dialog != null && Dialog.isShowing()) {
							Dialog.dismiss();
						}
						Toast.makeText(MapsV2Activity.this, "現在地を取得できません", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (Dialog != null && Dialog.isShowing()) {
						Dialog.dismiss();
					}
					Toast.makeText(MapsV2Activity.this, "現在地を取得できません", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
				Toast.makeText(MapsV2Activity.this, "現在地を取得できません", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private String getDirectionsUrl(String origin,String dest){
		
	  // Sensor enabled
	  String sensor = "sensor=false";
	  String language = "&language=ja";
	  String parameters = origin+"&"+dest+"&"+sensor+language;

	  if (mapNavi == 1) parameters += "&mode=walking";
	  else if (mapNavi == 2) parameters += "&mode=driving";
	  else if (mapNavi == 3) parameters += "&mode=driving";

	  // Building the url to the web service 
	  String url = "https://maps.googleapis.com/maps/api/directions/json?"+parameters+"&key="+getString(R.string.mapv2_key);

	  return url;
	 }
	 
	 /** A method to download json data from url */
	 private String downloadUrl(String strUrl) throws IOException{
	  // Any exception while connecting or reading is caught and logged, leaving data as "". Only
	  // the close calls in finally can still throw IOException.
	  String data = "";
	  InputStream iStream = null;
	  HttpURLConnection urlConnection = null;
	  try {
		   URL url = new URL(strUrl);
		  
		   // Creating an http connection to communicate with url 
		   urlConnection = (HttpURLConnection) url.openConnection();
		  
		   // Connecting to url 
		   urlConnection.connect();
		  
		   // Reading data from url 
		   iStream = urlConnection.getInputStream();
		  
		   BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
		  
		   StringBuffer sb = new StringBuffer();
		  
		   String line = "";
		   while( ( line = br.readLine()) != null){
		    // readLine drops the line breaks, so the lines are joined without separators; the JSON
		    // stays parseable.
		    sb.append(line);
		   }
		  
		   data = sb.toString();
		  
		   br.close();
	  
	  } catch (Exception e) {
		  Log.d("downloadUrl():", e.toString());
	  } finally {
		  if(iStream!=null) iStream.close();
		  if(urlConnection!=null) urlConnection.disconnect();
	  }
	  return data;
	 }

	 /**
	  * Fetches the Directions response on a worker thread, then starts ParserTask from the UI
	  * thread. A failed download passes "" along.
	  */
	 private class DownloadTask extends AsyncTask<String, Void, String>{
		  
		 	// Downloading data in non-ui thread
			@Override
			protected String doInBackground(String... url) {
				 // For storing data from web service
				String data = "";
				try{
					// Fetching the data from web service
					data = downloadUrl(url[0]);
				} catch(Exception e){
					Log.d("doInBackground():", e.toString());
				}
				return data;
			}
		  
			// Executes in UI thread, after the execution of doInBackground()
			@Override
			protected void onPostExecute(String result) {
				 super.onPostExecute(result);		  
				 ParserTask parserTask = new ParserTask();
				 // Invokes the thread for parsing the JSON data
				 parserTask.execute(result);
			}		  
		}

	/**
	 * Parses the response on a worker thread with parseJsonpOfDirectionAPI into routes. Each route
	 * is a list of points, stored as maps with "lat" and "lng" strings. The UI-thread step draws
	 * the result.
	 */
	private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String,String>>> >{
		// Parsing the data in non-ui thread    	 

	    
				@Override
				protected List<List<HashMap<String,String>>> doInBackground(String... jsonData) {				    
				    List<List<HashMap<String,String>>> routes = null;
				    // Invalid or empty JSON, such as the "" from a failed download, throws here
				    // and leaves routes null, which leads to the "no route" toast.
				    try{
				    	 JSONObject jObject = new JSONObject(jsonData[0]);
				    	 parseJsonpOfDirectionAPI parser = new parseJsonpOfDirectionAPI();
				    
				    	 // Starts parsing data
				    	 routes = parser.parse(jObject);
				    }catch(Exception e){
				    	 e.printStackTrace();
				    } 
						
					Log.i("LOG: ", jsonData[0]);
				    return routes;
				}
	    
			    // Executes in UI thread, after the parsing process
			    @Override
			    protected void onPostExecute(List<List<HashMap<String, String>>> result) {
					MarkerOptions markerOptions = new MarkerOptions();
					// 既存の経路があれば削除
					if (polylines != null) {
						for (Polyline polyline : polylines) {
							polyline.remove();
						}
						polylines.clear();
					} else {
						polylines = new ArrayList<Polyline>();
					}
					if(result != null && result.size() != 0){
						PolylineOptions lineOptions=null;
						// Traversing through all the routes
						for(int i = 0; i < result.size(); i++){
							ArrayList<LatLng> points = new ArrayList<LatLng>();
	    	 				lineOptions = new PolylineOptions();
	    	 
	    	 				// Fetching i-th route
	    	 				List<HashMap<String, String>> path = result.get(i);
	    	 
	    	 				// Fetching all the points in i-th route
	    	 				for(int j=0 ; j < path.size() ; j++){
	    	 					HashMap<String,String> point = path.get(j);
	    	 
	    	 					double lat = Double.parseDouble(point.get("lat"));
	    	 					double lng = Double.parseDouble(point.get("lng"));
	    	 					LatLng position = new LatLng(lat, lng);
	    	 
	    	 					points.add(position);
	    	 				}
	    	 
	    	 				// Adding all the points in the route to LineOptions
	    	 				lineOptions.addAll(points);
	    	 				lineOptions.width(10);
	    	 				lineOptions.color(0xFF1987E5);
	    	 			}
						polylines.add(mMap.addPolyline(lineOptions));
					} else {
						Toast.makeText(MapsV2Activity.this,"経路情報を取得できませんでした",Toast.LENGTH_LONG).show();
					}
					// Dismissed on both success and failure. Since every download reaches this
					// step, the dialog from routeDetection always closes.
					if (Dialog != null && Dialog.isShowing()) Dialog.dismiss();
				}	     
	}
	
}
