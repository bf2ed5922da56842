/*
 * Touch handling and drawing share a small set of state. dispatchTouchEvent tracks the finger and
 * the pull distance mPull and then passes every event on to ListView. dispatchDraw paints a grey
 * band of that height, with a hint, over the list. The boolean flags set the footer text and
 * decide whether a load may start. Callers end a refresh or a load with stopRefresh or
 * stopLoadMore; until then mRefreshing blocks new pulls and mLoading blocks new loads.
 */
package com.weldarix.tymarket.ui.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldarix.tymarket.R;

/**
 * A ListView with pull to refresh and load more. Pulling down at the top calls onRefresh; pulling
 * up at the end, or tapping the footer, calls onLoadMore. The pull hint is drawn over the list
 * instead of being a header view, so callers can use item positions as indexes into their data.
 * The footer is not selectable, so it never reaches onItemClick.
 */
public class RefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private OnRefreshListener mListener;
	private TextView mFooter;
	private final Paint mBandPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Distance in pixels that starts a refresh or a load: 60 dp, for example 120 px at density 2.
	 */
	private final float mThreshold;

	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mDataEnd;
	/**
	 * Both mNoData and mDataEnd stop loading; when both are set, the no-data text wins in the
	 * footer.
	 */
	private boolean mNoData;

	private float mDownY;
	private float mLastY;
	/** How far the list has been pulled down at its top, in pixels. */
	private float mPull;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mThreshold = 60 * density;
		mBandPaint.setColor(Color.parseColor("#eeeeee"));
		mTextPaint.setColor(Color.parseColor("#666666"));
		mTextPaint.setTextSize(14 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		mFooter.setTextColor(Color.parseColor("#666666"));
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// A list row keeps its height when hidden, so the text sits in a wrapper that shrinks to
		// nothing once the text is gone.
		LinearLayout footerView = new LinearLayout(context);
		footerView.addView(mFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The footer is added in the constructor, before any adapter can be set.
		addFooterView(footerView, null, false);
		// Sets the first text and visibility from the default flags, which give the normal hint,
		// shown.
		updateFooter();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		updateFooter();
	}

	/** Marks that the server has nothing more; the footer says so and stops loading. */
	public void setDataEnd(boolean dataEnd) {
		mDataEnd = dataEnd;
		updateFooter();
	}

	/** Marks that the server has no data at all; the footer says so and stops loading. */
	public void setNOData(boolean noData) {
		mNoData = noData;
		updateFooter();
	}

	public void stopRefresh() {
		// Clears only the refresh flag and redraws; mLoading is left alone.
		mRefreshing = false;
		invalidate();
	}

	public void stopLoadMore() {
		mLoading = false;
		updateFooter();
	}

	private boolean canLoadMore() {
		return mPullLoadEnable && !mLoading && !mDataEnd && !mNoData;
	}

	private void startLoadMore() {
		if (!canLoadMore()) {
			return;
		}
		// mLoading is set before the listener runs, so another pull or tap during that call
		// returns early.
		mLoading = true;
		updateFooter();
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		invalidate();
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void updateFooter() {
		if (mNoData) {
			mFooter.setText(R.string.xlistview_footer_hint_no_data);
		} else if (mDataEnd) {
			mFooter.setText(R.string.xlistview_footer_hint_data_end);
		} else if (mLoading) {
			mFooter.setText(R.string.xlistview_header_hint_loading);
		} else {
			mFooter.setText(R.string.xlistview_footer_hint_normal);
		}
		// The footer stays visible to show the end or no-data text even when load more is off; it
		// is hidden only when all three flags are false.
		mFooter.setVisibility(mPullLoadEnable || mNoData || mDataEnd ? View.VISIBLE : View.GONE);
	}

	private boolean isAtTop() {
		// The list counts as at the top when item 0 is visible and its top is not above the top
		// padding; an empty list also counts.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean isFooterShown() {
		// getCount includes the footer, so this is true once the footer row itself is on screen.
		return getLastVisiblePosition() >= getCount() - 1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mLastY = mDownY;
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is measured from the previous move, not from the down point.
			float deltaY = ev.getY() - mLastY;
			mLastY = ev.getY();
			// Once a pull has begun, upward moves still apply because mPull is above 0, so the
			// band can shrink back; an upward move that starts at the top does not begin a pull.
			if (mPullRefreshEnable && !mRefreshing && isAtTop() && (deltaY > 0 || mPull > 0)) {
				// Half the finger's travel, so the pull feels stiff.
				mPull = Math.max(0, mPull + deltaY / 2);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A refresh needs mPull to reach mThreshold, which is twice that distance of finger
			// travel. mPull stays 0 while refreshing, so a second refresh cannot start. Otherwise,
			// an upward swipe of at least mThreshold from the down point, with the footer on
			// screen, tries a load.
			if (mPull >= mThreshold) {
				startRefresh();
			} else if (mDownY - ev.getY() >= mThreshold && isFooterShown()) {
				startLoadMore();
			}
			// The pull is dropped after every release, whether or not anything started.
			mPull = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			mPull = 0;
			invalidate();
			break;
		}
		// Every event still reaches ListView, so the list keeps scrolling and taking clicks while
		// the band is drawn.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Nothing is drawn over the list when there is no pull and no refresh running.
		if (mPull <= 0 && !mRefreshing) {
			return;
		}
		int hint;
		float height;
		if (mRefreshing) {
			hint = R.string.xlistview_header_hint_loading;
			// While refreshing, the band is held at the threshold height. During a pull it follows
			// mPull but is capped at twice the threshold; for example, a 300 px pull with a 120 px
			// threshold draws 240 px.
			height = mThreshold;
		} else {
			hint = mPull >= mThreshold ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal;
			height = Math.min(mPull, mThreshold * 2);
		}
		canvas.drawRect(0, 0, getWidth(), height, mBandPaint);
		// The baseline is set a third of the text size below the band's middle, which roughly
		// centres the glyphs in the band.
		canvas.drawText(getContext().getString(hint), getWidth() / 2f,
				height / 2 + mTextPaint.getTextSize() / 3, mTextPaint);
	}
}
