/*
 * Runs the market's main screen: a header bar with the user's avatar, name, red amount and cart
 * and to-do badges, above a five-page ViewPager with a tab row and a cursor view. On creation it
 * registers itself with ProtocolManager for seven protocol ids and keeps each returned handle,
 * which it then uses as the request code, passes to the pages and uses again to unregister in
 * onDestroy. Replies come in through refreshData and refreshImage, which post them to mHandler.
 * There, protocol 1 (user info) updates the header and OperationsManager, and every other id is
 * forwarded to PageManager for the pages. Tab clicks and finger swipes are kept in step through
 * mIsClickTab, so the cursor only follows the finger while a swipe is in progress.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.UserInfoModel;
import com.weldarix.tymarket.ui.page.ActivePage;
import com.weldarix.tymarket.ui.page.ClassifyPage;
import com.weldarix.tymarket.ui.page.MyPagerAdapter;
import com.weldarix.tymarket.ui.page.PageManager;
import com.weldarix.tymarket.ui.page.RecommendPage;
import com.weldarix.tymarket.ui.page.SearchPage;
import com.weldarix.tymarket.ui.page.ServicePage;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.PageCursorView;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MarketUI extends BitmapCatchProActivity implements IProtocolCallback, View.OnClickListener {

	private static final String TAG = "MarketUI";
	
	/**
	 * Group and item id for the only options-menu entry; onOptionsItemSelected matches on the item
	 * id.
	 */
	private static final int MENU_GROUP_SETTING = 0;
	private static final int MENU_ITEM_SETTING = 0;
	
	private ProtocolManager mProtocolManager;
	
	/**
	 * Handles returned by registerProtocolCallback, one per protocol id. Each is sent as the
	 * request code with its request and must be passed back with the same id when unregistering.
	 */
	private int mIndexCode_info;
	private int mRecommendPage_index;
	private int mClassify_index_p;
	private int mClassify_index_c;
	private int mSearch_index;
	private int mSearch_index_keywords;
	private int mSalesPromotion_index;
	
	/**
	 * What-codes for mHandler. Code 0 (sent as PAGE1 from refreshHeaderBar) is a third case that
	 * only redraws the cursor.
	 */
	private static final int HANDLER_UPDATE = 1001;
	private static final int HANDLER_ERROR = 1002;
	
	private ImageView mHeaderIcon;
	private TextView mHeaderName;
	private TextView mHeaderMoney;
	private Button mHeaderCartCount;
	private Button mHeaderTodo;
	private ImageView mHeaderMenu,mHeaderHome, mHeaderCard,mBtn_back;
	
	private ClassifyPage mClassifyPage;

    /**
     * 定义ViewPager对象
     */
    private ViewPager mPager;//页卡内容

    /**
     * 页面游标
     */
    private PageCursorView mCursorView; 

    private List<View> mListViews; // Tab页面列表
    
    
    /**
     * tab
     */
    private View mCurrentTab;
    private TextView tabBtn1, tabBtn2, tabBtn3,tabBtn4,tabBtn5;
    
	/**
	 * Indexes into mListViews and the pager. Their order must match the order in which initView
	 * adds the pages.
	 */
	private static final int PAGE1 = 0;
	private static final int PAGE2 = 1;
	private static final int PAGE3 = 2;
	private static final int PAGE4 = 3;
	private static final int PAGE5 = 4;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps in onCreate are ordered. register() must run first so that mProtocolManager
		// and the handles exist for requestUserInfo and the page constructors. initHeaderBar must
		// run before requestUserInfo, which writes to the header views when no user is signed in.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_ui);
		
		Log.d("gyp_2", "oncreate");
		if (mDialogUtil == null) {
			mDialogUtil = new DialogUtil(this);
        }
		
		register();
		
		initHeaderBar();
		requestUserInfo();
		initView();
		
	    // The loading dialog stays up until the first refreshData call dismisses it, whether that
	    // reply succeeded or failed.
	    showDialog(DIALOG_PROGRESS_LOADING);
	    request();
	    
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		closeIMM();
	}

	@Override
	protected void onResume() {
		// Redraws the header from the values cached in OperationsManager, so changes made in other
		// screens (login, cart) show up on return without a new request.
		refreshHeaderBar();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		Log.d("gyp_2", "onDestroy");
		// Unregisters with the same id and handle pairs that register() obtained, so
		// ProtocolManager stops calling back into this destroyed activity.
		PageManager.getInstence().unRegister();
		mProtocolManager.unRegisterProtocolCallback(1, this, mIndexCode_info);
		mProtocolManager.unRegisterProtocolCallback(80, this, mRecommendPage_index);
		mProtocolManager.unRegisterProtocolCallback(68, this, mClassify_index_p);
		mProtocolManager.unRegisterProtocolCallback(21, this, mClassify_index_c);
		mProtocolManager.unRegisterProtocolCallback(71, this, mSearch_index);
		mProtocolManager.unRegisterProtocolCallback(73, this, mSearch_index_keywords);
		mProtocolManager.unRegisterProtocolCallback(81, this, mSalesPromotion_index);
		super.onDestroy();
	}
    
    private void closeIMM() {
        // Uses the pager's window token, so it depends on initView having run. It is called on
        // pause and on every page change so that a keyboard opened by the search page does not
        // stay up.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(mPager.getWindowToken(), 0);
        }
	}

	
	private void register() {
		mProtocolManager = ProtocolManager.getInstance();
		// Each call returns a handle that identifies this callback for that protocol id. The
		// handles are kept in fields because request(), the pages and onDestroy all need them.
		mIndexCode_info = mProtocolManager.registerProtocolCallback(1, this);
		mRecommendPage_index = mProtocolManager.registerProtocolCallback(80, this);
		mClassify_index_p = mProtocolManager.registerProtocolCallback(68, this);
		mClassify_index_c = mProtocolManager.registerProtocolCallback(21, this);
		mSearch_index = mProtocolManager.registerProtocolCallback(71, this);
		mSearch_index_keywords = mProtocolManager.registerProtocolCallback(73, this);
		mSalesPromotion_index = mProtocolManager.registerProtocolCallback(81, this);
	}
	
	private void request() {
		// Fires three requests together: promotions for range 0 to 10, new recommendations for 0
		// to 15 and the category list for 0 to 15. Their replies come back through refreshData and
		// are routed by protocol id.
		ProtocolRequestModel.RequestSalesPromotion salesPromotion = ProtocolRequestModel.getInstance().new RequestSalesPromotion();
		salesPromotion.setStart(0);
		salesPromotion.setEnd(10);
		mProtocolManager.request(salesPromotion, 0, mSalesPromotion_index);
		
		ProtocolRequestModel.RequestNewRecommend recommendPage = ProtocolRequestModel.getInstance().new RequestNewRecommend();
		recommendPage.setStart(0);
		recommendPage.setEnd(15);
		mProtocolManager.request(recommendPage, 0, mRecommendPage_index);
		
		ProtocolRequestModel.RequestCategoryList categoryList = ProtocolRequestModel.getInstance().new RequestCategoryList();
		categoryList.setStart(0);
		categoryList.setEnd(15);
		mProtocolManager.request(categoryList, 0, mClassify_index_p);
		
		Log.d("gyp2", "mClassify_index_p "+ mClassify_index_p);
		
	}
	
	/**头部栏*/
	private void initHeaderBar() {
		// Looks up the header views and sets this activity as their click handler. The red amount
		// and the back button start hidden here.
		mHeaderIcon = (ImageView) findViewById(R.id.header_icon);
		mHeaderMenu = (ImageView) findViewById(R.id.header_menu);
		mHeaderHome = (ImageView) findViewById(R.id.header_home);
		mHeaderCard = (ImageView) findViewById(R.id.header_card);
		
		mHeaderName = (TextView) findViewById(R.id.header_name);
		mHeaderName.setOnClickListener(this);
		mHeaderMoney = (TextView) findViewById(R.id.header_money);
		mHeaderMoney.setVisibility(View.GONE);
		mHeaderCartCount = (Button) findViewById(R.id.header_cart_count);
		mHeaderTodo = (Button) findViewById(R.id.header_user_todo);

		mHeaderIcon.setOnClickListener(this);
		mHeaderMenu.setOnClickListener(this);
		mHeaderCard.setOnClickListener(this);
		mHeaderHome.setOnClickListener(this);
		
		mBtn_back = (ImageView)findViewById(R.id.back);
		mBtn_back.setVisibility(View.GONE);
		mBtn_back.setOnClickListener(this);
	}
	
	/**底部栏*/
	private boolean mIsClickTab = false;
	/**
	 * Sets up the tab row, the cursor bitmap and the five pages. The recommend and classify pages
	 * get mHandler and their protocol handles, and the search page gets its two handles.
	 */
	private void initView() {
		tabBtn1 = (TextView) findViewById(R.id.tab1);
		setCurrentTabBackground(tabBtn1);
		
		tabBtn2 = (TextView) findViewById(R.id.tab2);
		tabBtn3 = (TextView) findViewById(R.id.tab3);
		tabBtn4 = (TextView) findViewById(R.id.tab4);
		tabBtn5 = (TextView) findViewById(R.id.tab5);
		
		tabBtn1.setOnClickListener(this);
		tabBtn2.setOnClickListener(this);
		tabBtn3.setOnClickListener(this);
		tabBtn4.setOnClickListener(this);
		tabBtn5.setOnClickListener(this);

		/** 组件 */
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mListViews = new ArrayList<View>();
        
        mCursorView = (PageCursorView) findViewById(R.id.pcv_page_cursor);
        // The cursor is sized by page count, so it must be given the count only after all five
        // pages have been added.
        mCursorView.setCursorSrc(BitmapFactory.decodeResource(getResources(), R.drawable.ty_subtab_factived));
        
        mListViews.add(new RecommendPage(this,mHandler,mRecommendPage_index) );
        mListViews.add(new SearchPage(this,mSearch_index,mSearch_index_keywords));
        mListViews.add(mClassifyPage = new ClassifyPage(this,mHandler,mClassify_index_p));
        mListViews.add(new ActivePage(this));
        mListViews.add(new ServicePage(this));
        
        mCursorView.setCursorCount(mListViews.size());
        mPager.setAdapter(new MyPagerAdapter(mListViews));
        // Moves the pager to page 2 and then back to page 1. Both moves happen before the
        // page-change listener is attached, so neither one changes the tab colours.
        mPager.setCurrentItem(1);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	@Override
            public void onPageSelected(int arg0) {
        		LogUtil.e("gyp", "onPageSelected -> arg0:"+arg0);
        		closeIMM();
        		switch (arg0) {
				case PAGE1:
					setCurrentTabBackground(tabBtn1);
					break;
				case PAGE2:
					setCurrentTabBackground(tabBtn2);
					break;
				case PAGE3:
					setCurrentTabBackground(tabBtn3);
					break;
				case PAGE4:
					setCurrentTabBackground(tabBtn4);
					break;
				case PAGE5:
					setCurrentTabBackground(tabBtn5);
					break;

				default:
					break;
				}
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            		LogUtil.e("gyp", "onPageScrolled -> arg0:"+arg0+" arg1:"+arg1+" arg2:"+arg2);
            	// mIsClickTab is true while a tab-driven jump is scrolling, and the cursor then
            	// keeps the position set by onClick. Otherwise the cursor follows the finger,
            	// moved by one fifth of the pixel offset; for example, an offset of 500 moves it
            	// by 100.
            	if (!mIsClickTab) {
            		mCursorView.setPosition(arg0);
            		mCursorView.setCursorScrollX(arg2 / 5);
            	}
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            	 LogUtil.e("gyp", "onPageScrollStateChanged ---------> arg0:"+arg0);
                // State 0 is ViewPager's idle state. Once the scroll settles, swipes may drive the
                // cursor again.
                if(arg0 == 0){
                    mIsClickTab = false;
                }
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.header_name:
		case R.id.header_icon:
			{
				// An empty or null user id means no user is signed in, so the tap opens login
				// instead of the personal information screen.
				String userId = OperationsManager.getInstance().getUserId();
				if ( userId == null || userId.equals("") ) {
					Intent loginIntent = new Intent(this, LoginActivity.class);
					startActivity(loginIntent);
				}else {
					Intent perInfoIntent  = new Intent(this, PersonInformationCenterActivity.class);
					startActivity(perInfoIntent);
				}
			}
			break;
			
		case R.id.header_card:
			{
				Intent cartIntent = new Intent(this, ShoppingCartActivity.class);
				cartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(cartIntent);
			}
			break;
			
		case R.id.header_menu:
			{
				Intent categoryIntent = new Intent(this, CategoryActivity.class);
				startActivity(categoryIntent);
			}
			break;
		
		case R.id.tab1:
			{
				// Sets the flag before moving the pager, so that the onPageScrolled calls caused
				// by setCurrentItem leave the cursor at the position set here.
				mIsClickTab = true;
				setCurrentTabBackground(v);
                mCursorView.setDrawPosition(PAGE1);
                mPager.setCurrentItem(PAGE1);
			}
			break;
		case R.id.tab2:
			{
				mIsClickTab = true;
				setCurrentTabBackground(v);
                mCursorView.setDrawPosition(PAGE2);
                mPager.setCurrentItem(PAGE2);
			}
			break;
		case R.id.tab3:
			{
				mIsClickTab = true;
				setCurrentTabBackground(v);
                mCursorView.setDrawPosition(PAGE3);
                mPager.setCurrentItem(PAGE3);
			}
			break;
		case R.id.tab4:
			{
				mIsClickTab = true;
				setCurrentTabBackground(v);
                mCursorView.setDrawPosition(PAGE4);
                mPager.setCurrentItem(PAGE4);
			}
			break;
		case R.id.tab5:
			{
				mIsClickTab = true;
				setCurrentTabBackground(v);
                mCursorView.setDrawPosition(PAGE5);
                mPager.setCurrentItem(PAGE5);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads only the values cached in OperationsManager and makes no request. The badges show
	 * counts from 1 to 9 as digits, and anything larger shows "9+", so 12 becomes "9+". A count of
	 * 0 or less hides the badge.
	 */
	private void refreshHeaderBar() {
		String userId = OperationsManager.getInstance().getUserId();
		if (userId == null || userId.equals("")) {
			mHeaderIcon.setImageResource(R.drawable.avatar_01);
			mHeaderName.setText(R.string.hit_me);
			mHeaderMoney.setText(R.string.get_red);
			mHeaderTodo.setVisibility(View.INVISIBLE);
			
		}else {
			Bitmap icon = OperationsManager.getInstance().getUserPhoto();
			mHeaderIcon.setImageBitmap(icon);
			String name = OperationsManager.getInstance().getUserName();
			Log.d("gyp2", "xxxxxxxxxxxxx name "+ name);
			mHeaderName.setText(name);
			String userRed = OperationsManager.getInstance().getUserRed();
 			String remianRed = getString(R.string.remain_red);
 			// Here the cached red amount is a String, the text that the handler stored after
 			// converting the reply's double.
 			remianRed = String.format(remianRed, userRed);
 			mHeaderMoney.setText(remianRed);
			
 			int todo = OperationsManager.getInstance().getTodoNum();
			if ( todo > 0 ) {
		 		mHeaderTodo.setVisibility(View.VISIBLE);
				if ( todo <= 9 ) {
					mHeaderTodo.setText(todo+"");
				}  else{
					mHeaderTodo.setText("9+");
				}
		 } else{
				mHeaderTodo.setVisibility(View.INVISIBLE);
			}
		}
		
		 int cartNum = OperationsManager.getInstance().getCartNum();
		if ( cartNum > 0 ) {
			mHeaderCartCount.setVisibility(View.VISIBLE);
			if ( cartNum <= 9 ) {
				mHeaderCartCount.setText(cartNum+"");
			}  else{
				mHeaderCartCount.setText("9+");
			}
		} else {
			mHeaderCartCount.setVisibility(View.INVISIBLE);
		}
		
		// What-code 0 reaches the handler's first case, which only invalidates the cursor view.
		mHandler.sendEmptyMessage( PAGE1 );
	}
	
	/**
	 * When a user is signed in, it asks for protocol 1 and the reply fills in the header later.
	 * Otherwise it draws the signed-out header at once, showing the cached cart count if it is
	 * positive.
	 */
	private void requestUserInfo() {
		ProtocolRequestModel.UserInfo requestUserInfo = ProtocolRequestModel.getInstance().new UserInfo();
		String userId = OperationsManager.getInstance().getUserId();
		if (userId != null && !userId.equals("") ) {
			requestUserInfo.setUserid( userId );
			mProtocolManager.request(requestUserInfo, 0, mIndexCode_info);
		} else{
			mHeaderName.setText( R.string.hit_me );
			mHeaderMoney.setVisibility(View.GONE);
			mHeaderIcon.setImageResource(R.drawable.avatar_01);
			mHeaderTodo.setVisibility(View.INVISIBLE);
			
			// The explicit -100 test also falls under the cart count's <= 0 test.
			int cartNum = OperationsManager.getInstance().getCartNum();
			// -100 marks an unknown cart count
			if ( cartNum == -100 || cartNum <= 0) {
				mHeaderCartCount.setVisibility(View.INVISIBLE);
			} else {
				mHeaderCartCount.setVisibility(View.VISIBLE);
				int sum = cartNum;
				if ( sum <= 9) {
					mHeaderCartCount.setText(""+sum);
				}  else{
					mHeaderCartCount.setText("9+");
				}
			}
		}
	}
	
	/**
	 * The first call stores the tab and gives it #606060. Each later call sets the previous tab
	 * back to #606060 and gives the new tab #333333.
	 */
	private void setCurrentTabBackground(View v) {
		if (mCurrentTab == null) {
			mCurrentTab = v;
			((TextView) mCurrentTab).setTextColor(Color.parseColor("#606060"));
		} else {
			((TextView) mCurrentTab).setTextColor(Color.parseColor("#606060"));
			mCurrentTab = v;
			((TextView) mCurrentTab).setTextColor(Color.parseColor("#333333"));
		}
	}
	
	/**
	 * Created in onCreate before the first showDialog, because onCreateDialog builds both progress
	 * dialogs through it.
	 */
	private DialogUtil mDialogUtil;
	@Override
    protected Dialog onCreateDialog(int id) {
		// Only ids 3 and 4 are built here. Any other id falls through to the superclass.
		if (id == DIALOG_PROGRESS_IMM_BUYING) {
            return mDialogUtil.biuldProgressTip("正在处理，请稍候...");
        } else if (id == DIALOG_PROGRESS_LOADING) {
            return mDialogUtil.biuldProgressTip("正在加载...");
        }
        return super.onCreateDialog(id);
	}
	
	public static final int DIALOG_PROGRESS_IMM_BUYING = 3;
	public static final int DIALOG_PROGRESS_LOADING = 4;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(MENU_GROUP_SETTING, MENU_ITEM_SETTING, 0, R.string.help_center)
				.setIcon(R.drawable.setting1);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ones other than the settings entry.
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		switch (id) {
		case MENU_ITEM_SETTING:{
			Intent settingIntent = new Intent(this, SettingActivity.class);
			startActivity(settingIntent);
        	}
			break;
		}
		return true;
	}

	/**
	 * 定义一个Handler来更新UI
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mCursorView.invalidate();
				break;
			case HANDLER_UPDATE:
				// protocol 1: user info
				if (msg.arg1 == 1) {
					
					// Reaches this point through refreshData and, once the images are in, again
					// through refreshImage. Each pass redraws the header and writes the values
					// back into OperationsManager for refreshHeaderBar.
					UserInfoModel model = (UserInfoModel) msg.obj;
					if (model == null) {
						LogUtil.e(TAG,"PROTOCOL_01_USER_INFO model = null" );
						return;
					}
					String imgId = model.getImgId();
					// The avatar is replaced only when the reply names an image, so a reply
					// without an imgId keeps the current one.
					if (!StringUtil.isStringEmpty(imgId)) {
						Bitmap bitmap = MarketUI.this.getBitmap(imgId);
						// 处理头像
						mHeaderIcon.setImageBitmap(bitmap);
						OperationsManager.getInstance().setUserPhoto(bitmap);
						OperationsManager.getInstance().setUserPhotoHttpPath(model.getPath());
						
					}

					//处理用户名
					String name = model.getName();
					mHeaderName.setText(name);
					OperationsManager.getInstance().setUserName(name);
					
					//处理红包数量
					double userRed = model.getRed();
					// Stored as text. For example, a red amount of 5.0 is cached as "5.0", and
					// refreshHeaderBar later formats that String.
					OperationsManager.getInstance().setUserRed(userRed + "");
 					String remianRed = getString(R.string.remain_red);
 					remianRed = String.format(remianRed, userRed);
 					mHeaderMoney.setText(remianRed);
			
 					//处理购物车数量
					int cartNum = model.getSum();
					// The cart count is cached before the badge is drawn, so onResume can redraw
					// it without a new request.
					OperationsManager.getInstance().setCartNum( cartNum );
					if ( cartNum > 0 ) {
						mHeaderCartCount.setVisibility(View.VISIBLE);
						if ( cartNum <= 9 ) {
							mHeaderCartCount.setText(cartNum+"");
						}  else{
							mHeaderCartCount.setText("9+");
						}
					} else {
						mHeaderCartCount.setVisibility(View.INVISIBLE);
					}
					
					//处理 我的代办数量
					int todo = model.getTodo();
					OperationsManager.getInstance().setTodoNum(todo);
					if ( todo > 0 ) {
						mHeaderTodo.setVisibility(View.VISIBLE);
						if ( todo <= 9 ) {
							mHeaderTodo.setText(todo+"");
						}  else{
							mHeaderTodo.setText("9+");
						}
					} else{
						mHeaderTodo.setVisibility(View.INVISIBLE);
					}
					
				} else {
					// Every protocol other than 1 goes to PageManager along with its model, which
					// may be null when refreshImage sends it.
					PageManager.getInstence().update(msg.arg1, msg.obj);
				}
				break;
				
			case HANDLER_ERROR: {
				// msg.arg1 holds the failing result code from refreshData or refreshImage.
				MarketUI.this
						.tyShowDialog(msg.arg1);
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts through mHandler instead of showing the dialog directly, so the error dialog is shown
	 * on the handler's thread.
	 */
	public void onError(int errorCode) {
		Log.d(TAG, "error code : ["+errorCode+"]");
		Message msg = new Message();
		msg.what = HANDLER_ERROR;
		msg.arg1 = errorCode;
		mHandler.sendMessage(msg);
	}


	@Override
	public void notifyPush(int protocolId, int pushType, BaseProtocolModel[] models, int version) {
		
	}

	@Override
	public void refreshData(int protocolId, int resultCode, BaseProtocolModel[] models, int reqCode) {
        //展示loading框时,关闭该框
        dismissDialog(DIALOG_PROGRESS_LOADING);
        LogUtil.d("gyp", "refreshdata id :"+protocolId);
        // A non-zero result code is an error. It is reported through onError, and no update
        // message is sent for that reply.
        if (resultCode != 0) {
        	LogUtil.d("gyp", "error 1");
            onError(resultCode);
            return;
        }
        // Only the first model in the array is forwarded. The handler and PageManager then read it
        // by protocol id.
        BaseProtocolModel clientModel = models[0];
       
        Message message = new Message();
        message.what = HANDLER_UPDATE;
        message.arg1 = protocolId;
        message.obj = clientModel;
        mHandler.sendMessage(message);
	}

	@Override
	public void refreshImage(int protocolId, int resultCode, BaseProtocolModel[] models, int reqCode) {
        // A failed image load is reported as an error just like a failed data reply.
        if (resultCode != 0) {
            onError(resultCode);
            return;
        }
        
        // User info (1) and the promotions (81) are drawn again from their model once its images
        // are in. The list pages append what they are given, so they get no model: for them a
        // null object only redraws the rows, which then find their images.
        Message message = new Message();
        message.what = HANDLER_UPDATE;
        message.arg1 = protocolId;
        if (protocolId == 1 || protocolId == 81) {
            message.obj = models[0];
        }
        mHandler.sendMessage(message);
	}
	
}
