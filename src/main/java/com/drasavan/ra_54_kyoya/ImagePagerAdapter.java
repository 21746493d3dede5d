/*
 * Supplies ViewPager pages, each showing a PNG from the app's files directory. Entries are kept as
 * "name@index" strings. add and addFirst build these strings, and getUrl and getPageIndex split
 * them back apart. The caller sets the public _width, _height and _menuType fields before pages
 * are instantiated, because instantiateItem reads them for each page.
 */
package com.drasavan.ra_54_kyoya;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private Context _context;
    private LayoutInflater _inflater;
    /**
     * Example: add("banner1", "3") stores "banner1@3", getUrl returns "banner1" and getPageIndex
     * returns "3".
     */
    private ArrayList<String> _topImages;
    public int _height;
    public int _width;
    public String _menuType = "";

    public ImagePagerAdapter(Context context) {
        _context = context;
        _inflater = LayoutInflater.from(context);
        _topImages = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return _topImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	View view = _inflater.inflate(R.layout.viewpager_item, null, false);
        final LinearLayout.LayoutParams params;
        String[] str_url = _topImages.get(position).split("@");
        String base_url = "file:///" + _context.getFilesDir() + "/"+ str_url[0] + ".png";

        final ImageView imageView = (ImageView) view.findViewById(R.id.photo);
        params = new LinearLayout.LayoutParams(_width,_height);

        // Menu type "3" crops the image to fill the view; other types keep the layout's scale
        // type.
        if(_menuType.equals("3")){
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The view starts empty; size and bitmap are applied only when the asynchronous load
        // completes.
        imageView.setImageDrawable(null);
        ImageLoader.getInstance().loadImage(base_url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(loadedImage);
            }
        });

        ((ViewPager) container).addView(view, ((ViewPager) container).getChildCount());
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * With saveState returning null and restoreState empty, no pager state survives a recreation.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    public void add(String url,String num) {
        _topImages.add(url+"@"+num);
    }

    public void addFirst(String url,String num) {
        _topImages.add(0, url+"@"+num);
    }

    public String get(int position) {
        return _topImages.get(position);
    }

    public String getUrl(int position) {
        return _topImages.get(position).split("@")[0];
    }

    public String getPageIndex(int position) {
        return _topImages.get(position).split("@")[1];
    }

}
