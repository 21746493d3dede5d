/*
 * Shows the user's held coupons as swipeable pages, each with an image, a title, detail text and
 * an overlay for used coupons, plus a row of dots for the current page and a button to use the
 * coupon shown. onCreate builds one ImageParameter per held coupon into pageList, then sorts those
 * with an image file name by chkUpd_date's mode into setList, drawn at once from stored files, or
 * downloadList, fetched by run on a worker thread and handed to the main-thread handler. setView
 * must run before any setImageView call, because images are placed into the page layouts it stores
 * in rel_parger_list. Using a coupon posts postData through UseCouponTask, and the server's result
 * code decides whether the screen closes with RESULT_OK, shows an error, or hides the use button
 * as expired.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.drasavan.ra_54_kyoya.CustomPagerAdapter;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.UpdateImages;
import com.drasavan.ra_54_kyoya.xmlclass.Coupon;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.MyMakeApp;

import java.util.ArrayList;
import java.util.HashMap;

//クーポンギャラリー画面
public class CouponGalleryActivity extends Activity implements View.OnClickListener, Runnable {
	/**
	 * Holds the possession list passed in the intent until UseCouponTask overwrites it with the
	 * server reply.
	 */
	private MyMakeApp mymakeapp;
	/**
	 * Coupon definitions and colours; onCreate and setView call it without a null check, so the
	 * intent must carry it.
	 */
	private Items item;
	private FileManager fileManager;
	private UpdateImages ui;
	private SendServer send;
	/**
	 * View ids reused inside every page; ID_SECOND lets the scroll view sit BELOW the title box,
	 * which resolves per page because each page has its own box layout.
	 */
	private final int ID_FIRST = 1;
	private final int ID_SECOND = 2;
	private final int ID_THIRD = 3;
	private Pager pager;
	/**
	 * Request parameters for the use-coupon call: a and b come from string resources, c and d are
	 * filled in onCreate, and e is set only when use is confirmed.
	 */
	private HashMap<String, String> postData = new HashMap<String, String>();

	// 取得したクーポンデータをテンポラリへ保存するクラス用のインスタンス変数
	private class ImageParameter {
		/**
		 * Position of the coupon in the possession list, used by setImageView to pick its page
		 * layout in rel_parger_list.
		 */
		private int idx;
		private String fileNm;
		private String url;
		private String upd_date;
		/**
		 * Value returned by chkUpd_date; -2 sends the entry to setList, any other value to
		 * downloadList, and it is passed on to getImage.
		 */
		private int mode;
		private String coupon_cd;
		private String possession_cd;
		private String is_use;
	}

	// 未読込のテンポラリデータ(クーポン)を格納するArrayList<>
	private ArrayList<ImageParameter> downloadList = new ArrayList<CouponGalleryActivity.ImageParameter>();

	// テンポラリにあるデータをセットする為のArrayList<>
	private ArrayList<ImageParameter> setList = new ArrayList<CouponGalleryActivity.ImageParameter>();

	// ページ(所持クーポン)ごとのデータを格納するArrayList<>
	private ArrayList<ImageParameter> pageList = new ArrayList<CouponGalleryActivity.ImageParameter>();

	/**
	 * One RelativeLayout per page, in the order setView adds them.
	 */
	private ArrayList<RelativeLayout> rel_parger_list = new ArrayList<RelativeLayout>();
	private ViewPager viewPager = null;
	/**
	 * Set only when the server answers "2"; read by onResume and onPageSelected to keep the use
	 * button hidden.
	 */
	private boolean isExpired = false;
	private CustomPagerAdapter pagerAdapter;

	// ページャー用(円)のヴューを描画するクラス
	private class Pager extends View {
		private final float RADIUS = 7.0f;// 円の半径
		private final float INTERVAL = 30.0f;// 円の間隔
		private int pageSize;// ページサイズ
		private int currentPage;// 現在のページ
		private Paint paint;
		private float init;// セットする開始座標

		public Pager(Context context, int maxPage) {
			super(context);
			this.pageSize = maxPage;
			this.currentPage = 0;
			paint = new Paint();
			paint.setAntiAlias(true);
			// x of the first dot, chosen so the row is centred: with width 720 and 3 pages, (720 -
			// 30*2) / 2 = 330, giving dots at 330, 360 and 390.
			init = (fileManager.getDisplayWidth() - (int) (INTERVAL * (pageSize - 1))) / 2.0f;
		}

		/**
		 * Only stores the index; the caller must invalidate the view to redraw, as onPageSelected
		 * does.
		 */
		public void setPage(int page) {
			this.currentPage = page;
		}

		public int getCurrentPage() {
			return currentPage;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float tmp_init = init;
			for (int i = 0; i < pageSize; i++) {
				// The colour is reset on each pass, so every dot is half-transparent black (alpha
				// 128) except the current page's, which is opaque.
				paint.setColor(Color.argb(128, 0, 0, 0));
				if (i == this.currentPage) {
					paint.setColor(Color.argb(255, 0, 0, 0));
				}
				canvas.drawCircle(tmp_init, getHeight() / 2, RADIUS, paint);
				tmp_init += INTERVAL;
			}
		}
	}

	// ハンドラ
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created while the activity is constructed on the main thread, so this
			// runs on the UI thread and lets run() hand each fetched entry to setImageView, which
			// changes views.
			setImageView((ImageParameter) msg.obj);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_gallery);

		// Serializeで各種受け取り
		mymakeapp = (MyMakeApp) this.getIntent().getSerializableExtra("mymakeapp");
		item = (Items) this.getIntent().getSerializableExtra("items");

		send = new SendServer();

		ui = new UpdateImages(this, send);

		fileManager = new FileManager(this);

		ImageParameter tmp;
		// Every held coupon gets a page entry whether or not it has an image, so pageList
		// positions follow the possession-list index i.
		if (mymakeapp != null && mymakeapp.getPossession_list() != null) {
			for (int i = 0; i < mymakeapp.getPossession_list().getCouponSize(); i++) {
				String coupon_cd = mymakeapp.getPossession_list().getCoupon().get(i).getCoupon_cd();
				Coupon coupon = item.getCoupon_list().getCouponByCode(coupon_cd);
				// A held coupon missing from the item's list has no image.
				String url = coupon != null && coupon.getImg_url() != null ? coupon.getImg_url() : "";
				String fileName = fileManager.getImageFileName(url);
				String possession_cd = mymakeapp.getPossession_list().getCoupon().get(i).getPossession_cd();
				String is_use = mymakeapp.getPossession_list().getCoupon().get(i).getIs_use();
				tmp = new ImageParameter();
				tmp.idx = i;
				tmp.fileNm = fileName;
				tmp.url = url;
				tmp.coupon_cd = coupon_cd;
				tmp.possession_cd = possession_cd;
				tmp.is_use = is_use;
				pageList.add(tmp);
				// A coupon whose image URL gives no file name has a page but no image to set or
				// download.
				if (fileName.equals("")) {
					continue;
				}
				String upd_date = coupon.getUpd_date();
				// chkUpd_date compares the coupon's upd_date with the stored file; the mode is
				// kept on the entry for getImage and picks the list below.
				int mode = ui.chkUpd_date(upd_date, fileName);
				tmp.upd_date = upd_date;
				tmp.mode = mode;
				if (mode != -2) {
					downloadList.add(tmp);
				}
				if (mode == -2) {
					setList.add(tmp);
				}
			}
		}
		
		// Must precede setImageView: it fills rel_parger_list with the page layouts the images go
		// into.
		setView();

		if (setList.size() > 0) {
			for (int i = 0; i < setList.size(); i++) {
				setImageView(setList.get(i));
			}
		}

		if (downloadList.size() > 0) {
			// Fetching runs off the main thread and starts only when some entry needs it.
			new Thread(this).start();
		}

		//送信用データのセット
		postData.put("a", getString(R.string.a));
		postData.put("b", getString(R.string.b));

		String c = "";
		// c is the member code when one is known, otherwise an empty string.
		if (TopActivity.member != null && TopActivity.member.getCd() != null && !TopActivity.member.getCd().equals("")) {
			c = TopActivity.member.getCd();
		}
		postData.put("c", c);

		String d = "";
		// d is the item's event number, or an empty string when it has none.
		if (item.getEvent_no() != null  && !item.getEvent_no().equals("")) {
			d = item.getEvent_no();
		}
		postData.put("d", d);

	}

	protected void onResume() {
		super.onResume();
		// Only the first entry is checked because the pager opens on page 0; onPageSelected
		// handles later pages. With no entries the button shows unless expired.
		if ((pageList.size() > 0 && pageList.get(0).is_use.equals("1")) || isExpired) {
			findViewById(R.id.btn_use_coupon).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_use_coupon).setVisibility(View.VISIBLE);
		}
	};

	protected void onPause() {
		super.onPause();
	};

	/**
	 * Page layouts, content boxes and detail layouts register this listener; its empty body makes
	 * taps on them do nothing.
	 */
	public void onClick(View v) {

	};

	public void run() {
		// Without a connection nothing is fetched and those pages keep their loading spinner.
		if (!fileManager.isConnect()) {
			return;
		}

		for (int i = 0; i < downloadList.size(); i++) {
			// getImage runs synchronously on this thread, and the message is posted only after it
			// returns, so setImageView runs once per entry after its fetch attempt.
			ui.getImage(String.valueOf(downloadList.get(i).mode), downloadList.get(i).fileNm, downloadList.get(i).url, downloadList.get(i).upd_date, downloadList.get(i).mode);
			Message msg = Message.obtain();
			msg.obj = downloadList.get(i);
			handler.sendMessage(msg);
		}
	}

	// テンポラリより画像をセット
	private void setImageView(ImageParameter idata) {
		// After setView each page layout holds [spinner, box]; the first call removes child 0, the
		// spinner, and inserts the image at 0 so it is drawn beneath the box, and later calls for
		// the same page replace the earlier image. With an empty list a fresh layout is added
		// first.
		if (rel_parger_list.size() > 0) {
			if (rel_parger_list.get(idata.idx) != null) {
				if (rel_parger_list.get(idata.idx).getChildCount() > 0) {
					rel_parger_list.get(idata.idx).removeViewAt(0);
				}
			} else {
				rel_parger_list.add(new RelativeLayout(this));
			}
		} else {
			rel_parger_list.add(new RelativeLayout(this));
		}

		// A missing or unreadable stored file falls back to the bundled gallery drawable.
		Bitmap bmp = fileManager.getBitmapToPng(idata.fileNm);
		if(bmp == null){
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.gallery);
		}
		
		// The image is 95% of the display width, with the height getImageHeight gives for that
		// width.
		int width = (int) (fileManager.getDisplayWidth() * 0.95);
		int height = fileManager.getImageHeight(bmp, width);
		LayoutParams params = new LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageView image = new ImageView(this);
		// coupon_cd must parse as an int, or parseInt throws NumberFormatException.
		image.setId(Integer.parseInt(idata.coupon_cd));
		image.setImageBitmap(bmp);
		image.setLayoutParams(params);
		rel_parger_list.get(idata.idx).addView(image, 0);
	}

	// 初期化セット
	private void setView() {
		RelativeLayout wraplayout = (RelativeLayout) findViewById(R.id.wrap);
		wraplayout.setBackgroundColor(Color.parseColor(item.getBg_color()));
		int specific_display_width = fileManager.getDisplayWidth();
		int specific_display_height = fileManager.getDisplayHeight();
		// ボタンの高さ(表示領域に占める範囲)
		int specific_button_size = (int) (specific_display_height * 0.07);
		// ボタンエリア
		LinearLayout box_buttons = (LinearLayout) findViewById(R.id.box_buttons);
		// e.g. a display 1280 px tall gives an 89 px button strip (1280 * 0.07 = 89.6, truncated),
		// pinned to the bottom.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, specific_button_size);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		box_buttons.setLayoutParams(params);
		box_buttons.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		TextView btn_close = (TextView) findViewById(R.id.btn_gallerry_close);
		TextView btn_use = (TextView) findViewById(R.id.btn_use_coupon);
		btn_close.setTextColor(Color.parseColor(item.getTitle_color()));
		btn_use.setTextColor(Color.parseColor(item.getTitle_color()));
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("key.stringData", "closes");
				bundle.putInt("key.intData", 0);
				intent.putExtras(bundle);
				// Result code 0 equals RESULT_CANCELED; the "closes" and 0 extras differ from the
				// "coupon used" and 1 that UseCouponTask returns.
				setResult(0, intent);
				finish();

			}
		});
		
		btn_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CouponGalleryActivity.this).setTitle(getText(R.string.lotterycoupon_label_use))
						.setMessage(getText(R.string.msg_point_change_chk_immediately)).setPositiveButton(getText(R.string.btn_yes), new DialogInterface.OnClickListener() { // OKボタンの名前とリスナーの登録
									public void onClick(DialogInterface dialog, int which) { // OKボタンが押されたときの処理をここへ
										// pageList holds one entry per page in page order.
										postData.put("e", pageList.get(pager.getCurrentPage()).possession_cd);
										// The possession code is read from the page current when
										// the dialog is confirmed, not when the button was
										// pressed.
										new UseCouponTask().execute();
									}
								}).setNegativeButton(getText(R.string.btn_no), null).show();
			}
		});

		// コンテントエリア
		int content_width = (int) (specific_display_width * 0.95);
		// e.g. on 720 x 1280 the content area is 684 px wide and 1152 - 89 = 1063 px tall, with a
		// top margin of 12 px (1% of the height).
		int content_height = (int) (specific_display_height * 0.9) - specific_button_size;
		LayoutParams contentParams = new LayoutParams(content_width, content_height);
		contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int margin_value = (int) (specific_display_height * 0.01);
		contentParams.setMargins(0, margin_value, 0, 0);
		RelativeLayout rel_content = (RelativeLayout) findViewById(R.id.rel_content);
		rel_content.setLayoutParams(contentParams);

		pagerAdapter = new CustomPagerAdapter(this);

		// Pages are built in possession-list order; a null coupon or one with no code gets no
		// page.
		if (mymakeapp != null && mymakeapp.getPossession_list() != null) {
			for (int i = 0; i < mymakeapp.getPossession_list().getCouponSize(); i++) {
				Coupon coupon = mymakeapp.getPossession_list().getCoupon().get(i);
				if (coupon == null || coupon.getCoupon_cd() == null) {
					continue;
				}

				// 親Layout
				LayoutParams parent_layout_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				RelativeLayout relativelayout = new RelativeLayout(this);
				relativelayout.setLayoutParams(parent_layout_params);
				relativelayout.setOnClickListener(this);

				// ローディング
				LayoutParams load_layout_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				load_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
				LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(this.LAYOUT_INFLATER_SERVICE);
				ProgressBar loading = (ProgressBar) inflater.inflate(R.layout.loading, null);
				loading.setLayoutParams(load_layout_params);
				// The spinner is the layout's first child and stays until setImageView replaces
				// child 0.
				relativelayout.addView(loading);

				// コンテンツ1stレイヤー
				LayoutParams box_layout_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				box_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
				RelativeLayout box = new RelativeLayout(this);
				box.setId(ID_FIRST);
				box.setLayoutParams(box_layout_params);
				relativelayout.addView(box);
				box.setOnClickListener(this);

				// Title and detail come from the item's coupon definition matched by code; with no
				// match the page has neither.
				Coupon coupon_info = item.getCoupon_list().getCouponByCode(coupon.getCoupon_cd());

				// タイトル
				if (coupon_info != null && coupon_info.getTitle() != null) {
					int title_width = (int) (specific_display_width * 0.9);
					LayoutParams title_layout_params = new LayoutParams(title_width, specific_button_size);
					title_layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					title_layout_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					int title_margin = (int) (specific_display_width * 0.02);
					title_layout_params.setMargins(title_margin, margin_value, title_margin, 0);
					RelativeLayout title_box = new RelativeLayout(this);
					title_box.setId(ID_SECOND);
					title_box.setLayoutParams(title_layout_params);
					box.addView(title_box);
					
					LayoutParams title_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					title_params.addRule(RelativeLayout.CENTER_VERTICAL);
					title_params.setMargins(title_margin,0, title_margin, 0);
					TextView title = new TextView(this);
					title.setText(coupon_info.getTitle());
					title.setTextColor(Color.parseColor(item.getColor()));
					// Font size in pixels, e.g. 38 px for a 1280 px display.
					int font_size = (int) (specific_display_height * 0.03);
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX,font_size);
					title.setTypeface(Typeface.DEFAULT_BOLD);
					title.setLayoutParams(title_params);
					title_box.addView(title);
				}

				// コンテンツ本体
				if (coupon_info != null && coupon_info.getDetail() != null) {
					//画像を基準にサイズを決める。
					int image_height = fileManager.getBitmapResourceSize(pageList.get(i).fileNm)[1];
					int scroll_width = (int) (specific_display_width * 0.9);
					// The scroll area is 90% of the image height, taken from the stored image
					// file; with no stored image it fills the page.
					int scroll_height = image_height > 0 ? (int) (image_height * 0.9) : LayoutParams.MATCH_PARENT;
					LayoutParams scroll_layout_params = new LayoutParams(scroll_width, scroll_height);
					scroll_layout_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					scroll_layout_params.addRule(RelativeLayout.BELOW, ID_SECOND);
					int scroll_margin = (int) (specific_display_width * 0.02);
					// detail_font_size also serves as the top margin, so the text starts one text
					// height below the title; e.g. 1280 px gives 32 px font and margin and a 38 px
					// bottom margin.
					int detail_font_size = (int) (specific_display_height * 0.025);
					scroll_layout_params.setMargins(scroll_margin, detail_font_size, scroll_margin, (int)
							(specific_display_height * 0.03));
					ScrollView scroll = new ScrollView(this);
					scroll.setId(ID_THIRD);
					scroll.setFillViewport(true);
					scroll.setLayoutParams(scroll_layout_params);
					box.addView(scroll);
					
					FrameLayout.LayoutParams parent_params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					LinearLayout layout = new LinearLayout(this);
					layout.setLayoutParams(parent_params);
					scroll.addView(layout);
					layout.setOnClickListener(this);

					LinearLayout.LayoutParams detail_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					TextView detail = new TextView(this);
					detail.setText(fileManager.removeCR(coupon_info.getDetail()));
					detail.setTextColor(Color.parseColor(item.getColor()));
					detail.setTextSize(TypedValue.COMPLEX_UNIT_PX,detail_font_size);
					// A multiplier of 0 makes every line exactly the added spacing, 51.2 px on a
					// 1280 px display, whatever the font size.
					detail.setLineSpacing((float) (specific_display_height * 0.04), 0);
					detail.setLayoutParams(detail_params);
					layout.addView(detail);
				}

				// 使用済み
				if (coupon.getIs_use().equals("1")) {
					// The used overlay's box is as tall as the stored image, with half that height
					// as top and bottom margins; its text is translucent red (alpha 0x88) at 12%
					// of the display height, e.g. 153 px for 1280.
					int image_height = fileManager.getBitmapResourceSize(pageList.get(i).fileNm)[1];
					LayoutParams used_box_params = new LayoutParams(LayoutParams.WRAP_CONTENT, image_height);
					used_box_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					used_box_params.setMargins(0,image_height/2, 0, image_height/2);
					RelativeLayout used_box = new RelativeLayout(this);
					used_box.setLayoutParams(used_box_params);
					box.addView(used_box);

					LayoutParams used_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					used_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					TextView used = new TextView(this);
					used.setText(getText(R.string.lotterycoupon_coupon_used));
					used.setTextColor(Color.parseColor("#88FF0000"));
					used.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(specific_display_height * 0.12));
					used.setLayoutParams(used_params);
					used_box.addView(used);

				}

				// The page layout is stored and then handed to the adapter by index i.
				rel_parger_list.add(relativelayout);
				pagerAdapter.add(rel_parger_list.get(i));
			}

			viewPager = new ViewPager(this);
			// ビューページャー用のアダプタ
			viewPager.setAdapter(pagerAdapter);
			rel_content.addView(viewPager);

			LayoutParams canvas_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			canvas_params.addRule(RelativeLayout.BELOW, R.id.rel_content);
			LinearLayout canvas_area = (LinearLayout) findViewById(R.id.canvas_area);
			canvas_area.setBackgroundColor(Color.parseColor(item.getBg_color()));
			canvas_area.setPadding(0, 0, 0, specific_button_size);
			canvas_area.setLayoutParams(canvas_params);
			// ページャーを定義
			int maxPage = mymakeapp.getPossession_list().getCouponSize();
			pager = new Pager(this, maxPage);
			canvas_area.addView(pager);
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					pager.setPage(position);
					pager.invalidate();
					// The newly selected page's entry decides whether the use button shows.
					if (pageList.get(position).is_use.equals("1") || isExpired) {
						findViewById(R.id.btn_use_coupon).setVisibility(View.GONE);
					} else {
						findViewById(R.id.btn_use_coupon).setVisibility(View.VISIBLE);
					}
				}

			});
		}
	}

	private class UseCouponTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Cleared first so that when accessPoint is empty no request is sent and onPostExecute
			// finds null and does nothing.
			mymakeapp = null;
			if (!TopActivity.accessPoint.equals("")) {
				SendServer ss = new SendServer(CouponGalleryActivity.this, getString(R.string.xml_send_sortition_coupon), postData);
				mymakeapp = ss.getGenericXml();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if (mymakeapp != null && mymakeapp.getResult() != null) {
				// "-1" shows a generic error dialog and the screen stays open; onPostExecute
				// already runs on the UI thread, so the dialog is shown at once.
				if (mymakeapp.getResult().equals("-1")) {
					runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(CouponGalleryActivity.this).setTitle(getText(R.string.general_label_error)).setMessage(getText(R.string.general_msg_error)).setPositiveButton(getText(R.string.btn_ok),
									null).show();
						}
					});
				}
				if (mymakeapp.getResult().equals("1")) {
					// "1" returns RESULT_OK with "coupon used" and 1, logs an analytics event
					// built from the item name and the current page's coupon_cd, and closes the
					// screen.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("key.stringData", "coupon used");
					bundle.putInt("key.intData", 1);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					String screen_name = getString(R.string.screen_lottery)+item.getName();
					String action_name = String.format(getString(R.string.action_used_coupon), pageList.get(pager.getCurrentPage()).coupon_cd);
					EasyTracker.getInstance(CouponGalleryActivity.this).send(MapBuilder.createEvent(screen_name, action_name, null, null).build());
					// 2 means the coupon is out of date, so the use button is hidden, and stays
					// hidden on onResume and page changes.
					finish();
				} else if (mymakeapp.getResult().equals("2")) {
					// 期限切れ処理
					isExpired = true;
					// Hidden at once here; isExpired keeps it hidden afterwards.
					findViewById(R.id.btn_use_coupon).setVisibility(View.GONE);
					runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(CouponGalleryActivity.this).setTitle(getText(R.string.lotterycoupon_label_outof_use)).setMessage(getText(R.string.lotterycoupon_msg_outof_use)).setPositiveButton(getText(R.string.btn_ok),
									null).show();
						}
					});

				}

			}
			super.onPostExecute(result);
		}
	}
}
