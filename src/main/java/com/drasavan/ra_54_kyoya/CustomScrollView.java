/*
 * ScrollView that asks its host Context, which must implement OnCustomScrollListener, whether it
 * may take over a drag. On touch down it records the view's numeric tag in position. On each move
 * it passes that value to canScroll, and when the answer is false it returns false so the children
 * keep the gesture. position is static and shared by all instances; it starts at -1, and a missing
 * or non-numeric tag leaves the last value in place.
 */
package com.drasavan.ra_54_kyoya;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.util.regex.Pattern;

public class CustomScrollView extends ScrollView {

    private static int position = -1;

    private OnCustomScrollListener onCustomScrollListener;

    public CustomScrollView(Context context) {
        super(context);
        onCustomScrollListener = (OnCustomScrollListener) context;
    }
    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCustomScrollListener = (OnCustomScrollListener) context;
    }
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCustomScrollListener = (OnCustomScrollListener) context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index, so multi-touch actions such as POINTER_UP match
        // their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (getTag() != null && isNumber(getTag().toString())) {
                    position = Integer.parseInt(getTag().toString());
                }
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                Log.d("coupon", String.valueOf(position));
                // The move check uses the position from the latest touch down on any instance,
                // because the field is static.
                if(canScroll(position)) {
                    return super.onInterceptTouchEvent(event);
                }
                else {
                    Log.d("coupon", "false");
                    return false;
                }
            case MotionEvent.ACTION_CANCEL:
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_UP:
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_POINTER_UP:
                return super.onInterceptTouchEvent(event);
            default:
                return super.onInterceptTouchEvent(event);
        }
    }

    protected boolean canScroll(int position){
        return onCustomScrollListener.canScroll(position);
    }

    public boolean isNumber(String str){
        // Accepts an optional minus sign followed by digits only; "12" and "-3" match, while
        // "1.5", " 7" and "" do not. Digit strings beyond int range still match, and parseInt then
        // throws.
        Pattern pattern = Pattern.compile("\\A[-]?[0-9]+\\z");
        return pattern.matcher(str).find();
    }

}
