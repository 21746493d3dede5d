package com.drasavan.ra_54_kyoya.screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.drasavan.ra_54_kyoya.CustomPagerAdapter;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.UpdateImages;
import com.drasavan.ra_54_kyoya.xmlclass.Items;

import java.util.ArrayList;

//GARALYーアクティビティはgalleryを担当します。
//GARALY-Activity is responsible For the gallery.
public class GalleryActivity extends Activity implements OnClickListener , Runnable{
	private Items item;
	private Pager pager;
	private SendServer send ;
	private UpdateImages updateImages;
	private FileManager fileManager;
	private CustomPagerAdapter pagerAdapter;
	
	private ArrayList<ImageParameter> downloadList = new ArrayList<ImageParameter>();
	private ArrayList<ImageParameter> setList = new ArrayList<ImageParameter>();
	private ArrayList<RelativeLayout> rel_parger_list = new ArrayList<RelativeLayout>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		item = (Items)this.getIntent().getSerializableExtra("items");
		send = new SendServer();
		updateImages = new UpdateImages(this, send);
		fileManager = new FileManager(this);
		
		// Each gallery entry is sorted into exactly one list by its update mode; idx keeps its
		// position so results land on the matching page.
		for(int idx = 0 ; idx < item.getGalleries().size() ; idx++){
			String url = item.getGalleries().get(idx).getImg_url();

			String fileNm = fileManager.getImageFileName(url);
			String upd_date = item.getGalleries().get(idx).getUpd_date();
			int updMode = updateImages.chkUpd_date(upd_date, fileNm);
			ImageParameter ip = new ImageParameter();
			ip.idx = idx;
			ip.fileNm = fileNm;
			ip.url = url;
			ip.upd_date = upd_date;
			ip.mode = updMode;

			// -2 以外はダウンロードが必要です
			// Any mode other than -2 needs a download
			if(updMode != -2){
				downloadList.add(ip);
			}
			
			if(updMode == -2){
				setList.add(ip);
			}
		}
		
		// setView must run before setImageView, because setImageView indexes rel_parger_list,
		// which setView fills.
		setView();
		
		if(setList.size() != 0){
			for(int index = 0 ; index < setList.size() ; index++){
				setImageView(setList.get(index));
			}
		}
		
		// Downloads run on a worker thread; each finished image is posted to handler so views are
		// touched only on the UI thread.
		if(downloadList.size() != 0){
			Thread th = new Thread(this);
			th.start();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Tracker tracker = EasyTracker.getInstance(this);
		tracker.set("&cd", getString(R.string.screen_gallery) + item.getName());
		tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	//Galleryのダウンロード機能を担当します
	//Download function is responsible for the gallery
	@Override
	public void run() {
		
		// ネット接続をしているか確認します
		// To see if you connected to the net
		// Offline, each page is still posted below, so it shows its saved image or the placeholder.
		boolean isConnect = fileManager.isConnect();
		
		for (int index = 0; index < downloadList.size(); index++){

			String mode = String.valueOf(downloadList.get(index).mode);
			String fileNm = downloadList.get(index).fileNm;
			String url = downloadList.get(index).url;
			String upd_date = downloadList.get(index).upd_date;
			
			// The mode is passed both as a string and as an int.
			if(isConnect) updateImages.getImage(mode, fileNm, url, upd_date, downloadList.get(index).mode);
			
			Message msg = Message.obtain();
			msg.obj = downloadList.get(index);
			// A message is posted even if the download failed; setImageView then falls back to the
			// bundled placeholder.
			handler.sendMessage(msg);
		}
	}
	
	 /**
	  * This Handler binds to the thread that creates the activity, the main thread, so
	  * handleMessage runs on the UI thread.
	  */
	 private Handler handler = new Handler(){
		 
        @Override
        public void handleMessage(Message msg){
        	ImageParameter ip = (ImageParameter)msg.obj;
        	setImageView(ip);
        }
	 };
	 
	 private void setImageView(ImageParameter ip){
		
		 // Child 0 of each page starts as the progress bar and is replaced by the image; child 1,
		 // the overlay layer, keeps its index.
		 rel_parger_list.get(ip.idx).removeViewAt(0);
		 
		 // The image fills 95% of screen width, matching rel_content's width; height is scaled
		 // from the bitmap.
		 double width = fileManager.getDisplayWidth()*0.95;
			Bitmap bmp = fileManager.getBitmapToPng(ip.fileNm);
			
			if(bmp == null){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.gallery);
			}
			
			int height = fileManager.getImageHeight(bmp, (int)width);
			RelativeLayout.LayoutParams exiLayout= new RelativeLayout.LayoutParams((int)width, height);
			exiLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			exiLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ImageView image = new ImageView(GalleryActivity.this);
			image.setImageBitmap(bmp);
			image.setLayoutParams(exiLayout);
			
			rel_parger_list.get(ip.idx).addView(image,0);
	 }

	@Override
	public void onClick(View v) {
		// Tapping any page toggles the title and detail overlay (child 1) on every page together,
		// so all pages stay in the same state while swiping.
		for(RelativeLayout rel : rel_parger_list){
			if(rel.getChildAt(1).getVisibility()
					== View.VISIBLE){
				rel.getChildAt(1).setVisibility(
						View.GONE);
			}else{
				rel.getChildAt(1).setVisibility(
						View.VISIBLE);
			}
		}		
	}
	
	private void setView(){
		
		//背景色を設定します。
		//Set the background color.
		RelativeLayout rel_wrap = (RelativeLayout)findViewById(R.id.wrap);
		// Color.parseColor throws IllegalArgumentException on a null or malformed colour string
		// from item.
		rel_wrap.setBackgroundColor(Color.parseColor(item.getBg_color()));

		RelativeLayout.LayoutParams params = null;

		///////////////////////////
		// 取得したデータをセットします。
		// The acquired data is set.
		///////////////////////////
		
		
		int displayWidth = fileManager.getDisplayWidth();
		
		int displayHeight = fileManager.getDisplayHeight();
		
		// The title bar is 7% of screen height, e.g. 134 px on a 1920 px display.
		int titleHeight = (int)(displayHeight*0.07);
		
		
		///////////////////////////
		// タイトルを作成します。
		// Creating a title.
		///////////////////////////
		
		// タイトルのlayoutを作成します。
		// Create a title of the layout.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				titleHeight);
		
		LinearLayout layout_top = (LinearLayout)findViewById(R.id.title_bar);
		layout_top.setLayoutParams(params);
		
		// タイトルのlayoutに色を設定します。
		// To set the color layout of the title.
		layout_top.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));
		
		
		
		// タイトルの文字を設定します。
		// Set the characters of the title.
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(item.getName());
		title.setTextColor(Color.parseColor(item.getTitle_color()));
		title.setMaxLines(1);
		

		///////////////////////////
		// メインのゾーンを作ります。
		// Make the main zone.
		///////////////////////////
		
		// 幅は画面の95%、高さは画面の90%からタイトル分を引いた大きさにします。
		// 95% of the screen width, 90% of the screen height minus the title
		RelativeLayout.LayoutParams rel_params = new RelativeLayout.LayoutParams(
					(int) (displayWidth * 0.95), (int) (displayHeight * 0.9) - titleHeight);
		
			rel_params.addRule(RelativeLayout.BELOW , R.id.title_bar);
			rel_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			int margin_TB = (int) (displayHeight * 0.01);
			rel_params.setMargins(0, margin_TB, 0, 0);

		
		// 上記のグループを選択します。
		// Select the above group.
		RelativeLayout rel_content = (RelativeLayout)findViewById(R.id.rel_content);
		
		// 選択したグループにパラメーターをセットします。
		// Set the parameters to the selected group.
		rel_content.setLayoutParams(rel_params);


		pagerAdapter = new CustomPagerAdapter(GalleryActivity.this);
		
		for(int count = 0 ; count < item.getGalleries().size() ; count++){
		///////////////////////////
		// タイトルの背景を作成します。
		// To create a background title.
		///////////////////////////

			// layout全体の設定をします。
			// To set the overall layout.
			RelativeLayout.LayoutParams first_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT , 
					RelativeLayout.LayoutParams.MATCH_PARENT);
			
			// ページ全体のレイアウトです。
			// Layout of the whole page.
			RelativeLayout content=new RelativeLayout(GalleryActivity.this);
			content.setLayoutParams(first_params);
			
			// リスナーを設置します
			content.setOnClickListener(this);
			
			
			//プログレスバーを表示します。
			//Show the progress bar.
			RelativeLayout.LayoutParams progress_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT , 
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			progress_params.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			LayoutInflater inflater =
					(LayoutInflater)getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Added first, so the loading indicator is child 0, the slot setImageView replaces.
			ProgressBar loading = (ProgressBar)inflater.inflate(
					R.layout.loading,null);
			loading.setLayoutParams(progress_params);
			
			// コンテンツにプログレスバーをセットします。
			// Set the progress bar to the contents.
			content.addView(loading);
			
		///////////////////////////
		// 画像の背景を作成します。
		// To create a background images.
		///////////////////////////
			
			// layout全体の設定をします。
			// To set the overall layout.
			RelativeLayout.LayoutParams img_rel_params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT , 
						RelativeLayout.LayoutParams.MATCH_PARENT);
				
				img_rel_params.addRule(RelativeLayout.CENTER_IN_PARENT);
				

			// 画像のレイヤー表示エリアをつくります。
			// Area to create a layer images.
			RelativeLayout image_layer = new RelativeLayout(GalleryActivity.this);
			
			// 画像のレイヤー表示エリアの設定をします。
			// To set the image layer viewing area.
			image_layer.setLayoutParams(img_rel_params);
			
			// ページに画像のエリアをセットします。
			// Set the image area in the page.
			content.addView(image_layer);
			
			// 画像をタッチしたときのリスナーを設置します。
			// Place the listener when you touch the picture.
			image_layer.setOnClickListener(this);
			
			// Eight values give the x and y radius for each of the four corners, all 10 px.
			float[] outerR = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
		    RoundRectShape roundRect = new RoundRectShape(outerR, null, null);
		    ShapeDrawable title_drawable = new ShapeDrawable(roundRect);
		    title_drawable.getPaint().setColor(Color.parseColor("#88000000"));

	    ///////////////////////////
	    // タイトルを作成します。
	    // Create the title.
	    ///////////////////////////
		    
		    // タイトルが存在する場合セットします
			// If the title exists does set
			if(item.getGalleries().get(count).getTitle() != null){
		    
				// タイトルの設定をします。
				// Set the title.
				RelativeLayout.LayoutParams img_tit_params = new RelativeLayout.LayoutParams(
						(int) (displayWidth * 0.9), titleHeight);
			
				img_tit_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				img_tit_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				int margin_um_TB = (int) (displayHeight * 0.01);
				img_tit_params.setMargins(0, margin_um_TB, 0, 0);
					
		    	// カスタムのタイトル背景を作成します。
		    	// Create a custom of the title background.
		    	RelativeLayout titleBg = new RelativeLayout(GalleryActivity.this);
		    	// 作成したタイトル背景の設定をします。
		    	// To set the title background created.
				titleBg.setBackgroundDrawable(title_drawable);
				// 上記の設定をセットします。
				// Set the above settings.
				titleBg.setLayoutParams(img_tit_params);
		  
				// 背景に追加します。
				// Add to the background.
				image_layer.addView(titleBg);
			
				// タイトルテキストの設定をします。
				// To set the title text.
				RelativeLayout.LayoutParams tit_params = new RelativeLayout.LayoutParams(
		    			RelativeLayout.LayoutParams.WRAP_CONTENT , 
		    			RelativeLayout.LayoutParams.WRAP_CONTENT);
		    
					tit_params.addRule(RelativeLayout.CENTER_VERTICAL);
					int side_margin = (int) (displayHeight * 0.02);
					tit_params.setMargins(side_margin, 0, side_margin, 0);
			
				// 実際に文字を作成します。
				// Actually we create a character.
				TextView img_title = new TextView(GalleryActivity.this);
				img_title.setText(
					item.getGalleries().get(count).getTitle()
				);
		    
				
				img_title.setTextColor(Color.parseColor("#ffffff"));
				img_title.setTextSize(TypedValue.COMPLEX_UNIT_PX , 
						(int) (displayHeight * 0.025));
				img_title.setLayoutParams(tit_params);
			
				// カスタムのタイトル背景に上記の設定をセットします。
				// Set the above settings to a custom of the title background.
				titleBg.addView(img_title);
				
			}
			
		///////////////////////////
		// 詳細を作成します。
		// Create the details.
		///////////////////////////
			
			// 詳細の背景を作成します。
			// To create the background details.
			float[] outerRadii2 = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
		    RoundRectShape roundRect2 = new RoundRectShape(outerRadii2, null, null);
		    ShapeDrawable detail_drawable = new ShapeDrawable(roundRect2);
		    detail_drawable.getPaint().setColor(Color.parseColor("#88000000"));
			
		    
			// 詳細の設定をします。
			// To set the details.
			if(item.getGalleries().get(count).getDetail() != null){
				
				// The details box is fixed at 38% of screen height and scrolls when the text is
				// longer.
				int img_h = (int)(displayHeight*0.38);
				RelativeLayout.LayoutParams img_detail_params = new RelativeLayout.LayoutParams(
							(int) (displayWidth * 0.9), img_h);
			
				img_detail_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				img_detail_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				int margin_det_TB = (int) (displayHeight * 0.01);
				img_detail_params.setMargins(0, 0, 0, margin_det_TB);
			
					
		    	// スクロールできる詳細の背景を作成します。
		    	// Create a scrollable background for the details.
		    	ScrollView img_detail = new ScrollView(GalleryActivity.this);
		    	
		    	// 中身をビューいっぱいに広げます。
		    	// Stretch the content to fill the viewport.
		    	img_detail.setFillViewport(true);
		    	
		    	
		    	// 作成した詳細背景の設定をします。
		    	// To set the details background created.
		    	img_detail.setBackgroundDrawable(detail_drawable);
				// 上記の設定をセットします。
				// Set the above settings.
				img_detail.setLayoutParams(img_detail_params);
		  
				// 背景に追加します。
				// Add to the background.
				image_layer.addView(img_detail);
				

				FrameLayout.LayoutParams layoutParams = new FrameLayout.
						LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
				

				LinearLayout linear = new LinearLayout(GalleryActivity.this);
				linear.setLayoutParams(layoutParams);
				
				img_detail.addView(linear);
				// The listener on the inner layout lets taps on the text toggle the overlay too,
				// since the ScrollView would otherwise take them.
				linear.setOnClickListener(this);

				
				LinearLayout.LayoutParams tit_params = new LinearLayout.LayoutParams(
				    			LinearLayout.LayoutParams.WRAP_CONTENT ,
				    			LinearLayout.LayoutParams.WRAP_CONTENT);
					
					int side_f_margin = (int) (displayHeight * 0.02);
					tit_params.setMargins(side_f_margin, side_f_margin, side_f_margin, side_f_margin);
			
				// 実際に文字を作成します。
				// Actually we create a character.
				TextView img_detailTxt = new TextView(GalleryActivity.this);
				img_detailTxt.setText(
					fileManager.removeCR(item.getGalleries().get(count).getDetail())
				);
				img_detailTxt.setTextColor(Color.parseColor("#ffffff"));
				img_detailTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX , 
						(int)(displayHeight*0.022));
				// Adds 4% of screen height between lines.
				img_detailTxt.setLineSpacing((float)(displayHeight*0.04), 0);
				img_detailTxt.setLayoutParams(tit_params);
				
				linear.addView(img_detailTxt);
				
			}
			
		    rel_parger_list.add(content);
		    // Pages are added in gallery order, so page position equals gallery index and
		    // ImageParameter.idx.
		    pagerAdapter.add(rel_parger_list.get(count));
		}
		
		ViewPager viewpager = new ViewPager(this);
		viewpager.setAdapter(pagerAdapter);
		rel_content.addView(viewpager);
		
		// layoutを作成します。
		// Create a layout.
		RelativeLayout.LayoutParams canvas = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT  , 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		canvas.addRule(RelativeLayout.BELOW , R.id.rel_content);
		
		// キャンバスを設置します。
		// To place the canvas.
		LinearLayout canvas_area = (LinearLayout)findViewById(R.id.canvas_area);
		canvas_area.setLayoutParams(canvas);

		int length = item.getGalleries().size();
		
		// One dot is drawn per gallery page.
		pager = new Pager(this, length);
		canvas_area.addView(pager);
		
		// Viewをスライドさせたときの処理
		viewpager.setOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                    	// Invalidation is needed because changing currentPage does not redraw the
                    	// view by itself.
                    	pager.setPage(position);
                    	pager.invalidate();
                    }
                });
	}
	
	
	
	
	

	/**
	 * ページャーを作成したクラスです。
	 * Members of a custom pager.
	 *
	 */
	private class Pager extends View{
		
		// 円の半径と間隔
		// Circle radius and spacing
		private final float RADIUS = 7;
		private final float INTERVAL = 30;
		
		private Paint paint;
		private int currentPage;
		private int pageSize;
		private float init;

		// コンストラクタ
		// Constructor
		public Pager(Context context,int size) {
			super(context);
			
			this.pageSize = size;
			this.paint = new Paint();
			this.paint.setAntiAlias(true);
			// Centres the dots: with 5 pages on a 1080 px display, 4 gaps of 30 px span 120 px, so
			// the first dot is at x = 480.
			this.init = ((fileManager.getDisplayWidth())-(size-1)*INTERVAL)/2;
		}
		
		// onDraw用カウンター
		// For onDraw
		public void setPage(int position){
			currentPage = position;
		}
		
		// ページ位置を示す円を描画します
		// Draws the circles showing the page position
		@Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            
            float cx = this.init;

            for(int index=0;index<pageSize;index++){
            	paint.setColor(Color.argb(128, 0, 0, 0));
            	// Unselected dots are drawn at half alpha and the current page's dot is drawn
            	// opaque.
            	if(index == currentPage){
            		paint.setColor(Color.argb(255, 0, 0, 0));
            	}
            	canvas.drawCircle(cx, getHeight()/2, RADIUS, paint);
            	cx += INTERVAL;
            }
        }
	}
	
	private class ImageParameter{
		private int idx;
		private String url;
		private String fileNm;
		private String upd_date;
		private int mode;
	}
}
