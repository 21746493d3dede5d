/*
 * Plays an item's YouTube videos and lists them as rows, each with a thumbnail, a title and a
 * detail line. onCreate builds the rows through setView. It then asks UpdateImages which
 * thumbnails need fetching, draws the rest at once from stored files, and runs the fetch on a
 * worker thread (this activity's run). When the fetch is done, handler brings the results back to
 * the main thread through setImageViewAfter. onResume starts the player. Tapping a row loads that
 * video, and back steps through pause, leaving fullscreen, and release. If the installed YouTube
 * app is older than a version threshold, a panel with a store link replaces the player and rows.
 */
package com.drasavan.ra_54_kyoya.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.UpdateImages;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.Youtube;

import java.util.ArrayList;

/**
 * Because the activity is its own Runnable, list and httpFlg are shared between the worker thread
 * and the main thread, and handler is the hand-off point once httpFlg is filled.
 */
public class MovieActivity extends YouTubeBaseActivity implements
		OnInitializedListener, OnClickListener, Runnable, OnFullscreenListener{

	/**
	 * This package's installed version is checked against 4216 in onCreate, and the same package
	 * is opened in the store link.
	 */
	private static final String YOUTUBEPACKAGE = "com.google.android.youtube";
	private FileManager filemanager;
	private Items item;
	private SendServer send;
	private UpdateImages ui;
	/**
	 * Both arrays are indexed by row position in item.getYoutube() and are created in setView.
	 */
	private ProgressBar[] loading;
	private ImageView[] iv;
	/**
	 * Holds the thumbnails queued for fetching; each entry's idx points back to its row.
	 */
	private ArrayList<ImageParameter> list = new ArrayList<ImageParameter>();
	/**
	 * Holds one result per list entry, in list order, written by run on the worker thread.
	 */
	private boolean[] httpFlg;
	/**
	 * The row image area height, 18% of the display height; it also caps thumbnail heights.
	 */
	private int content_height;
	private YouTubePlayer player;
	private YouTubePlayerView youTubeView;
	private LinearLayout wrap;
	private boolean is_fullScreen = false;
	/**
	 * When true, no rows, player or thumbnail work are set up, and onResume skips player
	 * initialisation.
	 */
	private boolean youtubeErr;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_youtube);

		wrap = (LinearLayout)findViewById(R.id.wrap);
		wrap.setBackgroundColor(Color.BLACK);

		RelativeLayout version_err = (RelativeLayout)findViewById(R.id.version_err);
		LinearLayout youtube_area = (LinearLayout)findViewById(R.id.youtube_area);

		item = (Items)getIntent().getSerializableExtra("items");
		send = new SendServer();
		ui = new UpdateImages(this, send);
		filemanager = new FileManager(this);
		
		youtubeErr = false;
		// Below version 4216, the version error panel replaces the player area, and the googleplay
		// view is routed to onClick.
		if(filemanager.getAppVersion(YOUTUBEPACKAGE) < 4216){
			youtubeErr = true;
			version_err.setVisibility(View.VISIBLE);
			youtube_area.setVisibility(View.GONE);
			findViewById(R.id.googleplay).setOnClickListener(this);
		}

		// Must follow the version check, because setView reads youtubeErr, and must precede the
		// thumbnail code, which writes into the loading and iv arrays that setView creates.
		setView();

		if(youtubeErr == false && item.getYoutube() != null){
			youTubeView = (YouTubePlayerView)findViewById(R.id.youtube_view);

			ImageParameter param;
			String youtube_id, fileNm, upd_date;
			int mode;
			for(int j = 0;j < item.getYoutube().size();j++){
				youtube_id = item.getYoutube().get(j).getYoutube_id();
				fileNm = "thumb" + youtube_id;
				upd_date = item.getYoutube().get(j).getUpd_date();

				// Any result other than -2 queues the thumbnail with that mode for run; an entry
				// returning -2 is not queued and is drawn from its stored file instead.
				mode = ui.chkUpd_date(upd_date, fileNm);
				if(mode != -2){
					param = new ImageParameter();
					param.idx = j;
					param.fileNm = fileNm;
					param.url = youtube_id;
					param.upd_date = upd_date;
					param.mode = mode;
					list.add(param);
				}
			}

			// A worker thread is started only when something is queued.
			if(list.size() != 0){
				Thread sample_thread = new Thread(this);
				sample_thread.start();
			}

			// When only some entries are queued, the others are drawn now; when all are queued,
			// nothing is drawn until handler fires.
			if(list.size() != item.getYoutube().size()){
				setImageViewBefore();				
			}
		}
	}

	@Override
	protected void onResume(){
		super.onResume();

		// Each resume reports a screen named from the screen_movie string plus the item name.
		Tracker tracker = EasyTracker.getInstance(this);
		tracker.set("&cd", getString(R.string.screen_movie) + item.getName());
		tracker.send(MapBuilder.createAppView().build());

		if(youtubeErr == false && item.getYoutube() != null){
			// Initialises the player on every resume; the outcome arrives in
			// onInitializationSuccess or onInitializationFailure.
			youTubeView.initialize(getString(R.string.mapv2_key), this);
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

    /**
     * Created with the activity on the main thread, so handleMessage runs setImageViewAfter on the
     * UI thread after run posts its empty message.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
           setImageViewAfter();
        }
     };

	@Override
	public void onClick(View v){
		if(v.getId() == R.id.googleplay){
			Uri uri = Uri.parse("market://details?id=" + YOUTUBEPACKAGE);
		    Intent i = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(i);
		}else{
			// Each row carries its YouTube id as its tag; a tap before the player is ready does
			// nothing.
			String videoId = v.getTag().toString();
			if(player != null){
				player.loadVideo(videoId);
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		// Each press does one step: it pauses a playing video, otherwise it leaves fullscreen,
		// otherwise it releases the player and finishes; with no player it just finishes.
		if(youTubeView != null && player != null){
			if(player.isPlaying()){
				player.pause();
				return;
			}else if(is_fullScreen == true){
				player.setFullscreen(false);
				return;
			}else{
				player.release();
			}
		}
		
		finish();
	}

	@Override
	public void run(){
		// When offline, run returns without posting, so setImageViewAfter does not run and the
		// queued rows keep their loading indicator.
		if(filemanager.isConnect() == false){
			return;
		}

		httpFlg = new boolean[list.size()];
		for(int i = 0;i < list.size();i++){
			// The mode goes in both as a string and as an int; url holds the YouTube id, and the
			// result lands at the same index as the entry.
			httpFlg[i] = ui.getYoutubeImage(String.valueOf(list.get(i).mode), list.get(i).fileNm, list.get(i).url, list.get(i).upd_date, list.get(i).mode);
		}

        handler.sendEmptyMessage(0);
	}

	@Override
	public void onInitializationFailure(Provider p, YouTubeInitializationResult error) {
		// Shows the failure reason in a long toast; player stays null, so row taps and the back
		// steps ignore the player.
		Toast.makeText(this, String.format("ERR: %s", error.toString()), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored) {
		this.player = player;

		// The built-in fullscreen button is hidden, and FULLSCREEN_FLAG_CUSTOM_LAYOUT leaves the
		// fullscreen layout to the activity; the listener keeps is_fullScreen current for
		// onBackPressed.
		this.player.setShowFullscreenButton(false);
		this.player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
		this.player.setOnFullscreenListener(this);
		if(item.getYoutube() != null){
			// Cues the first entry, so it is loaded without starting playback.
			this.player.cueVideo(item.getYoutube().get(0).getYoutube_id());
		}
	}

	private void setView(){
		wrap.setBackgroundColor(Color.parseColor(item.getItem_bg_color()));

		LinearLayout.LayoutParams lp_title_bar = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(filemanager.getDisplayHeight() * 0.07));
		LinearLayout title_bar = (LinearLayout)findViewById(R.id.title_bar);
		title_bar.setLayoutParams(lp_title_bar);
		title_bar.setBackgroundColor(Color.parseColor(item.getTitle_bg_color()));

		TextView title = (TextView)findViewById(R.id.title);
		title.setText(item.getName());
		title.setTextColor(Color.parseColor(item.getTitle_color()));
		title.setMaxLines(1);

		if(youtubeErr == false && item.getYoutube() != null){
			LinearLayout list_area = (LinearLayout)findViewById(R.id.list_area);

			// Sets the row image area height, e.g. 230 px on a 1280 px display (230.4 truncated).
			content_height = (int)(filemanager.getDisplayHeight() * 0.18);
			LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			loading = new ProgressBar[item.getYoutube().size()];
			iv = new ImageView[item.getYoutube().size()];

			int idx = 0;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Each row is a vertical container, tagged with the video id and clickable, holding a
			// horizontal area of content_height. That area has a 250 px box with a centred spinner
			// and a hidden ImageView, beside a column with a single-line title and the detail view
			// from activity_youtube_sub.
			for(Youtube youtube : item.getYoutube()){
				lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				LinearLayout content = new LinearLayout(this);
				content.setTag(youtube.getYoutube_id());
				content.setLayoutParams(lp);
				content.setOrientation(LinearLayout.VERTICAL);
				content.setBackgroundColor(Color.parseColor(item.getItem_bg_color()));
				content.setBackgroundResource(R.color.selector_list);
				content.setOnClickListener(this);

				lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, content_height);
				LinearLayout image_area = new LinearLayout(this);
				image_area.setLayoutParams(lp);
				image_area.setOrientation(LinearLayout.HORIZONTAL);
				image_area.setBackgroundColor(Color.parseColor(item.getItem_bg_color()));
				content.addView(image_area);

				lp = new LinearLayout.LayoutParams(250, LayoutParams.MATCH_PARENT);
				lp.setMargins(20, 0, 0, 0);
				RelativeLayout image_wrap = new RelativeLayout(this);
				image_wrap.setLayoutParams(lp);
				image_area.addView(image_wrap);

				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
				loading[idx] = (ProgressBar)inflater.inflate(R.layout.loading, null);
				loading[idx].setLayoutParams(rlp);
				image_wrap.addView(loading[idx]);

				iv[idx] = new ImageView(this);
				iv[idx].setVisibility(View.GONE);
				image_wrap.addView(iv[idx]);

				lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				LinearLayout sub_area = new LinearLayout(this);
				sub_area.setLayoutParams(lp);
				sub_area.setOrientation(LinearLayout.VERTICAL);
				image_area.addView(sub_area);

				lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LinearLayout title_area = new LinearLayout(this);
				title_area.setLayoutParams(lp);
				title_area.setOrientation(LinearLayout.VERTICAL);
				sub_area.addView(title_area);

				lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(20, 5, 0, 0);
				TextView movie_tilte = new TextView(this);
				movie_tilte.setLayoutParams(lp);
				movie_tilte.setText(youtube.getYoutube_title());
				movie_tilte.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_normal));
				movie_tilte.setTextColor(Color.parseColor(item.getItem_color()));
				movie_tilte.setMaxLines(1);
				title_area.addView(movie_tilte);

				String detail = "" ;
				LinearLayout sub = (LinearLayout)inflater.inflate(R.layout.activity_youtube_sub, null);
				TextView movie_detail = (TextView)sub.findViewById(R.id.movie_detail);
				// A null detail is shown as empty text; the detail passes through
				// filemanager.removeCR before display.
				if(youtube.getYoutube_detail() != null){
					detail =youtube.getYoutube_detail();
				}
				Log.v("totemo: detail", detail);
				movie_detail.setText(filemanager.removeCR(detail));
				movie_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_small));
				movie_detail.setTextColor(Color.parseColor(item.getItem_color()));
				sub_area.addView(sub);

				// Adds a 1 px white divider under every row except the last.
				if(idx != item.getYoutube().size() - 1){
					lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
					View v = new View(this);
					v.setLayoutParams(lp);
					v.setBackgroundColor(Color.WHITE);
					content.addView(v);
				}

				list_area.addView(content);

				idx++;
			}
		}
	}

	/**
	 * Draws, from stored PNGs, every row whose file name is not in list, matching by the "thumb" +
	 * id name built in onCreate.
	 */
	private void setImageViewBefore(){
		int thumbWidth = 250;
		int width, height;
		Bitmap bitmap;
		
		for(int i = 0;i < item.getYoutube().size();i++){
			bitmap = null;
			String fileNm = "thumb" + item.getYoutube().get(i).getYoutube_id();
			
			boolean chk = true;
			for(int j = 0;j < list.size();j++){
				if(fileNm.equals(list.get(j).fileNm) == true){
					chk = false;
					break;
				}
			}

			if(chk == true){
				bitmap = filemanager.getBitmapToPng(fileNm);
				width = thumbWidth;
				// Fits the thumbnail at 250 px wide; if the resulting height exceeds
				// content_height, the height is capped and the width is recomputed for
				// content_height - 10, e.g. content_height 230 gives a width for 220 with a box
				// height of 230.
				height = filemanager.getImageHeight(bitmap, width);

				if(height > content_height){
					width = filemanager.getImageWidth(bitmap, content_height - 10);
					height = content_height;
				}

				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
				rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
				loading[i].setVisibility(View.GONE);
				iv[i].setVisibility(View.VISIBLE);
				iv[i].setLayoutParams(rlp);
				iv[i].setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Runs on the main thread after a completed fetch. A fetched row is sized as in
	 * setImageViewBefore; a failed row just loses its spinner, and all failures together raise a
	 * single toast.
	 */
	private void setImageViewAfter(){
		int thumbWidth = 250;
		String errMessage = null;
		int width, height;
		Bitmap bitmap;

		for(int i = 0;i < list.size();i++){
			// httpFlg[i] belongs to list.get(i), whose idx selects the row's spinner and
			// ImageView.
			if(httpFlg[i] == true){
				bitmap = filemanager.getBitmapToPng(list.get(i).fileNm);
				width = thumbWidth;
				height = filemanager.getImageHeight(bitmap, thumbWidth);

				if(height > content_height){
					width = filemanager.getImageWidth(bitmap, content_height - 10);
					height = content_height;
				}

				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
				rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
				loading[list.get(i).idx].setVisibility(View.GONE);
				iv[list.get(i).idx].setVisibility(View.VISIBLE);
				iv[list.get(i).idx].setLayoutParams(rlp);
				iv[list.get(i).idx].setImageBitmap(bitmap);
			}else{
				loading[list.get(i).idx].setVisibility(View.GONE);
				if(errMessage == null){
					errMessage = getString(R.string.http_response_err);
				}
			}
		}

		if(errMessage != null){
			Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A queued thumbnail: idx is its row position, fileNm its stored name, url its YouTube id, and
	 * mode the chkUpd_date result.
	 */
	private class ImageParameter{
		private int idx;
		private String fileNm;
		private String url;
		private String upd_date;
		private int mode;
	}

	@Override
	public void onFullscreen(boolean is_fullScreen) {
		this.is_fullScreen = is_fullScreen;
	}
}
