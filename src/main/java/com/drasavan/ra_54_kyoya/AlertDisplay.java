/*
 * Builds a full-screen, dialog-like alert in code only, with no layout XML, from a HashMap passed
 * in the launching Intent under "values". setView reads the title colors and alert text from that
 * map, then sizes every panel from the screen size in pixels. It nests a dimmed root, a centred
 * rounded panel, and a title bar, scrolling message area and two-button bar stacked by id-based
 * RelativeLayout rules. onClick serves both buttons: each one finishes the activity, and the OPEN
 * button first starts SplashActivity and cancels the notification whose id came in the Intent.
 */
package com.drasavan.ra_54_kyoya;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import java.util.HashMap;

/**
 * The activity listens for its own two button views, so onClick must tell them apart by view id.
 */
public class AlertDisplay extends Activity implements OnClickListener {
	/**
	 * These small ids give views something for RelativeLayout rules (RIGHT_OF, BELOW) and onClick
	 * to refer to; each rule only resolves against a sibling in the same parent, so the ids must
	 * stay distinct within each parent.
	 */
	private final int IDTITLEBAR = 1;   // タイトルバー
	private final int IDICON = 2;// アイコン
	private final int IDCONTENTS = 3;// アラート欄
	private final int IDCLOSE = 4; //CLOSEボタン
	private final int IDOPEN = 5; //OPENボタン
	/**
	 * Written only in onClick, just before it is used.
	 */
	private int notificationId;
	
	/**
	 * The whole view tree is built and shown on each creation; no saved state is restored.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}
	/**
	 * Views are first created and configured one by one, then put together in a block at the end;
	 * every size is in pixels and is worked out from px and py.
	 */
	private void setView(){
		
		Intent intent = getIntent();
		// The extra must be a serialized HashMap of strings holding the keys "title_bg_color",
		// "title_color" and "alert"; the two color entries must be strings that Color.parseColor
		// accepts, or it throws.
		HashMap<String,String> value = (HashMap<String, String>) intent.getSerializableExtra("values");
		
		int panel_window_color      = Color.parseColor("#88000000");
        int title_bg_color          = Color.parseColor(value.get("title_bg_color"));
        int title_color             = Color.parseColor(value.get("title_color"));
        int notification_bg_color   = Color.parseColor("#ffffff");
        int content_color           = Color.parseColor("#000000");
        
        String alert                = value.get("alert");
        
        // Uses the default display's full width and height in pixels, so the panel scales with the
        // screen rather than with density.
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int windw = display.getWidth();
        int windh = display.getHeight();
        
        // The panel is 80% of screen width and 37% of screen height; on 1080x1920 that gives px =
        // 864 and py = (int) 710.4 = 710.
        int px = (int)(windw*0.8);
        int py = (int)(windh*0.37);
        
        //ルートレイアウト
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        																RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(panel_window_color );
        root.setLayoutParams(rootParams);
        
        //アラートレイアウト
        RelativeLayout.LayoutParams notificationParams = new RelativeLayout.LayoutParams(px, py);
        notificationParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        // RoundRectShape takes four x/y radius pairs in the order top-left, top-right,
        // bottom-right, bottom-left; here every corner gets radius 10.
        float[] conner = {10, 10, 10, 10, 10, 10, 10, 10};
        RoundRectShape rrs = new RoundRectShape(conner, null, null);
        ShapeDrawable d = new ShapeDrawable(rrs);
        d.getPaint().setColor(notification_bg_color);
        
        RelativeLayout notification = new RelativeLayout(this);
        notification.setBackgroundDrawable(d);
        notification.setLayoutParams(notificationParams);
        
        //タイトルレイアウト
        double titleHeight = py*0.20;//タイトルパラメータ
        // The title bar takes 20% of panel height; with py = 710, titleHeight = 142.0. The button
        // bar below reuses the same height.
        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int)titleHeight);
        titleBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Only the first two pairs are non-zero, so only the top corners are rounded, matching the
        // top of the panel.
        float[] titleConner = {10.0f, 10.0f, 10.0f, 10.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        RoundRectShape titleRrs = new RoundRectShape(titleConner, null, null);
        ShapeDrawable titled = new ShapeDrawable(titleRrs);
        titled.getPaint().setColor(title_bg_color);
        
        RelativeLayout titleBar = new RelativeLayout(this);
        titleBar.setId(IDTITLEBAR);
        titleBar.setBackgroundDrawable(titled);
        titleBar.setLayoutParams(titleBarParams);
        
        //アイコンレイアウト
        int icon_ = (int)(titleHeight*0.8);
        // The icon is a square at 80% of bar height, e.g. (int) 113.6 = 113, vertically centred
        // with a 10 px left margin.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(icon_,icon_);
        iconParams.setMargins(10, 0, 0, 0);//ヘッダーにふわっと
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        
        ImageView icon = new ImageView(this);
    	icon.setId(IDICON);
    	icon.setImageResource(R.mipmap.icon);
    	icon.setLayoutParams(iconParams);
        
        //タイトル文字レイアウト
    	RelativeLayout.LayoutParams titleTxtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				 RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// RIGHT_OF needs the icon and title to share a parent; both are added to titleBar at the
    	// end.
    	titleTxtParams.addRule(RelativeLayout.RIGHT_OF,IDICON);
    	titleTxtParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	titleTxtParams.setMargins(10, 0, 0, 0);//アイコンと離す
        
        TextView title = new TextView(this);
        title.setTextColor(title_color);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        title.setText(getString(R.string.app_name));
        title.setLayoutParams(titleTxtParams);
        
        
        //アラート欄のレイアウト
        double alertHeight = (int)(py*0.6);//アラート欄パラメータ
        // At 60% of py the three rows add up to the whole panel: 142 + 426 + 142 = 710; truncation
        // can leave a pixel or two of gap on other screens.
        RelativeLayout.LayoutParams contentsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(int)alertHeight);
        contentsParams.addRule(RelativeLayout.BELOW,IDTITLEBAR);
        contentsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        RelativeLayout contents = new RelativeLayout(this);
        contents.setId(IDCONTENTS);
        contents.setLayoutParams(contentsParams);
        
        //スクロールレイアウト
        int scroll_x = (int)(px*0.95);//スクロールパラメータ
        // The scroll area sits centred inside contents at 95% of panel width and 90% of the
        // message area, e.g. (int) 820.8 = 820 by (int) 383.4 = 383.
        int scroll_y = (int)(alertHeight*0.90);//スクロールパラメータ
        
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(scroll_x,scroll_y);
        scrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        ScrollView scroll = new ScrollView(this);
        scroll.setLayoutParams(scrollParams);
        
        
        //メッセージ
        RelativeLayout.LayoutParams scrollTxtParams = new RelativeLayout.LayoutParams(scroll_x,scroll_y);
        // A fixed-size inner layout lets the message text be centred within the scroll area;
        // longer text grows past it and scrolls.
        RelativeLayout topLayout = new RelativeLayout(this);
        topLayout.setLayoutParams(scrollTxtParams);
                
        RelativeLayout.LayoutParams contentsTxtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				 RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentsTxtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        
        TextView content = new TextView(this);
        content.setTextColor(content_color);
        // Text size scales with panel width, e.g. 864 * 0.05 = 43.2 px.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(px * 0.05));
        // With a multiplier of 0 the line height is just the added 60.48 px (864 * 0.07), whatever
        // the font size.
        content.setLineSpacing((float)(px * 0.07), 0);
        content.setText(alert);
        content.setLayoutParams(contentsTxtParams);
        topLayout.addView(content);
        
        //ボタン欄のレイアウト
        RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int)titleHeight);
        // BELOW IDCONTENTS places the button bar under the message area, which itself sits under
        // the title bar through BELOW IDTITLEBAR.
        controlParams.addRule(RelativeLayout.BELOW,IDCONTENTS);
        controlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        // Only the bottom-right and bottom-left pairs are rounded, so this bar closes off the
        // panel's lower corners.
        float[] controlLayoutConner = {0, 0, 0, 0, 10, 10, 10, 10};
        RoundRectShape controlRrs = new RoundRectShape(controlLayoutConner, null, null);
        ShapeDrawable controlActionBack = new ShapeDrawable(controlRrs);
        controlActionBack.getPaint().setColor(notification_bg_color);
        
        RelativeLayout controlLayout = new RelativeLayout(this);
        controlLayout.setBackgroundDrawable(controlActionBack);
        controlLayout.setLayoutParams(controlParams);
         
       
        //CLOSEボタン_兼幅固他しレイアウト
        int close_button_width = (int)(px*0.5f);//ボタンのパラメータ
        RelativeLayout.LayoutParams closeBackParams = new RelativeLayout.LayoutParams(close_button_width,RelativeLayout.LayoutParams.MATCH_PARENT);
        closeBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Only the last pair, bottom-left, is rounded, since this half is aligned to the left
        // edge.
        float[] closeLayoutConner = {0, 0, 0, 0,0, 0, 10, 10};
        RoundRectShape closeRrs = new RoundRectShape(closeLayoutConner, null, null);
        ShapeDrawable closeActionBack = new ShapeDrawable(closeRrs);
        closeActionBack.getPaint().setColor(notification_bg_color);
        
        RelativeLayout closeLayoutBack = new RelativeLayout(this);
        closeLayoutBack.setBackgroundDrawable(closeActionBack);
        closeLayoutBack.setLayoutParams(closeBackParams);
        controlLayout.addView(closeLayoutBack);
        
        //OPENボタン_兼幅固他しレイアウト
        RelativeLayout.LayoutParams openBackParams = new RelativeLayout.LayoutParams(close_button_width,RelativeLayout.LayoutParams.MATCH_PARENT);
        openBackParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Only the third pair, bottom-right, is rounded, to match the right-aligned half.
        float[] openLayoutConner = {0, 0, 0, 0, 10, 10,0, 0};
        RoundRectShape openRrs = new RoundRectShape(openLayoutConner, null, null);
        ShapeDrawable openActionBack = new ShapeDrawable(openRrs);
        openActionBack.getPaint().setColor(notification_bg_color);
        
        RelativeLayout openLayoutBack = new RelativeLayout(this);
        openLayoutBack.setBackgroundDrawable(openActionBack);
        openLayoutBack.setLayoutParams(openBackParams);
        controlLayout.addView(openLayoutBack);
        
        //CLOSEボタン_ボタン
        int closeWidth = (int)(close_button_width*0.9);
        // Buttons are 90% of a half-bar wide and 75% of bar height: (int) 388.8 = 388 by (int)
        // 106.5 = 106 with the numbers above.
        int closeHeight = (int)((int)titleHeight*0.75);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeWidth,closeHeight);
        closeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        float[] actionBack = {10, 10, 10, 10, 10, 10, 10, 10};
        RoundRectShape btnRrs = new RoundRectShape(actionBack, null, null);
        // The same two drawables serve as backgrounds for both buttons' state lists.
        CustomShapeDrawable actionback = new CustomShapeDrawable(btnRrs, Color.parseColor("#eeeeee"), Color.parseColor("#cccccc"), 3); 
        CustomShapeDrawable actionbackPresed = new CustomShapeDrawable(btnRrs, Color.parseColor("#cccccc"), Color.parseColor("#cccccc"), 3);
        StateListDrawable drawSelecter = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so pressed and focused must
        // come before the enabled entry, which would otherwise match almost all the time.
        drawSelecter.addState(new int[]{ android.R.attr.state_pressed }, actionbackPresed);
        drawSelecter.addState(new int[]{ android.R.attr.state_focused }, actionbackPresed);
        drawSelecter.addState(new int[]{ android.R.attr.state_enabled }, actionback);
        
        RelativeLayout closeButton = new RelativeLayout(this);
        closeButton.setId(IDCLOSE);
        closeButton.setBackgroundDrawable(drawSelecter);
        closeButton.setLayoutParams(closeParams);
        // Both buttons send clicks to this activity; the id set just above is what onClick checks.
        closeButton.setOnClickListener(this);
        closeLayoutBack.addView(closeButton);
        
        //OPENボタン_ボタン
        RelativeLayout.LayoutParams openButtonParams = new RelativeLayout.LayoutParams(closeWidth,closeHeight);
        openButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        StateListDrawable drawSelecter2 = new StateListDrawable();
        drawSelecter2.addState(new int[]{ android.R.attr.state_pressed }, actionbackPresed);
        drawSelecter2.addState(new int[]{ android.R.attr.state_focused }, actionbackPresed);
        drawSelecter2.addState(new int[]{ android.R.attr.state_enabled }, actionback);
        
        RelativeLayout openButton = new RelativeLayout(this);
        openButton.setId(IDOPEN);
        openButton.setBackgroundDrawable(drawSelecter2);
        openButton.setLayoutParams(openButtonParams);
        openButton.setOnClickListener(this);
        openLayoutBack.addView(openButton);
        
        //CLOSE文字
        RelativeLayout.LayoutParams closeButtontxtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtontxtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        TextView closeButtontxt = new TextView(this);
        closeButtontxt.setTextColor(content_color);
        // One size is used for both button labels: (int) (388 * 0.12) = (int) 46.56 = 46 px.
        float textsize = (int)(closeWidth*0.12);
        closeButtontxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        closeButtontxt.setText(getText(R.string.btn_close));
        closeButtontxt.setLayoutParams(closeButtontxtParams);
        closeButton.addView(closeButtontxt);
        
        //OPEN文字
        RelativeLayout.LayoutParams openButtontxtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        openButtontxtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        TextView openButtontxt = new TextView(this);
        openButtontxt.setTextColor(content_color);
        openButtontxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        openButtontxt.setText(getText(R.string.btn_view));
        openButtontxt.setLayoutParams(openButtontxtParams);
        openButton.addView(openButtontxt);
        
        
        // Each child is attached to its parent here, after all rules and sizes are set.
        scroll.addView(topLayout);
        contents.addView(scroll);
        notification.addView(titleBar);
        notification.addView(contents);
        notification.addView(controlLayout);
        titleBar.addView(icon);
        titleBar.addView(title);
        root.addView(notification);
        
        // The root fills the window, so the area around the panel shows the root's own background.
        setContentView(root);
	}
	
	/**
	 * Any click that is not OPEN, which here means CLOSE, only ends the activity.
	 */
	public void onClick(View v){
		
		// The OPEN path opens SplashActivity first and then removes the matching notification,
		// before both paths reach finish.
		if(v.getId() == IDOPEN){
			
			Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SplashActivity.class);
            startActivity(intent);
            
		    // The notification to cancel is the one the caller posted under the "notificationId" extra.
		    notificationId = getIntent().getIntExtra("notificationId", 0);
	    	// If the launching Intent has no "notificationId" extra, id 0 is used for the cancel.
	    	NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
	    	notificationManager.cancel(notificationId);
		}
		
		// Reached on both paths, so the alert closes after either button.
		finish();
	}
}
