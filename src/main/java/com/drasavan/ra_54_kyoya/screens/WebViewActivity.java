/*
 * Shows the web page described by an Items object passed in the launching intent, inside a WebView
 * added to the layout at runtime below a title bar colored from that item. onCreate builds the
 * views and loads the URL; when the item marks an external system and a member code was passed, it
 * sends that code as a POST body. onResume and onPause forward the lifecycle to the WebView by
 * reflection, and onDestroy detaches and destroys it. Two inner clients handle page events: one
 * turns JavaScript alert and confirm calls into native dialogs, the other sends tel, PDF and
 * intent links to other apps and shows a loading dialog until the first page finishes. The back
 * key steps back through the WebView history before leaving the screen.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.xmlclass.Items;

import java.lang.reflect.InvocationTargetException;

public class WebViewActivity extends Activity {
	private static final int HONEYCOMB = 11;

	private FileManager filemanager;
	private WebView webview;
	/**
	 * Read from the "items" extra in onCreate and used again in onResume for the screen name, so
	 * it must be non-null for the whole life of the screen.
	 */
	private Items item;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// Precondition: the extra must hold an Items, because the title bar code below
		// dereferences it with no null check.
		this.item = (Items) getIntent().getSerializableExtra("items");
		// A null or empty member code makes an external-system item open with a plain GET instead
		// of a POST.
		String member_cd = getIntent().getStringExtra("member_cd");

		
		// The WebView is built in code and appended to the R.id.wrap container, so its layout
		// params are set only after it has been added.
		this.webview = new WebView(this);
		this.filemanager = new FileManager(this);
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.wrap);
		layout.addView(this.webview);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		this.webview.setLayoutParams(params);

		
		//画面上部のバーを生成
		double title_ratio = filemanager.getDisplayHeight() * 0.07;
		// The bar height is 7% of the display height reported by FileManager, truncated to an int;
		// for example, 1920 px gives 134.4, which becomes 134 px.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)title_ratio);
		RelativeLayout titleBar = (RelativeLayout) this.findViewById(R.id.title_bar);
		titleBar.setLayoutParams(titleParams);
		// Color.parseColor throws IllegalArgumentException on an unparseable string, so
		// title_bg_color and title_color must be valid color strings such as "#RRGGBB".
		titleBar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(item.getName());
		title.setTextColor(Color.parseColor(item.getTitle_color()));
		title.setMaxLines(1);
		
		TextView txt_btn_close = (TextView) this.findViewById(R.id.txt_btn_close);
		txt_btn_close.setTextColor(Color.parseColor(item.getTitle_color()));

		LinearLayout btn_close = (LinearLayout) this.findViewById(R.id.btn_close);
		// The close button's background is a gradation drawn by FileManager from the bar color,
		// with its area and strength taken from integer resources.
		filemanager.setGradation(FileManager.ROUNDNESS, btn_close, 5, item.getTitle_bg_color(),
				getResources().getInteger(R.integer.title_gradation_area),
				getResources().getInteger(R.integer.title_gradation_value));
		

		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// With a null URL no client is attached and nothing loads, so the screen shows only the
		// title bar and no loading dialog.
		if(item.getWeb_url() != null){
			// Constructing ViewClient shows the loading dialog at once, before any URL is
			// requested.
			webview.setWebViewClient(new ViewClient());
			webview.setWebChromeClient(new Onjavascript());
			webview.getSettings().setJavaScriptEnabled(true); // JavaScriptの実行を許可
			webview.setVerticalScrollbarOverlay(true);
			webview.getSettings().setBuiltInZoomControls(true); // 画面拡大縮小の許可
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setDomStorageEnabled(true);

			// Overview mode together with a wide viewport makes pages open zoomed out to fit the
			// screen width.
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);

			// 認証システムあり、会員コードがあればPOSTで開く
			if (item.getExternal_system() != null && item.getExternal_system().equals("1")) {

				if (member_cd != null && !member_cd.equals("")) {
					// The form body is built by plain concatenation with no encoding step; for a
					// member code 123 it ends in "&c=123". getBytes uses the platform default
					// charset.
					String strPostData = "a=" + getString(R.string.a) + "&b=" + getString(R.string.b) + "&c=" + member_cd;
					webview.postUrl(item.getWeb_url(), strPostData.getBytes());
				}
				else{
					// An external-system item with no member code falls back to a GET of the same
					// URL.
					webview.loadUrl(item.getWeb_url());
				}
			}
			else{
				webview.loadUrl(item.getWeb_url());
			}


		}
		


	}

	protected void onResume(){
		super.onResume();
		Tracker tracker = EasyTracker.getInstance(this);
		// The screen name sent to Analytics is the screen_web prefix followed by the item name.
		tracker.set("&cd", getString(R.string.screen_web) + item.getName());
		tracker.send(MapBuilder.createAppView().build());


		// WebView.onResume is looked up and invoked by reflection, and every exception is caught,
		// so this call never throws out of onResume.
		try {
			Class.forName("android.webkit.WebView")
					.getMethod("onResume", new Class[0])
					.invoke(webview, new Object[0]);
		} catch(InvocationTargetException e){
			e.getStackTrace();
			e.getCause().getStackTrace();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView through the same reflective call used in onResume, with every
		// exception caught.
		try {
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", new Class[0])
					.invoke(webview, new Object[0]);
		} catch(InvocationTargetException e){
			e.getStackTrace();
			e.getCause().getStackTrace();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	
	
	/**
	 * Replaces the WebView's built-in JavaScript dialogs with AlertDialogs that report the user's
	 * choice back through JsResult.
	 */
	private class Onjavascript extends WebChromeClient {
	    /**
	     * JavaScriptで表示されるconfirmの中身
	     */
	    public boolean onJsConfirm(WebView view, String url,
	            String message, final JsResult result) {
	        // The dialog cannot be cancelled, so the user must press a button, and every path
	        // calls either cancel or confirm on the result the page's script is waiting for.
	        new AlertDialog.Builder(view.getContext())
	        .setCancelable(false)
	        .setTitle(null)
	        .setMessage(message)
	        .setNegativeButton(getText(R.string.btn_cancel),
	                new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                        result.cancel();
	                }
	            })
	        .setPositiveButton(getText(R.string.btn_ok),
	                new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                        result.confirm();
	                }
	            })
	        .show();
	        // Returning true tells the WebView that this client handles the dialog and will
	        // complete the JsResult.
	        return true;
	    };
	    
	    /**
	     * JavaScriptで表示されるalertの中身
	     */
	    public boolean onJsAlert(WebView view, String url, String message,
	            final JsResult result) {
	        // An alert has only an OK button, which confirms the result so the script can
	        // continue.
	        new AlertDialog.Builder(view.getContext())
	        .setCancelable(false)
	        .setTitle(null)
	        .setMessage(message)
	        .setPositiveButton(getText(R.string.btn_ok),
	                new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                        result.confirm();
	                }
	            })
	        .show();
	        return true;
	    };
	}
	
	
	/**
	 * One instance is created per screen in onCreate; its dialog field holds the loading spinner
	 * from construction until the first page finishes.
	 */
	private class ViewClient extends WebViewClient {
		private ProgressDialog dialog;
		
	    /**
	     * 現在のビューでロードをするか
	     */
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {

	        // Matches a URL of the "tel:" scheme, in any case. ACTION_DIAL only prefills the
	        // dialer and does not place the call; without a dialer the not-installed alert shows.
	        if (url.toLowerCase().startsWith("tel:")) {
	            Intent intent = new Intent(Intent.ACTION_DIAL , Uri.parse(url));
	            try {
	                startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	                showAlert(WebViewActivity.this.getString(R.string.send_note_title), WebViewActivity.this.getString(R.string.send_note_message_not_installed));
	            }
	            // Returns true whether or not the dialer opened, so the WebView never tries to
	            // load the tel URL itself.
	            return true;
                
	        }
	        if(url.toLowerCase().lastIndexOf(".pdf")>-1){
	            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	            Uri data = Uri.parse(url);
	            
	            // The first attempt asks only for apps registered for the application/pdf type.
	            intent.setDataAndType(data, "application/pdf");
	            
	            try {
	                startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	                e.printStackTrace();
	                try {
	                    // Intent.setData clears the type set earlier, so the retry accepts any app
	                    // that can view the URI.
	                    intent.setData(data);
	                    startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        e1.printStackTrace();
                        
                        showAlert(WebViewActivity.this.getString(R.string.send_note_title), WebViewActivity.this.getString(R.string.pdf_app_not_installed));
                        
                    }
                    
                }catch(Exception e){
                    e.printStackTrace();
                    // Other failures while launching also end in the not-installed alert.
                    showAlert(WebViewActivity.this.getString(R.string.send_note_title), WebViewActivity.this.getString(R.string.pdf_app_not_installed));
                }
	            
	            
	            
	        } else if (url.toLowerCase().indexOf("intent://") > -1) {
	            // The URL is split on ";" into parts such as "package=com.example.app"; the first
	            // part that starts with "package" in any case and has a non-blank value selects
	            // the app to launch.
	            String[] keys = url.split(";");
	            
	            for (String key : keys) {
                    if(key.toLowerCase().indexOf("package") == 0){
                        String[] packages = key.split("=");
                        // packages[1] is the text between the first and the second "=" in that
                        // part.
                        String appPackage = packages[1];
                        if(appPackage != null && !appPackage.trim().equals("")){
                            try {
                                // getLaunchIntentForPackage returns null when the package has no
                                // launcher activity; any exception from launching is caught and
                                // shown as the not-installed alert.
                                Intent intent = getPackageManager().getLaunchIntentForPackage(appPackage);
                                startActivity(intent);
                            } catch (Exception e) {
                                showAlert(WebViewActivity.this.getString(R.string.send_note_title), WebViewActivity.this.getString(R.string.send_note_message_not_installed));
                                return true;
                            }
                            // The screen finishes once the app opened; otherwise it stays to show the alert.
                            WebViewActivity.this.finish();
                            return true;
                        }
                    }
                }
	            
	        }
	        
	        // Reached for ordinary URLs, after the PDF branch, and for intent URLs with no usable
	        // package part. The base WebViewClient returns false here, so the WebView loads the
	        // URL itself.
	        return super.shouldOverrideUrlLoading(view, url);
	    }
		
	    /**
	     * ページの読み込みが始まるときに呼ばれる
	     */
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	    }
	    
	    /**
	     * ページの読み込みが完了したときに呼ばれる
	     */
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        
	            // Only the first finished page dismisses the dialog; after that the field stays
	            // null, so later navigations show no spinner.
	            if (dialog != null) {
	                dialog.dismiss();
	                dialog = null;
	            }
	        
	        
	            if (view != null) {
	                // The cache is cleared, including files on disk, after every page that
	                // finishes loading.
	                view.clearCache(true);
	            }
	    }
	    
	    /**
	     * ページの読み込み中エラーになった時に呼ばれる
	     */
	    public void onReceivedError(WebView view, int errorCode,
	            String description, String failingUrl) {
	    }
	    
	    /**
	     * タイトルとメッセージのダイアログを表示する
	     */
	    private void showAlert(String title, String message) {
	        // The activity is used as the context because an AlertDialog needs a window to attach
	        // to.
	        new AlertDialog.Builder(WebViewActivity.this)
	        .setTitle(title)
	        .setMessage(message)
	        .setPositiveButton(getText(R.string.btn_ok), null)
	        .show();
	    }

	    /**
	     * コンストラクタ
	     */
	    public ViewClient() {
	        // The dialog appears as soon as onCreate builds the client, which happens before
	        // loadUrl or postUrl is called.
	        dialog = new ProgressDialog(WebViewActivity.this);
	        dialog.setMessage("Now Loading");
	        dialog.show();
	    }
	    
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView history; only when no earlier page is left does the
		// default handling run and leave the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}
	


    public void onDestroy(){
        // Loading is stopped and both clients are dropped so that no callback reaches the
        // finishing activity. The view is then removed from its parent before destroy, because a
        // WebView must be out of the view tree when it is destroyed.
        if(this.webview != null){
        	this.webview.stopLoading();
        	this.webview.setWebChromeClient(null);
        	this.webview.setWebViewClient(null);
        	if (webview.getParent() != null) {
        	    ((ViewGroup) webview.getParent()).removeView(webview);
        	}
                	this.webview.destroy();
        	this.webview = null;
	    }
        super.onDestroy();
    }

	
}
