/*
 * Shows a community page rendered by the server inside a WebView that is created in code. Each
 * resume POSTs form fields to accessPoint plus community_url and reloads the page. The send button
 * puts the nickname and message into postData and calls onResume, which posts them once. The
 * update button reloads with no message, and cancel only clears the input box. The title bar,
 * title and buttons take their colors from the Items extra. JavaScript confirm() calls are shown
 * as native dialogs, and a progress dialog covers each load until the page finishes.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.Members;

import java.util.HashMap;

public class CommunityActivity extends Activity implements View.OnClickListener {
	private WebView webview;
	private HashMap<String,String> postData = new HashMap<String,String>();
	private FileManager filemanager;
	private EditText edt_msg;
	private String nickNm;
	private String sendurl;
	private Items item;
	private Members member;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Keeps the soft keyboard hidden when the screen opens, until the user taps the input box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.activity_community);
		
		// The caller must pass an Items extra under "items". A missing one makes the later item
		// calls throw.
		item = (Items) getIntent().getSerializableExtra("items");
		
		webview = new WebView(this);
		filemanager = new FileManager(this);
		member = TopActivity.member;
		// The access point is read only once, here, so a later change to TopActivity.accessPoint
		// does not affect this screen.
		sendurl = TopActivity.accessPoint+getString(R.string.community_url);
		
		postData.put("a",getString(R.string.a));
		postData.put("b",getString(R.string.b));
		postData.put("c",item.getManager_id());
		postData.put("d",member.getId());
		// Starting with these fields empty makes the first load a plain view with no message
		// posted.
		postData.put("e","");
		postData.put("f","");
		
		LinearLayout area = (LinearLayout)findViewById(R.id.webView_area);
		area.addView(webview);

		// The title bar height is 7% of the display height. A 1920-pixel display gives 1920 * 0.07
		// = 134.4, which truncates to 134.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.MATCH_PARENT,
            (int)((double)filemanager.getDisplayHeight() * 0.07));

		LinearLayout title_bar = (LinearLayout)findViewById(R.id.title_bar);
		title_bar.setLayoutParams(params);
		// Color.parseColor throws IllegalArgumentException if the color string from the item is
		// malformed.
		title_bar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(item.getName());
		title.setTextColor(Color.parseColor(item.getTitle_color()));
		title.setMaxLines(1);

		LinearLayout text_area = (LinearLayout)findViewById(R.id.text_area);
		text_area.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		
		nickNm = "";
		// Members with no name post under the john_doe string resource instead.
		if (member.getName() != null && !member.getName().equals("")) {
			nickNm = member.getName();
		} else {
			nickNm = getString(R.string.john_doe);
		}
		
		LinearLayout btn_update = (LinearLayout)findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		ImageView img_update = (ImageView)findViewById(R.id.img_update);
		filemanager.setGradation(FileManager.ROUNDNESS, img_update, 5, item.getTitle_bg_color(),
				getResources().getInteger(R.integer.btn_gradation_area), getResources().getInteger(R.integer.btn_gradation_value));

		LinearLayout btn_cancel = (LinearLayout)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		TextView txt_cancel = (TextView)findViewById(R.id.txt_cancel);
		filemanager.setGradation(FileManager.ROUNDNESS, txt_cancel, 5, item.getTitle_bg_color(),
				getResources().getInteger(R.integer.btn_gradation_area), getResources().getInteger(R.integer.btn_gradation_value));

		LinearLayout btn_send = (LinearLayout)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		TextView txt_send = (TextView)findViewById(R.id.txt_send);
		filemanager.setGradation(FileManager.ROUNDNESS, txt_send, 5, item.getTitle_bg_color(),
				getResources().getInteger(R.integer.btn_gradation_area), getResources().getInteger(R.integer.btn_gradation_value));

		edt_msg = (EditText)findViewById(R.id.edt_msg);
		// Passing true creates the extras bundle if none exists. The flag in it is read by the
		// input method.
		Bundle bundle = edt_msg.getInputExtras(true);
		if (bundle != null) {
			bundle.putBoolean("allowEmoji", true);
		}

		webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(null);
                builder.setMessage(message);
                builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.show();
                return true;
            }
			
        });

        // Scripts are turned on so that the server page's scripts and confirm() prompts can run.
        webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalScrollbarOverlay(true);
        webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
        // Google Analytics
        Tracker tracker = EasyTracker.getInstance(this);
        tracker.set("&cd", getString(R.string.screen_community) + item.getName());
        tracker.send(MapBuilder.createAppView().build());

        // A new LoadingDialog is set on every resume. Its constructor shows the progress dialog at
        // once, before the POST starts.
        webview.setWebViewClient(new LoadingDialog());

		// The body is rebuilt from postData on every resume. Fields "e" and "f" carry a pending
		// post, or stay empty for a plain reload; they are cleared once sent, so a later resume
		// does not post the message again.
		String postBody = "a=" + postData.get("a")+"&"+"b=" + postData.get("b")+"&"+"c=" + Uri.encode(postData.get("c"))
				+"&"+"d=" + Uri.encode(postData.get("d"))+"&"+"e=" + Uri.encode(postData.get("e"))+"&"+"f=" + Uri.encode(postData.get("f"));
		
        // Values are URL-encoded, so "&", "=" or "%" inside a nickname or message stay in their
        // own field.
        webview.postUrl(sendurl, postBody.getBytes());
		postData.put("e","");
		postData.put("f","");
        
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case (R.id.btn_send):
				// Newlines, carriage returns and half-width and full-width spaces are stripped
				// only to test for emptiness. For example, "  \n" becomes "" and shows the
				// warning. The text that is posted keeps its original whitespace.
				String msg = edt_msg.getText().toString().replaceAll("\n","").replaceAll("\r","").replaceAll(" ","").replaceAll("　","");
				if (!msg.equals("")) {
					postData.put("e",nickNm);
					postData.put("f",edt_msg.getText().toString());
					edt_msg.setText("");
                    // Google Analytics
                    EasyTracker easyTracker = EasyTracker.getInstance(this);
                    easyTracker.send(MapBuilder.createEvent(getString(R.string.screen_community)+item.getName(),
                            getString(R.string.action_community_talk),
                            null, null).build());
					// onResume is called directly to post the message and reload. It also sends
					// another analytics screen view.
					onResume();
				} else {
					dialogWarning(getString(R.string.msg_err_community));
				}
				break;
			case (R.id.btn_cancel) :
				edt_msg.setText("");
				break;
			case (R.id.btn_update) :
				// Clears any pending message before the reload, so the page is fetched without
				// posting.
				postData.put("e","");
				postData.put("f","");
				onResume();
				break;
		}
		// Runs after every click, so the keyboard closes whichever button was pressed.
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		if (focused != null) {
			inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(),0);
		}
	}
	
	
	//Alart Display
	private void dialogWarning(String message) {
		// The OK listener is empty, because the dialog closes itself when a button is pressed.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}

	//LodingDialog
	private class LoadingDialog extends WebViewClient {
		/**
		 * Set to null after it is dismissed, so later onPageFinished calls for redirects or
		 * further pages do not touch it again.
		 */
		private ProgressDialog dialog;
		
		public LoadingDialog() {
			dialog = new ProgressDialog(CommunityActivity.this);
			dialog.setMessage("Now Loading");
			dialog.show();
		}
		
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	    }
		
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        if (dialog != null) {
	            dialog.dismiss();
	            dialog = null;
	        }
	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode,
	            String description, String failingUrl) {
	    }
	}
}
