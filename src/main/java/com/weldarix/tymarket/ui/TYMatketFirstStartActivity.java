/*
 * Runs a first-start guide of four full-screen images in a ViewPager, with a row of dots showing
 * the current page. onCreate builds one page and one dot for each entry in resIds and highlights
 * dot 0. GuidePageChangeListener moves the highlight as pages change, and tapping a page moves to
 * the next one. Tapping the last page opens NewActivePage when the "ty_actives" extra is above 0,
 * or MarketUI with FLAG_ACTIVITY_CLEAR_TOP otherwise, then finishes this activity.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldarix.tymarket.R;

import java.util.ArrayList;
import java.util.List;

public class TYMatketFirstStartActivity extends Activity {
	public static final String TAG = "TYMatketFirstStartActivity";
	// 将界面添加到这个集合中，以便ViewPager控件使用
	private List<View> pageViews = new ArrayList<View>();
	// 引导页面图片集合
	private int[] resIds = { R.drawable.summary_0,
			R.drawable.summary_1, R.drawable.summary_2,
			R.drawable.summary_3 };
	// 表示ViewPager控件
	private ViewPager mPager;
	// 表示当前所在的页是第几页
	private int mCurrentIndex;
	// 包裹小圆点的ViewGroup
	private ViewGroup mGroup;
	// 保存小圆点图片的数组
	private ImageView[] imageViews;
	/**
	 * Destination when there are no actives: MarketUI.
	 */
	private Class<?> mMainActivity;
	/**
	 * Read from the "ty_actives" extra, default 0; it decides where the last page leads.
	 */
	private int mActives;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_layout);
		mMainActivity = MarketUI.class;
		mActives = getIntent().getIntExtra("ty_actives", 0);
		
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
		mPager = (ViewPager) findViewById(R.id.page);
		imageViews = new ImageView[resIds.length];
		for (int i = 0; i < resIds.length; i++) {
			View view = new View(this);
			
			view.setBackgroundResource(resIds[i]);
			// The tag holds the page index, so the click listener can tell whether the last page
			// was tapped.
			view.setTag(Integer.valueOf(i));
			view.setOnClickListener(myOnClickListener);
			pageViews.add(view);

			ImageView imageView = new ImageView(this);
			// Each dot is 20 by 20 pixels, with 20 pixels of padding on its left and right.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			mGroup.addView(imageViews[i]);
		}
		// mCurrentIndex is still 0 here, so the first dot starts highlighted.
		imageViews[mCurrentIndex]
				.setBackgroundResource(R.drawable.page_indicator_focused);
		mPager.setAdapter(new GuidePageAdapter());
		mPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Ignores positions outside the image range and reselecting the current page.
			// Otherwise it highlights the new dot, resets the old one and then records the new
			// index.
			if (position < 0 || position > resIds.length - 1 || mCurrentIndex == position) {
				return;
			}

			imageViews[position]
					.setBackgroundResource(R.drawable.page_indicator_focused);
			imageViews[mCurrentIndex]
					.setBackgroundResource(R.drawable.page_indicator);
			mCurrentIndex=position;
		}
	}

	private class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object arg1) {
			// Each page object is its own view, so identity is the match.
			return v == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the same prebuilt view that instantiateItem added, so pages are reused rather
		 * than rebuilt.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// Adds the prebuilt page to the pager and returns it as that page's key object.
			View view = pageViews.get(arg1);
			((ViewPager) arg0).addView(view);
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
	
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// With four images, only the page tagged 3 leaves the guide.
			if (Integer.parseInt(v.getTag().toString()) == (resIds.length - 1)) {
				Intent intent = mActives > 0 ? new Intent(TYMatketFirstStartActivity.this,
						NewActivePage.class) : new Intent(
						TYMatketFirstStartActivity.this, mMainActivity);
				if(mActives <= 0) {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				TYMatketFirstStartActivity.this.startActivity(intent);
				TYMatketFirstStartActivity.this.finish();
			} else if (mCurrentIndex < resIds.length) {
				// Advances one page from the highlighted dot's index, not from the tapped page's
				// tag.
				mPager.setCurrentItem(mCurrentIndex + 1);
			} else {
				mPager.setCurrentItem(0);
			}
		}
	};

}
