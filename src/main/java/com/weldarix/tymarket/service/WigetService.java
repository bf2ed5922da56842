/*
 * Runs the home-screen widgets: each widget shows one product at a time and can cycle through a
 * list of products fetched from the server. Start intents from onStartCommand and protocol-16
 * responses from the ProtocolManager callbacks are all posted to mHandler. The handler keeps
 * per-widget state in mWidgetIdMap and a shared product cache in mProductInfoW. For a given
 * product index it either redraws from the cache or sends a request keyed by the widget id; the
 * reply then fills that cache slot and the widget is redrawn through refreshWidget. callback
 * registration in onCreate must come before any request, because requests reuse the returned
 * indexCode.
 */
package com.weldarix.tymarket.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.WidgetModel;
import com.weldarix.tymarket.ui.TyMarkeSplashAct;
import com.weldarix.tymarket.util.BitmapUtil;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WigetService extends Service implements IProtocolCallback{
	public static final String TAG = "WigetService";
	/**
	 * Values for Message.what: the two response results and a queued start intent.
	 */
	private static final int resposeErrorWhat = 1;
	private static final int resposeNoErrorWhat = 2;
	private static final int StartServiceWhat = 3;

	/**
	 * Marks a widget that has no product index assigned yet; a refresh request with this widget id
	 * means "advance every widget".
	 */
	private static final int INVALIDMARK = -1;

	/**
	 * Set as arg2 on success messages to tell a text/data reply (1) from an image reply (2); on
	 * error messages arg2 holds the server error code instead.
	 */
	private static final int needRefreshData = 1;
	private static final int needRefreshImage = 2;
	
	/**
	 * Per-widget state. status is true while a request for this widget is outstanding, and refresh
	 * taps are ignored then. curNum is the product index shown (INVALIDMARK when none), and total
	 * is the product count last reported for this widget.
	 */
	private class widgetIdInfo{
		public boolean status;
		public int curNum;
		public int total;
		widgetIdInfo(boolean nstatus, int ncurNum) {
			status = nstatus;
			curNum = ncurNum;
		}
	}
	/**
	 * One cached product; a slot counts as complete for cache hits only once mBitmap is set by the
	 * image reply.
	 */
	private class ProductInfoW{
		public int mType;
		public double mRed;
		public String mId;
		public String mPrice;
		public Bitmap mBitmap;
		public String mInfo;
		public ProductInfoW() {
			mPrice = null;
			mBitmap = null;
			mInfo = null;
		}
	}
	
	/**
	 * Latest product total from any data reply; the -2 refresh uses it to seed widgets that have
	 * not loaded yet.
	 */
	private static int mRspTotal;
	/**
	 * Product cache shared by all widgets, sized to the reported total and indexed by curNum; it
	 * is static, so it outlives onDestroy.
	 */
	private static ProductInfoW[] mProductInfoW;

	/**
	 * Handle returned when registering for protocol 16; passed on every request and on unregister.
	 */
	private int indexCode;
	/**
	 * Keyed by app widget id, which is also the request code of each request, so replies are
	 * routed back through it.
	 */
	private static final Map<Integer, widgetIdInfo> mWidgetIdMap = new HashMap<Integer, widgetIdInfo>();
	
	private Context mContext;
	
	private ProtocolManager mManager;
	
	public WigetService(){
		mManager = ProtocolManager.getInstance();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i(TAG, "WigetService oncreate");
		registerProtocolCallback();
		mContext = this;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i(TAG, "WigetService onStartCommand");
		// A null intent carries no action, so nothing is queued.
		if(null != intent){
			Message msg = Message.obtain();
			msg.what = StartServiceWhat;
			msg.obj = intent;
			mHandler.sendMessage(msg);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "WigetService onDestroy");
		unRegisterProtocolCallback();
		// Only the widget state is dropped here; the static product cache and its bitmaps are
		// kept.
		mWidgetIdMap.clear();
	}

	@Override
	public void refreshData(int mProtocolId, int errorCode, BaseProtocolModel[] results, int requestCode) {
		LogUtil.i(TAG, "refreshData protocolId:" + mProtocolId);
		if (mProtocolId == 16) {
			Message msg = mHandler.obtainMessage();
			LogUtil.i(TAG, "refreshData errorCode:" + errorCode);
			if (errorCode == 0) {
				if (results == null) {
					LogUtil.e(TAG, "refreshData models == null");
					msg.what = resposeErrorWhat;
					msg.arg1 = requestCode;
					// A null result is reported with arg2 = 1, which the error branch treats as a
					// non-90 code and answers with the server-error toast.
					msg.arg2 = needRefreshData;
					mHandler.sendMessage(msg);
				}else{
					LogUtil.i(TAG, "refreshData RESPONSE_NO_ERROR");
					msg.what = resposeNoErrorWhat;
					msg.arg1 = requestCode;
					msg.arg2 = needRefreshData;
					msg.obj = results;
					mHandler.sendMessage(msg);
				}
			}else{
				msg.what = resposeErrorWhat;
				msg.arg1 = requestCode;
				msg.arg2 = errorCode;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void refreshImage(int mProtocolId, int errorCode, BaseProtocolModel[] results, int requestCode) {
		LogUtil.i(TAG, "refreshImage protocolId:" + mProtocolId);
		if (mProtocolId == 16) {
			Message msg = mHandler.obtainMessage();
			if(errorCode == 0){
				if (results == null) {
					// status is cleared here right away and again in the handler, so the widget
					// can take refresh taps after a failed image reply.
					widgetIdInfo idInfo = mWidgetIdMap.get(requestCode);
					if(idInfo != null){
						idInfo.status = false;
					}
					LogUtil.i(TAG, "refreshImage models == null");
					msg.what = resposeErrorWhat;
					msg.arg1 = requestCode;
					msg.arg2 = needRefreshData;
					mHandler.sendMessage(msg);
				}else{
					msg.what = resposeNoErrorWhat;
					msg.arg1 = requestCode;
					msg.arg2 = needRefreshImage;
					msg.obj = results;
					mHandler.sendMessage(msg);
				}
			}else{
				widgetIdInfo idInfo = mWidgetIdMap.get(requestCode);
				if(idInfo != null){
					idInfo.status = false;
				}
				msg.what = resposeErrorWhat;
				msg.arg1 = requestCode;
				msg.arg2 = errorCode;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void notifyPush(int mProtocolId, int errorCode, BaseProtocolModel[] model, int requestCode) {
		LogUtil.i(TAG, "notifyPush protocolId:"+mProtocolId);
	}

	/**
	 * Created on the thread that builds the service (the main thread), so widget updates and
	 * toasts run there; every branch checks the action or message kind and works on mWidgetIdMap
	 * and mProductInfoW.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.i(TAG, "WigetService mHandler mContext:"+mContext);
			if(msg.what == StartServiceWhat){
				Intent intent = (Intent)msg.obj;
				String action = intent.getAction();
				// Update for the listed widgets: unknown ids get a fresh entry, then each widget
				// moves to its next product.
				if(action.equals("com.weldarix.tymarket.action.WigetServiceUpdate")){
					if(intent.hasExtra("WidgetIds")){
						int type = DeviceUtil.getConnectType(mContext);
						int[] appWidgetIds = intent.getIntArrayExtra("WidgetIds");
						for (int i : appWidgetIds) {
							LogUtil.i(TAG, "WigetService onUpdate appWidgetId:"+i);
							widgetIdInfo idInfo = mWidgetIdMap.get(i);
							if(idInfo == null){
								idInfo = new widgetIdInfo(false, INVALIDMARK);
								mWidgetIdMap.put(i, idInfo);
							}
							
							// connect type 0: no network connection
							if(type == 0){
								LogUtil.i(TAG, "WigetService onUpdate CONNECTION_TYPE_NO_CONNECT");
								if(idInfo.total == 0){
									idInfo.curNum = INVALIDMARK;
								}else{
									// Wraps around the list: with total 3 and curNum 2, (2+1)%3
									// gives 0.
									idInfo.curNum = (idInfo.curNum + 1)%idInfo.total;
								}
								idInfo.status = false;
								// Cache hit only if the cache matches this widget's total, is
								// non-empty and the slot already has its image; otherwise the data
								// is fetched.
								if( mProductInfoW != null 
										&& mProductInfoW.length == idInfo.total
										&& mProductInfoW.length>0
										&& mProductInfoW[idInfo.curNum].mBitmap!=null){
									refreshWidget(i, mProductInfoW[idInfo.curNum], idInfo.total>1);
								}else{
									ProductInfoW pw = new ProductInfoW();
									pw.mInfo = "没有网络哦！";
									refreshWidget(i, pw, false);
								}
							}else{
								LogUtil.i(TAG, "WigetService onUpdate CONNECTION_TYPE_CONNECT");
								// The first load (total 0) starts at index 0 rather than leaving
								// the widget unassigned.
								if(idInfo.total == 0){
									idInfo.curNum = 0;
								}else{
									idInfo.curNum = (idInfo.curNum + 1)%idInfo.total;
								}
								if( mProductInfoW != null 
										&& mProductInfoW.length == idInfo.total
										&& mProductInfoW.length>0
										&& mProductInfoW[idInfo.curNum].mBitmap!=null){
									idInfo.status = false;
									refreshWidget(i, mProductInfoW[idInfo.curNum], idInfo.total>1);
								}else{
									// Marks the widget as waiting; the response handler sets it
									// back to false.
									idInfo.status = true;
									requestTYMarketWidget(i, idInfo.curNum);
								}
							}
						}
					}
				}else if(action.equals("com.weldarix.tymarket.action.WigetServiceDeleted")){
					if(intent.hasExtra("WidgetIds")){
						int[] appWidgetIds = intent.getIntArrayExtra("WidgetIds");
						for (int i : appWidgetIds) {
							LogUtil.i(TAG, "WigetService onDeleted appWidgetId:"+i);
							mWidgetIdMap.remove(i);
						}
						// Once the last widget is removed, every cached bitmap is recycled and the
						// cache is released.
						if(mWidgetIdMap.size() == 0){
							if(mProductInfoW!=null){
								for(int i=0; i<mProductInfoW.length; i++){
									if(null!=mProductInfoW[i]){
										if (mProductInfoW[i].mBitmap!=null && !mProductInfoW[i].mBitmap.isRecycled()){
											mProductInfoW[i].mBitmap.recycle();
											mProductInfoW[i].mBitmap = null;
										}
									}
								}
								mProductInfoW = null;
								System.gc();
							}
						}
					}
				}else if(action.contains("com.weldarix.tymarket.action.WIGET_REFRESH")){
					// A missing extra gives 0, which matches none of the branches below, so
					// nothing happens.
					int appWidgetId = intent.getIntExtra("TYWidget_appWidgetId", 0);
					LogUtil.i(TAG, "WigetService WIGETREFRESH_ACTION id:"+appWidgetId);
					if(appWidgetId>0){
						widgetIdInfo idInfo = mWidgetIdMap.get(appWidgetId);
						if(idInfo!=null)LogUtil.i(TAG, "WigetService WIGETREFRESH_ACTION idInfo.status:"+idInfo.status+" idInfo.total:"+idInfo.total);
						// Advances only an idle widget that has more than one product; if any of
						// these checks fails, the else branch starts the widget over.
						if(idInfo!=null && idInfo.status==false && idInfo.total>1){
							idInfo.curNum = (idInfo.curNum + 1)%idInfo.total;
							if( mProductInfoW != null 
									&& mProductInfoW.length == idInfo.total
									&& mProductInfoW.length>0
									&& mProductInfoW[idInfo.curNum].mBitmap!=null){
								refreshWidget(appWidgetId, mProductInfoW[idInfo.curNum], true);
							}else{
								idInfo.status = true;
								requestTYMarketWidget(appWidgetId, idInfo.curNum);
							}
						}else{
							// Replaces any existing entry with a fresh one and, when online,
							// requests index 0; when offline the widget stays unassigned.
							idInfo = new widgetIdInfo(false, INVALIDMARK);
							mWidgetIdMap.put(appWidgetId, idInfo);
							int type = DeviceUtil.getConnectType(mContext);
							if(type != 0){
								LogUtil.i(TAG, "WigetService WIGETREFRESH_ACTION CONNECTION_TYPE_CONNECT");
								idInfo.curNum = 0;
								idInfo.status = true;
								requestTYMarketWidget(appWidgetId, idInfo.curNum);
							}
						}
					}else if(appWidgetId==INVALIDMARK){
						Iterator<Integer> iterator = mWidgetIdMap.keySet().iterator();
						while (iterator.hasNext()) {
							int key = iterator.next();
							appWidgetId = key;
							widgetIdInfo idInfo = mWidgetIdMap.get(key);
							if(idInfo!=null&&idInfo.status==false && idInfo.total>1){
								idInfo.curNum = (idInfo.curNum + 1)%idInfo.total;
								if( mProductInfoW != null 
										&& mProductInfoW.length == idInfo.total
										&& mProductInfoW.length>0
										&& mProductInfoW[idInfo.curNum].mBitmap!=null){
									refreshWidget(appWidgetId, mProductInfoW[idInfo.curNum], idInfo.total>1);
								}else{
									idInfo.status = true;
									requestTYMarketWidget(appWidgetId, idInfo.curNum);
								}
							}
						}
					}else if(appWidgetId==-2){
						Iterator<Integer> iterator = mWidgetIdMap.keySet().iterator();
						while (iterator.hasNext()) {
							int key = iterator.next();
							appWidgetId = key;
							widgetIdInfo idInfo = mWidgetIdMap.get(key);
							if(idInfo!=null&&idInfo.status==false && idInfo.curNum == INVALIDMARK){
								idInfo.curNum = 0;
								idInfo.total = mRspTotal;
								if( mProductInfoW != null 
										&& mProductInfoW.length == idInfo.total
										&& mProductInfoW.length>0
										&& mProductInfoW[idInfo.curNum].mBitmap!=null){
									refreshWidget(appWidgetId, mProductInfoW[idInfo.curNum], idInfo.total>1);
								}else{
									idInfo.status = true;
									requestTYMarketWidget(appWidgetId, idInfo.curNum);
								}
							}
						}
					}
				}
			}else if(msg.what == resposeErrorWhat){
				widgetIdInfo idInfo = mWidgetIdMap.get(msg.arg1);
				LogUtil.w(TAG, "resposeErrorWhat msg.arg1:"+msg.arg1);
				LogUtil.w(TAG, "resposeErrorWhat idInfo:"+idInfo);
				if(idInfo!=null){
					idInfo.status = false;
					// Code 90 gets the no-network handling. With no cache at all the widget shows
					// the placeholder. Otherwise curNum steps back one so that the next advance
					// asks for the same index again; from 0 this gives -1, and the next advance
					// brings it back to 0.
					if(msg.arg2==90){
						if(mProductInfoW==null){
							idInfo.curNum = INVALIDMARK;
							ProductInfoW pw = new ProductInfoW();
							pw.mInfo = "没有网络哦！";
							refreshWidget(msg.arg1, pw, idInfo.total>1);
						}else{
							idInfo.curNum = idInfo.curNum-1;
							Toast.makeText(mContext, R.string.network_error_info, Toast.LENGTH_SHORT).show();
						}
					}else{
						// Any other failure leaves the widget unassigned, so the next update
						// starts again from its first product.
						idInfo.curNum = INVALIDMARK;
						Toast.makeText(mContext, R.string.server_error_info, Toast.LENGTH_SHORT).show();
					}
				}
			}else if(msg.what == resposeNoErrorWhat){
				LogUtil.i(TAG, "resposeNoErrorWhat msg.arg1:" + msg.arg1);
				widgetIdInfo idInfo = mWidgetIdMap.get(msg.arg1);
				LogUtil.i(TAG, "resposeNoErrorWhat idInfo:" + idInfo);
				if(null!=idInfo){
					idInfo.status = false;
					BaseProtocolModel[] models = (BaseProtocolModel[])msg.obj;
					// Exactly one model is expected per reply; any other count shows a retry toast
					// and resets the widget.
					if(models.length==1){
						switch (models[0].getProtocol()) {
						case 16:
							WidgetModel widgetModel = (WidgetModel)models[0];
							LogUtil.i(TAG, "PROTOCOL_16_WIDGET msg.arg2:" + msg.arg2);
							// Data reply: takes the total from the server, makes sure the cache
							// has that many slots, fills the text fields of slot curNum and
							// redraws.
							if(msg.arg2==1){
								String id = widgetModel.getId();
								int type = widgetModel.getType();
								String price = widgetModel.getPrice();
								double red = widgetModel.getRed();
								String info = widgetModel.getInfo();
								idInfo.total = widgetModel.getTotal();
								mRspTotal = idInfo.total;
								// Skips the reply when the server reports no products or the
								// current index is outside the new total.
								if(idInfo.total > 0 && idInfo.curNum < idInfo.total){
									if(mProductInfoW == null){
										mProductInfoW = new ProductInfoW[idInfo.total];
										for(int i=0; i<idInfo.total; i++){
											mProductInfoW[i] = new ProductInfoW();
										}
									}else if(mProductInfoW.length != idInfo.total){
										LogUtil.i(TAG, "rsp mBitmap.length != idInfo.total");
										mProductInfoW = new ProductInfoW[idInfo.total];
										for(int i=0; i<idInfo.total; i++){
											mProductInfoW[i] = new ProductInfoW();
										}
									}
									LogUtil.i(TAG, "rsp id:"+id+" type:"+type+" price:"+price+" red:"+red+" info:"+info+" total"+idInfo.total);
									LogUtil.i(TAG, "rsp idInfo.curNum:"+idInfo.curNum);
									mProductInfoW[idInfo.curNum].mId = id;
									mProductInfoW[idInfo.curNum].mType = type;
									mProductInfoW[idInfo.curNum].mPrice = price;
									mProductInfoW[idInfo.curNum].mRed = red;
									mProductInfoW[idInfo.curNum].mInfo = info;
									refreshWidget(msg.arg1, mProductInfoW[idInfo.curNum], idInfo.total>1);
								}
							}else if(msg.arg2==2){
								LogUtil.i(TAG, "rsp bitmap");
								String imageId = widgetModel.getImgId();
								if(!StringUtil.isStringEmpty(imageId) && mProductInfoW!=null
										&& mProductInfoW.length >= idInfo.curNum + 1){
									Bitmap bitmap = BitmapUtil.getInstance().loadBitmap(imageId);
									widgetModel.setImgId(null);
									
									// The bitmap already in the slot is kept and the new one is
									// recycled, so one slot never holds two bitmaps.
									if(mProductInfoW[idInfo.curNum].mBitmap!=null){
										LogUtil.i(TAG, "mBitmap["+idInfo.curNum+"]!= null");
										if(!bitmap.isRecycled()){
											bitmap.recycle();
										}
									}else{
										LogUtil.i(TAG, "mBitmap["+idInfo.curNum+"] == null");
										mProductInfoW[idInfo.curNum].mBitmap = bitmap;
									}
									refreshWidget(msg.arg1, mProductInfoW[idInfo.curNum], idInfo.total>1);
								}
							}
							break;

						default:
							break;
						}
					}else{
						Toast.makeText(mContext, "出问题了，请重试", Toast.LENGTH_SHORT).show();
						idInfo.curNum = INVALIDMARK;
						LogUtil.w(TAG, "mode.length:" + models.length);
					}
				}
			}
		}
	};
	
	/**
	 * Builds a fresh RemoteViews each time, so price, title and image are set only when present,
	 * and the layout defaults show otherwise. Tapping the image opens the splash activity for the
	 * product. When btnVisibility is true, the refresh button gets a click intent; otherwise none
	 * is attached.
	 */
	private void refreshWidget(int appWidgetId, ProductInfoW productInfoW, boolean btnVisibility){
		if(null!=productInfoW){
			RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.tymarket_wiget);
			if(null!=productInfoW.mPrice && productInfoW.mPrice.length()>0){
				views.setTextViewText(R.id.tvPrice, "￥"+productInfoW.mPrice);
			}
			if(null!=productInfoW.mInfo && productInfoW.mInfo.length()>0){
				views.setTextViewText(R.id.tvTitle, productInfoW.mInfo);
			}
			if(null!=productInfoW.mBitmap){
				views.setImageViewBitmap(R.id.imageView1, productInfoW.mBitmap);
			}
			if(null!=productInfoW.mId && productInfoW.mId.length()>0){
				Intent btnInt = new Intent(mContext, TyMarkeSplashAct.class);
				// The widget id in the action keeps each widget's PendingIntent distinct, since
				// extras do not count when PendingIntents are matched; FLAG_CANCEL_CURRENT
				// replaces the earlier one.
				btnInt.setAction("com.weldarix.tymarket.action.WIGET_CLICK"+appWidgetId);
				
				btnInt.putExtra("Product_pid", productInfoW.mId);
				btnInt.putExtra("Product_type", productInfoW.mType);
				btnInt.putExtra("Favorite_area", "4-1");
				
				PendingIntent btnPendIntent = PendingIntent.getActivity(mContext, 0, btnInt, PendingIntent.FLAG_CANCEL_CURRENT);
				
				views.setOnClickPendingIntent(R.id.imageView1, btnPendIntent);
			}
			if(btnVisibility){
				Intent btn_refreshInt = new Intent(mContext, WigetService.class);
				// The service receives this again as a refresh request for this one widget.
				btn_refreshInt.setAction("com.weldarix.tymarket.action.WIGET_REFRESH"+appWidgetId);
				btn_refreshInt.putExtra("TYWidget_appWidgetId", appWidgetId);
				
				PendingIntent btnrefreshPendIntent = PendingIntent.getService(mContext, 0, btn_refreshInt, PendingIntent.FLAG_CANCEL_CURRENT);
				
				views.setOnClickPendingIntent(R.id.btn_refresh, btnrefreshPendIntent);
			}
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	/**
	 * Must run before any request, since requestTYMarketWidget and unregister reuse the returned
	 * indexCode.
	 */
	private void registerProtocolCallback() {
		indexCode = mManager.registerProtocolCallback(
				16, this);
	}

	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(
				16, this, indexCode);
	}
    /**
     * Passes the widget id as the request code, so the reply's requestCode gives the mWidgetIdMap
     * key back; index picks which product to return.
     */
    private void requestTYMarketWidget(int wiget_id, int index){
	    ProtocolRequestModel.TYMarketWidget reqModel = ProtocolRequestModel.getInstance().new TYMarketWidget();
	    reqModel.setIndex(index);
	    reqModel.setSource(1);
	    mManager.request(reqModel, wiget_id, indexCode);
    }
}
