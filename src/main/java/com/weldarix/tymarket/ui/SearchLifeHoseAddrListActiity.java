/*
 * Lists provinces fetched through protocol 84, under a fixed first row for the current position.
 * Tapping a row syncs the homes stored for that province through protocol 85, then opens the map
 * screen. onCreate registers this activity as the protocol-84 callback and sends the request.
 * refreshData turns every result into a Message for mHandler, so list, adapter, dialog and
 * navigation changes all run in handleMessage. A tap sends the province's stored home codes and
 * versions; updateTyShop writes the reply into OperationsManager before HANDLER_GO_MAP starts
 * LifeHomeMapActivity. onDestroy releases both registrations.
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
import com.weldarix.tymarket.protocol.model.element.LifeProvinceModel;
import com.weldarix.tymarket.protocol.model.element.LifeUpdateModel;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.LifeProvinceListModel;
import com.weldarix.tymarket.protocol.model.rsp.LifeUpdateListModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchLifeHoseAddrListActiity extends BitmapCatchActivity implements
        IProtocolCallback {

    private static final String TAG = "LifeHoseAddrListActiity";
    /**
     * Static, but onCreate overwrites it from TymarketConfig.SHOW_DEBUG_LOG, so it is false only
     * until the first onCreate.
     */
    private static boolean DEBUG = false;

    private OperationsManager mOperationsManager;
    private ProtocolManager mProtocolManager;
    // 第一项固定为"当前位置"
    private List<LifeProvinceModel> mTYShopProvinceModelList = new ArrayList<LifeProvinceModel>() {
        {
            // The id "0" marks this row; onItemClick replaces it with "01" before querying stored
            // homes, so this row never sends "0".
            LifeProvinceModel model = new LifeProvinceModel();
            model.setId("0");
            model.setName("当前位置");
            add(model);
        }
    };

    private RefreshListView mListView;
    private MyAdapter mAdapter;
    /**
     * Both dialog ids are handled by onCreateDialog, each building a progress tip from mDialog
     * with its own text.
     */
    private static final int DIALOG_CHICKING = 4200;
    private TextView mTv_title;
    /**
     * Index returned by registering for protocol 84. It is passed to request and later to
     * unRegisterProtocolCallback, so all three calls must use the same value.
     */
    private int indexCode_get;
    /**
     * Same role for protocol 85, but it is replaced on every tap and released either in case 85 of
     * the handler, on the next tap, or in onDestroy.
     */
    private int indexCode_update;
    /**
     * Code of the tapped province ("01" for the current-position row), read by HANDLER_GO_MAP as
     * the "home_jscode" extra.
     */
    private String mCurrentJSCode = "0";
    private DialogUtil mDialog;
    private static final int DIALOG_LOADING = 4100;
    private String mCurrentName = "";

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

        // Registration comes first because its returned index is the third argument of the request
        // below.
        indexCode_get = mProtocolManager.registerProtocolCallback(84, this);
        ProtocolRequestModel.RequestLifeProvinceList requestObj = ProtocolRequestModel
                .getInstance().new RequestLifeProvinceList();

        mProtocolManager.request(requestObj, 0, indexCode_get);

        // mDialog must exist before showDialog, since onCreateDialog calls
        // mDialog.biuldProgressTip for DIALOG_LOADING.
        if (mDialog == null) {
            mDialog = new DialogUtil(SearchLifeHoseAddrListActiity.this);
        }
        showDialog(DIALOG_LOADING);
    }

    private void initTopBar() {
        RelativeLayout p_TopLayout = (RelativeLayout) this.findViewById(R.id.top_bar);
        mTv_title = (TextView) p_TopLayout.findViewById(R.id.top_text);
        mTv_title.setText(R.string.search_life_hose_addr_list);
        Button b_Back = (Button) p_TopLayout.findViewById(R.id.top_back);
        b_Back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes any open progress tip before the activity finishes.
                mDialog.dismissProgressTip();
                finish();
            }
        });
    }

    private static final int HANDLER_ERROR = 4101;
    private static final int HANDLER_UPDATE_84_DATA = 4102;
    private static final int HANDLER_UPDATE_84_DATA_END = 4103;
    private static final int HANDLER_GO_MAP = 4104;
    /**
     * Created during construction with no explicit Looper, so it is bound to the thread that
     * builds the activity, and every case below runs there.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // One message per named province from refreshData; each appends one row and
                // triggers a notify, so rows appear as they arrive.
                case 84:
                    LifeProvinceModel model_84 = (LifeProvinceModel) msg.obj;
                    mTYShopProvinceModelList.add(model_84);
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_84_DATA);
                    break;
                case 85:

                    Log.d("gyp_2", "xxxxxupdate...");
                    // The whole update array from the protocol-85 reply; it is applied to the
                    // database before HANDLER_GO_MAP is queued, so the map activity starts only
                    // after the writes.
                    LifeUpdateModel[] models85 = (LifeUpdateModel[]) msg.obj;
                    updateTyShop(models85);
                    // 此时才取消注册
                    mProtocolManager.unRegisterProtocolCallback(85,
                            SearchLifeHoseAddrListActiity.this, indexCode_update);
                    mHandler.sendEmptyMessage(HANDLER_GO_MAP);
                    break;
                // arg1 is the error code passed to onError; code 2 also marks the list as empty,
                // and every error ends by closing the progress tip.
                case HANDLER_ERROR:
                    tyShowDialog(msg.arg1);
                    if (msg.arg1 == 2) {
                        mListView.setNOData(true);
                    }
                    if (mListView != null) {
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                    }
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_84_DATA_END);
                    break;
                case HANDLER_UPDATE_84_DATA:
                    // 更新适配器数据
                    mAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_UPDATE_84_DATA_END:
                    // 关闭等待框
                    if (mDialog != null)
                        mDialog.dismissProgressTip();
                    break;
                // Reached both after updates are applied and directly from refreshData when the
                // reply has no update list.
                case HANDLER_GO_MAP:
                    mDialog.dismissProgressTip();
                    Intent intent = new Intent(SearchLifeHoseAddrListActiity.this,
                            LifeHomeMapActivity.class);
                    intent.putExtra("home_jscode", mCurrentJSCode);
                    intent.putExtra("title_name",mCurrentName);
                    startActivity(intent);
                    if (DEBUG)
                        Log.d(TAG, "go map jscode : " + mCurrentJSCode);
                    break;
                default:
                    break;
            }
        };
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            showDialog(DIALOG_CHICKING);
            // arg2 indexes mTYShopProvinceModelList directly, so position 0 is the fixed
            // current-position row.
            mCurrentJSCode = mTYShopProvinceModelList.get(arg2).getId();
            mCurrentName = mTYShopProvinceModelList.get(arg2).getName();
            if (mCurrentJSCode.equals("0"))
                mCurrentJSCode = "01";
            // When this returns null, no request is sent.
            List<OperationsManager.LifeHome> lifeHomes = OperationsManager.getInstance().getProvinceLifeHome(
                    mCurrentJSCode);

            if (lifeHomes != null) {
                // Each stored home becomes a model with only its code and version; for example,
                // three stored homes give a three-element array.
                LifeUpdateModel[] shops = new LifeUpdateModel[lifeHomes.size()];
                for (int i = 0; i < lifeHomes.size(); i++) {
                    LifeUpdateModel shop = new LifeUpdateModel();
                    OperationsManager.LifeHome home = lifeHomes.get(i);
                    shop.setId(home.code);
                    shop.setVar(home.ver);
                    shops[i] = shop;
                }

                if (mProtocolManager == null)
                    mProtocolManager = ProtocolManager.getInstance();

                // Each tap releases the previous tap's registration, which a reply without an
                // update list or an error leaves in place, then registers again.
                mProtocolManager.unRegisterProtocolCallback(85,
                        SearchLifeHoseAddrListActiity.this, indexCode_update);
                indexCode_update = mProtocolManager.registerProtocolCallback(85,
                        SearchLifeHoseAddrListActiity.this);

                ProtocolRequestModel.RequestLifeUpdateList requestObj = ProtocolRequestModel
                        .getInstance().new RequestLifeUpdateList();
                // The pid limits the update request to the tapped province's code.
                requestObj.setPid(mCurrentJSCode);
                requestObj.setLifeUpdateModels(shops);

                // The reply reaches refreshData case 85 with protocolId 85.
                mProtocolManager.request(requestObj, 0, indexCode_update);
            }
        }
    };

    /**
     * Applies each update model by its type: 2 deletes by id, 0 adds, 1 updates. For any other
     * type the home is built but nothing is written.
     */
    private void updateTyShop(LifeUpdateModel[] models) {
        for (LifeUpdateModel model : models) {
            int type = model.getType();
            Log.d("gyp_2", "model.getType() : " + model.getType());
            if (type == 2) {
                OperationsManager.getInstance().delLifeHome(model.getId());
            } else {
                // 数据插入数据库
                OperationsManager.LifeHome home = OperationsManager.getInstance().new LifeHome();
                home.code = model.getId();
                home.homeAddr = model.getAddr();
                home.pId = model.getPid();
                home.homeName = model.getName();
                home.homeTel = model.getTel();
                // A null or empty coordinate becomes 0, and so does an unparsable one after its
                // stack trace is printed; for example "31.2" gives 31.2, while "" and "abc" give
                // 0.
                String latiStr = model.getLati();
                try {
                    home.latitude = latiStr == null || latiStr.equals("") ? 0 : Double
                            .parseDouble(latiStr);
                } catch (NumberFormatException e) {
                    home.latitude = 0;
                    e.printStackTrace();
                }
                String lonStr = model.getLongi();
                try {
                    home.longitude = lonStr == null || lonStr.equals("") ? 0 : Double
                            .parseDouble(lonStr);
                } catch (NumberFormatException e) {
                    home.longitude = 0;
                    e.printStackTrace();
                }
                // The stored version is what later taps send back in their protocol-85 requests.
                home.ver = model.getVar();
                home.homeInfo = model.getInfo();
                if (type == 0) {
                    Log.d("gyp_2", "add------" + model);
                    OperationsManager.getInstance().add2LifeHome(home);
                } else if (type == 1) {
                    OperationsManager.getInstance().update4LifeHome(home);
                }

            }
        }
    }

    /**
     * 最终错误处理
     * 
     * @param typ 错误码
     */
    private void onError(int typ) {
        // Posts HANDLER_ERROR rather than acting here, so the error dialog and list changes run on
        // mHandler's thread.
        if (DEBUG)
            Log.d(TAG, "error code : [" + typ + "]");
        // 显示错误
        Message msg = new Message();
        msg.what = HANDLER_ERROR;
        msg.arg1 = typ;
        mHandler.sendMessage(msg);
    }

    @Override
    public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models,
            int requestCode) {
        // A nonzero code skips the switch; closing the tip is then left to HANDLER_ERROR, which
        // queues HANDLER_UPDATE_84_DATA_END itself.
        if (errorCode != 0) {
            onError(errorCode);
        } else {
            if (DEBUG)
                Log.d(TAG, "refreshData protocolid: " + protocolId + " errorCode:"
                        + errorCode + " requestCode:" + requestCode);
            switch (protocolId) {
                case 84:
                    // Only the first model of the reply is read.
                    LifeProvinceListModel model_84 = (LifeProvinceListModel) models[0];
                    if (model_84 != null) {
                        // A missing province list is reported as error 3, and the end message
                        // below is still posted.
                        if (model_84.getLifeProvinceModels() == null) {
                            onError(3);
                        } else
                            // 把数据显示到列表中
                            for (LifeProvinceModel model : model_84.getLifeProvinceModels()) {
                                // Each unnamed province is reported as error 3 and not added,
                                // while named ones in the same reply are still added.
                                if (model.getName() != null) {
                                    if (DEBUG) {
                                        Log.d(TAG, "name : " + model.getName());

                                    }
                                    Message msg_84 = new Message();
                                    msg_84.what = protocolId;
                                    msg_84.obj = model;
                                    mHandler.sendMessage(msg_84);
                                } else {
                                    onError(3);
                                }
                            }
                        // Queued after all per-province messages, so the handler closes the tip
                        // only after those rows have been appended.
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_84_DATA_END);
                    }

                    break;
                case 85:
                    LifeUpdateListModel model_85 = (LifeUpdateListModel) models[0];
                    // A null model or null update list means nothing to sync, and the map opens
                    // directly.
                    if (model_85 != null && model_85.getLifeModels() != null) {
                        Message msg_85 = new Message();
                        msg_85.what = protocolId;
                        msg_85.obj = model_85.getLifeModels();
                        mHandler.sendMessage(msg_85);
                    } else {
                        // 没有需要更新的数据, 直接进入地图
                        mHandler.sendEmptyMessage(HANDLER_GO_MAP);
                        if (DEBUG)
                            Log.d(TAG, "85 ：没有需要更新");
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

    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public MyAdapter() {
            inflater = LayoutInflater.from(SearchLifeHoseAddrListActiity.this);
        }

        @Override
        public int getCount() {
            // Counts the fixed first row too, so it is at least 1.
            return mTYShopProvinceModelList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the model; getView reads the list directly.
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
                // Inflated without a parent, so new rows are built once and then reused through
                // the Holder tag.
                convertView = inflater.inflate(R.layout.search_life_hose_addr_list_item, null);
                holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            LifeProvinceModel model = mTYShopProvinceModelList.get(position);
            holder.tv_addr.setText(model.getName());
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
        // Activity calls this only the first time an id is shown and reuses that dialog
        // afterwards. Other ids, such as tyShowDialog's error messages, are left to BaseActivity.
        switch (id) {
            case DIALOG_LOADING:
                dialog = mDialog.biuldProgressTip("加载中...");
                break;
            case DIALOG_CHICKING:
                dialog = mDialog.biuldProgressTip("搜索中...");
                break;
            default:
                break;
        }
        // Any id not matched above, including the error ids shown through tyShowDialog, falls back
        // to the superclass.
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // The unregister call always runs when the manager exists. The trace is printed only if it
        // fails and DEBUG is on. The last tap's protocol 85 callback is released too.
        if (mProtocolManager != null
                && !mProtocolManager.unRegisterProtocolCallback(84, this, indexCode_get) && DEBUG) {
            new Exception("Error : unRegisterProtocolCallback error ProtocolId "
                    + 84).printStackTrace();
        }
        if (mProtocolManager != null) {
            mProtocolManager.unRegisterProtocolCallback(85, this, indexCode_update);
        }
        super.onDestroy();
    }
}
