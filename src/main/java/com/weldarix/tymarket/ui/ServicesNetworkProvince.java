/*
 * Lists provinces fetched through protocol 82 and opens ServicesNetworks for the tapped one.
 * onCreate registers this activity as the protocol-82 callback, sends the request and shows a
 * loading tip. refreshData posts each named province to mHandler, which appends it and notifies
 * the adapter, then queues a message that closes the tip. Errors go through onError to
 * HANDLER_ERROR, and onDestroy releases the registration.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ProvinceModel;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ProvinceListModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ServicesNetworkProvince extends BitmapCatchActivity implements IProtocolCallback {
	
    private static final String TAG = "ServicesNetworkProvince";
    /**
     * Static, but onCreate overwrites it from TymarketConfig.SHOW_DEBUG_LOG.
     */
    private static boolean DEBUG = false;
    private OperationsManager mOperationsManager;
    private ProtocolManager mProtocolManager;

    /**
     * Filled only by mHandler case 82, so it changes on the handler's thread in reply order.
     */
    private List<ProvinceModel> mProvinceModels = new ArrayList<ProvinceModel>();
    private RefreshListView mListView;
    private MyAdapter mAdapter;
    private TextView mTv_title;
    private int indexCode_get;
    private int indexCode_update;
    private DialogUtil mDialog;
    private static final int DIALOG_LOADING = 4100;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DEBUG = TymarketConfig.SHOW_DEBUG_LOG;
        setContentView(R.layout.search_life_hose_addr_list);
        initTopBar();
        mListView = (RefreshListView) findViewById(R.id.list);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);

        mOperationsManager = OperationsManager.getInstance();
        mProtocolManager = ProtocolManager.getInstance();

        // The returned index is passed to request and to unRegisterProtocolCallback in onDestroy,
        // so both must use this value.
        indexCode_get = mProtocolManager.registerProtocolCallback(82, this);
        ProtocolRequestModel.RequestProvince requestObj = ProtocolRequestModel
                .getInstance().new RequestProvince();

        mProtocolManager.request(requestObj, 0, indexCode_get);

        // Must exist before showDialog, because onCreateDialog builds DIALOG_LOADING from mDialog.
        if (mDialog == null) {
            mDialog = new DialogUtil(ServicesNetworkProvince.this);
        }
        showDialog(DIALOG_LOADING);
	}
    
    private void initTopBar() {
        RelativeLayout p_TopLayout = (RelativeLayout) this.findViewById(R.id.top_bar);
        mTv_title = (TextView) p_TopLayout.findViewById(R.id.top_text);
        mTv_title.setText(R.string.services_network);
        Button b_Back = (Button) p_TopLayout.findViewById(R.id.top_back);
        b_Back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the loading tip before finishing.
                mDialog.dismissProgressTip();
                ServicesNetworkProvince.this.finish();
            }
        });
    }

    private static final int HANDLER_ERROR = 4101;
    private static final int HANDLER_UPDATE_82_DATA = 4102;
    private static final int HANDLER_UPDATE_82_DATA_END = 4103;
    /**
     * Bound to the thread that constructs the activity, since no Looper is given.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // One message per named province; each appends one row and asks for a notify.
                case 82:
                    ProvinceModel model_82 = (ProvinceModel) msg.obj;
                    mProvinceModels.add(model_82);
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_82_DATA);
                    break;
                case HANDLER_ERROR:
                    // arg1 is the error code; code 2 also marks the list as empty before the tip
                    // is closed.
                    tyShowDialog(msg.arg1);
                    if(msg.arg1 == 2){
                    	mListView.setNOData(true);
                    }
                	if(mListView!=null){
        				mListView.stopRefresh();
        				mListView.stopLoadMore();
        			}
                	mHandler.sendEmptyMessage(HANDLER_UPDATE_82_DATA_END);
                    break;
                case HANDLER_UPDATE_82_DATA:
                    // 更新适配器数据
                    mAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_UPDATE_82_DATA_END:
                    // 关闭等待框
                	if(mDialog !=null) {
                		mDialog.dismissProgressTip();
                	}
                    break;
                default:
                    break;
            }
        };
    };
	

    /**
     * 最终错误处理
     * 
     * @param typ 错误码
     */
    private void onError(int typ) {
        // 显示错误
        Message msg = new Message();
        msg.what = HANDLER_ERROR;
        // The code rides in arg1, which HANDLER_ERROR reads.
        msg.arg1 = typ;
        mHandler.sendMessage(msg);
    }

    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public MyAdapter() {
            inflater = LayoutInflater.from(ServicesNetworkProvince.this);
        }

        @Override
        public int getCount() {
            // Row count is exactly the number of named provinces received.
            return mProvinceModels.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the model.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.search_life_hose_addr_list_item, null);
                holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ProvinceModel model = mProvinceModels.get(position);
            // Shows the province name, which refreshData already checked to be non-null.
            holder.tv_addr.setText(model.getProvince_name());
            return convertView;
        }

        class Holder {
            public TextView tv_addr;
        }
    }

 // 加载等待窗口
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Activity calls this once per id and reuses the dialog. Other ids, such as tyShowDialog's
		// error messages, are left to BaseActivity.
		switch (id) {
		case DIALOG_LOADING:
			dialog = mDialog.biuldProgressTip("加载中...");
			break;
		default:
			break;
		}
		if (dialog == null) {
			// Ids not matched above, including tyShowDialog's error ids, go to the superclass.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

    @Override
    protected void onDestroy() {
        // Uses the index from registration in onCreate.
        mProtocolManager.unRegisterProtocolCallback(82, this, indexCode_get);
        super.onDestroy();
    }
    
    @Override
    public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models,
            int requestCode) {
        // A nonzero code skips the switch; HANDLER_ERROR closes the tip.
        if (errorCode != 0) {
            onError(errorCode);
        } else {
            if (DEBUG)
                Log.d(TAG, "refreshData protocolid: " + protocolId + " errorCode:"
                        + errorCode + " requestCode:" + requestCode);
            switch (protocolId) {
                case 82:
                    // Only the first model of the reply is read.
                    ProvinceListModel model_82 = (ProvinceListModel) models[0];
                    // When the list model or its province list is null, no message is posted.
                    if (model_82 != null && model_82.getProvinceModels() != null) {
                        // 把数据显示到列表中
                        for (ProvinceModel model : model_82.getProvinceModels()) {
                            // Each unnamed province is reported as error 3 and skipped, while the
                            // rest are still added.
                            if (model.getProvince_name() != null) {
                                if (DEBUG) {
                                    Log.d(TAG, "name : " + model.getProvince_name());

                                }
                                Message msg_82 = new Message();
                                msg_82.what = protocolId;
                                msg_82.obj = model;
                                mHandler.sendMessage(msg_82);
                            } else {
                                onError(3);
                            }
                        }
                        // Queued after the per-province messages, so the tip closes after those
                        // rows are added.
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_82_DATA_END);
                    }

                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models,
            int requestCode) {

    }

    @Override
    public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
    }
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Intent intent = new Intent(ServicesNetworkProvince.this,ServicesNetworks.class);
            // Concatenating with "" turns the id into a String for the extra; for example 12
            // becomes "12". arg2 indexes mProvinceModels directly.
            intent.putExtra("home_jscode", mProvinceModels.get(arg2).getProvince_id()+"");
            intent.putExtra("province",mProvinceModels.get(arg2).getProvince_name());
            startActivity(intent);
        }
    };
}
