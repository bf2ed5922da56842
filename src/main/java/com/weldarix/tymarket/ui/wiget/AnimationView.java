/*
 * Plays a list of image resource ids as frames on a SurfaceView, drawing from a background thread
 * that runs this view's run loop. Each frame is fetched from BitmapCache and stretched to the view
 * size. surfaceCreated starts the thread once. pauseRun, stopRun and resumeRun set the wait flag
 * and notify on the view's monitor, and the loop blocks after each frame while that flag is set.
 * onDetachedFromWindow clears running so the loop exits. onMeasure and the first-pause path read
 * the first id, so setResource needs a non-empty list before layout.
 */
package com.weldarix.tymarket.ui.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;

import com.weldarix.tymarket.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AnimationView extends SurfaceView implements SurfaceHolder.Callback,Runnable {

	private OnActionListener mListener;
	/**
	 * Callbacks come from pauseRun, resumeRun and stopRun on the calling thread, which may be the
	 * animation thread itself.
	 */
	public interface OnActionListener{
		public void onPause();
		public void onResume();
		public void onStop();
	}
	
	private SurfaceHolder mSurfaceHolder;
	private Canvas mCanvas;
	private Context mContext;
	private List<Integer> mIds=new ArrayList<Integer>();
	private Paint mPaint;
	
	private Thread mThread;
	/**
	 * Once false, the run loop ends and the thread cannot be started again.
	 */
	private boolean running=true;
	/**
	 * When true, the loop blocks on this view's monitor after drawing its current frame.
	 */
	private boolean wait=false;
	private int mScreenW;
	private int mScreenH;
	private boolean mRepeat=false;
	private long mInterval=20;
	private int mClearColor=0xFF000000;
	/**
	 * Index of the next frame the loop draws.
	 */
	int mIndex=0;
	private boolean mFirstPause=true;
	/**
	 * Set in onMeasure from the first frame's pixel size.
	 */
	private int w,h;  //图片的宽和高
	private boolean mNeedWarp=false;
	
	public AnimationView(Context context) {
		super(context);
		init(context);
	}

	public AnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		mContext=context;
		// A Thread can be started only once. So surfaceCreated starts it only when it is new and
		// not waiting, and resumes it on later surface creations.
		mThread=new Thread(this);
		mSurfaceHolder=getHolder();
		mSurfaceHolder.addCallback(this);
		mPaint=new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.RED);
		setKeepScreenOn(true);
	}

	public void setResource(List<Integer> ids){
		Log.d("gyp", "setResource");
		mIds=ids;
	}
	
	public void setonActionListener(OnActionListener onaction){
		
		mListener=onaction;
	}
	
	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
			}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Saved for doDraw, which stretches every frame to exactly this size.
		mScreenW=this.getWidth();
		mScreenH=this.getHeight();
		Log.d("gyp", "surfaceCreated");
		if(wait){
			resumeRun();
		}else if(mThread.getState()==Thread.State.NEW){
			mThread.start();
			// The started thread draws frame 0, advances to 1, then blocks on the wait flag;
			// resetting mIndex to 0 makes a later resume begin at the first frame again.
			if(mFirstPause){
				pauseRun();
				if(mSurfaceHolder!=null){
					updateSC(mSurfaceHolder,mIds.get(0));
				};
				mIndex=0;
			}
		}
	}

	/**
	 * Differs from pauseRun only in the listener callback: the thread waits rather than ends, and
	 * resumeRun continues it.
	 */
	public void stopRun(){
		wait=true;
		synchronized (this) {
			notify();
			if(mListener!=null)	mListener.onStop();
		}
	}
	
	public void pauseRun(){
		wait=true;
		synchronized (this) {
			notify();
			if(mListener!=null)	mListener.onPause();
		}
	}
	
	public void resumeRun(){
		wait=false;
		synchronized (this) {
			notify();
			if(mListener!=null)	mListener.onResume();
		}
	}
	
	public boolean isRuning(){
		return running;
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		synchronized (this) {
			running=false;
			notify();
		}
	}
	
	public void setRepeat(boolean repeat){
		mRepeat=repeat;
	}
	
	public boolean getRepeat(){
		return mRepeat;
	}
	
	public void setNeedWarp(boolean needwarp){
		mNeedWarp=needwarp;
	}
	
	public void setInterval(long interval){
		mInterval=interval;
	}
	
	public long getInterval(){
		return mInterval;
	}
	
	public void setClearColor(int color){
		mClearColor=color;
	}
	
	public void setFirstPause(boolean pause){
		mFirstPause=pause;
	}
	
	public void setIndex(int index){
		mIndex=index;
	}
	
	@Override
	public void run() {
		Log.d("gyp", "run");
		while(running){
			if(mIds.size()==0){
				pauseRun();
			}
			if(mIndex==mIds.size()-1 && !mRepeat){
				stopRun();
			}
			Log.d("gyp", ""+mIndex+":"+mIds.size());
			updateSC(mSurfaceHolder,mIds.get(mIndex));
			
			// The index wraps to 1 (0 when there is a single frame), so on repeats the first frame
			// appears only on the initial pass.
			if(mIndex==mIds.size()-1){
				mIndex=Math.min(1, mIds.size()-1);
			}else{
				mIndex++;
			}
			
			onDraw(mCanvas);
			try {
				// Sets the frame rate; the default of 20 ms gives roughly 50 frames per second,
				// minus drawing time.
				Thread.sleep(mInterval);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			synchronized (this) {
				// resumeRun clears wait before notifying, so a resume that arrives before this
				// check simply skips the wait; checking running lets a detach end the loop.
				if(wait && running){
					try {
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * 调整前景的背景图片，选择合适的尺寸
	 * 
	 * */
	public void updateSC(SurfaceHolder h,int id){
		Bitmap mBitmap = BitmapCache.getInstance().getBitmap(id, mContext);
		if(h==null) h=getHolder();
		// lockCanvas returns null while the surface is not available, and that frame is then
		// skipped.
		mCanvas=h.lockCanvas();
		if(mCanvas!=null){
			doDraw(mCanvas,mBitmap);
			h.unlockCanvasAndPost(mCanvas);
		}
	}
		
	public void doDraw(Canvas canvas,Bitmap bitmap){
		// Each axis is scaled separately, so the aspect ratio is not kept: a 200×100 bitmap in a
		// 400×400 view scales by 2 horizontally and 4 vertically.
		canvas.drawColor(mClearColor);
		int src_width = bitmap.getWidth();
		int src_height = bitmap.getHeight();
		float scaleW=(float)mScreenW/src_width;
		float scaleH=(float)mScreenH/src_height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleW, scaleH);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(bitmap, matrix, mPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogUtil.e("gyp_2", "onMeasure");
		Bitmap bitmap = BitmapCache.getInstance().getBitmap(mIds.get(0), mContext);
		int sw,sh;
		sw=widthMeasureSpec;
		sh=heightMeasureSpec;
		
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		
		int specMode_w=MeasureSpec.getMode(widthMeasureSpec);
		int specMode_h=MeasureSpec.getMode(heightMeasureSpec);
		
		if(specMode_w==MeasureSpec.AT_MOST){
			LogUtil.e("gyp_2", "onMeasure--1");
			if(mNeedWarp){
				LogUtil.e("gyp_2", "onMeasure--1-1");
				if(w<widthMeasureSpec || widthMeasureSpec<0){
					LogUtil.e("gyp_2", "onMeasure--1 - 1 -1");
					sw=w;
				}
			}
		}
		
		if(specMode_h==MeasureSpec.AT_MOST){
			LogUtil.e("gyp_2", "onMeasure--2 h:"+h+" sh : "+sh);
			if(mNeedWarp){
				LogUtil.e("gyp_2", "onMeasure--2-1");
				if(h<heightMeasureSpec || heightMeasureSpec<0){
					LogUtil.e("gyp_2", "onMeasure--2-1-1 ");
					sh=h;
				}
			}
		}
		setMeasuredDimension(sw, sh);
	}
}
