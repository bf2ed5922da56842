/*
 * Shows one life hall's details. onCreate registers this activity for protocol 87, sends a picture
 * request keyed by the "home_jscode" intent extra, and fills the header, address, phone, distance
 * and description from the first local LifeHome record for the same code. Server replies arrive
 * through refreshData and refreshImage, which hand the models to a MyHandler on the main looper.
 * The text reply adds one placeholder per picture to mGalleryImgs, and the image reply overwrites
 * those placeholders with image ids. GalleryAdapter reads mGalleryImgs to draw a looping picture
 * strip with up to five indicator dots, and onDestroy unregisters with the index code saved at
 * registration.
 */
package com.weldarix.tymarket.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.TYShopPictureModel;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.TYShopPictureListModel;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.FileUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;

/**
 * 生活馆详情
 */
public class TyLifeActivity extends  BitmapCatchProActivity implements IProtocolCallback{
	
	//日志
	private static final String TAG = "TyLifeActivity";
	
	// 标题栏标题,返回按钮
	private TextView mTopTitle;
	/**
	 * Tapping this button finishes the activity through myOnClickListener.
	 */
	private Button mTopBack;
	//生活馆地址
	private TextView mLifeAddress;
	//生活馆电话
	private TextView mLifePhone;
	//关于生活馆
	private TextView mLifAbout;
	//距离我的位置
	private TextView mLifeDistance;
	//生活馆详情
	private TextView mLifeDetail;
	//商品购物车按钮
	private Button mTopCart;
	//商品数量
	private Button mTopCartCount;
	//一键呼叫客服
	private Button mLifeCall;
	
	// 生活馆 指示节点
	private ArrayList<TextView> mIndicators = new ArrayList<TextView>();
	// 专柜图片
	private ArrayList<String> mGalleryImgs = new ArrayList<String>();
	// 专柜的pager
	private DetialGallery mGallery;
	// 适配
	private GalleryAdapter mGalleryAdapter = null;
	
	// 生活馆
	private View mLifePager;
	
	// 获取ProtocolManager实例，用于请求服务器
	private ProtocolManager mManager = ProtocolManager.getInstance();
	
	// 标识
	private int indexCode;
	
	// 刷新数据的消息:文字信息
	private static final int REFRESH_RECONMEND_INFO_TEXT = 1;
	// 刷新图片的消息:图片信息
	private static final int REFRESH_RECONMEND_INFO_IMAGE = 2;
		
	// 消息对象
	private MyHandler handler;
	
	// 焦点指示
	private int[] mFocusIndiators = { R.drawable.indicator_focused_01,
			R.drawable.indicator_focused_02, R.drawable.indicator_focused_03,
			R.drawable.indicator_focused_04, R.drawable.indicator_focused_05 };

	// 无焦点指示
	private int[] mUnfocusIndiators = { R.drawable.indicator_unfocused_01,
			R.drawable.indicator_unfocused_02,
			R.drawable.indicator_unfocused_03,
			R.drawable.indicator_unfocused_04,
			R.drawable.indicator_unfocused_05 };
	
	/*
	 * OnCreate()方法
	 * 初始化界面控件，注册协议回调接口，并发送请求
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registration runs before the request because requestRecommendInfo passes along the
		// indexCode it returns. initContent runs after both, but a reply is only posted to the
		// main looper, so it is handled after onCreate returns and the views exist.
		setContentView(R.layout.life_details);
		// 注册生活馆详情
		registerProtocolCallback();
		// 请求生活馆详情
		requestRecommendInfo();
		// 初始化控件
		initContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each time the activity returns to the foreground, the adapter re-reads mGalleryImgs and
		// asks getBitmap again for every visible picture.
		resetContent();
	}
	
	/*
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/*
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if (FileUtil.needClearCacheFile()) {
			FileUtil.deleteAllCacheFiles();
		}
		// Unregistering uses the same protocol id 87 and the indexCode obtained in
		// registerProtocolCallback.
		unRegisterProtocolCallback();
		super.onDestroy();
	}

	/*
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * 初始化控件 
	 */
	private void initContent() {
		// initGallery runs first so that mGalleryAdapter exists before onResume calls
		// notifyDataSetChanged on it.
		initGallery();
		// 标题栏
		mTopBack = (Button) findViewById(R.id.top_back);
		mTopBack.setOnClickListener(myOnClickListener);
		mTopTitle = (TextView) findViewById(R.id.top_text);
		mTopTitle.setOnClickListener(myOnClickListener);
		mTopCart = (Button)findViewById(R.id.top_cart);
		// The cart button and its count badge are hidden on this screen.
		mTopCart.setVisibility(View.INVISIBLE);
		mTopCartCount = (Button)findViewById(R.id.top_cart_count);
		mTopCartCount.setVisibility(View.INVISIBLE);
		
		mLifeAddress = (TextView)findViewById(R.id.life_address);
		mLifePhone = (TextView)findViewById(R.id.life_phone);
		mLifAbout = (TextView)findViewById(R.id.life_about);
		mLifAbout.setText("关于生活馆");
		mLifeCall = (Button)findViewById(R.id.life_call_customer);
		mLifeCall.setText("一键呼叫客服");
		mLifeCall.setOnClickListener(myOnClickListener);
		mLifeDistance = (TextView)findViewById(R.id.life_distance);
		mLifeDetail = (TextView)findViewById(R.id.life_detail);
		
		
		// Only the first LifeHome returned for the code is shown. With a null or empty list, every
		// text view except the about label and call button keeps its layout default.
		ArrayList<OperationsManager.LifeHome> lifeHomes  =  OperationsManager.getInstance().getLifeHome(getIntent().getStringExtra("home_jscode"));
		if(lifeHomes != null && lifeHomes.size() > 0){
			OperationsManager.LifeHome lifeHome = lifeHomes.get(0);
			mTopTitle.setText(lifeHome.homeName);
			mLifeAddress.setText(lifeHome.homeAddr);
			// A phone value that is null, empty or the literal text "null" counts as missing: a
			// placeholder is shown and the call button is disabled.
			if(lifeHome.homeTel == null || lifeHome.homeTel.equals("") ||  lifeHome.homeTel.equalsIgnoreCase("null")){
				mLifePhone.setText("暂无电话");
				mLifeCall.setEnabled(false);
			}else{
				mLifePhone.setText(lifeHome.homeTel);
			}
			// A coordinate of exactly 0 is read as no location, since 0 is also the default when
			// the extra is absent, so both must be nonzero.
			double	mlatitude = getIntent().getDoubleExtra("home_myLatitude", 0);
			double	mlongitude = getIntent().getDoubleExtra("home_mylongitude", 0);
			if(mlatitude != 0 && mlongitude != 0){
				// The result of getDistance1 is divided by 1000 and shown unformatted with a km
				// suffix; for example, a result of 2500 is shown as 2.5km.
				Double distance =  DeviceUtil.getDistance1(getIntent().getDoubleExtra("home_myLatitude", 0),getIntent().getDoubleExtra("home_mylongitude", 0),lifeHome.latitude,lifeHome.longitude)/1000;
				mLifeDistance.setText("距离我"+ distance+"km");
			}else{
				mLifeDistance.setText("未获得当前位值");
			}
			// The leading spaces indent the first line of the description.
			mLifeDetail.setText("        "+ lifeHome.homeInfo);
			
		}
		
		
		
	}
	
	/**
	 * 初始化广告
	 */
	private void initGallery() {
		mLifePager   = findViewById(R.id.life_pager);
		mGallery = (DetialGallery)mLifePager.findViewById(R.id.content01_pager);
		
		// The dots are stored in order, so index i pairs with mFocusIndiators[i] and
		// mUnfocusIndiators[i].
		mIndicators.add((TextView) mLifePager.findViewById(R.id.content01_indicator_01));
		mIndicators.add((TextView) mLifePager.findViewById(R.id.content01_indicator_02));
		mIndicators.add((TextView) mLifePager.findViewById(R.id.content01_indicator_03));
		mIndicators.add((TextView) mLifePager.findViewById(R.id.content01_indicator_04));
		mIndicators.add((TextView) mLifePager.findViewById(R.id.content01_indicator_05));
		
		mGallery = (DetialGallery)mLifePager.findViewById(R.id.content01_pager);
		
		
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery positions run far beyond the picture count, so the position modulo the
				// number of pictures picks the focused dot; with 3 pictures, position 1073741823
				// gives remainder 0 and focuses dot 0. All five dots are updated every time.
				for (int i = 0; i < 5; i++) {
					if (i == position % mGalleryImgs.size()) {
						mIndicators.get(i).setBackgroundResource(
								mFocusIndiators[i]);
					} else {
						mIndicators.get(i).setBackgroundResource(
								mUnfocusIndiators[i]);
					}
				}
			}

			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// When nothing is selected, the first dot is shown as focused.
				for (int i = 0; i < 5; i++) {
					if (i == 0) {
						mIndicators.get(i).setBackgroundResource(
								mFocusIndiators[i]);
					} else {
						mIndicators.get(i).setBackgroundResource(
								mUnfocusIndiators[i]);
					}
				}
			}
		});

		// Item clicks are accepted and ignored.
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});
		
		// The adapter starts empty; its count comes from mGalleryImgs each time getCount is
		// called.
		mGalleryAdapter =new GalleryAdapter();
		mGallery.setAdapter(mGalleryAdapter);
		
	}
	
	private View.OnClickListener myOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// 标题栏
			case R.id.top_back:
				finish();
				break;
			case R.id.top_text:
				// Tapping the title toggles between an ending ellipsis and marquee scrolling, so a
				// long shop name can be read in full.
				if (mTopTitle.getEllipsize().equals(TextUtils.TruncateAt.END)) {
					mTopTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				} else {
					mTopTitle.setEllipsize(TextUtils.TruncateAt.END);
				}
				break;
			// The number is read back from the mLifePhone text rather than the LifeHome record; an
			// empty text shows a toast instead of dialling.
			case R.id.life_call_customer:
				// 拨打电话
				String tel = mLifePhone.getText().toString().trim();
				// 判断电话不为空
				if(tel == null || tel.equals("")){
					Toast.makeText(getApplicationContext(), "没有电话号码", Toast.LENGTH_SHORT).show();
				//电话不为空启动拨打电话
				}else{
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// requires the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));
					startActivity(intent);
				}
			}
		}};
	
	/**
	 * 重置界面
	 */
	private void resetContent() {
		mGalleryAdapter.notifyDataSetChanged();
	}
	
	
	/** 注册生活馆详情 */
	private void registerProtocolCallback() {
		// Registering for protocol 87 returns an index code that the request and unregister calls
		// later pass back to the manager.
		indexCode = mManager
				.registerProtocolCallback(
						87,
						this);
	}
	
	/** 注销生活馆详情 */
	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(
				87,
				this, indexCode);
	}
	
	/** 请求生活馆详情 */
	private void requestRecommendInfo() {
		// TYShopPicture is an inner class, so it is created through the ProtocolRequestModel
		// instance. Its id is the same "home_jscode" extra used for the local lookup.
		ProtocolRequestModel.TYShopPicture model = ProtocolRequestModel.getInstance().new TYShopPicture();
		model.setId(getIntent().getStringExtra("home_jscode"));
		mManager.request(model, 0, indexCode);
	}
	
	
	
	/*
	 * 刷新数据消息
	 * @see com.weldarix.tymarket.protocol.IProtocolCallback#refreshData(int, int, com.weldarix.tymarket.protocol.BaseProtocolModel[], int)
	 */
	@Override
	public void refreshData(int protocolId, final int errorCode,
			BaseProtocolModel[] models, int transId) {
		
		// Error code 0 means success. Any other code goes to tyShowDialog through runOnUiThread,
		// which runs the task at once on the UI thread and posts it otherwise.
		switch (errorCode) {
		case 0:
			// A new MyHandler bound to the main looper is created for each reply and kept in
			// handler. The models array travels as msg.obj and is unpacked in handleMessage.
			handler = new MyHandler(getMainLooper());
			Message message_data = handler.obtainMessage();
			switch (protocolId) {
			case 87:
				message_data.what = REFRESH_RECONMEND_INFO_TEXT;
				message_data.obj = models;
				handler.sendMessage(message_data);
				
				break;
			default:
				break;
			}
			break;
		
		default:
			final int errCode = errorCode;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tyShowDialog(errCode);
				}
			});
			break;
		}
	}
	
	/*
	 * 刷新图片消息
	 * @see com.weldarix.tymarket.protocol.IProtocolCallback#refreshImage(int, int, com.weldarix.tymarket.protocol.BaseProtocolModel[], int)
	 */
	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int transId) {
		switch (errorCode) {
		case 0:
			// This follows the same path as refreshData, but the message is tagged
			// REFRESH_RECONMEND_INFO_IMAGE so handleMessage copies image ids instead of adding
			// placeholders.
			handler = new MyHandler(getMainLooper());
			Message message_data = handler.obtainMessage();
			switch (protocolId) {
			case 87:
				message_data.what = REFRESH_RECONMEND_INFO_IMAGE;
				message_data.obj = models;
				handler.sendMessage(message_data);
				break;
			default:
				break;
			}
			break;
		
		default:
			final int errCode = errorCode;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tyShowDialog(errCode);
				}
			});
			break;
		}
	}
	
	
	/*
	 * 推送消息
	 * @see com.weldarix.tymarket.protocol.IProtocolCallback#notifyPush(int, int, com.weldarix.tymarket.protocol.BaseProtocolModel[], int)
	 */
	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] models, int transId) {
		switch (errorCode) {
		case 0:
			switch (protocolId) {
			// A successful push for protocol 87 causes no UI change; a nonzero code shows the same
			// dialog as the other callbacks.
			case 87:
				for (int i = 0; i < models.length; i++) {
				}
				break;
			default:
				break;
			}
			break;
		default:
			final int errCode = errorCode;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tyShowDialog(errCode);
				}
			});
			break;
		}
	}
	
	
	
	
	/**
	 * Handles messages on the looper passed in, which here is the main looper, so gallery and
	 * adapter changes happen on the UI thread. models keeps the array from the last message
	 * handled.
	 */
	class  MyHandler extends Handler{
		private BaseProtocolModel[] models;
		public MyHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			models  = (BaseProtocolModel[]) msg.obj;
			// A null models array shows a server-error toast, and neither message type is
			// processed.
			if(models == null){
				Toast.makeText(getApplicationContext(), "抱歉，服务器出问题了，返回空数据！", Toast.LENGTH_SHORT).show();
			}else{
				switch(msg.what){
				case REFRESH_RECONMEND_INFO_TEXT:
					// Only models[0] is read. One empty string is added per picture, so 3 pictures
					// give three slots that the image reply later fills by index; each text reply
					// appends again.
					TYShopPictureListModel model_info  = (TYShopPictureListModel) models[0];
					if(model_info!=null&&model_info.getTyShopPictureModels()!=null){
						for(int i=0;i<model_info.getTyShopPictureModels().length;i++)
							mGalleryImgs.add("");
						
						// 从中间位置开始，使图片可以左右无限滑动
						if(mGalleryImgs.size() > 0){
							// Starting near Integer.MAX_VALUE/2, at a multiple of the picture
							// count, lets the user scroll both ways from the first picture. With 3
							// pictures, 1073741823 - (1073741823 % 3) = 1073741823, whose
							// remainder 0 maps to picture 0.
							int select=(Integer.MAX_VALUE/2)-(Integer.MAX_VALUE/2)%mGalleryImgs.size();
							mGallery.setSelection(select);
						}
	
						
						mGalleryAdapter.notifyDataSetChanged();
					}
				
		
				break;
			// 设置图片
			case REFRESH_RECONMEND_INFO_IMAGE:
				// Each image id goes into the slot with the same index as its picture in the
				// reply, so the text reply must first have created at least that many slots. An
				// empty id leaves its slot unchanged, and a copied id is cleared on the model.
				TYShopPictureListModel model = (TYShopPictureListModel) models[0];
				if (model != null && model.getTyShopPictureModels() != null) {
					for(int i=0;i<model.getTyShopPictureModels().length;i++){
					
					TYShopPictureModel shopPicModel = model.getTyShopPictureModels()[i];
					String imgId = shopPicModel.getImgId();
					if (!StringUtil.isStringEmpty(imgId)) {
						mGalleryImgs.set(i, imgId);
						shopPicModel.setImgId(null);
					}
					
					}
				}
				// The gallery background is removed once images arrive, and then the strip is
				// redrawn.
				mGallery.setBackgroundDrawable(null);
				mGalleryAdapter.notifyDataSetChanged();
				break;
			}
			}
		}
	}
	
	
	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getCount also makes the first min(size, 5) indicator dots visible on every call.
			// With two or more pictures it reports Integer.MAX_VALUE so the Gallery can scroll
			// endlessly; with 0 or 1 it reports the real size, so 1 picture gives one item and one
			// dot.
			int i = 5;
			i = mGalleryImgs.size() > 5 ? 5 : mGalleryImgs.size();
			for (int j = 0; j < i; j++) {
				mIndicators.get(j).setVisibility(View.VISIBLE);
			}
			if (i > 1) {
				return Integer.MAX_VALUE;
			}
			else
				return mGalleryImgs.size();
		}

		@Override
		public Object getItem(int position) {
			// The position itself serves as both the item and its id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ImageView tempImageView = null;
			// A new ImageView is built when no view is recycled. It gets a default background,
			// full-size layout params and FIT_XY, so the bitmap fills the cell.
			if (convertView == null) {
				tempImageView = new ImageView(getApplicationContext());
				tempImageView.setBackgroundResource(R.drawable.back_ground01);
				tempImageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT));
				tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				
			}
			// The virtual position maps back to a real slot by modulo; with 3 pictures, position
			// 1073741825 reads index 2. The empty-list branch keeps the modulo from dividing by
			// zero.
			int i= mGalleryImgs.size()==0?position:position % mGalleryImgs.size();
			tempImageView.setImageBitmap(getBitmap(mGalleryImgs.get(i)));

			return tempImageView;
		}

	}

	
}
