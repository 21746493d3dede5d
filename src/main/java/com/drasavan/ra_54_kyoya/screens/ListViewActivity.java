/*
 * Shows a list screen for one Items entry and opens whatever a tapped row points to. The entry
 * comes from an app-wide lookup by code or, failing that, from a serialized intent extra. setView
 * turns its sections into adapter rows, and for list types 2 and 4 onCreate checks each icon's
 * cache date, queuing downloads that run() works through on a background thread. A tap decodes the
 * row's "section%item" tag back to an Items and starts a screen chosen by its type; type 16
 * instead goes through permission, a confirm dialog, a PDF download in run() and the main-thread
 * handler. run() serves both jobs, and pdfFlg decides which.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.ListItem;
import com.drasavan.ra_54_kyoya.ListViewAdapter;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.UpdateImages;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.Sections;

import java.io.File;
import java.util.ArrayList;

public class ListViewActivity extends Activity implements View.OnClickListener, Runnable {

	// Private parameter for this activity
	private Items item;

	/**
	 * Checks cached icon dates and downloads icons; it shares the send instance with this
	 * activity.
	 */
	private UpdateImages		ui;
	private LinearLayout		wrap;
	private ListViewAdapter		adapter;
	/**
	 * loading and iv are sized in setView to the count of every item in every section, and are
	 * indexed by ImageParameter.idx.
	 */
	private ProgressBar[]		loading;
	private ImageView[]			iv;
	private SendServer			send;
	private FileManager			filemanager;
	/**
	 * Target thumbnail width in pixels; setImageView keeps it unless the scaled height would
	 * exceed content_height.
	 */
	private final int			IMGWIDTH = 160;
	/**
	 * 12% of display height, raised to 16% for list types 2 and 4; on a 1920-pixel-high display
	 * that gives 230 or 307.
	 */
	private int					content_height;		/* 画像エリアの高さ */
	/**
	 * onCreate sorts icons by chkUpd_date: a result of -2 goes to setList, any other result goes
	 * to downloadList, which run() downloads in order.
	 */
	private ArrayList<ImageParameter>	downloadList = new ArrayList<>();
	private ArrayList<ImageParameter>	setList = new ArrayList<>();
	private String	android_url;
	private String	iphone_url;
	private File sdDir;
	private String pdf_url;					/* PDF読み込みのURL */
	/**
	 * Holds the tapped PDF URL across the runtime permission request, so
	 * onRequestPermissionsResult can reopen the confirm dialog.
	 */
	private String pdf_url_sub;				/* PDF再読み込み用*/
	/**
	 * Set when the user confirms a PDF download and cleared by the handler once the result
	 * arrives; run() and the handler both branch on it.
	 */
	private boolean pdfFlg = false;			/* PDF更新フラグ */
	/**
	 * Progress dialog shown, not cancelable, while a PDF downloads, and dismissed by the handler.
	 */
	private ProgressDialog Dialog = null;


	/**
	 * One thumbnail job; idx counts only items that have an icon URL, in section order across all
	 * sections.
	 */
	private class ImageParameter {
		private int		idx;
		private String	fileNm;
		private String	url;
		private String	upd_date;
		private int		mode;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);

		// プログレスダイアログの初期化
		Dialog = new ProgressDialog(this);

		wrap = (LinearLayout) findViewById(R.id.wrap);
		wrap.setBackgroundColor(Color.BLACK);

		// Looks up by code first and falls back to the serialized extra; every later method
		// dereferences item without a null check.
		item = TopActivity.mymakeapp.getSpecifiedItems(getIntent().getStringExtra("itemsCd"));
		if (item == null) {
			item = (Items) getIntent().getSerializableExtra("items");
		}
		android_url = getIntent().getStringExtra("android_url");
		iphone_url  = getIntent().getStringExtra("iphone_url");
		filemanager = new FileManager(this);
		send = new SendServer();
		ui = new UpdateImages(this, send);
		adapter = new ListViewAdapter(this);
		adapter.setActivity(this);
		// setView also sets content_height and sizes loading and iv.
		setView();

		// List types 2 and 4 are the image layouts; parseInt throws if the type string is not
		// numeric.
		if (item.getList_type() != null) {
			if ((Integer.parseInt(item.getList_type()) == 2
					|| Integer.parseInt(item.getList_type()) == 4)
					&& item.getSections() != null) {
				int cnt = 0;
				for (int i = 0; i < item.getSections().size(); i++) {
					if (item.getSections().get(i).getItems() != null) {
						for (int j = 0; j < item.getSections().get(i).getItems().size(); j++) {
							if (item.getSections().get(i).getItems().get(j).getItem_icon_url() != null) {
								// イメージアイコンの取得
								String	url = item.getSections().get(i).getItems().get(j).getItem_icon_url();
								// The "thumb" prefix keeps thumbnail files apart from other cached
								// images that take their name from the same URL.
								String	fileNm = "thumb" + filemanager.getImageFileName(url);
								String	upd_date = item.getSections().get(i).getItems().get(j).getUpd_date();
								// mode is later passed to getImage both as a string and as an int.
								int		mode = ui.chkUpd_date(upd_date, fileNm);
								ImageParameter	im = new ImageParameter();
								im.idx = cnt;
								im.fileNm = fileNm;
								im.url = url;
								im.upd_date = upd_date;
								im.mode = mode;
								if (mode != -2) {
									downloadList.add(im);
								}
								if (mode == -2) {
									setList.add(im);
								}
								// Advances only for items with an icon, so idx can differ from the
								// item's index in the row tag.
								cnt++;
							}
						}
					}
				}
				if (downloadList.size() != 0) {
					// スレッド分けでバックグランド処理
					Thread s = new Thread(this);
					s.start();
				}
			}
		}

	}

	protected void onResume() {
		super.onResume();

		Tracker	tracker = EasyTracker.getInstance(this);
		// The screen name is the screen_list string followed by the list's name, sent as an
		// app-view hit.
		tracker.set("&cd", this.getString(R.string.screen_list)+item.getName());
		tracker.send(MapBuilder.createAppView().build());

	}


	protected void onPause() {
		super.onPause();
	}

	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		// Request code 2 matches the one onClick uses for the storage permission.
		switch (requestCode){
			case 2:
				if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
					// 必要なパーミッションが許可された
					if (pdf_url_sub != null && !pdf_url_sub.equals("")) {
						createDialogPDF(pdf_url_sub);
					}
				} else {
					// 必要なパーミッションが拒否された
					new AlertDialog.Builder(this)
							.setMessage(getText(R.string.msg_pdf_permission))
							.setPositiveButton(getText(R.string.btn_close), null)
							.show();
				}
				break;
		}
	}

	// OnClickListener の実装
	public void onClick (View v) {
		// Views with no tag or an empty tag do nothing.
		if (v.getTag() == null || v.getTag().equals("")) {
			return;
		}

		// The tag is built in setView as "i%k"; for example "1%3" selects the item at index 3 of
		// section 1.
		String[] num = v.getTag().toString().split("%");
		Items itm = item.getSections().get(Integer.parseInt(num[0])).getItems().get(Integer.parseInt(num[1]));
		if (itm.getCd() != null) {
			Class dest_act = null;
			// Types 2, 3, 6 and 15 pick a destination screen; type 16 is handled here and returns.
			switch (Integer.parseInt(itm.getType())) {
				case 2:	
					// Web pages from the point system ("1") need a logged-in member, so the user
					// gets a warning instead.
					if (itm.getExternal_system().equals("1") && TopActivity.member.getId() == null) {
						// ポイントシステムからwebviewを開く場合、ログイン済みか判断する
						createDialogWarning();
						return;
					}
					dest_act = WebViewActivity.class;
					break;
				case 3:	dest_act = DetailActivity.class;	break;
				case 6:	dest_act = GalleryActivity.class;	break;
				case 15: dest_act = ScheduleActivity.class;	break;
				case 16:
					// Cleared so that a permission result cannot reopen a URL from an earlier tap.
					pdf_url_sub = null;

					// type16：PDF閲覧機能
					if (itm.getPdf_url() != null) {
						// On API 24 and above the remote URL goes straight to a PDF viewer; API 23
						// needs the runtime write permission before downloading to external
						// storage; older versions go straight to the confirm dialog.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
							// APIレベル24以上の時
							Intent intent = new Intent(Intent. ACTION_VIEW) ;
							intent.setDataAndType(Uri.parse(itm.getPdf_url()), "application/pdf");
							startActivity(intent);
						} else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M ) {
							// APIレベル23の時
							pdf_url_sub = itm.getPdf_url();
							if (ContextCompat.checkSelfPermission(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)
									== PackageManager.PERMISSION_GRANTED) {
								createDialogPDF(itm.getPdf_url());
							} else {
								if (ActivityCompat.shouldShowRequestPermissionRationale(this,
										Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									ActivityCompat.requestPermissions(this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											2);
								} else {
									ActivityCompat.requestPermissions(this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											2);
								}
							}
						} else {
							// それ以下の時
							createDialogPDF(itm.getPdf_url());
						}

					}
					// Returns so the PDF case never reaches the intent-building code below.
					return;
			}

			Intent intent;
			intent = new Intent (this, dest_act);
			if (Integer.parseInt(itm.getType()) == 2) {
				// The member code from this screen's own intent is forwarded only to web views,
				// and only when it is non-empty.
				String member_cd = getIntent().getStringExtra("member_cd");
				if (member_cd != null && !member_cd.equals("")) {
					intent.putExtra("member_cd", member_cd);
				}
			}
			intent.putExtra("android_url", android_url);
			intent.putExtra("iphone_url", iphone_url);
			// DetailActivity gets only the code to look the item up again; the other screens get
			// the whole serialized Items.
			if (dest_act == DetailActivity.class) {
				intent.putExtra("itemsCd", itm.getCd());
			} else {
				intent.putExtra("items", itm);
			}
			startActivity(intent);
		}
	}

	// run()の中はバックグラウンドで実行される
	public void run() {
		// 画像またはPDFのダウンロード
		int		idx;

		// With no connection, a PDF download reports failure (arg1 0), so its progress dialog
		// closes with the connection-error dialog; thumbnails are left as they are.
		if (!filemanager.isConnect()) {
			// 通信回線がありません。
			if (pdfFlg) handler.sendEmptyMessage(0);
			return;
		}

		// Thumbnail mode downloads each entry one after another on this thread and posts one
		// message per entry, with the ImageParameter in obj.
		if (! pdfFlg) {
			for (idx = 0; idx < downloadList.size(); idx++) {
				ui.getImage(String.valueOf(downloadList.get(idx).mode),
						downloadList.get(idx).fileNm,
						downloadList.get(idx).url,
						downloadList.get(idx).upd_date,
						downloadList.get(idx).mode);
				Message msg = Message.obtain();
				msg.obj = downloadList.get(idx);
				handler.sendMessage(msg);
			}
		} else {
			SendServer	sendServer = new SendServer();
			// The PDF is always saved under the same name in the folder createDialogPDF prepared,
			// which the handler then opens.
			boolean result = sendServer.getPDFFile(pdf_url, sdDir+"/"+getString(R.string.pdf_name));
			Message msg = Message.obtain();
			// arg1 starts at 0 (failure) and becomes 1 only on success, and obj stays null; the
			// handler uses both.
			msg.arg1 = 0;
			if (result) {
				// PDF取得に成功した場合は表示する
				msg.arg1 = 1;
			}
			handler.sendMessage(msg);
		}
	}


	/**
	 * Runs on the main thread. Only PDF results are acted on; thumbnail messages carry their
	 * ImageParameter in obj and are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 非同期処理の続き（サブスレッドからの戻り）
			// ここがメインスレッドで実行されている、GUIの描画が可能なブロック

			if (pdfFlg && msg.obj == null) {
				// PDFを開く
				if (Dialog.isShowing()) {
					Dialog.dismiss();
				}

				if (msg.arg1 == 1) {
					Intent intent = new Intent(Intent. ACTION_VIEW) ;
					intent.setDataAndType(Uri.parse("file://"+sdDir+"/"+getString(R.string.pdf_name)), "application/pdf");
					startActivity(intent);
				} else {
					// 通信接続が確認できないため、処理を終了します。
					createDialogNotConnect();
				}
				// Cleared after each PDF result so that the next run() takes the thumbnail path.
				pdfFlg = false;

			}
		}
	};

	// サムネイル画像を設定する
	private void setImageView(ImageParameter imgPara) {
		// The bitmap is scaled to IMGWIDTH; if the resulting height exceeds content_height, the
		// width is recomputed for content_height-10 and the height is capped. For example, with
		// content_height 307, a scaled height of 400 becomes 307, and the width is taken for a
		// height of 297.
		RelativeLayout.LayoutParams param;
		Bitmap map;
		loading[imgPara.idx].setVisibility(View.GONE);
		map = filemanager.getBitmapToPng(imgPara.fileNm);
		if (map == null) {
			// The bundled placeholder is used when no cached PNG exists for the file name.
			map = BitmapFactory.decodeResource(getResources(), R.drawable.gallary_thumbnail);
		}
		int width, height;
		height = filemanager.getImageHeight(map, IMGWIDTH);
		if (height > content_height) {
			width  = filemanager.getImageWidth(map, content_height-10);
			height = content_height;
		} else {
			width  = IMGWIDTH;
		}
		param = new RelativeLayout.LayoutParams(
				width, height);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading[imgPara.idx].setVisibility(View.GONE);
		iv[imgPara.idx].setVisibility(View.VISIBLE);
		iv[imgPara.idx].setLayoutParams(param);
		iv[imgPara.idx].setImageBitmap(map);
	}

	/**
	 * Color.parseColor throws IllegalArgumentException if any color string from the item cannot be
	 * parsed.
	 */
	private void setView() {
		// Set background color
		wrap.setBackgroundColor(Color.parseColor(item.getItem_bg_color()));

		// Set title
		int height = (int)(filemanager.getDisplayHeight()*0.07);
		// The title bar is 7% of display height, for example 134 pixels on a 1920-pixel display.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar);
		titleBar.setLayoutParams(params);
		titleBar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));

		TextView ttl = (TextView) findViewById(R.id.title);
		ttl.setText(item.getName());
		ttl.setTextColor(Color.parseColor(item.getTitle_color()));
		ttl.setMaxLines(1);

		// Set list view
		ListView listView = (ListView) findViewById(R.id.list_view);
		GradientDrawable divide = new GradientDrawable();
		divide.setColor(Color.parseColor(item.getSection_bg_color()));
		// A 1-pixel divider in the section background color.
		listView.setDivider(divide);
		listView.setDividerHeight(1);

		content_height = (int)(filemanager.getDisplayHeight()*0.12);

		if (item.getList_type() != null) {
			if ((Integer.parseInt(item.getList_type()) == 2
					|| Integer.parseInt(item.getList_type()) == 4)) {
				int cnt = 0;
				if (item.getSections() != null) {
					for (int i = 0; i < item.getSections().size(); i++) {
						if (item.getSections().get(i).getItems() != null) {
							for (int j = 0; j < item.getSections().get(i).getItems().size(); j++) {
								// Counts every item, including those with no code or icon, so the
								// arrays cover every idx that onCreate can assign.
								cnt++;
							}
						}
					}
				}
				loading = new ProgressBar[cnt];
				iv = new ImageView[cnt];
				content_height = (int)(filemanager.getDisplayHeight()*0.16);
			}
		}

		if (item.getSections() != null) {
			int i = 0;
			for (Sections sec : item.getSections()) {
				LinearLayout.LayoutParams param = null;
				param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// A named section adds a header row of type "0" in the section colors.
				if (sec.getName() != null) {
					ListItem row = new ListItem();
					row.setListItemType("0");
					row.setTitle(sec.getName());
					row.setBgColor(item.getSection_bg_color());
					row.setTextColor(item.getSection_color());
					adapter.add(row);
					Log.i("List Category", sec.getName());
				}

				if (sec.getItems() != null) {
					// k advances for every item, so the tag index is the item's real list index.
					int k = 1;
					// The loop variable shadows the field, so this.item refers to the list's own
					// entry.
					for (Items item : sec.getItems()) {
						// Items without a code get no row but still advance k, which keeps the tag
						// index equal to the real list index.
						if (item.getCd() != null) {
							ListItem row = new ListItem();
							row.setItemCd(item.getCd());
							row.setListItemType(this.item.getList_type());
							row.setTag(i+"%"+(k-1));
							row.setTitle(item.getName());
							row.setBgColor(this.item.getItem_bg_color());
							row.setTextColor(this.item.getItem_color());
							switch (Integer.parseInt(this.item.getList_type())) {
								case 2:	row.setImageUrl(item.getItem_icon_url());	break;	// image
								case 4:	row.setImageUrl(item.getItem_icon_url());	break;	// simple-image
							}

							Log.i("List Item", item.getName());

							switch (Integer.parseInt(this.item.getList_type())) {
								case 3:		// simple-text
								case 4:		// simple-image
									// Dashes become slashes and the first 11 characters are kept;
									// a shorter upd_date would make substring throw.
									row.setReleasedAt(item.getUpd_date().replace("-", "/").substring(0, 11));	break;
							}
							adapter.add(row);
						}
						k++;
					}
				}
				i++;
			}
		}

		// The adapter is attached only when at least one row exists.
		if (adapter.getCount() > 0) {
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Stores the URL in pdf_url for run(). On OK with mounted external storage, it creates the
	 * folder, sets pdfFlg and sdDir, shows the progress dialog, and only then starts run(), which
	 * reads those fields.
	 */
	private void createDialogPDF(String url) {
		// PDFを表示するか確認
		pdf_url = url;
		new AlertDialog.Builder(this)
				.setMessage(this.getString(R.string.chk_download_pdf))
                .setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int _idx) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							sdDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.pdf_foider));
							sdDir.mkdirs();
							pdfFlg = true;
							Dialog.setMessage("Now download");
							Dialog.setCancelable(false);
							Dialog.show();
							new Thread(ListViewActivity.this).start();
						} else {
							new AlertDialog.Builder(ListViewActivity.this)
									.setMessage(getString(R.string.msg_err_not_sdcard))
									.setPositiveButton("OK", null)
									.show();
						}
					}
				})
				.setNegativeButton(getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int _idx) {
					}
				})
				.show();
	}

	/**
	 * Shown by the handler when a PDF download reports failure.
	 */
	private void createDialogNotConnect() {
		new AlertDialog.Builder(this)
				.setMessage(this.getString(R.string.http_connect_err))
				.setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int _idx) {
					}
				})
				.show();
	}

	/**
	 * Warns that a point-system page needs a logged-in member.
	 */
	private void createDialogWarning() {
		new AlertDialog.Builder(this)
				.setTitle(this.getString(R.string.msg_err_point_title))
				.setMessage(this.getString(R.string.msg_err_point_detail))
				.setPositiveButton(getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int _idx) {
					}
				})
				.show();
	}
}
