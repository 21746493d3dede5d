/*
 * ViewPager whose page-change animations all last 350 ms with an accelerating curve. It does this
 * by swapping the private mScroller field for FixedSpeedScroller through reflection. Only the XML
 * constructor with AttributeSet installs it; the one-argument constructor keeps the default
 * scroller.
 */
package com.drasavan.ra_54_kyoya;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {
	// コンストラクタ
	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// スクロールスピード等の初期化処理
	private void init() {
		// If the field is missing or cannot be set, the exception is swallowed and the default
		// scroller stays in use.
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);

			AccelerateInterpolator interpolator = new AccelerateInterpolator();
			FixedSpeedScroller customScroller = new FixedSpeedScroller(getContext(), interpolator);

			scroller.set(this, customScroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	private class FixedSpeedScroller extends Scroller {
		// スクロールにかかる時間[ms]
		private static final int mDuration = 350;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {

			// The duration that ViewPager asks for is ignored, so every scroll takes mDuration,
			// whatever its distance.
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}

}
