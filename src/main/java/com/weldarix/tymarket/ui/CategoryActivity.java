package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.weldarix.tymarket.protocol.model.element.TypeTag;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.TypeTagModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.RefreshListView;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActivity extends BitmapCatchActivity implements IProtocolCallback {
    private static final String TAG = "CategoryActivity";
    /**
     * Page width for requests. With no extras, onCreate asks for 0 to 9, and each load-more asks
     * for start to start plus 8.
     */
    private static final int LOAD_DURATION = 9;

    /**
     * Keys used both for intent extras and for each row map in mDataList, so a row's values pass
     * straight into the extras of the screen it opens.
     */
    public static final String TITLE = "title";
    public static final String ID = "id";
    public static final String LOCATION = "location";
    public static final String TYPE = "type";
    public static final String CHILD_TYPE = "ChildType";
    public static final String PROTOCOL_ID = "ProtocolId";

    private RefreshListView mListView;
    private ImageView mHeaderIcon;
    private ImageView mHeaderCard;
    private ImageView mHeaderHome;
    private TextView mHeaderName;
    private ImageView mHeaderMenu;
    private TextView mHeaderMoney;
    private Button mHeaderCartCount;
    private Button mHeaderTodo;
    private View mHeaderLine;
    /**
     * Replaced by a new MyHandler on every refreshData call; each one is bound to the main looper.
     */
    private MyHandler handler;
    /**
     * Registration code from registerProtocolCallback; it is passed to every request and again
     * when unregistering.
     */
    private int indexCode;
    /**
     * Row count reported by the server; the handler compares it with mDataList's size to decide
     * whether load-more stays enabled.
     */
    private int mTotal;

    private DialogUtil mLoadingDialog;
    private MyAdapter mListAdapater;
    /**
     * One map per row, keyed by TITLE, ID, TYPE and CHILD_TYPE; it is also the monitor that the
     * load-more task waits on.
     */
    private List<Map<String, Object>> mDataList;
    private Map<String, Object> mDataListItem;
    private ProtocolManager mManager = ProtocolManager.getInstance();

    /**
     * Intent extra keys for the first range; when absent, onCreate uses 0 and LOAD_DURATION.
     */
    private static final String LOAD_START = "start";
    private static final String LOAD_END = "end";

    private static final int DIALOG_PROGRESS_LOADING = 0;
    /**
     * Used as message.what when refreshData posts a category reply to the handler.
     */
    private static final int REFRESH_CATEGORY_TEXT_INFO = 1;

    /**
     * Only the search and setting items are added in onCreateOptionsMenu.
     */
    private static final int MENU_GROUP_SETTING = 0;
    private static final int MENU_ITEM_LIFEHOME = 1;
    private static final int MENU_ITEM_SETTING = 2;
    private static final int MENU_ITEM_SEARCH = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_category);

        // Views, the loading dialog and mDataList must exist before any reply reaches the handler,
        // and registration must come first because the request passes indexCode.
        initContent();
        registerProtocolCallback();
        // Example: with no LOAD_START or LOAD_END extras, this requests rows 0 to 9.
        requestCategoryInfo(getIntent().getIntExtra(LOAD_START, 0), getIntent().getIntExtra(LOAD_END, LOAD_DURATION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Header and cart badge are reread from OperationsManager each time the screen becomes
        // visible, so changes made on other screens show up on return.
        refreshHeaderInfo();
        refreshCartCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same id and indexCode that registration used.
        unRegisterProtocolCallback();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(MENU_GROUP_SETTING, MENU_ITEM_SEARCH, 0, R.string.search_product).setIcon(R.drawable.menu_seach);
        menu.add(MENU_GROUP_SETTING, MENU_ITEM_SETTING, 0, R.string.help_center).setIcon(R.drawable.setting1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        switch (id) {
            case MENU_ITEM_SETTING: {
                Intent i = new Intent(this, SettingActivity.class);
                startActivity(i);
                break;
            }
            case MENU_ITEM_SEARCH: {
                Intent i = new Intent(this, SearchActivity.class);
                startActivity(i);
                break;
            }
            case MENU_ITEM_LIFEHOME: {
                Intent i = new Intent(this, SearchLifeHoseAddrListActiity.class);
                startActivity(i);
                break;
            }
            default:
                break;
        }
        // Consumes every selection, including ids not handled above.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // While finishing, falls back to the base implementation instead of building the progress
        // tip.
        if (isFinishing()) {
            dialog = super.onCreateDialog(id);
            return dialog;
        }
        switch (id) {
            case DIALOG_PROGRESS_LOADING: {
                // Dismissed later through mLoadingDialog.dismissProgressTip in the handler, not
                // through dismissDialog.
                dialog = mLoadingDialog.biuldProgressTip(getResources().getString(R.string.wait_a_minute));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * 初始化UI对象
     */
    private void initContent() {
        // Must be created before showDialog, because onCreateDialog builds the tip from it.
        mLoadingDialog = new DialogUtil(this);
        showDialog(DIALOG_PROGRESS_LOADING);
        mHeaderIcon = (ImageView) findViewById(R.id.header_icon);
        mHeaderMenu = (ImageView) findViewById(R.id.header_menu);
        mHeaderHome = (ImageView) findViewById(R.id.header_home);
        mHeaderCard = (ImageView) findViewById(R.id.header_card);

        mHeaderName = (TextView) findViewById(R.id.header_name);
        mHeaderName.setOnClickListener(myOnClickListener);
        mHeaderMoney = (TextView) findViewById(R.id.header_money);
        mHeaderCartCount = (Button) findViewById(R.id.header_cart_count);
        mHeaderTodo = (Button) findViewById(R.id.header_user_todo);
        mHeaderLine = findViewById(R.id.header_divider_line);
        // The balance text is still written by refreshHeaderInfo but stays hidden here.
        mHeaderMoney.setVisibility(View.GONE);
        mHeaderLine.setVisibility(View.VISIBLE);

        mHeaderHome.setVisibility(View.VISIBLE);
        mHeaderMenu.setVisibility(View.INVISIBLE);

        mHeaderIcon.setOnClickListener(myOnClickListener);
        mHeaderCard.setOnClickListener(myOnClickListener);
        mHeaderHome.setOnClickListener(myOnClickListener);
        refreshHeaderInfo();
        refreshCartCount();
        initListView();
    }

    /**
     * 刷新用户信息
     */
    private void refreshHeaderInfo() {
        String userId = OperationsManager.getInstance().getUserId();
        // Logged-in means a non-null, non-empty user id; the header click listener uses the same
        // test.
        if (userId != null && !userId.equals("")) {
            Bitmap icon = OperationsManager.getInstance().getUserPhoto();
            mHeaderIcon.setImageBitmap(icon);
            String name = OperationsManager.getInstance().getUserName();
            mHeaderName.setText(name);
            String userRed = OperationsManager.getInstance().getUserRed();
            String remianRed = getString(R.string.remain_red);
            remianRed = String.format(remianRed, userRed);
            mHeaderMoney.setText(remianRed);
            int todo = OperationsManager.getInstance().getTodoNum();
            if (todo > 0) {
                mHeaderTodo.setVisibility(View.VISIBLE);
                // Badge rule: 1 to 9 shows the number, anything above shows "9+", and zero or less
                // hides it. Example: 12 shows "9+".
                if (todo <= 9) {
                    mHeaderTodo.setText("" + todo);
                } else {
                    mHeaderTodo.setText("9+");
                }
            } else {
                mHeaderTodo.setVisibility(View.INVISIBLE);
            }
        } else {
            mHeaderIcon.setImageResource(R.drawable.avatar_01);
            mHeaderName.setText(R.string.hit_me);
            mHeaderMoney.setText(R.string.get_red);

            mHeaderTodo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 刷新购物车数量
     */
    private void refreshCartCount() {
        int cartNum = OperationsManager.getInstance().getCartNum();
        if (cartNum > 0) {
            mHeaderCartCount.setVisibility(View.VISIBLE);
            if (cartNum > 9) {
                mHeaderCartCount.setText("9+");
            } else {
                mHeaderCartCount.setText("" + cartNum);
            }
        } else {
            mHeaderCartCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One listener is shared by the avatar, name, cart and home views and dispatches on the view
     * id.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.header_icon:
                // Avatar and name go to login when no user id is set, and to the personal center
                // otherwise.
                case R.id.header_name: {
                    String userId = OperationsManager.getInstance().getUserId();
                    if (userId == null || userId.equals("")) {
                        Intent loginIntent = new Intent(CategoryActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                    } else {
                        Intent personIntent = new Intent(CategoryActivity.this, PersonInformationCenterActivity.class);
                        startActivity(personIntent);
                    }
                    break;
                }
                case R.id.header_card: {
                    Intent cartIntent = new Intent(CategoryActivity.this, ShoppingCartActivity.class);
                    startActivity(cartIntent);
                    break;
                }
                case R.id.header_home: {
                    Intent homeIntent = new Intent(CategoryActivity.this, MarketUI.class);
                    // With CLEAR_TOP plus SINGLE_TOP, if MarketUI is already in the task, the
                    // activities above it are finished and the intent goes to that instance
                    // instead of creating a new one.
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(homeIntent);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 初始化listview
     */
    private void initListView() {
        mListView = (RefreshListView) findViewById(R.id.list_category);
        mListAdapater = new MyAdapter(this);
        // Must be assigned before setAdapter, because the adapter's getCount reads this list.
        mDataList = new ArrayList<Map<String, Object>>();
        mListView.setAdapter(mListAdapater);
        // Both pull gestures start disabled; the handler turns load-more on only while fewer rows
        // than mTotal are loaded.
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
                // Runs in an AsyncTask because the wait below blocks its thread, and the reply is
                // delivered on the main looper, so the main thread must stay free to run the
                // handler.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Blocks this background thread until the handler calls notifyAll on the
                        // same list after appending the next page or on a failed result; wait and
                        // notifyAll must both hold the mDataList monitor. Example: with 10 rows
                        // loaded, the next request asks for 10 to 18.
                        int start = mDataList.size();
                        // wait until the handler has appended the next page
                        synchronized (mDataList) {
                            try {
                                requestCategoryInfo(start, start + LOAD_DURATION - 1);
                                mDataList.wait();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // Runs on the UI thread once the background wait returns, closing the
                        // load-more footer.
                        mListView.stopLoadMore();
                    }

                }.execute();
            }
        });
    }

    /**
     * 注册监听
     */
    private void registerProtocolCallback() {
        // Registers for protocol id 65, the only id refreshData handles; the returned code
        // identifies this registration.
        indexCode = mManager.registerProtocolCallback(65, this);
    }

    /**
     * 取消注册
     */
    private void unRegisterProtocolCallback() {
        mManager.unRegisterProtocolCallback(65, this, indexCode);
    }

    /**
     * 请求类目信息
     */
    private void requestCategoryInfo(int start, int end) {
        // RequestTypeTag is an inner class, so it is created through the ProtocolRequestModel
        // singleton.
        ProtocolRequestModel.RequestTypeTag requestTypeTag = ProtocolRequestModel.getInstance().new RequestTypeTag();
        // Type and child type come from this screen's launch intent, defaulting to 0, so every
        // page request targets the same node.
        requestTypeTag.setType(getIntent().getIntExtra(TYPE, 0));//将传过来的type加进requestModel
        requestTypeTag.setCtype(getIntent().getIntExtra(CHILD_TYPE, 0));
        String id = getIntent().getStringExtra(ID);
        // A missing or empty id is sent as "0".
        if (StringUtil.isStringEmpty(id)) {
            id = "0";
        }
        Log.e("catdebug", "id = " + id);
        requestTypeTag.setId(id);
        requestTypeTag.setStart(start);
        requestTypeTag.setEnd(end);
        // indexCode ties the reply back to this activity's registration.
        mManager.request(requestTypeTag, 0, indexCode);
    }

    @Override
    public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
        // Passes models in obj and the error code in arg1 to a main-looper handler, so the list
        // and views are only touched on the UI thread; other protocol ids send nothing.
        handler = new MyHandler(getMainLooper());
        Message message = handler.obtainMessage();
        switch (protocolId) {
            case 65: {// 商品所有分类信息
                message.what = REFRESH_CATEGORY_TEXT_INFO;
                message.obj = models;
                message.arg1 = errorCode;
                handler.sendMessage(message);
                break;
            }
        }
    }

    @Override
    public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
        handler = new MyHandler(getMainLooper());
        Message message = handler.obtainMessage();
    }

    @Override
    public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
    }

    /**
     * 为列表提供数据
     */
    public class MyAdapter extends BaseAdapter {

        /**
         * Created once from the activity context and reused for every row inflation.
         */
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Reads mDataList directly, so new rows appear only after notifyDataSetChanged.
         */
        public int getCount() {
            return mDataList.size();
        }

        /**
         * Rows are read from mDataList by position, not through getItem or getItemId.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a row only when no recycled view is offered, and stores its holder in the
            // view tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.category_list_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is rewritten on each bind, so a recycled view never keeps a previous
            // row's values.
            holder.img.setBackgroundResource(R.drawable.next_pae);
            holder.title.setText((String) mDataList.get(position).get(TITLE));

            holder.id = (String) mDataList.get(position).get(ID);
            holder.type = (Integer) mDataList.get(position).get(TYPE);
            holder.childType = (Integer) mDataList.get(position).get(CHILD_TYPE);
            // The click reads the holder from the clicked view's tag, so it uses the row the view
            // is bound to at click time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra(ID, ((ViewHolder) v.getTag()).id);
                    // Example: a tap on the view at list position 2 sends "3-2".
                    i.putExtra(LOCATION, 3 + "-" + mListView.getPositionForView(v));
                    i.putExtra(TYPE, ((ViewHolder) v.getTag()).type);
                    i.putExtra(CHILD_TYPE, ((ViewHolder) v.getTag()).childType);
                    // Child type picks the target: 1 product info, 2 product description, 3 or 4
                    // this screen again for the next level, 5 product list with the name and
                    // protocol id 21, 6 HuanGouActivity with the name, 7 NewActivePage with
                    // CLEAR_TOP. Any other value does nothing.
                    int cType = ((ViewHolder) v.getTag()).childType;

                    if (cType == 1) {
                        i.setClass(CategoryActivity.this, ProductInfoActivity.class);
                        startActivity(i);
                    }else if (cType == 2) {
                        i.setClass(CategoryActivity.this, ProductDescriptionActivity.class);
                        startActivity(i);
                    } else if (cType == 3 || cType == 4) {
                        i.setClass(CategoryActivity.this, CategoryActivity.class);
                        startActivity(i);
                    } else if (cType == 5) {
                        i.putExtra("name", ((ViewHolder) v.getTag()).title.getText().toString());
                        i.putExtra(PROTOCOL_ID, 21);
                        i.setClass(CategoryActivity.this, ProductListActivity.class);
                        startActivity(i);
                    } else if (cType == 6) {//当前楼层类型为换购
                        i.putExtra("name", ((ViewHolder) v.getTag()).title.getText().toString());
                        i.setClass(CategoryActivity.this, HuanGouActivity.class);
                        startActivity(i);
                    } else if (cType == 7){
                        i.setClass(CategoryActivity.this, NewActivePage.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }

                }
            });
            return convertView;
        }
    }

    /**
     * Besides the two views, it holds the row's id, type and child type that the click listener
     * reads.
     */
    public final class ViewHolder {
        public ImageView img;
        public TextView title;
        public String id;
        public int type;
        public int childType;
    }

    class MyHandler extends Handler {
        /**
         * Overwritten by each message; only the current message's values are used.
         */
        private BaseProtocolModel[] models;
        private int errCode;

        public MyHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            models = (BaseProtocolModel[]) msg.obj;
            errCode = msg.arg1;
            // A non-zero error dismisses the tip, closes the footer and wakes any waiting
            // load-more task before showing the error through tyShowDialog.
            if (errCode != 0) {
                mLoadingDialog.dismissProgressTip();
                mListView.stopLoadMore();
                synchronized (mDataList) { mDataList.notifyAll(); }
                tyShowDialog(errCode);
            } else {
                // Null models take the same cleanup path as an error, then show a toast and
                // return.
                if (models == null) {
                    mLoadingDialog.dismissProgressTip();
                    mListView.stopLoadMore();
                    synchronized (mDataList) { mDataList.notifyAll(); }
                    Toast.makeText(getApplicationContext(), "抱歉，服务器出问题了，返回空数据！", Toast.LENGTH_SHORT).show();
                    return;
                }
                switch (msg.what) {
                    case REFRESH_CATEGORY_TEXT_INFO: {
                        // Only the first model is used, cast to TypeTagModel; its total replaces
                        // mTotal on every reply.
                        TypeTag[] listModel = ((TypeTagModel) models[0]).getTypeTags();
                        mTotal = ((TypeTagModel) models[0]).getTotal();
                        if (listModel != null) {
                            for (int i = 0; i < listModel.length; i++) {
                                mDataListItem = new HashMap<String, Object>();
                                mDataListItem.put(TITLE, listModel[i].getName());
                                mDataListItem.put(ID, listModel[i].getId());
                                mDataListItem.put(TYPE, listModel[i].getType());
                                mDataListItem.put(CHILD_TYPE, listModel[i].getCtype());
                                mDataList.add(mDataListItem);
                            }
                        }
                        // Example: with mTotal 25 and 10 rows loaded, load-more is enabled; once
                        // the list reaches 25 rows, it is disabled.
                        if (mDataList.size() < mTotal) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                        // Notifies only after the rows are appended, so the woken load-more task
                        // sees the new size.
                        synchronized (mDataList) {
                            try {
                                mDataList.notifyAll();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Refreshes the list after the append, so getCount reflects the new rows.
                        mListAdapater.notifyDataSetChanged();
                        mLoadingDialog.dismissProgressTip();

                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
