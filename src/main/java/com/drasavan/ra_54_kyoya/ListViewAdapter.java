/*
 * Builds each row of a ListViewActivity list from a ListItem, with the type code "-1", "0", "1",
 * "2", "3" or "4" choosing the layout. Sizes scale with FileManager's display height. Types 2 and
 * 4 show a thumbnail cached as "thumb<name>.png": a missing file is downloaded once through
 * ImageLoader and saved, and later rows read it from disk. Types 3 and 4 add a date at the bottom
 * right. Rows other than type "0" forward clicks to the activity, so setActivity must be called
 * first.
 */
package com.drasavan.ra_54_kyoya;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drasavan.ra_54_kyoya.screens.ListViewActivity;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater = null;
	private Context context = null;
	private ArrayList<ListItem> listItems = null;
	/**
	 * Also dereferenced by the thumbnail load callbacks, so it must be set before a download
	 * finishes or fails.
	 */
	private ListViewActivity activity;

	private FileManager fm;

	// タイトル画像表示サイズ
	private static final int IMGWIDTH = 200;

	public ListViewAdapter(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fm = new FileManager(this.context);
		listItems = new ArrayList<ListItem>();
	}

	public ListViewActivity getActivity() {
		return activity;
	}

	public void setActivity(ListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every call inflates a fresh view and ignores convertView, so no state from one row type
		// carries over to another.
		final ListItem listItem = listItems.get(position);

		final View view = layoutInflater.inflate(R.layout.list_item, parent, false);

		// Types other than "-1" parse bgColor, which must be a Color.parseColor format such as
		// "#RRGGBB", or an IllegalArgumentException is thrown.
		if(!listItem.getListItemType().equals("-1")){
			// 背景色
			view.setBackgroundColor(Color.parseColor(listItem.getBgColor()));
		}

		// アイテムの間にパティングを設ける
		final LinearLayout wholeBlock = (LinearLayout) view.findViewById(R.id.wholeBlock);
		wholeBlock.setPadding(20, 5, 20, 5);

		// アイテムの高さ
		final int itemheight = (int)(fm.getDisplayHeight() * 0.08);

		// Example on a 1920 px display: rows are 153 px high (8%), itemtitle_size is 134.4, and
		// titles are drawn at 47 px (35% of it).
		final double itemtitle_size = fm.getDisplayHeight() * 0.07;

		final AbsListView.LayoutParams params_mw = new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams params_relmw  = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final LinearLayout.LayoutParams params_linmw = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// タイトルテキストのサイズを設定する
		final TextView itemTitle = (TextView) view.findViewById(R.id.itemTitle);
		// Base title layout for every type except "-1"; the type-specific blocks below override
		// it.
		if(!listItem.getListItemType().equals("-1")){
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemheight));
			params_relmw.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params_relmw.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			itemTitle.setLayoutParams(params_relmw);
			itemTitle.setPadding(15, 0, 0, 0);
			itemTitle.setText(listItem.getTitle());
			itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(itemtitle_size * 0.35));
			itemTitle.setTextColor(Color.parseColor(listItem.getTextColor()));
			itemTitle.setMaxLines(1);
		}

		// オススメに表示するリスト項目
		if(listItem.getListItemType().equals("1")){

			// Type "1" lets the title fill the row and centers it vertically.
			params_relmw  = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params_relmw.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params_relmw.addRule(RelativeLayout.CENTER_VERTICAL);

			itemTitle.setLayoutParams(params_relmw);
			itemTitle.setPadding(20, 0, 0, 0);
			itemTitle.setGravity(Gravity.CENTER_VERTICAL);
			itemTitle.setText(listItem.getTitle());
			itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(itemtitle_size * 0.35));
			itemTitle.setTextColor(Color.parseColor(listItem.getTextColor()));
		}

		// カテゴリに表示するリスト項目
		if(listItem.getListItemType().equals("0")){
			// Type "0" headers wrap their content instead of using the fixed row height.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			view.setPadding(0, 2, 0, 2);

			params_relmw  = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params_relmw.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params_relmw.addRule(RelativeLayout.CENTER_VERTICAL);

			itemTitle.setLayoutParams(params_relmw);
			itemTitle.setPadding(15, 5, 0, 5);
			itemTitle.setText(listItem.getTitle());
			itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(itemtitle_size * 0.35));
			itemTitle.setTextColor(Color.parseColor(listItem.getTextColor()));
			itemTitle.setMaxLines(1);
		}

		// Types "2" and "4" show a thumbnail. Type "4" rows are fixed at 18% of display height,
		// for example 345 px on a 1920 px display.
		if(listItem.getListItemType().equals("2") || listItem.getListItemType().equals("4")){

			if(listItem.getListItemType().equals("2")){
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}else if(listItem.getListItemType().equals("4")){
				int itemtitle_image = (int)(fm.getDisplayHeight() * 0.18);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemtitle_image));
			}
			view.setPadding(0, 5, 0, 5);

			// イメージを表示するエリアのサイズを設定
			final ProgressBar itemLoading = (ProgressBar) view.findViewById(R.id.itemLoading);

			// イメージを表示
			final ImageView itemImage = (ImageView) view.findViewById(R.id.itemImage);
			// Whether this PNG exists decides between downloading the image and reading it from
			// disk.
			final String filename = "thumb" + fm.getImageFileName(listItem.getImageUrl());

			if(!fm.fileExists(filename + ".png")) {
				// A 40x40 spinner is shown beside the title while the download runs.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40,40);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.setMargins(40, 0, 40, 0);

				itemLoading.setLayoutParams(params);

                itemLoading.setVisibility(View.VISIBLE);

				final DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.loading)
						.showImageOnFail(R.drawable.gallary_thumbnail)
						.build();

				// loadImage fetches a bitmap without binding it to a view; the callbacks size and
				// fill itemImage themselves.
				ImageLoader.getInstance().loadImage(listItem.getImageUrl(), options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {

                        itemLoading.setVisibility(View.GONE);
						// On failure the placeholder drawable is shown at IMGWIDTH.
						Resources res = getActivity().getResources();
						Bitmap img = BitmapFactory.decodeResource(res, R.drawable.gallary_thumbnail);
						int imgHeight = fm.getImageHeight(img, IMGWIDTH);

						int maxheight = (int)(fm.getDisplayHeight() * 0.16);
						// Height is capped at 16% of display height, for example 307 px on a 1920
						// px display.
						if(imgHeight > maxheight){
							fm.getImageWidth(img, maxheight - 10);
							imgHeight = maxheight;
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(IMGWIDTH, imgHeight);
						params.gravity = Gravity.CENTER_VERTICAL;
						itemImage.setLayoutParams(params);

						itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						itemImage.setAdjustViewBounds(true);

						itemImage.setImageBitmap(img);

					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        itemLoading.setVisibility(View.GONE);

						// Saved only if the file is still absent, since another row with the same
						// image may already have written it.
						if(!fm.fileExists(filename + ".png")){

							// 画像をファイルに保存する
							fm.setBitmapToPng(bitmap,filename);
						}

						// The image is displayed from the saved copy; if that cannot be read, the
						// placeholder is used.
						Bitmap img = fm.getBitmapToPng(filename);

                        if(img == null){
                            Resources res = getActivity().getResources();
				            img = BitmapFactory.decodeResource(res, R.drawable.gallary_thumbnail);

                        }

						int imgHeight = fm.getImageHeight(img, IMGWIDTH);

						int maxheight = (int)(fm.getDisplayHeight() * 0.16);
						if(imgHeight > maxheight){
							fm.getImageWidth(img, maxheight - 10);
							imgHeight = maxheight;
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(IMGWIDTH, imgHeight);
						params.gravity = Gravity.CENTER_VERTICAL;
						itemImage.setLayoutParams(params);

						itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						itemImage.setAdjustViewBounds(true);

						itemImage.setImageBitmap(img);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				});
			}
			else{
				// Cached path: no download and no spinner.
				itemLoading.setVisibility(View.GONE);
				Bitmap img = fm.getBitmapToPng(filename);
                if(img == null){
				    img = BitmapFactory.decodeResource(context.getResources(), R.drawable.gallary_thumbnail);

                }

				int imgHeight = fm.getImageHeight(img, IMGWIDTH);

				int maxheight = (int)(fm.getDisplayHeight() * 0.16);
				if(imgHeight > maxheight){
					fm.getImageWidth(img, maxheight - 10);
					imgHeight = maxheight;
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(IMGWIDTH, imgHeight);
				params.gravity = Gravity.CENTER_VERTICAL;
				itemImage.setLayoutParams(params);

				itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				itemImage.setAdjustViewBounds(true);

				itemImage.setImageBitmap(img);
			}

			// タイトルテキストの文字数を４行で切る
			itemTitle.setMaxLines(4);
		}

		// タイトルの行数がオーバーした場合は、「...」で表示するようにする
		itemTitle.setEllipsize(TextUtils.TruncateAt.END);

		itemTitle.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// リスト項目の時のみ表示する
		if(listItem.getListItemType().equals("3") || listItem.getListItemType().equals("4")){

			// Types "3" and "4" show the release date. Type "3" rows are 10% of display height.
			if(listItem.getListItemType().equals("3")){
				int itemtitle_upper = (int)(fm.getDisplayHeight() * 0.1);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemtitle_upper));
			}else if(listItem.getListItemType().equals("4")){
				int itemtitle_upper = (int)(fm.getDisplayHeight() * 0.18);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemtitle_upper));
			}

			params_relmw  = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params_relmw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params_relmw.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// リスト付き
			if(listItem.getListItemType().equals("4")){
				// For type "4" the date is pushed down by 60 px.
				params_relmw.setMargins(0, 60, 0, 0);
			}

			final TextView itemDate = (TextView) view.findViewById(R.id.itemDate);
			itemDate.setLayoutParams(params_relmw);
			itemDate.setText(listItem.getReleasedAt());
			itemDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(itemtitle_size * 0.35));
			itemDate.setTextColor(Color.parseColor(listItem.getTextColor()));
		}

		// ヘッダーの場合何もつけない
		if(!listItem.getListItemType().equals("0")){
			// タグ情報
			view.setTag(listItem.getTag());

			//リスナ設定
			view.setClickable(true);
			// The tag lets the activity identify which item was tapped; type "0" headers get no
			// tag and no listener.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onClick(v);
				}
			});
		}

		return view;
	}

	/**
	 * A null item is ignored and reported as false. Adding does not notify the list, so the caller
	 * must call notifyDataSetChanged.
	 */
	public boolean add(ListItem item) {
		if (item == null) {
			return false;
		}
		return listItems.add(item);
	}

}
