/*
 * Shows the coupons of one Items object, taken from the intent extra "items", as a vertical list
 * of cards, each with a loading spinner, a background image, a title and a scrolling detail text.
 * onCreate must create fileManager before setView, which sizes everything from the display and
 * allocates the per-coupon view arrays that setImageView indexes by ImageParameter.idx. Coupons
 * whose saved image needs no update are drawn at once on the main thread. The rest go to
 * downloadList, which run fetches on a worker thread, posting each entry through handler so that
 * setImageView runs back on the main thread. With no connection run returns early and those cards
 * keep their spinners.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_54_kyoya.CustomScrollView;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.OnCustomScrollListener;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.UpdateImages;
import com.drasavan.ra_54_kyoya.xmlclass.Coupons;
import com.drasavan.ra_54_kyoya.xmlclass.Items;

import java.util.ArrayList;

/**
 * Implements Runnable so the activity itself is the body of the download thread started in
 * onCreate.
 */
public class CouponActivity extends  Activity implements Runnable,OnCustomScrollListener {
	
	private Items item;
	private LinearLayout wrap,title_bar;
	/**
	 * Per-coupon view arrays, all of length coupon_size and indexed by coupon position; created
	 * only in setView and only when the item has coupons.
	 */
	private ProgressBar[] loading;
	private ImageView[] iv;
	private LinearLayout[] linear_coupon_list;
	private CustomScrollView[] scroll_list;

	/**
	 * Pixels taken off the display width to get each card's width, e.g. a 1080 px display gives
	 * 1030.
	 */
	private final int COUPONMARGIN=50;
	/**
	 * Filled on the main thread in onCreate before the worker thread starts, then only read by
	 * run; Thread.start makes the filled list visible to that thread.
	 */
	private ArrayList<ImageParameter> downloadList = new ArrayList<ImageParameter>();
	private ArrayList<ImageParameter> setList = new ArrayList<ImageParameter>();
	
	private FileManager fileManager;
	private UpdateImages ui;
	private SendServer send;
	/**
	 * Created on the main thread, so it is bound to the main looper; run sends each fetched
	 * ImageParameter here so the view changes happen on the UI thread.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	setImageView((ImageParameter)msg.obj);
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		
		// Must be present: item is dereferenced with no null check here, in setView and in
		// onResume.
		item = (Items)getIntent().getSerializableExtra("items");
		
		send = new SendServer();
		ui = new UpdateImages(this,send);	
		fileManager = new FileManager(this);

		// Must run after fileManager is created and before any setImageView call, since it
		// allocates the arrays that call indexes.
		setView();

    	if(item.getCoupons()!=null){
	    	for(int i=0;i<item.getCoupons().size();i++){
	    		String img_url = item.getCoupons().get(i).getImg_url();
	    		String fileNm=fileManager.getImageFileName(img_url);
	    		
	    		String upd_date = item.getCoupons().get(i).getUpd_date();
	    		// mode decides the path below: -2 goes to setList, any other value goes to
	    		// downloadList and is later handed to ui.getImage.
	    		int mode = ui.chkUpd_date(upd_date, fileNm);

    			ImageParameter ip1 = new ImageParameter();
	    		ip1.idx = i;
	    		ip1.fileNm = fileNm;
	    		ip1.url = img_url;
	    		ip1.upd_date = upd_date;
	    		ip1.mode = mode;
	    		
				// -2 : 更新不要（保存済み画像をそのまま使用）
				if(mode != -2){
		    		downloadList.add(ip1);
		    	}
	    		
				if(mode == -2){
		    		setList.add(ip1);
		    	}
	    		
			}
			
    		// Shown synchronously here, so these cards never wait for the worker thread.
    		if(setList.size()!= 0){
    			for(int i=0;i<setList.size();i++){
    				setImageView(setList.get(i));
    			}
    		}

			if(downloadList.size() != 0){
				// One thread fetches all entries in list order, and it is started only when there
				// is something to fetch.
				new Thread(this).start();
			}
    	}
	} 	
	
    /**
     * Googleアナリティクスリソースのトラッカー・オブジェクトの取得
     */
    @Override
    protected void onResume() {
        super.onResume();
        Tracker tracker = EasyTracker.getInstance(this);
        // &cd is the Analytics screen-name field; appending the item name tracks each item's
        // coupon screen separately.
        tracker.set("&cd", getString(R.string.screen_coupon) + item.getName());
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public boolean canScroll(int arg0) {
    	// 常にスクロール不可
        return false;
    }
    
	public void run() {
		// With no connection nothing is posted, so the spinners of the downloadList cards stay
		// visible and their images stay hidden.
		if(!fileManager.isConnect())return;
		for(int i=0;i<downloadList.size();i++){
			// Blocking call on this worker thread; the message is sent only after it returns, and
			// setImageView then reads whatever file exists, falling back to the bundled coupon
			// image if none.
			ui.getImage(String.valueOf(downloadList.get(i).mode),downloadList.get(i).fileNm,downloadList.get(i).url,downloadList.get(i).upd_date,downloadList.get(i).mode);
			Message msg = Message.obtain();
			msg.obj = downloadList.get(i);
			handler.sendMessage(msg);
		}
	}
	
    /**
     * Carries one coupon's image data between onCreate, run and setImageView; idx is the coupon's
     * position and its index into the view arrays.
     */
    private class ImageParameter{
		private int idx;
		private String fileNm;
		private String url;
		private String upd_date;
		private int mode;
	}
    
	/**
	 * クーポンセット
	 * @param ip
	 */
	private void setImageView(ImageParameter ip) {
		loading[ip.idx].setVisibility(View.GONE); //ローディング非表示
		Bitmap bitmap = fileManager.getBitmapToPng(ip.fileNm);
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coupon);
		}
		// Card width matches setView's x, e.g. 1080 → 1030; height is what fileManager computes
		// for the bitmap at that width.
		int width = fileManager.getDisplayWidth()-COUPONMARGIN;
		int height = fileManager.getImageHeight(bitmap,width); //縦を算出
		
		// Bitmapのピクセルを無視してでも縦横比を崩すには、scale使用
		int x = (int) Math.floor(width/2);

		// The image is forced into a 2:1 box of width by x whatever its own ratio.
		bitmap = Bitmap.createScaledBitmap(bitmap,width,x,false);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(width,x);

		llParams.setMargins(0, 20, 0, 20);
		// Replaces setView's wrap-content params, fixing the card to the image height and changing
		// its margins from 20/50 to 20/20.
		linear_coupon_list[ip.idx].setLayoutParams(llParams);

		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, x);

		// Bitmapセット
		loading[ip.idx].setVisibility(View.GONE); //ローディング非表示
        // The image was added to its RelativeLayout before the title and the scroll view, so both
        // draw over it and it acts as the card's background.
        iv[ip.idx].setVisibility(ImageView.VISIBLE); //メイン表示
        iv[ip.idx].setLayoutParams(imageParams);
        iv[ip.idx].setImageBitmap(bitmap);
        
		//スクロール枠
		RelativeLayout.LayoutParams d_scl_params = new RelativeLayout.LayoutParams(width-100, height-130);
		// Id 1 is the coupon title set in setView; each card has its own RelativeLayout, so the
		// rule resolves to that card's title.
		d_scl_params.addRule(RelativeLayout.BELOW, 1);
		d_scl_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		d_scl_params.setMargins(0, 20, 0, 0);
		scroll_list[ip.idx].setLayoutParams(d_scl_params);

		// 右下に配置
		RelativeLayout.LayoutParams l_scl_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		l_scl_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		l_scl_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	}
	
   private void setView(){

    	//背景色
    	wrap = (LinearLayout)findViewById(R.id.wrap);
    	// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
    	// colour field of the item must be a valid colour string.
    	wrap.setBackgroundColor(Color.parseColor(item.getBg_color()));
		    	
    	//タイトル部
    	int displayHeight = fileManager.getDisplayHeight();
    	// The title bar is 7% of the display height, e.g. 1920 → 134 px.
    	LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(displayHeight*0.07));
    	title_bar =(LinearLayout)findViewById(R.id.title_bar);
    	title_bar.setLayoutParams(lp1);
    	title_bar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
    	
    	TextView title = (TextView)findViewById(R.id.title);
    	title.setText(item.getName());
    	title.setTextColor(Color.parseColor(item.getTitle_color()));
    	title.setMaxLines(1);
    	
    	// クーポン
		LinearLayout area = (LinearLayout)findViewById(R.id.coupon_area);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int coupon_size = 0;
		// Without coupons the arrays stay null and coupon_size stays 0, so the loop below is
		// skipped.
		if(item.getCoupons()!=null){
			coupon_size = item.getCoupons().size();
		
    		loading = new ProgressBar[coupon_size]; // プログレスバー配列
    		iv = new ImageView[coupon_size]; // 画像配列
    		linear_coupon_list = new LinearLayout[coupon_size]; //リスト配列
    		scroll_list = new CustomScrollView[coupon_size]; //スクロール配列
		}
		
		int x = fileManager.getDisplayWidth()-COUPONMARGIN;

    	for(int i=0;i<coupon_size;i++){
    		// Initial card params; setImageView replaces them once the image is set.
    		LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(x,LayoutParams.WRAP_CONTENT);
    		l_params.setMargins(0, 20, 0, 50);

    		//リスト1件分
    		linear_coupon_list[i] = new LinearLayout(this);
    		linear_coupon_list[i].setOrientation(LinearLayout.VERTICAL);
    		linear_coupon_list[i].setLayoutParams(l_params);
        
    		//相対
    		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		RelativeLayout relative = new RelativeLayout(this);
    		relative.setLayoutParams(rp);
    		linear_coupon_list[i].addView(relative);
    		
			//ローディング
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Inflated with no parent, so layout params from the XML root are not applied; the
			// params are set in code next.
			loading[i] = (ProgressBar)inflater.inflate(R.layout.loading, null);
			loading[i].setLayoutParams(p);
			relative.addView(loading[i]);
				
			//画像
			iv[i] = new ImageView(this);
			// Hidden until setImageView shows it, so the centred spinner is what appears first.
			iv[i].setVisibility(ImageView.GONE); //メイン非表示
			relative.addView(iv[i]);
				
			//クーポン名
			RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(x-100, LayoutParams.WRAP_CONTENT);
			p3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			p3.addRule(RelativeLayout.CENTER_HORIZONTAL);
			p3.setMargins(0, 25, 0, 0);

			TextView coupon_title = new TextView(this);
			// The scroll view's BELOW rule, here and in setImageView, refers to this id.
			coupon_title.setId(1);
			coupon_title.setTextColor(Color.parseColor(item.getColor()));
			coupon_title.setText(item.getCoupons().get(i).getTitle());
			coupon_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_large));
			coupon_title.setLayoutParams(p3);
			relative.addView(coupon_title);
				
			//スクロールViewを作る
			RelativeLayout.LayoutParams d_scl_params = new RelativeLayout.LayoutParams(x-100, 100);
			d_scl_params.addRule(RelativeLayout.BELOW, 1);
			d_scl_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			d_scl_params.setMargins(0, 25, 0, 0);

			scroll_list[i] = new CustomScrollView(this);
			scroll_list[i].setTag(String.valueOf(i));
			scroll_list[i].setLayoutParams(d_scl_params);
			scroll_list[i].setPadding(0, 0, 0, 25);
			relative.addView(scroll_list[i]);

			//クーポン説明
			RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			TextView coupon_detail = new TextView(this);
			coupon_detail.setTextColor(Color.parseColor(item.getColor()));
			coupon_detail.setText(fileManager.removeCR(item.getCoupons().get(i).getDetail()));
			coupon_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_small));
			coupon_detail.setLayoutParams(p4);
			scroll_list[i].addView(coupon_detail);
				
			// Cards are added to coupon_area in coupon order.
			area.addView(linear_coupon_list[i]);
			
    	}
    }
}
