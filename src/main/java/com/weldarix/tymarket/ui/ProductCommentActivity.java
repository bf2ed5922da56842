/*
 * Shows the comment list for one product, whose id comes from the launching intent, and loads it
 * page by page over protocol 24. Each request stores the current row count in mDataRecords and
 * uses that entry's index as its request code. Text replies are appended as rows on the main
 * thread, and image replies later fill the "img" key of rows starting at the stored offset. A
 * load-more runs on a background task that sends the next request and blocks on mDataList until
 * releaseLoadMore clears mLoadMorePending. The title bar also shows a cart badge and links to the
 * cart and product details, and the options menu opens search and help.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ProductCommentModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.RefreshListView;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论界面
 */

public class ProductCommentActivity extends BitmapCatchProActivity implements IProtocolCallback {
    private final static String TAG = "ProductCommentActivity";
	private ProtocolManager mManager;
	/**
	 * Handle returned when registering for protocol 24. It is sent with every request and is
	 * needed again to unregister.
	 */
	private int indexCode;
	/**
	 * Rows shown by the adapter, each a map with title, info, time and optionally img. The list is
	 * also the monitor that the load-more task waits on and releaseLoadMore notifies.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	private BaseAdapter mAdapter;
	private RefreshListView mListView;
	/**
	 * Row count at the moment of each request, indexed by request code. Image replies use it to
	 * find their first row, so entries are only appended.
	 */
	private ArrayList<Integer> mDataRecords = new ArrayList<Integer>();
	private ProductCommentModel mCommentModel;
	private DialogUtil mLoadingDialog;
    private static final int DIALOG_PROGRESS_LOADING = 0;
	private final static int LOAD_DURATION = 10;
	private final static int REFRESH_COMMEND_INFO_TEXT = 1;
	private final static int REFRESH_COMMEND_INFO_IMAGE = 2;
	private Map<String, Object> mDataListItem;
	/**
	 * Cursor into mDataList while an image reply is applied.
	 */
	private int mOldSize;
	/**
	 * True from the start of a load-more request until releaseLoadMore runs. It is read and
	 * written only while holding the mDataList lock.
	 */
	private boolean mLoadMorePending;
	private Button mTopBack;
	private Button mTopCart;
	private Button mStory;
	private TextView mTopTitle;
    private Button mTopCartCount;
    /**
     * Boxed, but set in initContent with a default of false, so it is non-null by the time
     * onResume unboxes it.
     */
    private Boolean mFromShoopCardOnlySee;
    private static final int MENU_GROUP_SETTING = 0;
    private static final int MENU_ITEM_LIFEHOME = Menu.FIRST;
    private static final int MENU_ITEM_SETTING = Menu.FIRST + 1;
    private static final int MENU_ITEM_SEARCH = Menu.FIRST + 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mManager = ProtocolManager.getInstance();
        
        // Registration comes first because each request carries indexCode. The first page asks for
        // rows 0 to 9, matching load-more's start to start + 10 - 1.
        registerProtocolCallback();
        requestCommentInfo(0, 9);
        setContentView(R.layout.product_comment);
        initContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(MENU_GROUP_SETTING, MENU_ITEM_SEARCH, 0, R.string.search_product).setIcon(R.drawable.menu_seach);
        menu.add(MENU_GROUP_SETTING, MENU_ITEM_SETTING, 0, R.string.help_center).setIcon(R.drawable.setting1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the selection counts as handled even when no case
        // matches.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
			case MENU_ITEM_LIFEHOME: {
				Intent lifehomeserIntent = new Intent(ProductCommentActivity.this, SearchLifeHoseAddrListActiity.class);
				startActivity(lifehomeserIntent);
				break;
			}
            case MENU_ITEM_SETTING: {
                Intent settingIntent = new Intent(ProductCommentActivity.this, SettingActivity.class);
                startActivity(settingIntent);
                break;
            }
            case MENU_ITEM_SEARCH: {
                Intent searchIntent = new Intent(ProductCommentActivity.this, SearchActivity.class);
                startActivity(searchIntent);
                break;
            }
            default:
                break;
        }
        return true;
    }
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the onCreate registration with the same handle.
		unRegisterProtocolCallback();
	}

	@Override
    protected void onResume() {
	if (mAdapter != null)
		mAdapter.notifyDataSetChanged();
        // Counts 1 to 9 show as digits and 10 or more as "9+"; for example, 12 shows "9+". Zero or
        // less hides the badge.
        int sum = OperationsManager.getInstance().getCartNum();
        if (sum>0) {
            if(sum<=9){
                mTopCartCount.setVisibility(View.VISIBLE);
                mTopCartCount.setText( ""+ sum );
            }else{
                mTopCartCount.setVisibility(View.VISIBLE);
                mTopCartCount.setText( "9+" );
            }
        }else{
            mTopCartCount.setVisibility(View.GONE);
        }
        // Runs after the count logic so that cart-only viewing hides both the cart button and the
        // badge, whatever the count is.
        if (mFromShoopCardOnlySee){
            mTopCart.setVisibility(View.INVISIBLE);
            mTopCartCount.setVisibility(View.INVISIBLE);
        }
        super.onResume();
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (isFinishing()) {
            dialog = super.onCreateDialog(id);
        } else {
            switch (id) {
                case DIALOG_PROGRESS_LOADING:
                    dialog = mLoadingDialog.biuldProgressTip(getResources().getString(R.string.wait_a_minute));
                    break;

                default:
                    dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }
    public void initContent(){
        // mLoadingDialog must exist before showDialog, because onCreateDialog builds the tip from
        // it.
        mLoadingDialog = new DialogUtil(this);
        showDialog(DIALOG_PROGRESS_LOADING);
        mTopBack = (Button)findViewById(R.id.top_back);
        mTopBack.setOnClickListener(myOnClickListener);
        mTopTitle = (TextView) findViewById(R.id.top_text);
        mTopTitle.setText("宝贝详情");
        mTopCart = (Button)findViewById(R.id.top_cart);
        mTopCart.setVisibility(View.VISIBLE);
        mTopCart.setOnClickListener(myOnClickListener);
        mTopCartCount = (Button)findViewById(R.id.top_cart_count);
        int cartNum=OperationsManager.getInstance().getCartNum();
        // A count of -100, like any count not above zero, leaves the badge at its layout
        // visibility.
        if (cartNum!=-100&&cartNum>0) {
            mTopCartCount.setVisibility(View.VISIBLE);
            int sum = cartNum;
            if(sum<=9){
                mTopCartCount.setText( ""+ sum );
            }else{
                mTopCartCount.setText( "9+" );
            }
        }
        mStory = (Button)findViewById(R.id.pdoduct_story);
        mStory.setOnClickListener(myOnClickListener);
        // Read after the badge is set, so the next lines override that setup.
        mFromShoopCardOnlySee = getIntent().getBooleanExtra("from_shoop_card_only_see",false);
        if (mFromShoopCardOnlySee){
            mTopCart.setVisibility(View.INVISIBLE);
            mTopCartCount.setVisibility(View.INVISIBLE);
        }
        initListView();
    }
	/**
	 * Handles clicks on the back, cart and product-story buttons.
	 */
	private OnClickListener myOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back:
				ProductCommentActivity.this.finish();
				break;
			case R.id.top_cart:
				Intent cartIntent = new Intent(ProductCommentActivity.this, ShoppingCartActivity.class);
				startActivity(cartIntent);
				break;
			case R.id.pdoduct_story:
				Intent storyIntent = new Intent(ProductCommentActivity.this, ProductInfoActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings back an existing ProductInfoActivity in the
				// task instead of stacking a new one. type, id, location and the cart flag are
				// forwarded from this activity's own intent.
				storyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				storyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				storyIntent.putExtra("type", getIntent().getIntExtra("type", 0));
				storyIntent.putExtra("id", getIntent().getStringExtra("id"));
				storyIntent.putExtra("location", getIntent().getStringExtra("location"));
				storyIntent.putExtra("from_shoop_card_only_see", mFromShoopCardOnlySee);
				startActivity(storyIntent);
			}
		}
	};
	
	private void initListView() {
		mListView = (RefreshListView) findViewById(R.id.list_comment);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		// Both pull gestures start disabled. The handler turns pull-load on only after a reply of
		// ten models.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
					}
				}.execute();
			}

			@Override
			public void onLoadMore() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// The next page starts at the current row count; with 10 rows, for
						// example, it asks for rows 10 to 19.
						int start = mDataList.size();
						synchronized (mDataList) {
							// Set under the lock before the request is sent, so a fast reply
							// cannot clear the flag first and leave the wait below hanging.
							mLoadMorePending = true;
						}
						requestCommentInfo(start, start + 10 - 1);
						// wait until the handler has appended the next page
						synchronized (mDataList) {
							try {
								// The loop re-checks the flag after each wake-up. The flag is
								// cleared by the handler or by the refreshData error path.
								while (mLoadMorePending)
									mDataList.wait();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// Runs on the main thread once the wait has ended.
						mListView.stopLoadMore();
					}
				}.execute();
			}
		});
	}
	
	/**
	 * Reuses the comment row layout with the image and time hidden, to show the no-comment title
	 * and text.
	 */
	private View getListFooter(){
		View view;
		view = getLayoutInflater().inflate(R.layout.commend_list_item, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(getString(R.string.no_comment_title));
		
		TextView info = (TextView) view.findViewById(R.id.info);
		info.setText(getString(R.string.no_comment_info));
		
		TextView time = (TextView) view.findViewById(R.id.time);
		time.setVisibility(View.GONE);
		return view;
		}
	
	private void registerProtocolCallback() {
		indexCode = mManager.registerProtocolCallback(24, this);
	}

	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(24, this, indexCode);
	}

	/**
	 * Clears the flag and wakes any waiting load-more task. It is harmless when none is waiting.
	 */
	private void releaseLoadMore() {
		synchronized (mDataList) {
			mLoadMorePending = false;
			mDataList.notifyAll();
		}
	}
	
    /**
     * For example, the first call finds mDataRecords empty, stores offset 0 and sends request code
     * 0. A load-more after ten rows stores 10 and sends code 1.
     */
    private void requestCommentInfo(int start, int end) {
    	ProtocolRequestModel.ProductRecommend productRecommend = ProtocolRequestModel.getInstance().new ProductRecommend();
    	productRecommend.setStart(start);
		productRecommend.setEnd(end);
		productRecommend.setType(1);//评论
		productRecommend.setId(getIntent().getStringExtra("id"));
		// The offset is recorded before sending, so the entry exists before any reply for this
		// code can look it up.
		mDataRecords.add(mDataList.size());
		mManager.request(productRecommend, mDataRecords.size() - 1, indexCode);
	}
	
	/**
	 * Row count tracks mDataList. getItem returns null and getItemId returns 0 for every position,
	 * so item lookups carry no data.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A holder is built only for fresh views and kept in the tag. Recycled views reuse
			// their holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.commend_list_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object imgCode = ((Map<String, ?>) mDataList.get(position)).get("img");
			// Every row sets an image, so a recycled view never keeps the previous row's picture.
			// Rows without "img" get the default avatar.
			if (imgCode != null) 
				holder.img.setImageBitmap(getBitmap(imgCode.toString()));
			else 
				holder.img.setImageBitmap(getBitmap(R.drawable.avatar_01, ProductCommentActivity.this));//添加默认图
			holder.title.setText((String) ((Map<String, ?>) mDataList.get(position)).get("title"));
	        holder.info.setText((String) ((Map<String, ?>) mDataList.get(position)).get("info"));
	        holder.time.setText((String) ((Map<String, ?>) mDataList.get(position)).get("time"));
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	    public TextView info;
	    public TextView time;
	}
	
	@Override
	public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
		// All UI work goes to the main thread, through runOnUiThread or a handler on the main
		// looper. The error path also releases a waiting load-more task so it does not block
		// forever.
		if (errorCode != 0) {
			
			final int errCode = errorCode;
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					tyShowDialog(errCode);
					mListView.stopLoadMore();
					releaseLoadMore();
				}
			});
		}else {
			// A new handler is made for each reply, but all of them post to the main looper's
			// single queue, so replies are handled in posting order.
			MyHandler handler = new MyHandler(this.getMainLooper());
			Message message = handler.obtainMessage();
			message.what = REFRESH_COMMEND_INFO_TEXT;
			message.obj = models;
			message.arg1 = requestCode;
			handler.sendMessage(message);
		}
		
	}

	@Override
	public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
		if (errorCode != 0) {
			
			final int errCode = errorCode;
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					tyShowDialog(errCode);
					mListView.stopLoadMore();
				}
			});
		}else {
			// A single model with a null or empty user id is dropped without posting. Arrays of
			// any other length are posted as they are.
			if (models.length == 1) {
				mCommentModel = (ProductCommentModel) models[0];
				String userId=mCommentModel.getUserid();
				if (userId == null||userId.equals("")) {
					return;
				}
			}
			MyHandler handler = new MyHandler(this.getMainLooper());
			Message message = handler.obtainMessage();
			message.what = REFRESH_COMMEND_INFO_IMAGE;
			message.obj = models;
			message.arg1 = requestCode;
			handler.sendMessage(message);
		}

	}

	@Override
	public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
		if (errorCode != 0) {
			
			final int errCode = errorCode;
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					tyShowDialog(errCode);
					mListView.stopLoadMore();
				}
			});
		}else {
			MyHandler handler = new MyHandler(this.getMainLooper());
			Message message = handler.obtainMessage();
			message.obj = models;
			message.arg1 = requestCode;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Applies protocol replies to the list on the main looper. The models field is overwritten
	 * with each message.
	 */
	class MyHandler extends Handler {
		private BaseProtocolModel[] models;
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null model array means the server sent no data. The load indicator is stopped; an
			// empty first page shows the no-comment row, any other empty reply is told to the user.
			models = (BaseProtocolModel[]) msg.obj;
			if(models == null){
				mListView.stopLoadMore();
				releaseLoadMore();
				// An empty first page parses to null: the product has no comments yet.
				if (msg.what == REFRESH_COMMEND_INFO_TEXT && mDataList.size() == 0) {
					mListView.addFooterView(getListFooter());
					mLoadingDialog.dismissProgressTip();
				} else {
					Toast.makeText(getApplicationContext(), "抱歉，服务器出问题了，返回空数据！", Toast.LENGTH_SHORT)
							.show();
				}
		}else {
				// Comments with a null or empty date are skipped. For example, a reply of 10
				// models with one undated comment adds 9 rows.
				switch (msg.what) {
				case REFRESH_COMMEND_INFO_TEXT:
				for (int i = 0; i < models.length; i++) {
					mCommentModel = (ProductCommentModel) models[i];
					if(mCommentModel.getDate() == null || mCommentModel.getDate().equals(""))
						continue;
					mDataListItem = new HashMap<String, Object>();
                    mDataListItem.put("title", mCommentModel.getName());	
                    mDataListItem.put("info", mCommentModel.getContent());	
                    mDataListItem.put("time", mCommentModel.getDate());
                    mDataList.add(mDataListItem);
				
                }
				// The check uses the model count, not the rows added. Ten models still enable
				// pull-load even when some were skipped.
				if(models.length < 10)
					mListView.setPullLoadEnable(false);
				else
					mListView.setPullLoadEnable(true);
				// Shown only when no dated comment exists at all.
				if(mDataList.size() == 0){
					mListView.addFooterView(getListFooter());
					mListView.setFooterDividersEnabled(false);
				}
				// Releases the load-more task only after the new rows are in mDataList.
				releaseLoadMore();
				mAdapter.notifyDataSetChanged();
				mLoadingDialog.dismissProgressTip();
				break;
				case REFRESH_COMMEND_INFO_IMAGE:
				// The image reply is matched to rows from its request code's saved offset, one row
				// per dated comment, in the order of the text reply for that code.
				mOldSize = mDataRecords.get(msg.arg1);
				for (int i = 0; i < models.length; i++) {
					mCommentModel = (ProductCommentModel) models[i];
					if(mCommentModel.getDate() == null || mCommentModel.getDate().equals(""))
						continue;
					mDataListItem = mDataList.get(mOldSize++);
					String imgId = mCommentModel.getImgId();
						// An empty image id leaves any earlier img value, or the default avatar,
						// in place.
						if (!StringUtil.isStringEmpty(imgId)) {
							mDataListItem.put("img", imgId);
						}
				}
                mAdapter.notifyDataSetChanged();
				break;
				}
		}
		}
	}

}
