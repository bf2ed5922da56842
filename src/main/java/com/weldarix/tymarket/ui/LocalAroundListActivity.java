/*
 * Shows the places stored for a region code passed in the launching intent, sorted by distance
 * from the caller's coordinates. onCreate wires the list to an adapter, then loadData fills
 * mLifeHomeList, computes each entry's distance and sorts it. loadData then posts UPDATE_DATA so
 * mHandler refreshes the adapter and cleans up in a follow-up UPDATE_DATA_END message. The adapter
 * reads the shared mLifeHomeList field directly, and a tapped row opens TyLifeActivity with that
 * entry's code and the same coordinates.
 */
package com.weldarix.tymarket.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.db.OperationsManager.LifeHome;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.RefreshListView;
import com.weldarix.tymarket.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("deprecation")
public class LocalAroundListActivity extends BitmapCatchActivity{

    private static final String TAG = "LifeHoseAddrListActiity";
    private static boolean DEBUG = false;

    /**
     * Message codes for mHandler: UPDATE_DATA refreshes the list, HANDLER_ERROR shows a dialog and
     * stops the list's refresh state, and UPDATE_DATA_END finishes either path.
     */
    private static final int HANDLER_ERROR = 0x1004;
    private static final int UPDATE_DATA = 0x1005;
    private static final int UPDATE_DATA_END = 0x1006;

    private RefreshListView mListView;
    private MyAdapter mAdapter;
    /**
     * loadData replaces this reference, so the adapter always reads the field rather than keeping
     * its own copy.
     */
    private List<LifeHome> mLifeHomeList = new ArrayList<LifeHome>();
    private DialogUtil mDialog;
    

    /**
     * Zero is the default when the intent has no coordinates, and getView treats 0,0 as an unknown
     * position.
     */
    private double mCurrentLAT = 0;
    private double mCurrentLON = 0;
    private String mCurrentJscode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_around_list);
        initTopBar();
        mListView = (RefreshListView) findViewById(R.id.list);  
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        // Pull-to-refresh is off because the data is loaded once from the intent and local
        // storage.
        mListView.setPullRefreshEnable(false);    
        loadData();     
    }

    private void initTopBar() {
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_bar);
        TextView title = (TextView) topBar.findViewById(R.id.top_text);
        title.setText(getIntent().getStringExtra("title_name"));
        Button back = (Button) topBar.findViewById(R.id.top_back);
        back.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        Button map = (Button) findViewById(R.id.top_map);
        map.setText("地图");
        map.setVisibility(View.VISIBLE);
        map.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    
    /**
     * Runs synchronously on the UI thread inside onCreate, and the adapter is only notified once
     * the sorted list is in place.
     */
    private void loadData(){
        Intent datas = getIntent();
        mCurrentJscode = datas.getStringExtra("home_jscode");
        mCurrentLAT = datas.getDoubleExtra("home_myLatitude", 0);
        mCurrentLON = datas.getDoubleExtra("home_mylongitude", 0);
        // A missing or empty code falls back to "1", so the query always gets a non-empty code.
        if(mCurrentJscode==null||mCurrentJscode.equals("")){
            mCurrentJscode="1";
        }
        
       mLifeHomeList = OperationsManager.getInstance().getProvinceLifeHome(mCurrentJscode);
       for(LifeHome home:mLifeHomeList){
           // The getDistance1 result is divided by 1000.0 before it is stored and later formatted
           // in each row.
           home.distance = DeviceUtil.getDistance1(mCurrentLAT,mCurrentLON, home.latitude, home.longitude)/1000.0;
       }
       // The sort runs after every distance is filled, so the comparator never sees a stale value.
       ComparatorLifeHome mComparatorLifeHome = new ComparatorLifeHome();
       Collections.sort(mLifeHomeList,mComparatorLifeHome);
       Log.d(TAG,"-------"+mLifeHomeList.size());
       
       // The refresh goes through the handler rather than calling notifyDataSetChanged here, so
       // the UPDATE_DATA / UPDATE_DATA_END sequence is shared with the error path.
       mHandler.sendEmptyMessage(UPDATE_DATA);
    }
    
    /**
     * Orders by ascending distance, and entries with equal distance by homeName. For example, 1.2
     * comes before 3.5, and two entries at 2.0 are ordered alphabetically. This relies on homeName
     * being non-null whenever distances tie.
     */
    class ComparatorLifeHome implements Comparator{
        @Override
        public int compare(Object obj1, Object obj2) {
            LifeHome life = (LifeHome)obj1;
            LifeHome life1 = (LifeHome)obj2;
            if(life.distance>life1.distance){//按距离升序排列，距离相同时按名称排序
                return 1;
            }else if(life.distance<life1.distance){
                return -1;
            }else{
                return life.homeName.compareTo(life1.homeName);
            }
        }
    }
    
    
    /**
     * Runs on the main looper, because it is created during activity construction on the UI
     * thread.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {       
            switch (msg.what) {
            case UPDATE_DATA:
                if(mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                // Cleanup is queued as a separate message, so it runs after the adapter
                // notification has been handled.
                sendEmptyMessage(UPDATE_DATA_END);
                break;
            case HANDLER_ERROR:
                
                tyShowDialog(msg.arg1);
                // An arg1 of 2 also marks the list as having no data, in addition to showing the
                // dialog for that code.
                if(msg.arg1==2){
                    mListView.setNOData(true);
                }
                if(mListView != null){
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                }
                sendEmptyMessage(UPDATE_DATA_END);
                break;
            // Both the success path and the error path end here, which turns off load-more and
            // hides the progress tip if a dialog exists.
            case UPDATE_DATA_END:
                mListView.setPullLoadEnable(false);
                if(mDialog != null)
                    mDialog.dismissProgressTip();
                break;
            }  
        };
    };
    
    class MyAdapter extends BaseAdapter{
        LayoutInflater inflater;
        
        public MyAdapter() {
           this.inflater = LayoutInflater.from(LocalAroundListActivity.this);
        }

        @Override
        public int getCount() {
            // The count comes from whatever list loadData last assigned, so an empty query result
            // gives an empty list.
            return mLifeHomeList.size();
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
            // Recycled rows reuse the Holder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            Holder holder ;
            if (convertView==null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.local_around_list_item, null);
                holder.tv_addr= (TextView) convertView.findViewById(R.id.tv_addr);
                holder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
                Log.d("xyz",holder.tv_name+"  0");
                holder.tv_tel= (TextView) convertView.findViewById(R.id.tv_tel);
                holder.tv_distance= (TextView) convertView.findViewById(R.id.tv_distance);
                holder.btn_phone= (Button) convertView.findViewById(R.id.btn_phone);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            final LifeHome home = mLifeHomeList.get(position);
            holder.tv_addr.setText(home.homeAddr.trim());
            holder.tv_name.setText(home.homeName.trim());
            // A null value, the literal text "null" or an empty string all count as no phone
            // number, which shows a placeholder and disables the call button.
            if(home.homeTel!=null&&!home.homeTel.equals("null")&&!home.homeTel.equals("")){
                holder.btn_phone.setEnabled(true);
                holder.tv_tel.setText(home.homeTel);
            }else{
                holder.tv_tel.setText(R.string.local_no_tel);
                holder.btn_phone.setEnabled(false);
            }
            // With both coordinates at 0, the computed distance is meaningless, so the row shows
            // the no-position text instead of a number.
            if(mCurrentLAT==0&&mCurrentLON==0){
                holder.tv_distance.setText(R.string.local_no_position);
            }else{
                holder.tv_distance.setText(String.format(getResources().getString(R.string.local_around_distance), home.distance));
            }
            // The listener is attached only when a number exists. A recycled disabled button may
            // still hold an older listener, but a disabled button does not fire clicks.
            if(holder.btn_phone.isEnabled()){
                holder.btn_phone.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials the number directly instead of opening the dialer.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+home.homeTel));
                          LocalAroundListActivity.this.startActivity(intent);
                    }
                });
            }
            return convertView;
        }
        
        class Holder{
            public TextView tv_name;
            public TextView tv_tel;
            public TextView tv_addr;
            public TextView tv_distance;
            public Button btn_phone;
        }
        
    }
    
    /**
     * The position indexes mLifeHomeList directly, and the current coordinates are forwarded so
     * the next screen can use the same reference point.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener(){//进入列表的点击事件
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intentTo = new Intent(LocalAroundListActivity.this, TyLifeActivity.class);
            intentTo.putExtra("home_jscode",mLifeHomeList.get(position).code);
            intentTo.putExtra("home_myLatitude",mCurrentLAT);
            intentTo.putExtra("home_mylongitude",mCurrentLON);
            startActivity(intentTo);
        }
    };

   
   
}
