/*
 * Shows product search results for a word passed in the intent, with a search box whose dropdown
 * list offers saved history words when empty and server keyword suggestions while typing. Product
 * pages are requested through ProtocolManager on protocol 72 and suggestions on protocol 73; both
 * replies come back through refreshData, which forwards them as Messages to mHandler, and only
 * mHandler changes the lists and adapters. mWord, mProductModels, mProductDisplayWithNum and
 * mTotal are shared between the request, reply and paging code. mFlagIsClicikItem is set just
 * before the code writes the word into the box itself, so that one text change does not reopen the
 * suggestion list.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.KeyWord;
import com.weldarix.tymarket.protocol.model.element.ProductModel;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.KeyWordModel;
import com.weldarix.tymarket.protocol.model.rsp.SearchResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.RefreshListView;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own protocol callback, pull-list listener and result-row click listener, so every
 * registration below passes this.
 */
public class SearchResultsActivity extends  BitmapCatchProActivity implements IProtocolCallback,
		RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	private ProductListAdapter mAdapter;
	private RefreshListView mListView;
	
	//footer
    private ListView mSearchListView;
    private RelativeLayout mFooterContent;
    private Button mFooter;

	private Button mCart_count;
	private TextView mTv_title;
	private boolean mCloseToMain;
	private TextView mEmptyTextView;

	private static final String TAG = "ProductListActivity";
	private static boolean DEBUG = false;
	private static final int HANDLER_UPDATE_72 = 1000;
	private static final int HANDLER_STOP_LOAD_MORE = 1001;
	private static final int HANDLER_ERROR = 1002;
	private static final int HANDLER_UPDATE_TITLE = 1003;
	private static final int DIALOG_LOAD = 0;

	private DialogUtil mDialog;
	private ProtocolManager mProtocolManager;
	private int indexCode;
	private OperationsManager mOperationsManager;

	private ImageView mSearchClearView;
	/**
	 * Selects which list MyAdapter.getCount shows, using SEARCH_HAS_FOCUS_FLAG or
	 * SEARCH_EDIT_FLAG.
	 */
	private int mSearchFlag=1;//表示现在是当前显示的是历史记录 为2时 代表是联想联想
    /**
     * Registration index for protocol 73, needed both to send keyword requests and to unregister
     * in onDestroy.
     */
    private int indexCode_keywords;
	
    /**
     * Saved history words, filled by requestHistoryyKeysInfo.
     */
    private List<String> mDataList02;
    /**
     * Server keyword suggestions, refilled by mHandler case 73.
     */
    private List<String> mDataList03;
    private MyAdapter mSearchAdapter;
    private ListView mSearchListview;

    /**
     * Page size for product requests, also reused as the number of history words to load.
     */
    private static final int PRODUCTREQUESTNUM = 10;
    
    private final static int SEARCH_HAS_FOCUS_FLAG=1;
    private final static int SEARCH_EDIT_FLAG=2;
    private EditText mSearchEditview;
    
    private TextView mHeader;

	private ImageView mSearchView;
    
	private String mUserId = null;
	private String mID = null;
	private int mType = 0;
	public String mLocation = null;
	private int mSource = 1;
	private String mTitle = null;
	/**
	 * Total result count reported by the last protocol 72 reply; compared with
	 * mProductDisplayWithNum to enable or disable load-more.
	 */
	private int mTotal = 0;
	/**
	 * Number of products received since the last reset; it is also the basis of the next page's
	 * start and end.
	 */
	private int mProductDisplayWithNum = 0;

	private List<ProductModel> mProductModels = new ArrayList<ProductModel>();
    private String mWord="";
    
	private final static int MENU_GROUP_SETTING = 0;
	private final static int MENU_ITEM_LIFEHOME = 1;
	private final static int MENU_ITEM_SETTING = 2;
	
    /**
     * One-shot guard: set true before code calls setText on the search box, and afterTextChanged
     * clears it and returns without switching to the suggestion list.
     */
    private boolean mFlagIsClicikItem = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results_list);
		
		// DEBUG is reassigned here from the config, so the logging checks depend on this running
		// first.
		DEBUG = TymarketConfig.SHOW_DEBUG_LOG;
		
		if (DEBUG) {
			Log.d(TAG, "onCreate from : " + getIntent().getClass());
		}
		mProtocolManager = ProtocolManager.getInstance();
		mAdapter = new ProductListAdapter();
        // mWord must be read before initWidget, which writes it into the search box before the
        // text watcher is attached, so the first fill does not trigger the watcher.
        mWord = getIntent().getStringExtra("word");
		// Registering protocol 73 first gives indexCode_keywords a value before the user can type
		// and cause a keyword request.
		registerProtocolCallback();
		initWidget();
		init();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// When finishing, falls back to the default; DIALOG_LOAD (0) gets the progress tip from
		// DialogUtil, any other id the default.
		return isFinishing() ? super.onCreateDialog(id) : id == 0 ? mDialog
				.biuldProgressTip(getResources().getString(
						R.string.wait_a_minute)) : super.onCreateDialog(id);
	}

	@Override
	protected void onResume() {
		if (mAdapter != null) {
			// Redraws visible product rows on return to the activity.
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because init reads its extras from getIntent().
		setIntent(intent);
		if (DEBUG) {
			Log.d(TAG, "new intent from : " + intent.getClass());
		}
		mWord = intent.getStringExtra("word");
		// Set before setText so the watcher skips this programmatic change instead of showing the
		// suggestion list.
		mFlagIsClicikItem = true;
		mSearchEditview.setText(mWord);
		// Resets the product list and re-registers protocol 72 before requesting the first page
		// for the new word.
		init();
	}

	private void initWidget() {
		mEmptyTextView=(TextView)findViewById(R.id.empty);
		initContent();
		
		// Both mSearchListView and mSearchListview are found by R.id.search_list, so they refer to
		// the same view.
		mListView = (RefreshListView) findViewById(R.id.list);
		mSearchListView = (ListView) findViewById(R.id.search_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		// Pull refresh and load-more start off; load-more is turned on only by
		// HANDLER_STOP_LOAD_MORE when more results remain.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(this);
	}

	private void initContent() {
		 ImageView tv_back=(ImageView)findViewById(R.id.top_back);
		 tv_back.setVisibility(View.VISIBLE);
		 tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }				
				finish();
			}
		});
	
		// mDataList02 and mDataList03 must exist before the adapter is set, since
		// MyAdapter.getCount reads them.
		mDataList02 = new ArrayList<String>();
		mDataList03 = new ArrayList<String>();
		

		mSearchAdapter = new MyAdapter();
		mSearchListview = (ListView) findViewById(R.id.search_list);
		

		mFooterContent= (RelativeLayout) getLayoutInflater().inflate(R.layout.search_list_footer, null);
		  mFooter = (Button) mFooterContent.findViewById(R.id.footer_button);
		  
		  mFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Deletes every saved word, reloads the now empty history into mDataList02 and
				 // hides the clear button.
				 OperationsManager.getInstance().delAllHistoryKeyWords();
				 requestHistoryyKeysInfo(10);
				 mFooter.setVisibility(View.GONE);
				 mSearchAdapter.notifyDataSetChanged();
			}
		});
		  
		  
		mSearchListview.setFooterDividersEnabled(false);
		// Not selectable: only its button acts, as the row has no word to search.
		mSearchListview.addFooterView(mFooterContent, null, false);
		// Choosing a suggestion or history word hides the keyboard, swaps the suggestion list for
		// the result list, saves the word to history and starts a fresh search from offset 0.
		mSearchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                    	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
            	    // Set before setText below so the watcher does not reopen the suggestion list;
            	    // when the word already matches the box, setText is skipped and the flag stays
            	    // set for the next text change.
            	    mFlagIsClicikItem=true;
                	mListView.setVisibility(View.VISIBLE);
                	mSearchListview.setVisibility(View.GONE);
                	// The tag is the ViewHolder set in MyAdapter.getView, which holds the row's
                	// word.
                	ViewHolder vh=(ViewHolder)view.getTag();
                	mWord=vh.itemText.getText().toString();
                	if(!mWord.equals(mSearchEditview.getText().toString()))
                		{

                		mSearchEditview.setText(mWord);
                		}
                	mSearchEditview.setSelection(mWord.length());
                	mSearchClearView.setVisibility(View.VISIBLE);
                	OperationsManager.getInstance().setHistoryKeyWords(mWord);
                	
                	 requestHistoryyKeysInfo(PRODUCTREQUESTNUM);

            		// mDialog is built on first use so showDialog(DIALOG_LOAD) can create the
            		// progress tip in onCreateDialog.
            		if (mDialog == null) {
            			mDialog = new DialogUtil(SearchResultsActivity.this);
            		}
            		
            		showDialog(DIALOG_LOAD);
            		// Clearing the list and the received count makes the request below start the
            		// result list over.
            		mProductModels.clear();
            		mProductDisplayWithNum=0;
                	requestProdouct(mProductDisplayWithNum,
							PRODUCTREQUESTNUM);
        
            }

        });
        mSearchListview.setAdapter(mSearchAdapter);
		 
		 mSearchEditview = (EditText) findViewById(R.id.search_edit);
		// Set before addTextChangedListener, so this initial text does not run the watcher.
		mSearchEditview.setText(mWord);
		 mSearchEditview.addTextChangedListener(new TextWatcher() {  
	            public void onTextChanged(CharSequence s, int start, int before, int count) {  
	            }  
	              
	            public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
	                  
	            }  
	              
	            // On user edits, hides the results and shows the suggestion list: non-empty text
	            // asks the server for suggestions, empty text shows the history list.
	            public void afterTextChanged(Editable s) {  
	            	if(mFlagIsClicikItem)
	            	{
	            	  mFlagIsClicikItem=false;
	            	  return;
	            	}
	            	mEmptyTextView.setVisibility(View.GONE);
	            	mListView.setVisibility(View.GONE);
	            	mSearchListview.setVisibility(View.VISIBLE);
	            	  if (s != null && !StringUtil.isStringEmpty(s.toString())) {
	            		    mSearchFlag=SEARCH_EDIT_FLAG;
		            		mSearchClearView.setVisibility(View.VISIBLE);
		                	mSearchEditview.setSelection(s.toString().length());
		            		// The reply arrives through refreshData case 73 and is applied by
		            		// mHandler.
		            		requestImmediatelyKeysInfo(s.toString());
		     
 	    				} else {
 	    					mSearchFlag=SEARCH_HAS_FOCUS_FLAG;
 	    					// requestHistoryyKeysInfo does not notify the adapter itself, so the
 	    					// next line redraws the list.
 	    					requestHistoryyKeysInfo(PRODUCTREQUESTNUM);
 	               		    mSearchAdapter.notifyDataSetChanged();		            	
							mSearchClearView.setVisibility(View.GONE);
						}
	            	
	            	
	            }  
	        });  
		mSearchEditview.setOnFocusChangeListener((new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus, an empty box shows history and a filled box shows suggestions;
				// the list is redrawn in either case.
				if (hasFocus) {
					if( StringUtil.isStringEmpty(mSearchEditview.getText().toString()))
					{
					mSearchFlag=SEARCH_HAS_FOCUS_FLAG;
					requestHistoryyKeysInfo(PRODUCTREQUESTNUM);
					}
					else
					{
 					    mSearchFlag=SEARCH_EDIT_FLAG;
					}
				}
			    
			    mSearchAdapter.notifyDataSetChanged();
			}
		}));

		mSearchView = (ImageView) findViewById(R.id.search_start);
		// The search button always shows the result list, but it saves history and starts a search
		// only when the box is non-empty.
		mSearchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }				
				
            	mEmptyTextView.setVisibility(View.GONE);
            	mListView.setVisibility(View.VISIBLE);
            	mSearchListView.setVisibility(View.GONE);
				String keyWord = mSearchEditview.getText().toString();
				if (!StringUtil.isStringEmpty(keyWord)) {
					OperationsManager.getInstance().setHistoryKeyWords(keyWord);
					requestHistoryyKeysInfo(PRODUCTREQUESTNUM);
					
					if (mDialog == null) {
						mDialog = new DialogUtil(SearchResultsActivity.this);
					}
					showDialog(DIALOG_LOAD);
			    	// 当搜索栏有内容时。
					mProductModels.clear();
					mWord=keyWord;	
					mProductDisplayWithNum=0;
					requestProdouct(mProductDisplayWithNum,
							PRODUCTREQUESTNUM);
				}
			}
		});
		
		mSearchClearView=(ImageView)findViewById(R.id.search_clear);
		mSearchClearView.setVisibility(View.VISIBLE);
		  mSearchClearView.setOnClickListener(new View.OnClickListener() {
			  
			  @Override
			  public void onClick(View v) {
				// Clearing the text runs the watcher, which switches to the history list and hides
				// this button.
				mSearchEditview.getText().clear();
				mSearchEditview.requestFocus();
			}
		});  
	}

	private void registerProtocolCallback() {
		// The returned index identifies this registration in later requests and unregistration.
		indexCode_keywords = mProtocolManager.registerProtocolCallback(73, this);
	}
	private void unRegisterProtocolCallback() {
		mProtocolManager.unRegisterProtocolCallback(73, this, indexCode_keywords);
	}
	/**
	 * Sends the typed text as a protocol 73 keyword request under the registered index.
	 */
	private void requestImmediatelyKeysInfo(String keyWord) {
		ProtocolRequestModel.SearchKeyWord mSearchKeyWord = ProtocolRequestModel.getInstance().new SearchKeyWord();
		mSearchKeyWord.setWord(keyWord);
		mProtocolManager.request(mSearchKeyWord, 0, indexCode_keywords);
	}
	
    /**
     * Loads up to timemost saved words and replaces mDataList02 with their keyWord strings; if the
     * store returns null, the old list is kept.
     */
    private void requestHistoryyKeysInfo(int timemost)
    {
    	ArrayList<OperationsManager.HisKeyWords> mDatalist01 = OperationsManager.getInstance().getHistoryKeyWords(timemost);
		if (mDatalist01 != null) {
			mDataList02.clear();
			for (int i = 0; i < mDatalist01.size(); i++) {
				mDataList02.add(mDatalist01.get(i).keyWord);
			}
		} 
    	
    }
	/**
	 * Shows the progress tip, reads the intent extras, empties the result list, swaps the protocol
	 * 72 registration for a fresh one and requests the first 10 products.
	 */
	private void init() {
		// NOTE: 显示加载进度条
		if (mDialog == null) {
			mDialog = new DialogUtil(this);
		}
		showDialog(DIALOG_LOAD);
		mOperationsManager = OperationsManager.getInstance();

		// NOTE: 读取认证信息
		mUserId = mOperationsManager.getUserId();

		// NOTE: 获取数据
		final Intent intent = getIntent();
		mID = intent.getStringExtra("id");
		mType = intent.getIntExtra("type", 4);
		mLocation = intent.getStringExtra("location");
		mSource = intent.getIntExtra("source", 1);
		mCloseToMain = intent.getBooleanExtra("closeToMain", false);
		if (DEBUG) {
			Log.d(TAG, "init intent content [id:" + mID + " type:" + mType + " location:" +
					mLocation + " source:" + mSource + "closeToMain:" + mCloseToMain + "]");
		}
		// Resetting here means a new intent never mixes old and new results.
		mProductModels.clear();
		mProductDisplayWithNum = 0;
		// mAdapter 将会在 以下函数 请求完数据后才会被调用
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		// NOTE: 注册商品item的数据改变监听
		if (mProtocolManager != null
				&& !mProtocolManager.unRegisterProtocolCallback(72, this,
						indexCode)) {
			if (DEBUG) {
				new Exception("Error : unRegisterProtocolCallback error ProtocolId 72").printStackTrace();
			}
		}
		// indexCode ties the search requests to this registration.
		indexCode = mProtocolManager.registerProtocolCallback(72, this);

		// NOTE: 请求数据
		requestProdouct(0, 10);
	}

	/**
	 * Builds a protocol 72 search for mWord with the given start and end and sends it under
	 * indexCode; replies arrive in refreshData.
	 */
	private void requestProdouct(int start, int end) {
		if (DEBUG)
			Log.d(TAG, "requestProdouct [start: " + start + " end:" + end + "]");
		Log.d("gyp", "----"+mWord);
		ProtocolRequestModel.Search search = ProtocolRequestModel.getInstance().new Search();
		search.setWord(mWord);
		search.setStart(start);
		search.setEnd(end);
		mProtocolManager.request(search, 0, indexCode);
	}

	/**
	 * Moves the error handling onto mHandler, with the code carried in arg1.
	 */
	private void onError(int errorCode) {
		if (DEBUG)
			Log.d(TAG, "error code : [" + errorCode + "]");
		Message msg = new Message();
		msg.what = HANDLER_ERROR;
		msg.arg1 = errorCode;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The click position indexes mProductModels directly to find the product to open.
		ProductModel pm = mProductModels.get(arg2);
		String id = pm.getId();
		Intent i = new Intent(this, ProductInfoActivity.class);
		i.putExtra("id", id);
		i.putExtra("location", mLocation);
		startActivity(i);
	}

	@Override
	public void refreshData(int protocolId, int errorCode,BaseProtocolModel[] arg, int requestCode) {
		if (errorCode != 0) {
			onError(errorCode);
			return;
		}

		if (DEBUG)
			Log.d(TAG, "refreshData protocolid: " + protocolId
					+ " errorCode:" + errorCode + " requestCode:" + requestCode);

		switch (protocolId) {
		case 72: {
			SearchResultModel[] srm = (SearchResultModel[]) arg;
			Message msg = null;
			if (srm != null) {
				// Each product is posted to mHandler as its own message, and
				// mProductDisplayWithNum counts it at once, before the handler adds it to the
				// list.
				for (SearchResultModel s : srm) {
					mTotal = s.getTotal();
					ProductModel[] pms = s.getProductModels();
					if (pms != null) {
						for (ProductModel pm : pms) {
							if (DEBUG)
								Log.d(TAG, "refresh name : " + pm.getName());
							msg = new Message();
							msg.what = protocolId;
							msg.obj = pm;
							mHandler.sendMessage(msg);
							mProductDisplayWithNum++;
						}
						// 该函数会多次调用 应最后再调用
						mHandler.sendEmptyMessage(HANDLER_STOP_LOAD_MORE);
					} else {
						// A reply with no product array is treated as an empty result, code 2,
						// which shows the empty text instead of an error dialog.
						onError(2);
					}
				}
			}
			break;
		}
		case 73: {// 搜索关键字联想

			if (arg != null) {
				Message msgt1 = new Message();
				msgt1.what = protocolId;
				// Only the first model is forwarded; mHandler reads it as a KeyWordModel.
				msgt1.obj = arg[0];
				msgt1.arg1 = errorCode;
				mHandler.sendMessage(msgt1);
			}
			break;
		}

		default:
			break;
		}

	}

	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] arg, int id) {
		if (errorCode != 0) {
			onError(errorCode);
			return;
		}
		switch (protocolId) {
		case 72:
			Log.d("gyp", "refresh image ....................");
			mHandler.sendEmptyMessage(HANDLER_UPDATE_72);
			break;
		}

	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] arg, int id) {
		
	}

	/**
	 * All list and adapter changes run here, on the looper of the thread that creates the
	 * activity; message codes 72 and 73 reuse the protocol ids, and the HANDLER_ codes start at
	 * 1000 so they do not overlap.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Any message, success or error, closes the progress tip first.
			mDialog.dismissProgressTip();
			switch (msg.what) {
			case 72: {
				ProductModel pm = (ProductModel) msg.obj;
				mProductModels.add(pm);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			case HANDLER_UPDATE_72: {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			// Posted once after each batch of products, so the load-more state is set after all of
			// that batch's items were queued.
			case HANDLER_STOP_LOAD_MORE: {
				mListView.stopLoadMore();
				// mProductDisplayWithNum counts products received. With total 10 and 10 received,
				// 10 >= 10 disables load-more. With total 25 and 10 received, it stays enabled.
				if(mProductDisplayWithNum >= mTotal){
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
				
				if (DEBUG) {
					Log.d(TAG, "HANDLER_STOP_LOAD_MORE");
				}
				break;
			}
			case HANDLER_ERROR: {
				// Code 2 means no results: the list is emptied and the empty text is shown. Other
				// codes pop an error dialog only when the suggestion list is hidden, so typing is
				// not interrupted.
				if(msg.arg1 == 2){//如果查询结果为空 显示空提示 否则弹出错误窗口
					mProductModels.clear();
					mAdapter.notifyDataSetChanged();
					Log.d("gyp",""+mAdapter.isEmpty());
					mListView.setPullLoadEnable(false);
					mEmptyTextView.setText("抱歉，没有找到相关的商品");
					mListView.setEmptyView(mEmptyTextView);
					
				}else{
					// NOTE: 弹出错误窗口
					if(mSearchListView.getVisibility() == View.GONE) {
						tyShowDialog(msg.arg1);
					}
					
				}
				// Both indicators are stopped on any error so the list does not stay in a loading
				// state.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				break;
			}
			
			case 73: {// 搜索关键字联想
				
				KeyWordModel mKeyWordModel=(KeyWordModel)msg.obj;
				  if(mKeyWordModel!=null)
				  {
	    				KeyWord []mKeywords=mKeyWordModel.getKeywords();
		    				// Suggestions are cleared even when the reply has no keywords, so old
		    				// suggestions never stay on screen; a null model leaves the list
		    				// untouched.
		    				mDataList03.clear();
		    				if(mKeywords!=null)
		    				{
			    				for(int i=0;i<mKeywords.length;i++){
			    					mDataList03.add(mKeywords[i].getWord());
			    				}
		    				}
				    			
				  }
				  mSearchAdapter.notifyDataSetChanged();
				
				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Pull refresh is disabled in initWidget; this only stops the refresh indicator.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListView.stopRefresh();
			}
		});
	}

	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (DEBUG)
					Log.d(TAG, "befor update ProductDisplayWithNum :"
							+ mProductDisplayWithNum + " total:" + mTotal);
				// Requests the next page after what was received: with 10 received this asks for
				// start 11, end 20.
				requestProdouct(mProductDisplayWithNum + 1,
						mProductDisplayWithNum + 10);
				// Caps the received count at mTotal when a total is known: with total 25 and 27
				// counted, it becomes 25.
				if (mProductDisplayWithNum > mTotal && mTotal != 0) {
					mProductDisplayWithNum = mTotal;
				}
				if (DEBUG)
					Log.d(TAG, "after update ProductDisplayWithNum :"
							+ mProductDisplayWithNum);

			}
		});

	}
	
	@Override
	protected void onDestroy() {
		// Both registrations are released so ProtocolManager stops calling back into this finished
		// activity.
		unRegisterProtocolCallback();
		if (mProtocolManager != null
				&& !mProtocolManager.unRegisterProtocolCallback(72, this,
						indexCode)) {
			new Exception(
					"Error : unRegisterProtocolCallback error ProtocolId 72")
					.printStackTrace();
		}
		super.onDestroy();
	}
	
	
    /**
     * Serves the dropdown list from mDataList02 or mDataList03, depending on mSearchFlag.
     */
    public class MyAdapter extends BaseAdapter {
        private List<String> data = new ArrayList<String>();
        private LayoutInflater mInflater;
        public MyAdapter()
        {  
           
           mInflater = LayoutInflater.from(SearchResultsActivity.this);  
        }
        @Override  
        public int getCount() {
        	// getCount also chooses the data list and sets the clear-history footer: visible only
        	// for a non-empty history, hidden while suggestions show.
        	if(mSearchFlag==SEARCH_HAS_FOCUS_FLAG){
        		 data =mDataList02;
        		 if(data.size()>0)
        		 {
        			 mFooter.setVisibility(View.VISIBLE);
        		 }
        		 else
        		 {
        			 mFooter.setVisibility(View.GONE);
        		 }
        	}
        	else if(mSearchFlag==SEARCH_EDIT_FLAG)
        	{
	        	data=mDataList03;
	        	mFooter.setVisibility(View.GONE);
        	}
  
        	  
            // If mSearchFlag holds neither flag value, the list last chosen is kept.
            return data.size(); 
        }  
  
        @Override  
        public Object getItem(int arg0) {  
            return arg0;  
        }  
  
        @Override  
        public long getItemId(int position) {  
            return position;  
        }  
  
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
          
            ViewHolder holder = null;
            
            if (convertView == null) { 
            	holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.search_list_item, null);  
              
                holder.itemFlag = (TextView) convertView.findViewById(R.id.item_flag);  
                holder.itemText = (TextView) convertView.findViewById(R.id.item_text);  
                holder.itemAdd = (ImageView) convertView.findViewById(R.id.item_add);  
                convertView.setTag(holder);
            }
            else{
            	holder = (ViewHolder) convertView.getTag();
            	
            }
          
            holder.itemFlag.setVisibility(View.VISIBLE);
            // The rank number and its badge (first three rows differ) are set, but the flag view
            // is hidden again below.
            holder.itemFlag.setText(""+(position+1));
            
            if(position<3)
            {
                holder.itemFlag.setBackgroundResource(R.drawable.search_item_num_01);
            }
            else 
            {
	            holder.itemFlag.setBackgroundResource(R.drawable.search_item_num_02);
            }
            holder.itemFlag.setVisibility(View.GONE);
            // The row position is kept on the add button so its click can find its word.
            holder.itemAdd.setTag(position);
            holder.itemAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Copies the row's word into the search box; the flag is not set, so the
					// watcher treats this as an edit and requests suggestions for that word.
					mSearchEditview.setText(data.get((Integer)v.getTag()));
					if(!mSearchEditview.hasFocus()){
						mSearchEditview.requestFocus();
					}
				}
			});
            holder.itemText.setText(data.get(position));  
  
            return convertView;  
        }  
  
    }
    
    
    static class ViewHolder {  
        public TextView itemFlag;
        public TextView itemText;  
        public ImageView itemAdd;  
    } 
    
    /**
     * Renders mProductModels as product rows, reusing row views through Holder.
     */
    class ProductListAdapter extends BaseAdapter{
    	LayoutInflater inflater;
    	
    	public ProductListAdapter(){
    		inflater = LayoutInflater.from(SearchResultsActivity.this);
    	}
		@Override
		public int getCount() {
			return mProductModels.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			
			if(convertView == null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.product_list_iteam, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.img_thumb);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
				holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.tv_sale_amount = (TextView) convertView.findViewById(R.id.tv_sale_amount);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ProductModel pm = mProductModels.get(position);
			String url = pm.getImgId();
			// Loads the product image by its id through getBitmap; a product with no image id gets
			// a bundled background bitmap.
			if(!StringUtil.isStringEmpty(url)){
				if (DEBUG)
					Log.d("gyp", "web");
				holder.imageView.setImageBitmap(getBitmap(url));
			} else {
				holder.imageView.setImageBitmap(getBitmap(R.drawable.back_ground04, SearchResultsActivity.this));
				if (DEBUG)
					Log.d("gyp", "res");
			}
			holder.tv_title.setText(pm.getName());
			// Price is formatted through rmb_format, stock through product_sale_amount, and the
			// chat count is shown as plain text.
			holder.tv_cost.setText(formatStr(R.string.rmb_format, StringUtil.getDoubleString(pm.getPrice())));
			holder.tv_sale_amount.setText(formatStr(R.string.product_sale_amount, pm.getStock() + ""));
			holder.tv_comment.setText(pm.getChat() + "");
			return convertView;
		}
		
		class Holder {
			public ImageView imageView;
			public TextView tv_title;
			public TextView tv_cost;
			public TextView tv_comment;
			public TextView tv_sale_amount;
		}
    	
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With closeToMain set, Back returns to TyMarketActivity, clearing activities above it,
		// and finishes this one; the key is still passed to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && mCloseToMain) {
			Intent i = new Intent(this, TyMarketActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Fills a string resource's format with o.toString(), so o must not be null.
	 */
	private String formatStr(int formatID, Object o) {
		return String.format(getResources().getString(formatID), o.toString());
	}
	

}
