/*
 * Shows one item's detail screen: a WebView filled from the detail.html asset with the item's
 * text, colours, images and contact data, plus optional Facebook and LINE share icons in the title
 * bar. onCreate resolves the item, shows a blocking progress dialog and starts run() on a worker
 * thread. When online, run() downloads missing or stale images; in either case it then gets
 * setWebView called on the UI thread, through the handler or directly when offline. setWebView
 * fills the template and loads it, while ViewClient and Onjavascript send tel, mail, PDF, map and
 * web links to other apps and turn page alerts into native dialogs. The LINE image share runs from
 * the click listener and again from onRequestPermissionsResult once storage permission is granted,
 * and onDestroy tears down the WebView and deletes the temporary directory.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.UpdateImages;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.SubDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Implements Runnable so run() can do the image downloads off the main thread, and OnClickListener
 * for the TEL and MAIL view ids.
 */
public class DetailActivity extends Activity implements
		OnClickListener, Runnable {

	// メイン
	final private String TAG = DetailActivity.class.getSimpleName();
	
	
	/**
	 * View ids matched in onClick: a view whose id is 1000 opens the dialer, one whose id is 2000
	 * opens a mail composer.
	 */
	final private int TEL = 1000;
	final private int MAIL = 2000;

	/**
	 * Line separator for the plain text sent to LINE; each section is followed by two of them,
	 * leaving a blank line between parts.
	 */
	private String crlf = "\r\n";

	/**
	 * Store links passed in the intent; either may be null, and each non-null one is appended to
	 * the LINE text under its label.
	 */
	private String android_url;
	private String iphone_url;

	private WebView webview;

	/**
	 * The item being shown; nearly every method reads it, so onCreate must set it before the
	 * worker thread and the click listeners use it.
	 */
	private Items item;

	/**
	 * Blocking progress dialog shown in onCreate and dismissed at the end of setWebView, once the
	 * page load has been started.
	 */
	private ProgressDialog Dialog;

	private FileManager fileManager;

	private SendServer send;
	/**
	 * Image fetcher built on the SendServer instance; run() uses it for downloads and for the
	 * upd_date check.
	 */
	private UpdateImages ui;

	private Boolean flg_img = false;
	private AlertDialog dlg = null;

	private Bundle holdInstanceState = null;

	/**
	 * Starts as false, taken from flg_img's initial value; onActivityResult sets it back to false
	 * when the use_facebook_sdk string is "1".
	 */
	private Boolean isOpening = flg_img;

	/**
	 * Share switches from the item: "0" hides an icon, and for LINE "1" shares text while "2"
	 * shares an image. The two per-network values fall back on sendSNS when null.
	 */
	private String sendSNS = null;
	private String sendSNS_Facebook = null;
	private String sendSNS_LINE = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The worker thread is started before the rest of the layout is set up. This holds because
		// run() reaches setWebView only through posts to the UI thread, which run after onCreate
		// returns, when the WebView is already in the layout.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail_web);

		Dialog = new ProgressDialog(DetailActivity.this);

		// Looks the item up by its code in the app data held by TopActivity; with no match it
		// falls back to an Items object serialized into the intent. The code below assumes one of
		// the two succeeded.
		item = TopActivity.mymakeapp.getSpecifiedItems(getIntent()
				.getStringExtra("itemsCd"));
		if (item == null) {
			item = (Items) getIntent().getSerializableExtra("items");
		}
		android_url = getIntent().getStringExtra("android_url");
		iphone_url = getIntent().getStringExtra("iphone_url");

		send = new SendServer();
		ui = new UpdateImages(this, send);
		fileManager = new FileManager(this);
		// Built on the application context and added to R.id.wrap below; onDestroy removes and
		// destroys it.
		webview = new WebView(getApplicationContext());
				
		// A missing or empty background colour takes the page's own default, as in setWebView.
		String bg_color = (item.getBg_color() != null && !item.getBg_color().equals("")) ? item.getBg_color() : "#ffffff";
		LinearLayout layout_cont = (LinearLayout) findViewById(R.id.lne_contnt);
		// bg_color must be a string Color.parseColor accepts, such as "#ffffff"; the same value
		// colours the title bar below.
		layout_cont.setBackgroundColor(Color.parseColor(bg_color));
		
		fileManager.getDisplayWidth();

    	if(Dialog.isShowing()){
			Dialog.dismiss();
		}
		Dialog.setMessage("Now Loading");
		Dialog.setCancelable(false);
		Dialog.show();

		// run() checks connectivity and fetches images off the main thread; it ends by getting
		// setWebView called on the UI thread, which dismisses Dialog.
		Thread th = new Thread(this);
		th.start();

		//Layout内容を取得取る
		RelativeLayout titleWrap = (RelativeLayout) findViewById(R.id.title_wrap);
		titleWrap.setBackgroundColor(Color.parseColor(bg_color));
				
		LinearLayout layout_wrap = (LinearLayout) findViewById(R.id.wrap);

		LayoutParams params = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView detail_title = (TextView) findViewById(R.id.detail_title);

		//WebView動的に作成
		layout_wrap.addView(webview);
		webview.setLayoutParams(params);

		holdInstanceState = savedInstanceState;

		// SNS設定	
		int width;
		int height;	
		int upPixel = 0;
		int rightPixel = 0;

		// Share icons are square, twice the title text size: with a 24px title font each icon is
		// 48 by 48 pixels.
		width = (int) (detail_title.getTextSize() * 2);
		height = (int) (detail_title.getTextSize() * 2);
	
		RelativeLayout.LayoutParams RLParms = new RelativeLayout.LayoutParams(width, height);
		RelativeLayout.LayoutParams RLParms2 = new RelativeLayout.LayoutParams(width, height);

		ImageView facebook = (ImageView) findViewById(R.id.sns_facebook);
		ImageView line = (ImageView) findViewById(R.id.sns_line);
		
		// Facebook sits at the right edge with a 15px left gap and LINE is placed to its left;
		// with upPixel and rightPixel both 0, the other margins are zero.
		RLParms.setMargins(15, upPixel, 0, 0);
		RLParms2.setMargins(0, upPixel, rightPixel, 0);

		RLParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		facebook.setLayoutParams(RLParms);
		RLParms2.addRule(RelativeLayout.LEFT_OF, R.id.sns_facebook);
		line.setLayoutParams(RLParms2);

		//SNST設定
		sendSNS = item.getSendSNS();
		sendSNS_Facebook = item.getSendSNS_Facebook();
		sendSNS_LINE = item.getSendSNS_LINE();
		// With no sendSNS, both icons and the title row are hidden. Otherwise a missing
		// per-network value defaults from sendSNS: "0" turns both off, anything else gives
		// Facebook "2" and LINE "1", the text share.
		if(sendSNS != null){
			if(sendSNS_Facebook == null){
				if(sendSNS.equals("0")){
					sendSNS_Facebook = "0";
				}else{
					sendSNS_Facebook = "2";
				}
			}
			if(sendSNS_LINE == null){
				if(sendSNS.equals("0")){
					sendSNS_LINE = "0";
				}else{
					sendSNS_LINE = "1";
				}
			}
			// With Facebook hidden, LINE is also pinned to the parent's right edge so it takes the
			// empty slot.
			if(sendSNS_Facebook.equals("0")){
				facebook.setVisibility(View.GONE);
				RLParms2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				line.setLayoutParams(RLParms2);
			}else{
				facebook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Facebook を起動
						if (!getString(R.string.use_facebook_sdk).equals("1")) {
							try {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_SEND);
								// パッケージ名を設定
								intent.setPackage(getString(R.string.app_facebook));
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, "");
								startActivity(intent);
							}catch (ActivityNotFoundException e) {
								showAlert(
									getString(R.string.send_note_title),
									getString(R.string.send_note_message_not_installed));
							}
						}
					}
				});
			}
			if(sendSNS_LINE.equals("0")){
				line.setVisibility(View.GONE);
			}else{
				line.setOnClickListener(new OnClickListener() {
					@SuppressLint("InlinedApi")
					@Override
					public void onClick(View v) {
						// Line を起動
						String text = "";
						// Text share: name, then detail with CRs removed, then each sub-detail
						// that has a sub_cd and non-empty text, each part followed by a blank
						// line, then the store links.
						if (sendSNS_LINE.equals("1")) {
							String detail_sub = "";
				        	if(item.getItem_detail_sub() != null){
								List<SubDetails> subItemList = item.getItem_detail_sub().getSub_details();
								if(subItemList != null){
									for (SubDetails subItem : subItemList) {
										if(subItem.getSub_cd() == null){continue;}										
										String detail = subItem.getDetail();
										if(detail != null && !detail.equals("")){
											detail_sub += subItem.getDetail() + crlf + crlf;
										}
									}
								}
							}
							text = item.getName() + crlf + crlf
									+ fileManager.removeCR(item.getDetail()) + crlf + crlf
									+ detail_sub;
							// The go-to-app heading appears once if either link exists; the
							// Android link is followed by a blank line and the iPhone link ends
							// the text.
							if (android_url != null || iphone_url != null) {
								text = text + getText(R.string.sns_goto_app) + crlf;
							}
							if (android_url != null) {
								text = text + getText(R.string.sns_android_url) + crlf
										+ android_url + crlf + crlf;
							}
							if (iphone_url != null) {
								text = text + getText(R.string.sns_iphone_url)
										+ crlf + iphone_url;
							}

							try {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								// URLEncoder produces form encoding, in which a space becomes "+",
								// but the text goes into a URI path, so each "+" is turned into
								// "%20". A literal plus was already encoded as "%2B", so only
								// spaces change: "A B" becomes "A+B", then "A%20B".
								intent.setData(Uri.parse("line://msg/text/"
										+ URLEncoder.encode(text, "UTF-8").replace("+", "%20")));
								startActivity(intent);
								// 統合トラッキング
								Tracker easyTracker = EasyTracker.getInstance(DetailActivity.this);
								easyTracker.send(MapBuilder
									.createEvent(	getString(R.string.screen_detail)+item.getName(), // イベントカテゴリ
													getString(R.string.action_boot_line),	// イベントアクション
													null,	// イベントのラベル
													null)	// イベントの値
													.build());
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
								showAlert(
									getString(R.string.send_note_title),
									getString(R.string.send_note_message_not_installed));
							} catch (UnsupportedEncodingException e) {
								// UTF-8 is always supported, so this branch exists only because
								// encode declares the checked exception.
								e.printStackTrace();
								showAlert(
									getString(R.string.send_note_title),
									getString(R.string.send_note_message_not_installed));
							}

						} else if (sendSNS_LINE.equals("2")) {

							// Image share: on API 23 and up the storage permission must be held
							// first. Otherwise a request with code 2 is made, and
							// onRequestPermissionsResult repeats the share once it is granted;
							// both request branches make the same call whatever the rationale
							// check returns.
							if ( Build.VERSION.SDK_INT >= 23 ) {
					            // パーミッションの確認
					            if ( ContextCompat.checkSelfPermission(
				                        DetailActivity.this,
				                        Manifest.permission.WRITE_EXTERNAL_STORAGE )
				                        	== PackageManager.PERMISSION_GRANTED ) {
					                // Picks the image to share: the main image's file name if
					                // non-empty, else the first sub-detail whose image gives a
					                // non-empty name. Unlike the text share, sub-details without a
					                // sub_cd are not skipped here, and an empty saveDir shows the
					                // no-image alert.
					                String saveFileName = fileManager.getImageFileName(item.getImg_url());
									String saveDir = "";
									if (!(saveFileName == null) && !saveFileName.equals("")) {
										saveDir = fileManager.savedPathInSDcard(saveFileName);
									} else {
				
										if(item.getItem_detail_sub() != null){
											List<SubDetails> subItemList = item.getItem_detail_sub().getSub_details();
											if(subItemList != null){
												for (SubDetails subItem : subItemList) {
													saveFileName = fileManager.getImageFileName(subItem.getImg_url());
													if (!(saveFileName == null) && !saveFileName.equals("")) {
														saveDir = fileManager.savedPathInSDcard(saveFileName);
														break;
													}
												}
											}
										}
									}
				
									try {
										if (!saveDir.equals("")) {
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											// The saved path is appended to the URI as it is,
											// without encoding.
											intent.setData(Uri.parse("line://msg/image/" + saveDir));
											startActivity(intent);
											// 統合トラッキング
											Tracker easyTracker = EasyTracker.getInstance(DetailActivity.this);
											easyTracker.send(MapBuilder
												.createEvent(	getString(R.string.screen_detail)+item.getName(), // イベントカテゴリ
																getString(R.string.action_boot_line),	// イベントアクション
																null,									// イベントのラベル
																null)									// イベントの値
																.build());
										} else {
											showAlert(
												getString(R.string.send_note_title),
												getString(R.string.send_note_message_no_image));
										}
				
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
										showAlert(
											getString(R.string.send_note_title),
											getString(R.string.send_note_message_not_installed));
									}
					            } else if ( ActivityCompat.shouldShowRequestPermissionRationale(
			                                DetailActivity.this,
			                                Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
			                         // 許可を求めるダイアログを表示
			                         ActivityCompat.requestPermissions(
			                                 DetailActivity.this,
			                                 new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
			                                 2 );
			                     } else {
			                         // 確認せずにパーミッションのリクエストを行う
			                         ActivityCompat.requestPermissions(
			                                 DetailActivity.this,
			                                 new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
			                                 2 );
			                     }
						// SDKバージョン６未満
					            }else {
					                // Below API 23 storage permission is granted at install time,
					                // so the same image share runs directly.
					                String saveFileName = fileManager.getImageFileName(item.getImg_url());
									String saveDir = "";
									if (!(saveFileName == null) && !saveFileName.equals("")) {
										saveDir = fileManager.savedPathInSDcard(saveFileName);
									} else {
				
										if(item.getItem_detail_sub() != null){
											List<SubDetails> subItemList = item.getItem_detail_sub().getSub_details();
											if(subItemList != null){
												for (SubDetails subItem : subItemList) {
													saveFileName = fileManager.getImageFileName(subItem.getImg_url());
													if (!(saveFileName == null) && !saveFileName.equals("")) {
														saveDir = fileManager.savedPathInSDcard(saveFileName);
														break;
													}
												}
											}
										}
									}
				
									try {
										if (!saveDir.equals("")) {
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											intent.setData(Uri.parse("line://msg/image/" + saveDir));
											startActivity(intent);
											// 統合トラッキング
											Tracker easyTracker = EasyTracker.getInstance(DetailActivity.this);
											easyTracker.send(MapBuilder
												.createEvent(	getString(R.string.screen_detail)+item.getName(), // イベントカテゴリ
																getString(R.string.action_boot_line),	// イベントアクション
																null,									// イベントのラベル
																null)									// イベントの値
																.build());
										} else {
											showAlert(
												getString(R.string.send_note_title),
												getString(R.string.send_note_message_no_image));
										}
				
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
										showAlert(
											getString(R.string.send_note_title),
											getString(R.string.send_note_message_not_installed));
					            }
					        }
						}
					}
				});
			}
			// When both switches are "0", the title row is hidden along with both icons.
			if(sendSNS_Facebook.equals("0") && sendSNS_LINE.equals("0")){
				facebook.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				detail_title.setVisibility(View.GONE);
			}
		}else{
			facebook.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			detail_title.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
		// Answers the storage request that the LINE image share makes with code 2. On a grant it
		// repeats that share with the same image choice and alerts; a denial or an empty result
		// array does nothing.
		switch ( requestCode ) {
    	case 2:
    		if ( grantResults.length > 0
                     && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    //用途許可


    			String saveFileName = fileManager.getImageFileName(item.getImg_url());
    			String saveDir = "";
    			if (!(saveFileName == null) && !saveFileName.equals("")) {
    				saveDir = fileManager.savedPathInSDcard(saveFileName);
    			} else {
    					if(item.getItem_detail_sub() != null){
    						List<SubDetails> subItemList = item.getItem_detail_sub().getSub_details();
    						if(subItemList != null){
    							for (SubDetails subItem : subItemList) {
    								saveFileName = fileManager.getImageFileName(subItem.getImg_url());
    								if (!(saveFileName == null) && !saveFileName.equals("")) {
    									saveDir = fileManager.savedPathInSDcard(saveFileName);
    									break;
    								}
    							}
    						}
    					}
    			}

    			try {
    				if (!saveDir.equals("")) {
    					Intent intent = new Intent();
    					intent.setAction(Intent.ACTION_VIEW);
    					intent.setData(Uri.parse("line://msg/image/" + saveDir));
    					startActivity(intent);
    					// 統合トラッキング
    					Tracker easyTracker = EasyTracker.getInstance(DetailActivity.this);
    					easyTracker.send(MapBuilder
    						.createEvent(	getString(R.string.screen_detail)+item.getName(), // イベントカテゴリ
    														getString(R.string.action_boot_line),	// イベントアクション
    														null,									// イベントのラベル
    														null)									// イベントの値
    														.build());
    				} else {
    					showAlert(
    						getString(R.string.send_note_title),
    						getString(R.string.send_note_message_no_image));
    				}

    			} catch (ActivityNotFoundException e) {
    				e.printStackTrace();
    				showAlert(
    					getString(R.string.send_note_title),
    					getString(R.string.send_note_message_not_installed));
    			}
            }
            default: break;
        }
    }


	/**
	 * Created in setWebView for each load: the constructor shows its own progress dialog on the UI
	 * thread and onPageFinished dismisses it, so one dialog covers one page load.
	 */
	private class ViewClient extends WebViewClient {

		private ProgressDialog dialog;

		public ViewClient() {
			super();
			runOnUiThread(new Runnable() {
				public void run() {
					dialog = new ProgressDialog(DetailActivity.this);
					dialog.setMessage("Now Loading");
					dialog.show();
				}
			});
		}

		/**
		 * Returns true when the link was handed to another app, and false or the default result
		 * when the WebView should load it itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// A tel: link dials the item's own number, not the one in the link; when the item has
			// no number, false lets the WebView handle the link.
			if (url.startsWith("tel:")) {
				if (item.getTel() != null && !item.getTel().equals("")) {
					Uri uri = Uri.parse("tel:"+item.getTel());
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					try {
						startActivity(it);
					} catch (ActivityNotFoundException e) {
						showAlert(getString(R.string.send_note_title), getString(R.string.send_note_message_not_installed));
					}
					return true;
				}
				return false;
			}

			// The same for mailto:, which opens an e-mail composer addressed to the item's
			// address.
			if (url.startsWith("mailto:")) {
				if (item.getMail() != null && !item.getMail().equals("")) {
					Intent intent = new Intent(); 
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.getMail()});
					try {
						startActivity(intent); 
					} catch (ActivityNotFoundException e) {
						showAlert(getString(R.string.send_note_title), getString(R.string.send_note_message_not_installed));
					}
					return true;
				}
				return false;
			}

			// Any URL that contains ".pdf" anywhere, in any case, goes to an external viewer. If
			// no app takes the PDF type, setData clears the type and the bare URL is tried once
			// more; the alert shows only if that fails too.
			if (url.toLowerCase().lastIndexOf(".pdf") > -1) {
				Intent i1 = new Intent(Intent.ACTION_VIEW);
				Uri url2 = Uri.parse(url);
				i1.setDataAndType(url2, "application/pdf");
				try {
					startActivity(i1);
				} catch(ActivityNotFoundException e ) {
					e.printStackTrace();
					try {
						i1.setData(url2);
						startActivity(i1);
					} catch(ActivityNotFoundException e2 ) {
						e2.printStackTrace();
						showAlert(
							getString(R.string.send_note_title),
							getString(R.string.pdf_app_not_installed));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showAlert(
						getString(R.string.send_note_title),
						getString(R.string.pdf_app_not_installed));
				}
				return true;
			}else if( url.startsWith("https://www.google.com/maps/") || url.startsWith("http://www.google.com/maps/")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						url
				));
				intent.setPackage("com.google.android.apps.maps");
				if (intent.resolveActivity(getPackageManager()) != null) {
				    startActivity( intent );
				} else {
					Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(
							url
							));
					    startActivity(intent2);
				}
				return true;
			} else if (url.startsWith("http://") || url.startsWith("https://")) {
				Intent in =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(in);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Dismisses this client's dialog and nulls it so a second finish call does nothing, then
		 * clears the WebView's cache, disk files included.
		 */
		public void onPageFinished(final WebView view, String url) {
			super.onPageFinished(view, url);
			runOnUiThread(new Runnable() {
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					if (view != null) {
						view.clearCache(true);
					}
				}
			});
		}

		// Webページ読み込み時にエラーが発生したときに呼び出される
		@SuppressLint("InlinedApi")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		}// onReceivedError ends
	}

	/**
	 * Turns page confirm() and alert() calls into native dialogs. Returning true tells the WebView
	 * the dialog is handled here, so the JsResult must be resolved; because the dialogs can't be
	 * cancelled, a button is always pressed and the script is never left waiting.
	 */
	private class Onjavascript extends WebChromeClient {

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {

			Builder b = new Builder(view.getContext());
			b.setCancelable(false);
			b.setTitle(null);
			b.setMessage(message);
			b.setNegativeButton("キャンセル",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			b.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});

			b.show();

			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			Builder b = new Builder(view.getContext());
			b.setCancelable(false);
			b.setTitle(null);
			b.setMessage(message);

			b.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});

			b.show();

			return true;
		}


	}

	/**
	 * Must run on the UI thread because it touches the WebView and Dialog. Reads detail.html,
	 * fills its numbered placeholders with the item's values and loads the result.
	 */
	private void setWebView() {

			webview.setWebViewClient(new ViewClient());
			webview.setWebChromeClient(new Onjavascript());
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setVerticalScrollbarOverlay(true);
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);

			String template = "";
			AssetManager assets = getAssets();
			InputStream in = null;
			BufferedReader br = null;
			// Reads the template line by line and puts a newline back after each one; after an
			// IOException the template stays partial or empty, and loading still goes on.
			try{
				in = assets.open("detail.html");
				br = new BufferedReader(new InputStreamReader(in));
				String line;
				while ((line =br.readLine()) != null ) {
					template += line;
					template += "\n";
				}
			} catch ( IOException e ) {
				e.printStackTrace();
			} finally {
				try {
					if ( br != null ) br.close();
					if ( in != null ) in.close();
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			// Defaults used when the item leaves a value empty: white background and title colour,
			// black text.
			String bgcolor = "#ffffff";
			String txtcolor = "#ffffff";
			String color = "#000000";
			String title = "";
			String img = "";
			String imgFileName = "";
			String detail = "";
			String detail_sub = "";
			String tel = "";
			String telbr = "";
			String mail = "";
			String mailbr = "";
			String latitude = "";
			String longitude = "";
			String latlonBr = "";
			String apikey = "";
			
			if(item.getTitle_bg_color() != null && !item.getTitle_bg_color().equals("")){
				txtcolor = TextUtils.htmlEncode(item.getTitle_bg_color()); 
			}

			if(item.getBg_color() != null && !item.getBg_color().equals("")){
				bgcolor = TextUtils.htmlEncode(item.getBg_color()); 
			}

			if(item.getColor() != null && !item.getColor().equals("")){
				color = TextUtils.htmlEncode(item.getColor()); 
			}

			if(item.getName() != null && !item.getName().equals("")){
				title = TextUtils.htmlEncode(item.getName()); 
			}

			// Images are referenced as the file name plus ".png", the same name run() checks with
			// fileExists, and are resolved against the base URL passed to loadDataWithBaseURL.
			if(item.getImg_url() != null  && !item.getImg_url().equals("")){
				imgFileName = fileManager.getImageFileName(item.getImg_url());
				if(!imgFileName.equals("")){
					img = "<p><img style='visibility:hidden;' src='"+imgFileName+".png' alt='' width='100%'></p>";
				}
			}

			// Rich detail goes through altTags2htmlTags and removeCR and is inserted without
			// escaping, unlike the plain values that pass through htmlEncode.
			if(item.getDetail_rich() != null && !item.getDetail_rich().equals("")){
				detail = "<p>" + fileManager.removeCR(fileManager.altTags2htmlTags(item.getDetail_rich())) + "</p>";
			}

        	// Sub-details without a sub_cd are skipped; for each of the others, its image and then
        	// its rich text are appended in list order.
        	if(item.getItem_detail_sub() != null){
				List<SubDetails> subItemList = item.getItem_detail_sub().getSub_details();
				if(subItemList != null){
					if (subItemList.size() > 0) {
						for (SubDetails subItem : subItemList) {
							if(subItem.getSub_cd() == null){continue;}										
							if(subItem.getImg_url() != null  && !subItem.getImg_url().equals("")){
								String subImgFileName = fileManager.getImageFileName(subItem.getImg_url());
								if(!subImgFileName.equals("")){
									detail_sub += "<p><img style='visibility:hidden;' src='"+subImgFileName+".png' alt='' width='100%'></p>";
								}
							}
							if(subItem.getDetail_rich() != null && !subItem.getDetail_rich().equals("")){
								detail_sub += "<p>" + fileManager.removeCR(fileManager.altTags2htmlTags(subItem.getDetail_rich())) + "</p>";
							}
						}
					}
				}
			}

			// The <hr> depends on null checks only, so a tel or mail that is present but empty
			// still adds it.
			if (item.getTel() != null
					|| item.getMail() != null
					|| (item.getLatitude() != null && item.getLongitude() != null)
					) {
				telbr = "<hr>";
			}

			String telIconImg = "";
			if (item.getTel() != null && !item.getTel().equals("")) {
				// The icons are written out as telIcon.png and mailIcon.png through FileManager so
				// the page can load them by those relative names.
				Bitmap telIcon = BitmapFactory.decodeResource( getResources(), R.drawable.tel);
				fileManager.setBitmapToPng(telIcon, "telIcon");
				telIconImg = "<image id='tel_icon' src='telIcon.png' alt='telephone' width='20px' height='20px'>";
				tel = TextUtils.htmlEncode(item.getTel());
			}

			String mailIconImg = "";
			if (item.getMail() != null && !item.getMail().equals("")) {
				Bitmap mailIcon = BitmapFactory.decodeResource( getResources(), R.drawable.mail);
				fileManager.setBitmapToPng(mailIcon, "mailIcon");
				mailIconImg = "<image id='mail_icon' src='mailIcon.png' alt='e-mail' width='20px' height='20px'>";
				mail = TextUtils.htmlEncode(item.getMail());
			}
			if (item.getLatitude() != null && !item.getLatitude().equals("")) {
				latitude = TextUtils.htmlEncode(item.getLatitude());
			}
			if (item.getLongitude() != null && !item.getLongitude().equals("")) {
				longitude = TextUtils.htmlEncode(item.getLongitude());
			}
			// The map link appears only when both coordinates are present; its URL matches the
			// Google Maps branch in ViewClient, so a tap opens the Maps app.
			if (!latitude.equals("") && !longitude.equals("")) {
				latlonBr = "<br/><a href='https://www.google.com/maps/search/?api=1&query="+latitude+","+longitude+"' class='detailmap'>地図を表示する</a>";
			}
			if(TopActivity.mymakeapp != null
					&& TopActivity.mymakeapp.getGooglemap_api_key() != null
					&& !TopActivity.mymakeapp.getGooglemap_api_key().equals("")
					) {
				apikey = TextUtils.htmlEncode(TopActivity.mymakeapp.getGooglemap_api_key());
			}
			
			
			// Placeholders are swapped with plain String.replace, not String.format, so any other
			// % in the template stays as it is. "%1$s" cannot match inside "%10$s" to "%19$s",
			// because a digit, not "$", follows the 1 there. Some values fill two slots: color
			// fills 2 and 3, tel 11 and 12, mail 14 and 15, bgcolor 1 and 21, and slot 4 is always
			// "#0000ff".
			template = template.replace("%1$s", bgcolor).replace("%2$s", color);
			template = template.replace("%3$s", color).replace("%4$s", "#0000ff");
			template = template.replace("%5$s", title);
			template = template.replace("%6$s", img).replace("%7$s", detail);
			template = template.replace("%8$s", detail_sub).replace("%9$s", telbr);
			template = template.replace("%10$s", telIconImg).replace("%11$s", tel).replace("%12$s", tel).replace("%13$s", mailIconImg);
			template = template.replace("%14$s", mail).replace("%15$s", mail).replace("%16$s", latlonBr);
			template = template.replace("%17$s", latitude).replace("%18$s", longitude).replace("%19$s", apikey);
			template = template.replace("%20$s", txtcolor).replace("%21$s", bgcolor);
			// The base URL is the app's files directory, so relative image names in the page
			// resolve to files stored there.
			webview.loadDataWithBaseURL("file://"+getFilesDir()+"/", template, "text/html", "UTF-8", null);

			// The page load has only been started at this point; ViewClient's own dialog covers it
			// until onPageFinished.
			if(Dialog.isShowing()){
				Dialog.dismiss();
			}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Records a screen view on each resume, named by the detail screen string plus the item
		// name.
		super.onResume();
		// 統合トラッキング
		Tracker easyTracker = EasyTracker.getInstance(DetailActivity.this);
		easyTracker.set(Fields.SCREEN_NAME, getString(R.string.screen_detail)+item.getName());
		easyTracker.send(MapBuilder
				.createAppView()
				.build()
				);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The WebView is detached from its parent and its clients before destroy(), and the field
		// is nulled so the handler skips setWebView if the worker finishes later.
		if (webview != null) {
			((LinearLayout) findViewById(R.id.wrap)).removeView(webview);
			webview.stopLoading();
			webview.setWebChromeClient(null);
			webview.setWebViewClient(null);
			unregisterForContextMenu(webview);
			if (webview.getParent() != null) ((ViewGroup)webview.getParent()).removeView(webview); 
			webview.destroy();
			webview = null;
		}
		
		super.onDestroy();

		// The temporary directory is deleted on every destroy, with a new FileManager if the field
		// was already cleared.
		if (fileManager == null) {
			fileManager = new FileManager(this);
		}
		fileManager.deleteTempDir();
		fileManager = null;
	}

	/**
	 * Activityから別のActivityを起動して、その結果を取得したい場合
	 * 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resets isOpening when the use_facebook_sdk string is "1"; the result itself is not
		// read.
		super.onActivityResult(requestCode, resultCode, data);

		if (getString(R.string.use_facebook_sdk).equals("1")) {
			isOpening = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs on the worker thread started in onCreate. Offline it skips downloads and posts
	 * setWebView at once; online it refreshes the main image and each sub-detail image that has a
	 * sub_cd, then signals the handler.
	 */
	public void run() {
		// onDestroy may null the field while this thread still checks or downloads images.
		final FileManager fileManager = this.fileManager;

		if(!fileManager.isConnect()){
			runOnUiThread(new Runnable() {
				public void run() {
					setWebView();
				}
			});
			return;
		}
		
		
		String imgFileName = "";
		if(item.getImg_url() != null && !item.getImg_url().equals("")){
			imgFileName = fileManager.getImageFileName(item.getImg_url());
			String url = item.getImg_url();
			String upd_date = item.getUpd_date();
			Integer img_id = -1;
			// A missing file is fetched with id -1. An existing one is checked against upd_date
			// with chkUpd_date: -2 skips the download, and any other result is passed to getImage
			// as the id.
			if(!imgFileName.equals("")){
				if(!fileManager.fileExists(imgFileName+".png")){
					ui.getImage(String.valueOf(img_id), imgFileName, url,
							upd_date, img_id);
				}else{
					img_id = ui.chkUpd_date(upd_date, imgFileName);
					if(img_id != -2){
						ui.getImage(String.valueOf(img_id), imgFileName, url,
								upd_date, img_id);
					}
				}
			}
		}
        if(item.getItem_detail_sub() != null){
			List<SubDetails> subItemList = item.getItem_detail_sub().getSub_details();
			if(subItemList != null){
				if (subItemList.size() > 0) {
					for (SubDetails subItem : subItemList) {
						if(subItem.getSub_cd() == null){continue;}										
						if(subItem.getImg_url() != null  && !subItem.getImg_url().equals("")){
							imgFileName = fileManager.getImageFileName(subItem.getImg_url());
							String url = subItem.getImg_url();
							String upd_date = subItem.getUpd_date();
							Integer img_id = -1;
							if(!imgFileName.equals("")){
								if(!fileManager.fileExists(imgFileName+".png")){
									ui.getImage(String.valueOf(img_id), imgFileName, url,
											upd_date, img_id);
								}else{
									img_id = ui.chkUpd_date(upd_date, imgFileName);
									if(img_id != -2){
										ui.getImage(String.valueOf(img_id), imgFileName, url,
												upd_date, img_id);
									}
								}
							}
						}
					}
				}
			}
		}
        
        // Signals that downloads are done; the handler then calls setWebView on the UI thread, the
        // only thread that may touch Dialog and the WebView.
        handler.sendEmptyMessage(0);
        
	}

	@Override
	public void onClick(View arg0) {

		// Handles views whose id is TEL or MAIL: it sends an analytics event, then starts the
		// dialer or a mail composer built from the item.
		Tracker easyTracker = EasyTracker.getInstance(DetailActivity.this);
		
		int viewId = arg0.getId();
		Intent intent = null;
		Uri uri = null;
		switch (viewId) {
		case TEL:

			uri = Uri.parse("tel:"+item.getTel());
			intent = new Intent(Intent.ACTION_DIAL, uri);
			// 統合トラッキング
			easyTracker.send(MapBuilder
				.createEvent(	getString(R.string.screen_telephone)+item.getName(), // イベントカテゴリ
								getString(R.string.action_call),	// イベントアクション
								null,									// イベントのラベル
								null)									// イベントの値
								.build());
			break;

		case MAIL:
			intent = new Intent(); 
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.getMail()});
			// 統合トラッキング
			easyTracker.send(MapBuilder
				.createEvent(	getString(R.string.screen_email)+item.getName(), // イベントカテゴリ
								getString(R.string.action_send_mail),	// イベントアクション
								null,		// イベントのラベル
								null)		// イベントの値
								.build());

			break;

		default:
			break;
		}

		startActivity(intent);

	}

	/**
	 * アラートを表示
	 * @param title
	 */
	private void showAlert(String title, String message) {
		// Shows a dialog whose single OK button only closes it; every missing-app and no-image
		// case uses it.
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(title).setMessage(message).setPositiveButton(getText(R.string.btn_ok), null).show();
	}

	/**
	 * Built during construction on the main thread, so the no-argument Handler constructor ties it
	 * to the main looper. Since handleMessage already runs there, each runOnUiThread call inside
	 * runs its Runnable at once. The webview check skips loading once onDestroy has nulled it.
	 */
	private Handler  handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		
    		runOnUiThread(new Runnable() {
				
				@SuppressLint("NewApi")
				@Override
				public void run() {
					
					if(webview != null){
						
							runOnUiThread(new Runnable() {
								public void run() {
									setWebView();
								}
							});
						}									
					}
				});
		}
	};

}
