/*
 * Shows a search box over a list that swaps between three word lists according to mSearchFlag:
 * recommended words while the field has no focus, up to 10 stored history words while it is
 * focused and empty, and live suggestions while it holds text. Recommended words and suggestions
 * are requested through ProtocolManager; the responses come back through onUpdate and are posted
 * to MyHandler on the main looper, which fills the lists and refreshes the adapter. History is
 * read straight from OperationsManager. Picking a row or tapping the search icon records the word
 * and opens SearchResultsActivity with the word in the "word" extra.
 */
package com.weldarix.tymarket.ui.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.KeyWord;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.KeyWordModel;
import com.weldarix.tymarket.ui.SearchResultsActivity;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchPage extends Page {
	/**
	 * SearchActivity
	 */
	private static final String TAG = "SearchActivity";

	private ListView mSearchListview;
	private ImageView mSearchView;
	private ImageView mSearchClearView;

	private ProtocolManager mManager;

	private EditText mSearchEditview;
	private MyAdapter mAdapter;
	/**
	 * Shared state read by getCount and getView; the text and focus listeners set it, and each
	 * change must be followed by notifyDataSetChanged so getCount re-picks the list.
	 */
	private int mSearchFlag = SEARCH_NO_FOCUS_FLAG;
	private int mIndexCode; // 热门关键字
	private int mIndexCode_keywords; // 具体关键字
	private List<String> mDataList01; // 热搜词
	private List<String> mDataList02; // 历史搜索词
	private List<String> mDataList03; // 即时关键字

	private TextView mHeader;
	private Button mFooter;
	private RelativeLayout mFooterContent;

	private final static int SEARCH_NO_FOCUS_FLAG = 0;
	private final static int SEARCH_HAS_FOCUS_FLAG = 1;
	private final static int SEARCH_EDIT_FLAG = 2;

	private MyHandler handler;
	private final static int REFRESH_RECOMMEND_KEY_TEXT_INFO = 0x00; // 热门关键字
	private final static int REFRESH_IMMEDIATELY_KEY_TEXT_INFO = 0x01; // 具体关键字

	public SearchPage(Context context, int index, int index_keywords) {
		// The two event codes passed here are the same two that onUpdate switches on.
		super(context, R.layout.search, new int[] { 71, 73 });
		mManager = ProtocolManager.getInstance();
		mIndexCode = index;
		mIndexCode_keywords = index_keywords;

		// Sends the recommended-word request; its words reach mDataList01 later, through onUpdate
		// and MyHandler.
		requestRecommendKeysInfo();
		initContent();

	}

	/**
	 * 初始化数据
	 */
	private void initContent() {
		mDataList01 = new ArrayList<String>();
		mDataList02 = new ArrayList<String>();

		mDataList03 = new ArrayList<String>();
		mAdapter = new MyAdapter(mContext);
		mSearchListview = (ListView) mView.findViewById(R.id.search_list);

		// The header is a plain TextView built in code so that getCount can show it for the
		// recommended list and collapse it in the other two states.
		mHeader = new TextView(mContext);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mHeader.setPadding(20, 0, 0, 0);
		mHeader.setText("今日热搜榜");
		mHeader.setClickable(true);
		mHeader.setTextColor(Color.rgb(0x3e, 0x3e, 0x3e));
		mHeader.setBackgroundColor(Color.parseColor("#DCDCDC"));

		// Header and footer are added before setAdapter, which older ListView versions require.
		mSearchListview.addHeaderView(mHeader);

		mFooterContent = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.search_list_footer, null);

		mFooter = (Button) mFooterContent.findViewById(R.id.footer_button);
		// Deletes every stored history word, reloads the history list and hides the clear button.
		mFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OperationsManager.getInstance().delAllHistoryKeyWords();
				requestHistoryyKeysInfo(10);
				mFooter.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			}
		});

		mSearchListview.addFooterView(mFooterContent);
		mSearchListview.setAdapter(mAdapter);

		mSearchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The word is read from the row's ViewHolder rather than by position, because the
				// header row shifts every list position by one.
				ViewHolder mholder = (ViewHolder) arg1.getTag();
				String word = mholder.itemText.getText().toString();
				requestHistoryyKeysInfo(10);
				OperationsManager.getInstance().setHistoryKeyWords(word);
				Intent intent = new Intent();
				intent.setClass(mContext, SearchResultsActivity.class);
				intent.putExtra("word", word);
				mContext.startActivity(intent);
			}
		});

		mSearchEditview = (EditText) mView.findViewById(R.id.search_edit);

		/**
		 * 获得输入的值并请求返回值
		 */
		mSearchEditview.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text switches to suggestions, shows the clear icon and requests
				// suggestions for the full text; empty text switches back to history with up to 10
				// words.
				String keyWord = null;
				if (s != null) {
					keyWord = s.toString();
				}
				if (keyWord != null && !StringUtil.isStringEmpty(keyWord)) {
					mSearchFlag = SEARCH_EDIT_FLAG;
					mSearchClearView.setVisibility(View.VISIBLE);
					// Keeps the cursor after the last character when the text was set from code,
					// as the add icon does.
					mSearchEditview.setSelection(s.toString().length());
					requestImmediatelyKeysInfo(s.toString());
				} else {
					mSearchFlag = SEARCH_HAS_FOCUS_FLAG;
					requestHistoryyKeysInfo(10);
					mAdapter.notifyDataSetChanged();
					mSearchClearView.setVisibility(View.GONE);
				}
			}
		});

		mSearchEditview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean arg1) {

				// On gaining focus, empty text shows history and existing text shows suggestions;
				// losing focus returns to the recommended list.
				if (arg1) {
					String text = mSearchEditview.getText().toString();
					if (StringUtil.isStringEmpty(text)) {
						mSearchFlag = SEARCH_HAS_FOCUS_FLAG;
						requestHistoryyKeysInfo(10);
					} else {
						mSearchFlag = SEARCH_EDIT_FLAG;
					}
				} else {
					mSearchFlag = SEARCH_NO_FOCUS_FLAG;
				}
				mAdapter.notifyDataSetChanged();
			}
		});

		mSearchView = (ImageView) mView.findViewById(R.id.search_start);
		mSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String word = mSearchEditview.getText().toString();
				// Empty input is ignored; the word is stored before history is reloaded, so it
				// already appears in mDataList02.
				if (!StringUtil.isStringEmpty(word)) {
					OperationsManager.getInstance().setHistoryKeyWords(word);
					requestHistoryyKeysInfo(10);
					Intent intent = new Intent();
					intent.setClass(mContext, SearchResultsActivity.class);
					intent.putExtra("word", word);
					mContext.startActivity(intent);
				}
			}
		});

		mSearchClearView = (ImageView) mView.findViewById(R.id.search_clear);
		mSearchClearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing fires afterTextChanged with empty text, which switches the list to
				// history; requestFocus keeps the field active.
				mSearchEditview.getText().clear();
				mSearchEditview.requestFocus();
			}
		});

	}

	@Override
	public void onUpdate(int event, Object data) {
		super.onUpdate(event, data);

		// Bound to the main looper so that handleMessage changes the lists and the adapter on the
		// UI thread, whatever thread calls onUpdate.
		handler = new MyHandler(mContext.getMainLooper());
		Message msg = handler.obtainMessage();

		switch (event) {
		case 71:
			msg.what = REFRESH_RECOMMEND_KEY_TEXT_INFO;
			msg.obj = data;
			handler.sendMessage(msg);
			break;
		case 73:
			msg.what = REFRESH_IMMEDIATELY_KEY_TEXT_INFO;
			msg.obj = data;
			handler.sendMessage(msg);
			break;

		default:
			break;
		}
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Turns KeyWordModel responses into plain word strings for mDataList01 or mDataList03.
	 */
	class MyHandler extends Handler {
		private BaseProtocolModel[] models;
		private int errCode;

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			KeyWord[] models;
			KeyWordModel model;
			switch (msg.what) {
			// Recommended words are appended to mDataList01 without clearing it first.
			case REFRESH_RECOMMEND_KEY_TEXT_INFO: {
				KeyWordModel keyModel = (KeyWordModel) msg.obj;
				if (keyModel != null) {
					models = keyModel.getKeywords();
					if (models != null) {
						for (int i = 0; i < models.length; i++) {
							mDataList01.add(models[i].getWord()); // 获取后加入到数据中去
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
			case REFRESH_IMMEDIATELY_KEY_TEXT_INFO: {
				model = (KeyWordModel) msg.obj;
				if (model != null) {
					models = model.getKeywords();
					// The suggestion list is cleared only once a response arrives, so a null model
					// leaves the previous suggestions in place.
					mDataList03.clear();
					if (models != null) {
						for (int i = 0; i < models.length; i++) {
							mDataList03.add(models[i].getWord()); // 获取后加入到数据中去
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
			default:
			}
		}
	}

	/**
	 * 请求热搜词
	 */
	private void requestRecommendKeysInfo() {
		ProtocolRequestModel.RequestSearchRecommendKey searchrkinfo = ProtocolRequestModel.getInstance().new RequestSearchRecommendKey();
		// Returns nothing; the result is delivered asynchronously through onUpdate.
		mManager.request(searchrkinfo, 0, mIndexCode);
	}

	/**
	 * 请求及时显示的热搜词
	 */
	private void requestImmediatelyKeysInfo(String word) {
		ProtocolRequestModel.SearchKeyWord searchkeyword = ProtocolRequestModel.getInstance().new SearchKeyWord();
		searchkeyword.setWord(word);
		// Called on every text change, so each edit sends one suggestion request.
		mManager.request(searchkeyword, 0, mIndexCode_keywords);
	}

	/**
	 * 请求历史搜索词
	 */
	private void requestHistoryyKeysInfo(int length) {
		// Reads at most length stored words; a null result leaves mDataList02 unchanged, and a
		// non-null one replaces it entirely.
		ArrayList<OperationsManager.HisKeyWords> hisKeyWords = OperationsManager.getInstance().getHistoryKeyWords(length);
		if (hisKeyWords != null) {
			mDataList02.clear();
			for (int i = 0; i < hisKeyWords.size(); i++) {
				mDataList02.add(hisKeyWords.get(i).keyWord);
			}
		}
	}

	/**
	 * data is reassigned in getCount to one of the page's three lists, and getView and the
	 * add-icon listener read from it, so they depend on getCount having run for the current
	 * mSearchFlag.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<String> data = new ArrayList<String>();

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (mSearchFlag == SEARCH_NO_FOCUS_FLAG) {
				data = mDataList01;
				mHeader.setVisibility(View.VISIBLE);
				// Undoes setHeight(0) below, back to TextView's default height limits.
				if (mHeader.getMaxHeight() == 0) {
					mHeader.setMinLines(0);
					mHeader.setMaxLines(Integer.MAX_VALUE);
				}
				mFooter.setVisibility(View.GONE);
			} else if (mSearchFlag == SEARCH_HAS_FOCUS_FLAG) {
				// The footer holds the clear-history button, so it is shown only when there is
				// history to delete.
				data = mDataList02;
				mHeader.setVisibility(View.GONE);
				// setHeight(0) also sets the max height to 0, which the no-focus branch checks so
				// that it can restore the header.
				mHeader.setHeight(0);
				if (data.size() > 0) {
					mFooter.setVisibility(View.VISIBLE);
				} else {
					mFooter.setVisibility(View.GONE);
				}
			} else if (mSearchFlag == SEARCH_EDIT_FLAG) {
				data = mDataList03;
				mHeader.setVisibility(View.GONE);
				mHeader.setHeight(0);
				mFooter.setVisibility(View.GONE);
			}
			Log.e("tymdev", "data.size =" + data.size());
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the word; callers read words from data or from the
			// row text.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a tag is inflated again; otherwise the ViewHolder cached in
			// the tag saves repeated findViewById calls.
			if (convertView == null || convertView.getTag() == null) {
				Log.e("tymdev", "convertView == null");
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.search_list_item, null);
				holder.itemFlag = (TextView) convertView.findViewById(R.id.item_flag);
				holder.itemText = (TextView) convertView.findViewById(R.id.item_text);
				holder.itemAdd = (ImageView) convertView.findViewById(R.id.item_add);

				convertView.setTag(holder);
			} else {
				Log.e("tymdev", "convertView != null");
				holder = (ViewHolder) convertView.getTag();
			}
			if (mSearchFlag == SEARCH_NO_FOCUS_FLAG) {
				holder.itemFlag.setVisibility(View.VISIBLE);
				holder.itemFlag.setText("" + (position + 1));
				// Rank badges 1 to 3 (positions 0 to 2) use a different drawable from the rest.
				if (position < 3) {
					holder.itemFlag.setBackgroundResource(R.drawable.search_item_num_01);
				} else {
					holder.itemFlag.setBackgroundResource(R.drawable.search_item_num_02);
				}
			} else {
				holder.itemFlag.setVisibility(View.GONE);
			}

			// The position is stored in the icon's tag so the listener reads the row's current
			// position after recycling; copying the word into the field fires afterTextChanged,
			// which requests suggestions for it.
			holder.itemAdd.setTag(position);
			holder.itemAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mSearchEditview.setText(data.get((Integer) view.getTag()));
					if (!mSearchEditview.hasFocus()) {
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

}
