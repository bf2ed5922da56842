/*
 * Runs a search screen that shows one of three keyword lists, chosen by the search box's focus and
 * text. onCreate registers callbacks for protocols 71 and 73, requests the recommended words and
 * builds the views. Recommended words appear while the box is unfocused, stored history appears
 * while it is focused and empty, and server suggestions appear while it holds text. Protocol
 * responses reach refreshData and are posted to a main-looper handler that fills the lists and
 * redraws. The adapter reads the shared mSearchFlag, and picking or submitting a word saves it to
 * history and opens SearchResultsActivity with it as the "word" extra.
 */
package com.weldarix.tymarket.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.KeyWord;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.KeyWordModel;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BitmapCatchProActivity implements IProtocolCallback {

	private static final String TAG="SearchActivity";

	private EditText mSearchEditview;
	
	private ImageView mSearchView;
	
	private ImageView mSearchClearView;
	
	private RelativeLayout mFooterContent;
	private Button mFooter;
	private TextView mHeader;
	private ListView mSearchListview;
	private MyAdapter mAdapter;
	
	/**
	 * Selects which list the adapter shows and which header and footer are visible; it starts at
	 * the no-focus value, so the recommended list shows first.
	 */
	private int mSearchFlag=0;
	
	/**
	 * The handler appends to the recommended list, requestHistoryyKeysInfo rebuilds the history
	 * list, and each suggestion response replaces the suggestion list.
	 */
	private List<String> mDataList01;
	private List<String> mDataList02;
	private List<String> mDataList03;
	
	private static final int SEARCH_NO_FOCUS_FLAG=0;
	private static final int SEARCH_HAS_FOCUS_FLAG=1;
	private static final int SEARCH_EDIT_FLAG=2;

	
	private ProtocolManager mManager=ProtocolManager.getInstance();
	/**
	 * Handles returned by registration, which unRegisterProtocolCallback needs to drop the same
	 * callbacks.
	 */
	private int indexCode;
	private int indexCode_keywords;
	
	private static final int REFRESH_RECOMMEND_KEY_TEXT_INFO = 0;

	private static final int REFRESH_IMMEDIATELY_KEY_TEXT_INFO = 1;
	
	private MyHandler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registration must come first because requestRecommendKeysInfo passes indexCode, which is
		// set here.
		registerProtocolCallback();
		requestRecommendKeysInfo();
		// Responses are queued on the main looper, which also runs onCreate, so they are handled
		// only after mAdapter and the views built here exist.
		initContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard so it does not stay open over the next screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()){
			imm.hideSoftInputFromWindow(mSearchEditview.getWindowToken(),0);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterProtocolCallback();
	}

	
	private void initContent() {

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		
		mDataList01 = new ArrayList<String>();
		mDataList02 = new ArrayList<String>();
		mDataList03 = new ArrayList<String>();
		
		mAdapter=new MyAdapter(this);
		
		mSearchListview=(ListView) findViewById(R.id.search_list);
		
		// Header row labelling the recommended list; getCount shows it only in the no-focus state.
		mHeader=new TextView(this);
		mHeader.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
        mHeader.setPadding(20, 0, 0, 0);
        mHeader.setText("今日热搜榜");
        mHeader.setClickable(true);
        mHeader.setTextColor(Color.rgb(62, 62, 62));
        mHeader.setBackgroundColor(Color.parseColor("#DCDCDC"));
        mSearchListview.addHeaderView(mHeader);
		
        mFooterContent=(RelativeLayout) getLayoutInflater().inflate(R.layout.search_list_footer, null);
        mFooter=(Button) mFooterContent.findViewById(R.id.footer_button);
        mFooter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Deletes stored history and reloads the history list from the store, then hides
				// the footer and redraws.
				OperationsManager.getInstance().delAllHistoryKeyWords();
				requestHistoryyKeysInfo(10);
				mFooter.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			}
		
        });
        // Not selectable: only its button acts, as the row has no word to search.
        mSearchListview.addFooterView(mFooterContent, null, false);
        
		mSearchListview.setAdapter(mAdapter);
		mSearchListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Takes the word from the tapped row's ViewHolder rather than indexing the list,
				// since position also counts the header row.
				String searchContent=((ViewHolder)arg1.getTag()).itemText.getText().toString();
				requestHistoryyKeysInfo(10);
				OperationsManager.getInstance().setHistoryKeyWords(searchContent);
				
				Intent search = new Intent();
				search.setClass(SearchActivity.this, SearchResultsActivity.class);
				search.putExtra("word", searchContent);
				startActivity(search);
			}
		
		});
		
		
		mSearchEditview=(EditText) findViewById(R.id.search_edit);
		mSearchEditview.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text switches to suggestions and requests them for the current text;
				// until the response arrives, the list shows the previous suggestions.
				if(s!=null && !StringUtil.isStringEmpty(s.toString())){
					mSearchFlag=SEARCH_EDIT_FLAG;
					mSearchClearView.setVisibility(View.VISIBLE);
					// Puts the cursor after the last character, for example after a row's add
					// button sets the text.
					mSearchEditview.setSelection(s.toString().length());
					requestImmediatelyKeysInfo(s.toString());
					mAdapter.notifyDataSetChanged();
				}else{
					// Empty text falls back to the history list, reloaded with at most 10 words.
					mSearchFlag=SEARCH_HAS_FOCUS_FLAG;
					requestHistoryyKeysInfo(10);
					mAdapter.notifyDataSetChanged();
					mSearchClearView.setVisibility(View.GONE);
				}
			}
			
		});
		mSearchEditview.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// On focus, the state follows the text as in afterTextChanged, and losing focus
				// always returns to the recommended list.
				if(hasFocus){
					if(!StringUtil.isStringEmpty(mSearchEditview.getText().toString())){
						mSearchFlag=SEARCH_EDIT_FLAG;
					}else{
						mSearchFlag=SEARCH_HAS_FOCUS_FLAG;
						requestHistoryyKeysInfo(10);
					}
				}else{
					mSearchFlag=SEARCH_NO_FOCUS_FLAG;
				}
				
				
				mAdapter.notifyDataSetChanged();
			}
		
		});
		
		mSearchView=(ImageView) findViewById(R.id.search_start);
		mSearchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String searchContent=mSearchEditview.getText().toString();
				// Empty input starts no search and saves nothing.
				if(!StringUtil.isStringEmpty(searchContent)){
					OperationsManager.getInstance().setHistoryKeyWords(searchContent);
					requestHistoryyKeysInfo(10);
					Intent search = new Intent();
					search.setClass(SearchActivity.this, SearchResultsActivity.class);
					search.putExtra("word", searchContent);
					startActivity(search);
				}
				
				
			}
			
		});
		
		mSearchClearView=(ImageView) findViewById(R.id.search_clear);
		mSearchClearView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged with empty text, which switches to history and
				// hides this button.
				mSearchEditview.getText().clear();
				mSearchEditview.requestFocus();
			}
			
		});
		
	}
	
	private void registerProtocolCallback(){
		// Protocol 71 answers the recommended-word request and 73 the suggestion request;
		// refreshData tells them apart by these IDs.
		indexCode = mManager.registerProtocolCallback(71, this);
		indexCode_keywords=mManager.registerProtocolCallback(73, this);
	}
	
	private void unRegisterProtocolCallback(){
		mManager.unRegisterProtocolCallback(71, this, indexCode);
		mManager.unRegisterProtocolCallback(73, this, indexCode_keywords);
	}

	private void requestRecommendKeysInfo(){
		ProtocolRequestModel.RequestSearchRecommendKey keysInfo = ProtocolRequestModel.getInstance().new RequestSearchRecommendKey();
		mManager.request(keysInfo, 0, indexCode);
	}

	private void requestImmediatelyKeysInfo(String content){
		ProtocolRequestModel.SearchKeyWord keywords = ProtocolRequestModel.getInstance().new SearchKeyWord();
		keywords.setWord(content);
		mManager.request(keywords, 0, indexCode_keywords);
	}
	
	/**
	 * Replaces the history list only when the store returns a list; on null the old entries stay.
	 */
	private void requestHistoryyKeysInfo(int limit){
		ArrayList<OperationsManager.HisKeyWords> words=OperationsManager.getInstance().getHistoryKeyWords(limit);
		if (words != null) {
			mDataList02.clear();
			for (int i = 0; i < words.size(); i++) {	
				mDataList02.add(words.get(i).keyWord);
	        }
		}
	}
	
	@Override
	public void refreshData(int protocolID, int resultCode, BaseProtocolModel[] modelArray, int arg3) {

		// Each callback builds a handler on the main looper and sends a message with the models in
		// obj, the result code in arg1 and the list kind in what, so list changes happen on the UI
		// thread. Any other protocol ID sends nothing.
		handler = new MyHandler(getMainLooper());
		Message msg = handler.obtainMessage();
		switch(protocolID){
			case 71:
				msg.what =REFRESH_RECOMMEND_KEY_TEXT_INFO;
				msg.obj = modelArray;
				msg.arg1=resultCode;
				handler.sendMessage(msg);
				break;
			case 73:
				msg.what=REFRESH_IMMEDIATELY_KEY_TEXT_INFO;
				msg.obj = modelArray;
				msg.arg1=resultCode;
				handler.sendMessage(msg);
				break;
		}
		
	}

	@Override
	public void refreshImage(int protocolID, int resultCode, BaseProtocolModel[] modelArray, int arg3) {
		// Builds a handler and takes a message but never sends it, so image callbacks change
		// nothing.
		handler = new MyHandler(getMainLooper());
		handler.obtainMessage();
		
	}

	@Override
	public void notifyPush(int protocolID, int resultCode, BaseProtocolModel[] modelArray, int arg3) {
	}
	
	static class ViewHolder{
		public TextView itemFlag;
		public TextView itemText;
		public ImageView itemAdd;
		
	}
	
	/**
	 * data points at whichever of the three lists getCount picks, and getView and the add button
	 * read that same reference, so rows always follow the state seen by the last getCount.
	 */
	public class MyAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private List<String> data=new ArrayList<String>();
		
		public MyAdapter(Context context){
			mInflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			
			if(mSearchFlag==SEARCH_NO_FOCUS_FLAG){
				data=mDataList01;
				mHeader.setVisibility(View.VISIBLE);
				// Undoes setHeight(0) below, back to TextView's default height limits.
				if (mHeader.getMaxHeight() == 0) {
					mHeader.setMinLines(0);
					mHeader.setMaxLines(Integer.MAX_VALUE);
				}
				mFooter.setVisibility(View.GONE);
			}else if(mSearchFlag==SEARCH_HAS_FOCUS_FLAG){
				data=mDataList02;
				mHeader.setVisibility(View.GONE);
				// The header stays a ListView row even when GONE, so its height is also set to 0
				// to stop it taking space.
				mHeader.setHeight(0);
				
				// The clear-history footer is shown only when there is history to clear.
				if(data.size()>0){
				   mFooter.setVisibility(View.VISIBLE);
				}else{
					mFooter.setVisibility(View.GONE);
				}
				
			}else if(mSearchFlag==SEARCH_EDIT_FLAG){
				data=mDataList03;
				mHeader.setVisibility(View.GONE);
				mHeader.setHeight(0);
				mFooter.setVisibility(View.GONE);
			}
			
			Log.e("devlog","data.size ="+data.size());
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the word; the word is read from data instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A recycled view with no ViewHolder tag is not reused and a fresh row is inflated in
			// its place.
			if (convertView != null) {
				
				if (convertView.getTag() != null) {
					Log.e("devlog", "convertView != null");
					holder = (ViewHolder) convertView.getTag();
				} else {
					Log.e("devlog", "convertView == null");
					holder = new ViewHolder();
					
					convertView = mInflater.inflate(R.layout.search_list_item, null);
					
					holder.itemFlag=(TextView) convertView.findViewById(R.id.item_flag);
					holder.itemText=(TextView) convertView.findViewById(R.id.item_text);
					holder.itemAdd=(ImageView) convertView.findViewById(R.id.item_add);
					convertView.setTag(holder);
				}
			} else {
				Log.e("devlog", "convertView == null");
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.search_list_item, null);
				
				holder.itemFlag=(TextView) convertView.findViewById(R.id.item_flag);
				holder.itemText=(TextView) convertView.findViewById(R.id.item_text);
				holder.itemAdd=(ImageView) convertView.findViewById(R.id.item_add);
				
				convertView.setTag(holder);
				
				
			}
			
			if(mSearchFlag==SEARCH_NO_FOCUS_FLAG){
				holder.itemFlag.setVisibility(View.VISIBLE);
				// Ranks are 1-based, so position 0 shows "1", and positions 0 to 2 get the first
				// badge background.
				holder.itemFlag.setText(""+(position+1));
				if(position<3){
					holder.itemFlag.setBackgroundResource(R.drawable.search_item_num_01);
				}else{
					holder.itemFlag.setBackgroundResource(R.drawable.search_item_num_02);
				}
			}else{
				holder.itemFlag.setVisibility(View.GONE);
			}
			
			// A recycled row gets a new tag and listener on each bind, so the click reads the
			// position of its current binding.
			holder.itemAdd.setTag(Integer.valueOf(position));
			holder.itemAdd.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// setText fires afterTextChanged, which switches to the suggestion state and
					// requests suggestions for the chosen word.
					mSearchEditview.setText(data.get(Integer.valueOf((v.getTag().toString()))));
					if(!mSearchEditview.hasFocus()){
						mSearchEditview.requestFocus();
					}
				}
			});
			
			
			holder.itemText.setText(data.get(position));
			return convertView;
		}
		
	}
	
	class MyHandler extends Handler{
		private BaseProtocolModel[] models;
		private int errCode;
		
		public MyHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			models = (BaseProtocolModel[]) msg.obj;
			errCode = msg.arg1;
			// Only result code 0 is processed; any other code leaves the lists unchanged.
			switch(errCode){
			case 0:
				if(null!=models){
					switch(msg.what){
						case REFRESH_RECOMMEND_KEY_TEXT_INFO:
							// Only the first model in the array is read.
							KeyWordModel keyModel=(KeyWordModel)models[0];
							if(keyModel!=null){
								KeyWord[] keys=keyModel.getKeywords();
								if(keys!=null){
									for (int i = 0; i < keys.length; i++) {	
										// Recommended words are appended without clearing, so a
										// repeated response adds its words again.
										mDataList01.add(keys[i].getWord());
							        }
								}
							}
							mAdapter.notifyDataSetChanged();
							break;
						case REFRESH_IMMEDIATELY_KEY_TEXT_INFO:
							KeyWordModel model=(KeyWordModel)models[0];
							if(model!=null){
								KeyWord[] keys=model.getKeywords();
								// Cleared only when a model is present, so an empty key array
								// leaves no suggestions, while a null model keeps the old ones.
								mDataList03.clear();
								if(keys!=null){
									for (int i = 0; i < keys.length; i++) {	
										mDataList03.add(keys[i].getWord());
							        }
								}
							}
							mAdapter.notifyDataSetChanged();
							break;
					}
				
				}
				break;
			default:
				break;
			}
		}
	}

	
}
