/*
 * A TextView that draws a sliding cursor strip along its top edge, using a bitmap scaled to one
 * slot's width or an 8-pixel red rectangle when there is no usable bitmap. The slot width is the
 * view width divided by the cursor count, computed in setCursorCount and again in onMeasure.
 * setDrawPosition jumps to a slot, setCursorScrollX moves relative to the current slot, and the
 * text is drawn over the strip afterwards.
 */
package com.weldarix.tymarket.ui.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.weldarix.tymarket.R;

public class PageCursorView extends TextView {
	
private Paint mPaint;
	
	private float mScrollX=0;
	private int mCursorCount=0;
	private int mPosition=0;
	private float mCursorWidth=0;
	
	private Context mContext;
	private Bitmap mBitmap;

	public PageCursorView(Context context) {
		super(context);
		init(context);
	}

	public PageCursorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PageCursorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#cc0000"));
		mContext=context;
		mBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ty_subtab_factived);
	}

	protected void onDraw(Canvas canvas) {
		if(mBitmap==null || mBitmap.getHeight()<=0){
			canvas.drawRect(mScrollX, 0,mCursorWidth+mScrollX, 8.0f, mPaint);
		}else{
			Matrix matrix=new Matrix();
			if(mCursorWidth==0){
				// When no count has been applied yet, the cursor defaults to a fifth of the width.
				mCursorWidth=getWidth()/5;
			}
			// Only the width is scaled: a 60-pixel-wide bitmap with a 120-pixel cursor gets an x
			// scale of 2 and keeps its height.
			matrix.setScale(mCursorWidth/mBitmap.getWidth(), 1);
			Log.e("gyp_2", "mcursorw: "+mCursorWidth);
			Bitmap b;
			try {
				b = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),matrix,true);
				canvas.drawBitmap(b, mScrollX, 0, mPaint);
			} catch (Exception e1) {
				canvas.drawRect(mScrollX, 0,mCursorWidth+mScrollX, 8.0f, mPaint);
				e1.printStackTrace();
			}
		}
		super.onDraw(canvas);
	}
	
	public void setCursorSrc(Bitmap bitmap){
		mBitmap=bitmap;
		invalidate();
	}
	/**
	 *  返回null: 没有mBitmap
	 */
	public Bitmap getCursorSrc(){
		return mBitmap;
	}

	/**
	 * At position 0 the offset is absolute. Otherwise it is added to the slot's start: width 100,
	 * position 2 and offset 30 give 230. A zero offset at a non-zero position keeps the previous
	 * x.
	 */
	public void setCursorScrollX(float scrollX){
		if(mPosition==0){
			mScrollX=scrollX;
		}else{
			if(scrollX!=0)	mScrollX=mCursorWidth*mPosition+scrollX;
		}
		invalidate();
	}
	
	public float getCursorScrollX(){
		return mScrollX;
	}
	
	public void setCursorCount(int count){
		mCursorCount=count;
		// Before layout the width is 0, so the slot width stays unchanged until onMeasure
		// recomputes it.
		float w=(float)getWidth();
		if(w!=0){
			mCursorWidth=w/mCursorCount;
		}
	}
	
	public int getCursorCount(){
		return mCursorCount;
	}
	
	public void setPosition(int position){
		mPosition=position;
	}
	
	public void setDrawPosition(int position){
		mPosition=position;
		mScrollX=mCursorWidth*mPosition;
		invalidate();
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getWidth still holds the previous layout's width here, so the first measure pass leaves
		// the slot width unchanged.
		float w=getWidth();
		if(w!=0){
			mCursorWidth=w/mCursorCount;
		}
		
		if(mBitmap==null || mBitmap.getHeight()<=0){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}else{
			// With a bitmap, the view's height is exactly the bitmap's height and the text's own
			// height is ignored.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mBitmap.getHeight());
		}
	}

}
