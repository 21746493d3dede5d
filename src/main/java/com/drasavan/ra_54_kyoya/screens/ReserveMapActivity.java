/*
 * Shows a map screen for the item passed in the launching intent under the key "items": a title
 * bar in the item's colours, a blue pin for the item, and pins for its nearby sub-places that have
 * a code. onCreate builds the pin list, and onMapReady later draws the pins, fits the camera to
 * them and wires the info-window and location callbacks. Two overlay buttons switch the map type
 * and toggle following the user's position, each flashing a fading hint image. Tapping a bookable
 * pin's info window opens ReserveActivity for a logged-in member. Dialogs prompt the user to turn
 * GPS on when the map opens and off when leaving with Back.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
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
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.MapDetail;
import com.drasavan.ra_54_kyoya.xmlclass.MapSubs;

import java.util.ArrayList;
import java.util.List;

public class ReserveMapActivity extends FragmentActivity implements View.OnClickListener, Animation.AnimationListener, OnMapReadyCallback{
	// GoogleMap
	private GoogleMap mMap;
	// MapFragment
	private SupportMapFragment mMapFragment;
	/**
	 * Tag under which the map fragment is added, so onCreate can find and reuse a fragment that
	 * already exists after the activity is recreated.
	 */
	private static final String TAG_MAP_FRAGMENT = "map";
	// ImageView （自分のポジションへ戻るボタン・地図の種別変更ボタン）
	private ImageView img_location;
	private ImageView img_map_change;
	// 地図の種別・自分のポジションへ戻るかのフラグ
	private boolean startFlg = true;
	/**
	 * startFlg stays true until the first location fix has refitted the camera; changeFlg is true
	 * while the normal map type is shown and false while hybrid is shown.
	 */
	private boolean changeFlg = true;
	/**
	 * True while the camera is not following the user; false after the location button has turned
	 * following on.
	 */
	private boolean btnFlg = true;
	private FileManager filemanager;
	private RelativeLayout relMap;
	// マーカー表示するデータ
	private List<MapSubs> mapSubList;
	/**
	 * Index 0 is always the main item's pin, followed by one entry per sub-place with a code, in
	 * the order markers are added in onMapReady.
	 */
	private ArrayList<MarkerParams> MarkerParamsArray;
	/**
	 * Per-pin data kept from onCreate until the markers are drawn and tapped.
	 */
	private class MarkerParams {
		private LatLng         latLng;
		private String         display_text;
		/**
		 * True when the pin has a map detail with a non-empty code, meaning its info window leads
		 * to a reservation.
		 */
		private Boolean        isDetail;
		private MapDetail      detail;
	}
	// 親画面Item
	private Items item;
	// GPS起動待ち設定
	private LocationManager mLocationManager;
	/**
	 * Request code for the location settings screen: 0 when asking to turn GPS off before leaving,
	 * 1 when asking to turn it on.
	 */
	private int rCode;

	/**
	 * Reads the item, styles the title bar and collects the pin data before the map exists;
	 * drawing waits for onMapReady.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapsv2);
		// 親画面Item
		item = (Items) getIntent().getSerializableExtra("items");

		filemanager = new FileManager(this);
		// タイトルバーの高さは画面の縦幅の7%
		LinearLayout.LayoutParams Lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(filemanager.getDisplayHeight() * 0.07));
		// 「タイトルバー」
		LinearLayout lin_tilte= (LinearLayout) findViewById(R.id.title_bar);
		// The height is 7% of the display height, so a 1920 px tall display gives a 134 px bar.
		lin_tilte.setLayoutParams(Lparams);
		// The colours are parsed with Color.parseColor, so item colour strings must be in a form
		// it accepts.
		lin_tilte.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		// 「タイトルバー」内 -> 「タイトル」
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(item.getName());
		title.setTextColor(Color.parseColor(item.getTitle_color()));
		title.setMaxLines(1);

		// 「マップ」
		relMap = (RelativeLayout)findViewById(R.id.rel_map);
		// 「マップ」-> 現在地ボタン
		img_location = (ImageView) findViewById(R.id.img_location);
		img_location.setOnClickListener(this);
		// 「マップ」-> タイプ変更ボタン
		img_map_change = (ImageView) findViewById(R.id.img_map_change);
		img_map_change.setOnClickListener(this);

		// この画面に関するPIN設定
		LatLng Location = new LatLng(Double.parseDouble(item.getLatitude()),Double.parseDouble(item.getLongitude()));
		// The main item's pin is added first so it sits at index 0 of MarkerParamsArray.
		MarkerParams markerParams = new MarkerParams();
		markerParams.display_text = item.getDisplay_txt();
		markerParams.latLng = Location;
		// The pin is bookable only when the detail exists and its code is non-null and not empty.
		markerParams.isDetail = (item.getMap_detail() == null || item.getMap_detail().getCd() == null || item.getMap_detail().getCd().equals(""))? false:true;
		markerParams.detail = item.getMap_detail();
		MarkerParamsArray = new ArrayList<MarkerParams>();
		MarkerParamsArray.add(markerParams);

		// Stays an empty list when the item has no sub-place data.
		mapSubList = new ArrayList<MapSubs>();
		// 関連する近隣のPIN設定
		if( item.getItem_map_sub() != null ){
			mapSubList = item.getItem_map_sub().getMapSubs();

			for( int i = 0; i < mapSubList.size(); i++){
				 MapSubs subItem = mapSubList.get(i);
				// CDが設定されていない場合はPINごと破棄
					if( subItem.getCd() == null || subItem.getCd().equals("") ) continue;

						// Only sub-places that passed the code check reach this point, so pin
						// indices can run ahead of positions in mapSubList.
						Location = new LatLng(Double.parseDouble(subItem.getLatitude()), Double.parseDouble(subItem.getLongitude()));
						markerParams = new MarkerParams();
						markerParams.display_text = subItem.getDisplay_txt();
						markerParams.latLng = Location;
						// As for the main pin, bookable only when its map detail exists and has a
						// non-empty code.
						markerParams.isDetail = (subItem.getMap_detail() == null || subItem.getMap_detail().getCd() == null || subItem.getMap_detail().getCd().equals(""))? false:true;
						markerParams.detail = subItem.getMap_detail();
						MarkerParamsArray.add(markerParams);
				}
		}

		// Reusing a fragment found by tag avoids adding a second map fragment on top of
		// android.R.id.content after recreation.
		mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAP_FRAGMENT);
		if (mMapFragment == null) {
			mMapFragment = SupportMapFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mMapFragment, TAG_MAP_FRAGMENT).commit();
		}
		// onMapReady runs later with the map; mMap stays null until then.
		mMapFragment.getMapAsync(this);

		/** GPS起動待ち設定 **/
		mLocationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// アナリティクス対応
		Tracker easyTracker = EasyTracker.getInstance(this);
		// The screen name combines a fixed string with the item's name, so each item is tracked as
		// its own screen.
		easyTracker.set(Fields.SCREEN_NAME, this.getString(R.string.screen_map) + item.getName());
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Handles both overlay buttons, then shows a centred hint image for the new state that fades
	 * out over two seconds.
	 */
	public void onClick(View v) {
		Bitmap bitmap = null;
	    ImageView imgMap;
	    switch (v.getId()){
		     case R.id.img_map_change:
		    	 // Toggles between normal and hybrid maps; the button icon switches to show the
		    	 // type the next tap will select.
		    	 if(changeFlg){
		    		 mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		    		 img_map_change.setImageResource(R.drawable.map_type_normal);
		    		 changeFlg = false;
	    			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_type_hybrid_white);
		    	 }else{
		    		 mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		    		 img_map_change.setImageResource(R.drawable.map_type_hybrid);
		    		 changeFlg = true;
	    			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_type_normal_gray);
		    	 }

		    	break;
		     case R.id.img_location:
		    	 // The first tap centres on the current position at the current zoom and turns
		    	 // following on; the next tap turns it off.
		    	 if( btnFlg ){
		    		 Location location = mMap.getMyLocation();
		    		 float zom  = mMap.getCameraPosition().zoom;
		    		 LatLng pos = new LatLng( location.getLatitude(), location.getLongitude() );
		    		 moveCamera(pos,zom,true);

		    		 img_location.setImageResource(R.drawable.map_follow_off);
		    		 btnFlg = false;

		    		 // The hint image is gray on the normal map and white on the hybrid map.
		    		 if( changeFlg )
		    			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_follow_on_gray);
		    		 else
		    			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_follow_on_white);

		    	 }else{
		    		 img_location.setImageResource(R.drawable.map_follow_on);
		    		 btnFlg = true;

		    		if( changeFlg )
		    			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_follow_off_gray);
		    		else
		    			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_follow_off_white);
		    	 }
		    	 break;
	    }

		// The hint is 60% of the display width, for example 648 px on a 1080 px wide display, with
		// the height that FileManager computes for that width.
		RelativeLayout.LayoutParams Rparams = new RelativeLayout.LayoutParams(((int)(filemanager.getDisplayWidth() * 0.6)),filemanager.getImageHeight(bitmap, (int)(filemanager.getDisplayWidth() * 0.6)));
		Rparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		 // An earlier hint still present as the fourth child is removed, so at most one hint is
		 // shown at a time.
		 if( relMap.getChildCount() == 4){
			  relMap.removeViewAt(3);
		 }
		 imgMap = new ImageView(this);
		 imgMap.setImageBitmap(bitmap);
		 imgMap.setLayoutParams(Rparams);
		 relMap.addView(imgMap);
		 // When the fade ends, onAnimationEnd removes the hint.
		 fadeOut(imgMap,2000);
	  }

	/**
	 * カメラを移動する
	 * @param latlng 座標
	 * @param zoom ズーム位置
	 * @param isanime アニメーションの有無（true:有り、false:無し）
	 */
	private void moveCamera(LatLng latlng, float zoom, boolean isanime) {
		// CameraPositionを生成
		final CameraUpdate newCP = CameraUpdateFactory.newCameraPosition(
			new CameraPosition.Builder().target(latlng).zoom(zoom).build());

		// Animating gives a smooth pan for the location button and follow mode.
		if (isanime) {
			mMap.animateCamera(newCP); // 遷移アニメーション付き
		} else {
			mMap.moveCamera(newCP);
		}
	}

	/** システムボタンの処理  **/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back only acts on the key-down event, so the paired key-up does not trigger it a second
		// time.
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
				// With GPS already off the screen closes at once; otherwise the user is asked to
				// turn GPS off first.
				if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					finish();
					return true;
				}
				chkGpsService(true);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Shows the GPS dialog only when GPS's enabled state equals flg: true asks to turn it off
	 * before leaving, false asks to turn it on.
	 */
	private void chkGpsService(final boolean flg) {
		if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)==flg){
			rCode = 0;
			String str = getString(R.string.msg_gps_end);
			if(!flg){
				rCode = 1;
				str = getString(R.string.msg_gps_start);
			}
			new AlertDialog.Builder(this).setMessage(str)
			.setPositiveButton(getText(R.string.msg_gps_setting), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// The request code records which prompt opened the settings screen, so
						// onActivityResult can tell the two apart.
						startActivityForResult(intent, rCode);
					}
				}).setNegativeButton(getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling the leave prompt still closes the screen; cancelling the
						// enable prompt keeps the map open.
						if(flg) finish();
						}
	            }).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the leave prompt's settings screen (code 0) can close this activity, and only when
		// it returns RESULT_CANCELED.
		if(requestCode==0){
			if(resultCode==RESULT_CANCELED) finish();
		}
	}

	private void fadeOut(View view, long duration) {
		// Nothing is animated for a missing or GONE view.
		if (view==null || view.getVisibility()==View.GONE) {
		    return;
		}
		// A negative duration falls back to one second.
		if (duration < 0) {
			duration = 1000L;
		}

		view.setAnimation(null);
		final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(duration);
		// Keeps the view fully transparent after the fade instead of snapping it back to opaque.
		anim.setFillAfter(true);
		// This activity's onAnimationEnd removes the faded hint from the layout.
		anim.setAnimationListener(this);
		view.startAnimation(anim);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		 // The hint view is the fourth child of relMap, at index 3.
		 if( relMap.getChildCount() == 4)
			  relMap.removeViewAt(3);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	/**
	 * Fits the camera so that every point in the builder is visible.
	 */
	private void setMapJustFit(LatLngBounds.Builder builder){
		final LatLngBounds bounds = builder.build();
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// The fit uses the full display width, 90% of its height and 50 px padding; a 1080×1920
		// display gives a 1080×1728 area.
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, (int)(height * 0.9) , 50));
	}

	/**
	 * Sets up the map once it is available; everything that uses mMap depends on this having run.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
			}
		});
		if (mMap != null) {
			// 初期画面の表示設定
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.setIndoorEnabled(true);
			// 現在位置をオンにします。(許可済みの場合のみ: 未許可では SecurityException)
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				mMap.setMyLocationEnabled(true);
			// GPSが無効状態の場合再設定待ち
			chkGpsService(false);

			// 地図上のマーク表示・既定の現在位置表示ボタン非表示
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			// The built-in location and zoom buttons are hidden; the screen uses its own location
			// button instead.
			mMap.getUiSettings().setZoomControlsEnabled(false);

				// Collects every pin position so the first camera fit shows them all.
				final LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// PINの情報をセットする
				for( int i = 0; i < MarkerParamsArray.size(); i++){
					MarkerParams marker = MarkerParamsArray.get(i);

					String display_text = marker.display_text;
					// A bookable pin without text gets a single space as its title, so it still
					// has a title next to its reservation snippet.
					if( marker.isDetail && display_text == null){
						display_text = " ";
					}

					LatLng Location = new LatLng(marker.latLng.latitude,marker.latLng.longitude);
					// Markers are added in MarkerParamsArray order, which the info-window handler
					// uses to find a marker's data.
					mMap.addMarker(new MarkerOptions()
									.position(Location)
									.title(display_text)
									.snippet( marker.isDetail ? "タップで予約":null)
									.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

					builder.include(marker.latLng);
				}

				setMapJustFit(builder);

                /**
				 * 情報ウィンドウをクリックした時のイベントを取得します。
				 */
				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// The index is taken by removing "m" from the marker id, so ids are
						// expected to count up from zero in the order the markers were added.
						Intent intent;
						// クリックしたPINの番号を取得
						int lc_idx = Integer.parseInt(marker.getId().replace("m",""));
						// 各種機能連携がない場合はイベントを破棄
						if(!MarkerParamsArray.get(lc_idx).isDetail) return;

						// The pin's own detail: subs without cd got no pin, so lc_idx-1 is not
						// their place in mapSubList.
						MapDetail selMapDetail = MarkerParamsArray.get(lc_idx).detail;

						// Reservation needs a member with an id; otherwise an error dialog is
						// shown and nothing opens.
						if(TopActivity.member == null || TopActivity.member.getId() == null){
							new AlertDialog.Builder(ReserveMapActivity.this)
								.setTitle(getText(R.string.msg_err_point_title))
								.setMessage(getText(R.string.msg_err_point_detail))
								.setPositiveButton(getText(R.string.btn_ok), null)
								.show();
							return;
						}else{
							// Builds a new Items from the pin's map detail, so ReserveActivity
							// receives the same "items" extra shape that this screen reads.
							Items addItem  = new Items();
							addItem.setCd(selMapDetail.getCd());
							addItem.setTitle_bg_color(selMapDetail.getTitle_bg_color());
							addItem.setTitle_color(selMapDetail.getTitle_color());
							addItem.setBg_color(selMapDetail.getBg_color());
							addItem.setColor(selMapDetail.getColor());
							addItem.setImg_url(selMapDetail.getImg_url());
							addItem.setName(selMapDetail.getName());
							addItem.setStrong_color(selMapDetail.getStrong_color());
							addItem.setShop_no(selMapDetail.getShop_no());
							addItem.setShop_name(selMapDetail.getShop_name());
							addItem.setDetail(selMapDetail.getDetail());
							// The update date is filled from the detail's issue date.
							addItem.setUpd_date(selMapDetail.getIssue_date());

							intent = new Intent(ReserveMapActivity.this,ReserveActivity.class);
							intent.putExtra("items", addItem );
							startActivity(intent);
						}
					}
				});

		        /*
				 * 現在地が変化したときにCallBackする Listenerを設定
				 */
				mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
					@Override
					public void onMyLocationChange(Location location) {
						 // The location button is shown once the first position fix arrives.
						 if( img_location.getVisibility() == View.INVISIBLE )
		    				 	  img_location.setVisibility(View.VISIBLE);

		    			 // On the first fix only, the camera is refitted to include both the pins
		    			 // and the user's position.
		    			 if( startFlg ){
		 					final LatLngBounds.Builder builder = new LatLngBounds.Builder();
		    				 // PINの座標を足していく
		    		        for( int i = 0; i < MarkerParamsArray.size(); i++ ){
		    		        	builder.include(MarkerParamsArray.get(i).latLng);
		    		        }
		    		        // 現在地を追加する
		    		        builder.include(new LatLng( location.getLatitude(),location.getLongitude() ));

		    		        setMapJustFit(builder);

		    				startFlg = false;
		    			 }
		    			 // While following is on, each new fix pans the camera to the user,
		    			 // keeping the current zoom.
		    			 if( !btnFlg ){
		    				 float zom  = mMap.getCameraPosition().zoom;
		    		 		 LatLng pos = new LatLng(location.getLatitude(),location.getLongitude());
		    				 moveCamera(pos,zom,true);
		    			 }
					}
				});
		}
	}
}
