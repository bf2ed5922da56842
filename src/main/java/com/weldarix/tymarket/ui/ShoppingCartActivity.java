/*
 * Shows the shopping cart and lets the user change quantities or delete items. A logged-in user's
 * cart is loaded from the server through the protocol callback registered under id 31; otherwise
 * it is built from OperationsManager's local cart store. Protocol responses reach refreshData and
 * refreshImage and are turned into Messages for mHandler, which updates the views. Entering edit
 * mode snapshots mProducts into mProducts_copy, and row listeners then change products in place
 * and record them in mProductEditMap. Leaving edit mode sends those records as one server edit
 * (callback 34) or writes them to the local cart, and a failed edit restores the snapshot. The
 * callbacks are registered in onCreate before any request and unregistered in onDestroy with the
 * same index codes.
 */
package com.weldarix.tymarket.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProductEdit;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.BigImageModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.protocol.model.rsp.ShoppingCartListModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.LinearLayoutForListView;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartActivity extends BitmapCatchProActivity implements IProtocolCallback {
    private static final String TAG = "ShoppingCartActivity";
    
    /**
     * Builds the progress tips for DIALOG_LOAD and DIALOG_SAVE; the handler closes either one with
     * dismissProgressTip.
     */
    private DialogUtil mDialog;
    /**
     * Ids passed to showDialog. With managed dialogs, onCreateDialog runs once per id and the
     * built dialog is reused on later showDialog calls.
     */
    private final int DIALOG_LOAD = 1;
    private final int DIALOG_NEED_SAVE = 2;
    private final int DIALOG_SAVE = 3;
    /**
     * Request codes for the login screen; onActivityResult uses them to decide what to do once
     * login returns RESULT_OK.
     */
    private final int REQUEST_LOGIN_FOR_ORDERCONF = 1;
    private final int REQUEST_LOGIN_FOR_PROMOT = 2;
    /**
     * Handler message codes. They are kept apart from 31, 34 and 106, which the handler also
     * receives as message codes.
     */
    private final int ERROR = 1001;
    private final int ERROR_NET = 1002;
    private final int UPDATE_SHOPINGPRODUCT = 1003;
    /**
     * Put in arg1 of an UPDATE_SHOPINGPRODUCT message to ask for one row to be redrawn (the row
     * index goes in arg2) instead of the whole list.
     */
    private final int FLAG_LAYOUT_UPDATE = 10001; // 更新某一项

    /**
     * Tokens returned by registerProtocolCallback. Each request passes one as its tag, and
     * onDestroy needs the same token again to unregister.
     */
    private int indexCode_list;
    private int indexCode_edit;
    private int indexCode_image;
    /**
     * True while the cart is in edit mode. getView reads it to show or hide the per-row edit
     * overlay, and the back button and top_back read it to decide whether to offer saving.
     */
    private boolean mIsEdit;
    private boolean mIsEditEnd;
    private boolean mIsRefreshDataEnd;
    /**
     * Set by the save dialog so that the handler's case 34 closes the activity once the edit
     * result has been processed.
     */
    private boolean mIsNeedFinish;
    private LinearLayout mLL_no_product;
    private LinearLayout mLL_bottom;
    private Button mAccounts;
    private Button mPoolSingle;
    private Button mShoppingAround;
    private Button mShoppingAround_1;
    private Button mTop_cart_is_edit;
    private Button mTop_cart_back;
    private MyAdapter mAdapter;
    private LinearLayoutForListView mLv_shopping_cart;
    private ListView mListView;
    private TextView mMoney_count;
    private TextView mProduct_count;
    private TextView mRed_packet;
    private TextView mPromotinfo;
    private ImageView mHuangou;
    /**
     * Totals copied from a successful list response. mSum becomes the stored cart count in the
     * handler, mPromotid goes with the promotion click, and mPromotinfoText fills the promotion
     * banner.
     */
    private double mPrdValue;
    private double mRedPrice;
    private int mSum;
    /**
     * Increasing counter that gives each loaded product a key. It is never reset, so a key from an
     * earlier load never collides with a new one in mProductEditMap.
     */
    private int mKey = 0;
    private int mCartCount = 0;
    private String mPromotid;
    private String mPromotinfoText = "";

    private String mUserId = "";
    /**
     * Backing list for MyAdapter. Both loaders clear it before filling it again.
     */
    private List<ShoppingCartProduct> mProducts = new ArrayList<ShoppingCartProduct>();
    /**
     * Field-by-field copy of mProducts made on entering edit mode; failure paths copy it back to
     * undo unsaved quantity changes.
     */
    private List<ShoppingCartProduct> mProducts_copy = new ArrayList<ShoppingCartProduct>();
    /**
     * Products touched in edit mode, keyed by product key, so repeated edits of one row leave one
     * entry. Values are the same objects as in mProducts, or the removed object for a deleted row.
     */
    private HashMap<Integer, ShoppingCartProduct> mProductEditMap = new HashMap<Integer, ShoppingCartProduct>();

    private ProtocolManager mProtocolManager = ProtocolManager.getInstance();
    private OperationsManager mOperationsManager = OperationsManager.getInstance();

    /**
     * Index of the next row that refreshImage's callback-31 branch asks the handler to redraw; it
     * only grows, so each row index is redrawn at most once this way.
     */
    private int mCurrentUpdateImgPosition = 0;
    private int mUpdateImgCount = 0;

    /**
     * HTML colour template filled through String.format and rendered with Html.fromHtml; the value
     * is inserted after a leading space.
     */
    private String PRICE_COLOR = "<font color=\"#eb6100\"> %1$s</font>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_cart);
        initTopBar();
        initLayout();

        // Registration has to come before getNetCartContent or getLocalCartContent, because the
        // requests carry these indexes to route their responses back here.
        indexCode_edit = mProtocolManager.registerProtocolCallback(34, this);
        indexCode_list = mProtocolManager.registerProtocolCallback(31, this);
        indexCode_image = mProtocolManager.registerProtocolCallback(-3, this);
        mDialog = new DialogUtil(this);
        // The loading tip appears only when the stored cart count is positive; handler case 31
        // dismisses it when the list arrives.
        if (mOperationsManager.getCartNum() > 0) {
            showDialog(DIALOG_LOAD);
        }
        // A non-empty user id selects the server cart; an empty one selects the local cart.
        mUserId = mOperationsManager.getUserId();
        if (!StringUtil.isStringEmpty(mUserId)) {
            getNetCartContent();
        } else {
            getLocalCartContent();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // A finishing activity gets no dialog of its own, so nothing is attached to a window that
        // is going away.
        if (isFinishing()) {
            return super.onCreateDialog(id);
        }
        switch (id) {
            case DIALOG_LOAD:
                dialog = mDialog.biuldProgressTip("获取数据中，请稍等...");
                break;
            case DIALOG_NEED_SAVE:
                dialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("要保存您刚刚的修改吗？")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        // editAction() here always leaves edit mode and saves, because this dialog
                        // is only shown while mIsEdit is true.
                        public void onClick(DialogInterface dialog, int which) {
                            editAction();
                            // Setting the flag after the request has been sent still works,
                            // because the response is handled later on the main thread through
                            // mHandler.
                            mIsNeedFinish = true;
                            // Without a user, editCart writes to the local store synchronously and
                            // no response will come to finish the activity, so it closes here.
                            if (OperationsManager.getInstance().getUserId() == null
                                    || OperationsManager.getInstance().getUserId().equals("")) {
                                finish();
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        // Closes without saving. The in-place changes to mProducts go away with
                        // the activity.
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
                break;
            case DIALOG_SAVE:
                dialog = mDialog.biuldProgressTip("保存数据中，请稍等...");
                break;
            default:
                dialog = super.onCreateDialog(id);

        }
        return dialog;
    }

    /**
     * Reloads when the logged-in user has changed. For the same user it reloads only when
     * refreshUI no longer matches the shared counter MARK_TYMARKET_PO_REFRESH.
     */
    private void reflashData() {
        if (!mUserId.equals(mOperationsManager.getUserId())) {
            mUserId = mOperationsManager.getUserId();
            if (!StringUtil.isStringEmpty(mUserId)) {
                getNetCartContent();
            } else {
                getLocalCartContent();
            }
        } else {
            // getNetCartContent copies the counter into refreshUI, so a resume after a server load
            // skips reloading until handler case 34 raises the counter.
            if (TymarketConfig.MARK_TYMARKET_PO_REFRESH == refreshUI) {
                return;
            } else {
                if (!StringUtil.isStringEmpty(mUserId)) {
                    getNetCartContent();
                } else {
                    getLocalCartContent();
                }
            }
        }
    }

    /**
     * Builds mProducts from the local cart entries, asks for their images by path and then posts
     * message 31 so the list is shown.
     */
    private void getLocalCartContent() {
        mProducts.clear();
        mProducts_copy.clear();
        LogUtil.d(TAG, "shopping cart :  no login...");
        // The account button reads differently for a user who is not logged in; its click leads to
        // the login screen.
        mAccounts.setText(R.string.cart_accounts_login);
        List<OperationsManager.LocalCartInfo> localCartInfos = mOperationsManager.getLocalCartInfo();
        if (localCartInfos != null && localCartInfos.size() > 0) {
            ArrayList<String> paths = new ArrayList<String>();
            LogUtil.d(TAG, "localcartinfo[] len:" + localCartInfos.size());
            for (OperationsManager.LocalCartInfo i : localCartInfos) {
                if (i != null) {
                    ShoppingCartProduct product = new ShoppingCartProduct();
                    // Keys come from the shared counter, not from the list position, so they stay
                    // stable after rows are removed.
                    product.setKey(mKey++);
                    product.setName(i.productName);
                    product.setPid(i.productId);
                    product.setPrice(i.unitPrice);
                    product.attrid1 = i.attrid1;
                    LogUtil.d(TAG, "" + i.attrid1);
                    product.attrid2 = i.attrid2;
                    product.attrname1 = i.attrname1;
                    product.attrname2 = i.attrname2;
                    product.attrvalue1 = i.attrvalue1;
                    product.attrvalue2 = i.attrvalue2;
                    product.setAttr1(i.attrvalue1);
                    product.setAttr2(i.attrvalue2);
                    product.setRed(i.unitRed);
                    product.setSum(i.sum);
                    // The local stock limit is set to the stored quantity. Only the logged-in
                    // branches of the listeners clamp to this value.
                    product.setToSum(i.sum);
                    product.setType(i.type);
                    product.setPath(i.path);
                    LogUtil.d(TAG, "------------ " + i.path);
                    mProducts.add(product);
                    paths.add(i.path);
                }
            }
            // Image responses come back to refreshImage under id -3, where recombinationData
            // matches them to products by path.
            mProtocolManager.requestBigImage(-3, paths, 0, indexCode_image);
        }
        {
            // Posted even when the local cart is empty, so handler case 31 can switch to the
            // empty-cart layout and dismiss the loading tip.
            Message msg = new Message();
            msg.what = 31;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Value of MARK_TYMARKET_PO_REFRESH recorded at the last server load; reflashData compares the
     * two.
     */
    private int refreshUI = 0;

    /**
     * Starts an asynchronous server load of the cart. The lists are cleared now, and refreshData
     * refills mProducts when the response arrives.
     */
    private void getNetCartContent() {
        mProducts.clear();
        mProducts_copy.clear();
        LogUtil.d(TAG, "shopping cart :  login...");
        mAccounts.setText(R.string.cart_accounts);
        ProtocolRequestModel.ShoppingCartList shoppingCartList = ProtocolRequestModel.getInstance().new ShoppingCartList();
        shoppingCartList.setUserid(mUserId);
        // Asks for entries 0 to 200 of the user's cart in one request.
        shoppingCartList.setStart(0);
        shoppingCartList.setEnd(200);
        mProtocolManager.request(shoppingCartList, 0, indexCode_list);
        // Recorded when the request is sent, not when it completes.
        refreshUI = TymarketConfig.MARK_TYMARKET_PO_REFRESH;
    }

    /**
     * Saves the edited products: one server edit request for a logged-in user, or one local-store
     * update per product otherwise. An empty array does nothing but log.
     */
    private void editCart(ShoppingCartProduct[] editedProducts) {
        if (editedProducts.length > 0) {
            if (mProtocolManager != null && mUserId != null && !mUserId.equals("")) {
                showDialog(DIALOG_SAVE);
                ProtocolRequestModel.ShoppingCartEdit shoppingCartEdit = ProtocolRequestModel.getInstance().new ShoppingCartEdit();
                shoppingCartEdit.setUserid(mUserId);
                // The array is sized to the input, but only products with a non-null id fill a
                // slot. Skipped products leave the trailing slots null.
                ShoppingCartProductEdit[] edits = new ShoppingCartProductEdit[editedProducts.length];
                int k = 0;
                for (ShoppingCartProduct product : editedProducts) {
                    ShoppingCartProductEdit edit = new ShoppingCartProductEdit();
                    if (product.getId() != null) {
                        // Server cart ids arrive as strings and are sent as ints here.
                        edit.setId(Integer.parseInt(product.getId()));
                        edit.setSum(product.getSum());
                        edits[k++] = edit;
                    }
                }
                shoppingCartEdit.setData(edits);
                mProtocolManager.request(shoppingCartEdit, 0, indexCode_edit);
            } else {
                LogUtil.d(TAG, "local cart : edit ");
                if (mOperationsManager != null) {
                    for (ShoppingCartProduct product : editedProducts) {
                        LogUtil.d(TAG, " cart edit products len : " + editedProducts.length);
                        OperationsManager.LocalCartInfo info = OperationsManager.getInstance().new LocalCartInfo();
                        info.productId = product.getPid();
                        info.attrname1 = product.attrname1;
                        info.attrname2 = product.attrname2;
                        info.attrid1 = product.attrid1;
                        info.attrid2 = product.attrid2;
                        info.attrvalue1 = product.attrvalue1;
                        info.attrvalue2 = product.attrvalue2;
                        info.productId = product.getPid();
                        info.type = product.getType();
                        info.sum = product.getSum();
                        info.productName = product.getName();
                        info.unitPrice = product.getPrice();
                        info.unitRed = product.getRed();
                        info.path = product.getPath();
                        boolean flag = mOperationsManager.update4LocalCart(info);
                        LogUtil.d(TAG, "update shoppingCart success: " + flag);
                        LogUtil.d(TAG, info.toString());
                    }
                }
            }
            // Totals are recomputed from the current mProducts right away, without waiting for the
            // server response.
            mIsEditEnd = true;
            updateProduct_Price_red_count();
        }
        LogUtil.d(TAG, "xxx edit end");
    }

    // 显示商品数目/红包/总价
    private void updateProduct_Price_red_count() {
        double priceCount = 0;
        double redCount = 0;
        int pCount = 0;
        int remainCount = 0;
        for (ShoppingCartProduct product : mProducts) {
            priceCount = BigDecimal.valueOf(priceCount).add(
                    new BigDecimal(Double.toString(product.getPrice())).multiply(new BigDecimal(Double
                            .toString(product.getSum())))).doubleValue();
            LogUtil.d(TAG, "priceCount : " + priceCount + " product.getPrice(): " + product.getPrice()
                    + "  product.getSum() : " + product.getSum());
            redCount += product.getRed() * product.getSum();
            pCount += product.getSum();
        }

        // remainCount stays 0 and mCartCount is not changed here; both appear only in this log
        // line.
        LogUtil.d(TAG, " updateProduct_price_red - remainCount : " + remainCount + "   mCartCount :"
                + mCartCount + "  pCount : " + pCount);
        // pCount is the total quantity, not the number of rows: two rows with sums 2 and 3 show 5.
        mProduct_count.setText(formatStr(R.string.productnum, pCount));
        mRed_packet.setText(formatStr(R.string.red_packet_enable, redCount));
        mMoney_count.setText(formatStr(R.string.money_count, StringUtil.getDoubleString(priceCount)));

    }

    @Override
    protected void onResume() {
        // Rebuilding the adapter redraws every row with the current mIsEdit and product data
        // before a possible reload.
        if (mProducts != null) {
            mLv_shopping_cart.update(new MyAdapter());
        }
        reflashData();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Uses the same protocol ids and index tokens that onCreate registered.
        mProtocolManager.unRegisterProtocolCallback(34, this, indexCode_edit);
        mProtocolManager.unRegisterProtocolCallback(31, this, indexCode_list);
        mProtocolManager.unRegisterProtocolCallback(-3, this, indexCode_image);
        super.onDestroy();
    }

    private void initLayout() {
        mLL_no_product = (LinearLayout) findViewById(R.id.ll_no_product);
        mLL_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mMoney_count = (TextView) findViewById(R.id.money);
        mProduct_count = (TextView) findViewById(R.id.product_count);
        mRed_packet = (TextView) findViewById(R.id.red_packet);
        mPromotinfo = (TextView) findViewById(R.id.promotinfo);
        // The red-packet total is computed but never shown; getView hides the per-row value as
        // well.
        mRed_packet.setVisibility(View.GONE);
        mLv_shopping_cart = (LinearLayoutForListView) findViewById(R.id.lv_shopping_cart);
        
        mAccounts = (Button) findViewById(R.id.accounts);
        mAccounts.setOnClickListener(onClick);
        mPoolSingle = (Button) findViewById(R.id.pool_single);
        mPoolSingle.setOnClickListener(onClick);
        mShoppingAround = (Button) findViewById(R.id.shop_around);
        mShoppingAround.setOnClickListener(onClick);
        mShoppingAround_1 = (Button) findViewById(R.id.shop_around_1);
        mShoppingAround_1.setOnClickListener(onClick);
        mHuangou = (ImageView) findViewById(R.id.huangou);
        mHuangou.setOnClickListener(onClick);
    }

    private void initTopBar() {
        RelativeLayout mTop_bar = (RelativeLayout) findViewById(R.id.top_bar);
        TextView mTop_phone = (TextView) mTop_bar.findViewById(R.id.top_text);
        mTop_phone.setText(R.string.shopping_cart);

        mTop_cart_is_edit = (Button) mTop_bar.findViewById(R.id.top_cart_is_edit);
        mTop_cart_is_edit.setOnClickListener(onClick);
        mTop_cart_back = (Button) mTop_bar.findViewById(R.id.top_back);
        mTop_cart_back.setOnClickListener(onClick);
    }

    /**
     * obj.toString() is always passed, so the resource string has to use a string-compatible
     * specifier such as %s; a %d would throw IllegalFormatConversionException.
     */
    private String formatStr(int id, Object obj) {
        return String.format(getResources().getString(id), obj.toString());
    }

    /**
     * Copies the values of mProductEditMap into an array for editCart. HashMap iteration order is
     * unspecified, so the array order carries no meaning.
     */
    private ShoppingCartProduct[] formatEditData() {

        LogUtil.d(TAG, "map len : " + mProductEditMap.size());
        ShoppingCartProduct[] products = new ShoppingCartProduct[mProductEditMap.size()];
        int k = 0;
        for (Map.Entry<Integer, ShoppingCartProduct> entry: mProductEditMap.entrySet()) {
            LogUtil.d(TAG, "while : " + k);
            ShoppingCartProduct product = entry.getValue();
            products[k++] = product;
        }
        return products;
    }

    /**
     * Used by the save dialog; passing true makes leaving edit mode always send the recorded
     * edits.
     */
    private void editAction() {
        editAction(true);
    }

    /**
     * Toggles edit mode. Entering it disables navigation, snapshots the list and clears the edit
     * records; leaving it re-enables navigation and, when isChanged is true, saves the recorded
     * edits.
     */
    private void editAction(boolean isChanged) {
        if (mIsEdit) {
            mAccounts.setEnabled(true);
            mShoppingAround.setEnabled(true);
            mShoppingAround_1.setEnabled(true);
            mIsEdit = false;
            mIsEditEnd = false;
            mTop_cart_is_edit.setText(R.string.modify); // 修改
            // The top button passes isDataChanged(), so leaving edit mode with no quantity or row
            // changes sends nothing.
            if (isChanged) {
                editCart(formatEditData());
            }
        } else {
            mAccounts.setEnabled(false);
            mShoppingAround.setEnabled(false);
            mShoppingAround_1.setEnabled(false);
            // The snapshot taken here is what the handler's failure paths restore.
            copyList(mProducts_copy, mProducts);
            mProductEditMap.clear();
            mTop_cart_is_edit.setText(R.string.complete); // 完成
            mIsEdit = true;
        }
        // The empty-cart layout is only applied after leaving edit mode, so deleting the last row
        // while editing leaves the edit controls usable until the user taps done.
        if (mProducts.size() == 0 && !mIsEdit) {
            mLL_bottom.setVisibility(View.GONE);
            mLv_shopping_cart.setVisibility(View.GONE);
            mLL_no_product.setVisibility(View.VISIBLE);
            mTop_cart_is_edit.setVisibility(View.GONE);
            mPromotinfo.setVisibility(View.GONE);
            mHuangou.setVisibility(View.GONE);
            
        }
        // A new adapter makes getView attach or drop the edit listeners to match the new mode.
        mLv_shopping_cart.update(new MyAdapter());
    }

    /**
     * Removes a row if the index is in range. A new adapter is set rather than notifying the old
     * one, so every row is rebound with its new position.
     */
    private void removeItem(int positon) {
        if (mProducts.size() > positon) {
            mProducts.remove(positon);
            mLv_shopping_cart.setAdapter(new MyAdapter());
            if (mProducts.size() == 0 && !mIsEdit) {
                mLv_shopping_cart.setVisibility(View.GONE);
                mLL_no_product.setVisibility(View.VISIBLE);
                mTop_cart_is_edit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 
     * @param aim 目标列表
     * @param source 源数据
     */
    private void copyList(List<ShoppingCartProduct> aim, List<ShoppingCartProduct> source) {
        aim.clear();
        for (ShoppingCartProduct p : source) {
            ShoppingCartProduct product = new ShoppingCartProduct();
            product.setAttr1(p.getAttr1());
            product.setAttr2(p.getAttr2());
            product.setId(p.getId());
            product.setName(p.getName());
            product.setPid(p.getPid());
            product.setPrice(p.getPrice());
            product.setRed(p.getRed());
            product.setSum(p.getSum());
            product.setToSum(p.getToSum());
            product.setType(p.getType());
            product.setImgId(p.getImgId());
            product.setDetailid(p.getDetailid());
            product.setIspromot(p.getIspromot());
            product.setIvtext(p.getIvtext());
            product.setState(p.getState());
            product.setSupport(p.getSupport());
            product.setKey(p.getKey());
            aim.add(product);
        }
    }

    /**
     * 
     * @return 有改变返回true, 无改变false
     */
    private boolean isDataChanged() {
        if (mProducts.size() == mProducts_copy.size()) {
            for (int i = 0; i < mProducts.size(); i++) {
                if (mProducts.get(i).getSum() != mProducts_copy.get(i).getSum()) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gives the response's image id to every product whose trimmed path equals the response path
     * and that has no image id yet. Returns true if any product was updated.
     */
    private boolean recombinationData(BigImageModel model) {
        boolean flag = false;
        if (model != null) {
            for (ShoppingCartProduct product : mProducts) {
                String path_m = model.getPath();
                String path_p = product.getPath();
                if (path_m != null && path_p != null) {
                    LogUtil.d(TAG, path_m + " " + path_p);
                    if (path_m.trim().equals(path_p.trim()) && StringUtil.isStringEmpty(product.getImgId())) {
                        product.setImgId(model.getImgId());
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Sends the error code in arg1 so the handler's HANDLER_ERROR case can pass it to
     * tyShowDialog.
     */
    private void onError(int error) {
        LogUtil.d(TAG, "error code : [" + error + "]");
        Message msg = new Message();
        msg.what = HANDLER_ERROR;
        msg.arg1 = error;
        mHandler.sendMessage(msg);
    }

    @Override
    public void refreshData(int protocolId, int ret, BaseProtocolModel[] models, int tag) {
        switch (ret) {
            case 0:
                if (protocolId == 31) {
                    LogUtil.d(TAG, " refreshData ");
                    ShoppingCartListModel[] shoppingCartListModels = (ShoppingCartListModel[]) models;
                    if (shoppingCartListModels != null) {
                        for (ShoppingCartListModel shoppingCartListModel : shoppingCartListModels) {
                            // A status other than 0 routes the model's reason code to onError and
                            // adds no products.
                            if (shoppingCartListModel.getStatus() == 0) {
                                mPrdValue = shoppingCartListModel.getToPrdValue();
                                mRedPrice = shoppingCartListModel.getToRedPrice();
                                mSum = shoppingCartListModel.getToPrdSum();
                                mPromotid = shoppingCartListModel.getPromotid();
                                mPromotinfoText = shoppingCartListModel.getPromotinfo();
                                LogUtil.d(TAG, "refreshdata ToPrdSum : " + mSum);
                                if (shoppingCartListModel.getShoppingCartProducts() != null) {
                                    for (ShoppingCartProduct shoppingCartProduct :
                                        shoppingCartListModel.getShoppingCartProducts()) {
                                        // Entries without an id are dropped, since editCart needs
                                        // the id to address the server row.
                                        if (shoppingCartProduct.getId() == null) {
                                            LogUtil.d(TAG, "data error :  id = " + shoppingCartProduct.getId());
                                        } else {
                                            shoppingCartProduct.setKey(mKey++);
                                            mProducts.add(shoppingCartProduct);
                                        }
                                    }
                                }
                                LogUtil.d(TAG, " refreshData  end");
                                // Message 31 is sent before mIsRefreshDataEnd is set; the handler
                                // runs it later, after this method has returned.
                                mHandler.sendEmptyMessage(protocolId);
                                mIsRefreshDataEnd = true;
                            } else {
                                onError(shoppingCartListModel.getReason());
                            }
                        }
                    }
                } else if (protocolId == 34) {
                    LogUtil.d("cart_dev", "PROTOCOL_34_SHOPPING_CART_EDIT");
                    ResultModel[] resultModels = (ResultModel[]) models;
                    if (resultModels != null) {
                        for (ResultModel resultModel : resultModels) {
                            Message msg = new Message();
                            msg.what = protocolId;
                            msg.obj = resultModel;
                            mHandler.sendMessage(msg);
                        }
                    }
                }

                break;
            // These return codes go to the ERROR_NET case with the code in arg1 and skip the
            // trailing 106 message.
            case 90:
            case 91:
            case 92:
            case 93:
            {
                Message msg = new Message();
                msg.what = ERROR_NET;
                msg.arg1 = ret;
                mHandler.sendMessage(msg);
            }
                return;

            // Handled by the empty 106 message after the switch, which only closes the progress
            // tip.
            case 106: // 网络连接不可用
                break;
                
            default:
            {
                mHandler.sendEmptyMessage(ERROR);
            }
                return;
        }
        // Reached for ret 0 and 106. It is queued after any data messages, so the progress tip is
        // closed after they run.
        mHandler.sendEmptyMessage(106);
    }

    @Override
    public void refreshImage(int protocolId, int ret, BaseProtocolModel[] models, int tag) {
        LogUtil.d(TAG, " protocolId  " + protocolId);
        switch (ret) {
            case 0:
                if (protocolId == 31) {
                    if (models != null) {
                        ShoppingCartListModel shoppingCartListModel = (ShoppingCartListModel) models[0];
                        // The row count comes from the response's product array. Each callback
                        // advances at most one row, and a full redraw is sent once the position
                        // reaches that count.
                        mUpdateImgCount = shoppingCartListModel.getShoppingCartProducts().length;
                        if (mCurrentUpdateImgPosition < mUpdateImgCount
                                && mCurrentUpdateImgPosition < mProducts.size()) {
                            Message msg = new Message();
                            msg.what = UPDATE_SHOPINGPRODUCT;
                            msg.arg1 = FLAG_LAYOUT_UPDATE;
                            msg.arg2 = mCurrentUpdateImgPosition;
                            mHandler.sendMessage(msg);
                            mCurrentUpdateImgPosition++;
                        }
                        if (mCurrentUpdateImgPosition == mUpdateImgCount) {
                            mHandler.sendEmptyMessage(UPDATE_SHOPINGPRODUCT);
                        }
                        LogUtil.d(TAG, " refreshImage  end");
                    }
                } else if (protocolId == -3) {
                    // Only the first non-null model in the array is applied, and it is set to null
                    // in the array once applied; a full redraw follows either way.
                    BigImageModel[] imageModels = (BigImageModel[]) models;
                    for (int i = 0; i < imageModels.length; i++) {
                        if (imageModels[i] != null) {
                            recombinationData(imageModels[i]);
                            imageModels[i] = null;
                            break;
                        }
                    }
                    mHandler.sendEmptyMessage(UPDATE_SHOPINGPRODUCT);
                }
                break;
            case 90:
            case 91:
            case 92:
            case 93:
            {
                Message msg = new Message();
                msg.what = ERROR_NET;
                msg.arg1 = ret;
                mHandler.sendMessage(msg);
            }
                
                break;
            case 106: // 网络连接不可用
            {
                mHandler.sendEmptyMessage(106);
            }
                
                break;
            default:
                mHandler.sendEmptyMessage(ERROR);
                break;
        }
    }

    @Override
    public void notifyPush(int protocolId, int ret, BaseProtocolModel[] models, int tag) {

    }

    /**
     * Created on the main thread with the activity, so every view update below runs there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the loaded cart: stores mSum as the cart count, fills the promotion text
                // and totals, then switches to the empty layout if no products remain.
                case 31:
                    LogUtil.d(TAG, "data " + mProducts.size());
                    mOperationsManager.setCartNum(mSum);
                    mPromotinfo.setText(Html.fromHtml(String.format(PRICE_COLOR, mPromotinfoText)));
                    mLL_bottom.setVisibility(View.VISIBLE);
                    mTop_cart_is_edit.setVisibility(View.VISIBLE);
                    mLL_no_product.setVisibility(View.GONE);
                    mLv_shopping_cart.setVisibility(View.VISIBLE);
                    
                    updateProduct_Price_red_count();
                    
                    mAdapter = new MyAdapter();
                    mLv_shopping_cart.setAdapter(mAdapter);
                    if (mProducts.size() == 0) {
                        mLL_bottom.setVisibility(View.GONE);
                        mLv_shopping_cart.setVisibility(View.GONE);
                        mLL_no_product.setVisibility(View.VISIBLE);
                        mTop_cart_is_edit.setVisibility(View.GONE);
                        mHuangou.setVisibility(View.GONE);
                        mPromotinfo.setVisibility(View.GONE);
                    }else{
                        mHuangou.setVisibility(View.VISIBLE);
                        mPromotinfo.setVisibility(View.VISIBLE);
                    }
                    mDialog.dismissProgressTip();
                    break;
                // Result of a server edit. On success the cart count is stored; getRefu() equal to
                // 1 raises the shared counter so reflashData reloads the cart from the server.
                case 34:
                    mDialog.dismissProgressTip();
                    ResultModel resultModel = (ResultModel) msg.obj;
                    if (resultModel.getStatus() == 0) {
                        LogUtil.d(TAG, "edit success cartNum : " + msg.arg2);
                        mOperationsManager.setCartNum(resultModel.getCardnum());
                        if(resultModel.getRefu()==1){//需要刷新购物车
                            TymarketConfig.MARK_TYMARKET_PO_REFRESH ++;
                            reflashData();
                        }
                    } else {
                        onError(resultModel.getReason());
                        if (resultModel.getReason() == 125) {
                            showToast("购物车中有购买限制商品，修改请求超过商品限制，请重新修改");
                        } else {
                            showToast(R.string.cart_toast_edit_fail);
                        }
                        // Puts back the quantities and rows from the edit-mode snapshot, undoing
                        // the change that failed to save.
                        copyList(mProducts, mProducts_copy);
                        LogUtil.d(TAG, "data back up!");
                        mLv_shopping_cart.update(new MyAdapter());
                    }
                    updateProduct_Price_red_count();
                    // Set by the save dialog, so a save-and-exit closes only after the server has
                    // answered.
                    if (mIsNeedFinish) {
                        finish();
                    }
                    break;
                // ERROR continues into the ERROR_NET handling below. For empty messages, arg1 is 0
                // when it reaches tyShowDialog.
                case ERROR:
                    mDialog.dismissProgressTip();
                case ERROR_NET:
                    mDialog.dismissProgressTip();
                    // The snapshot is restored only if edit mode was entered at least once with a
                    // non-empty list.
                    if (mProducts_copy.size() > 0) {
                        copyList(mProducts, mProducts_copy);
                        LogUtil.d(TAG, "data back up!");
                        mLv_shopping_cart.setAdapter(new MyAdapter());
                    }
                    tyShowDialog(msg.arg1);
                    break;
                // arg1 equal to FLAG_LAYOUT_UPDATE redraws only the row in arg2; any other value
                // rebuilds the whole adapter.
                case UPDATE_SHOPINGPRODUCT:
                    if (msg.arg1 == FLAG_LAYOUT_UPDATE) {
                        mLv_shopping_cart.update(msg.arg2);
                    } else {
                        mLv_shopping_cart.update(new MyAdapter());
                    }
                    break;

                case HANDLER_ERROR:
                    mDialog.dismissProgressTip();
                    tyShowDialog(msg.arg1);
                    break;
                case 106:
                    mDialog.dismissProgressTip();
                    break;
                default:
                    break;
            }
        }

    };

    private static final int HANDLER_ERROR = 10002;



    /**
     * One listener for the top bar and bottom buttons, chosen by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            switch (viewId) {
                case R.id.top_back:
                    // Offers to save only while editing with changes; otherwise it closes right
                    // away.
                    if (mIsEdit && isDataChanged()) {
                        LogUtil.d("cart_dev", "-----1--------- isedit : " + mIsEdit + "  " + isDataChanged());
                        showDialog(DIALOG_NEED_SAVE);
                    } else {
                        LogUtil.d("cart_dev", "-------------- isedit : " + mIsEdit + "  " + isDataChanged());
                        ShoppingCartActivity.this.finish();
                    }
                    break;
                case R.id.top_cart_is_edit:
                    // Toggles edit mode, saving on exit only when isDataChanged() finds a change,
                    // and then hides the soft keyboard left open by a quantity field.
                    editAction(isDataChanged());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    break;

                case R.id.accounts:
                    // Logged-in users go straight to order confirmation. Others log in first, and
                    // onActivityResult opens the confirmation on RESULT_OK.
                    if (!StringUtil.isStringEmpty(mUserId)) {
                        Intent orderconINtent = new Intent(ShoppingCartActivity.this, OrderConfirmation.class);
                        startActivity(orderconINtent);
                    } else {
                        Intent intent = new Intent(ShoppingCartActivity.this, LoginActivity.class);
                        intent.putExtra("Login_Flag", "selfprocess");
                        startActivityForResult(intent, REQUEST_LOGIN_FOR_ORDERCONF);
                    }
                    break;
                case R.id.shop_around:
                case R.id.shop_around_1:
                    Intent intent = new Intent(ShoppingCartActivity.this, MarketUI.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MarketUI and drops the
                    // activities above it, then this screen finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ShoppingCartActivity.this.startActivity(intent);
                    ShoppingCartActivity.this.finish();
                    break;
                case R.id.huangou:
                    if (!StringUtil.isStringEmpty(mUserId)) {
                        Intent huangou = new Intent(ShoppingCartActivity.this, CategoryActivity.class);
                        // Opens the category screen for the promotion id from the last list
                        // response; the login path reloads the cart afterwards through
                        // onActivityResult.
                        huangou.putExtra("id", mPromotid);
                        huangou.putExtra("ChildType", 3);
                        huangou.putExtra("type", 3);
                        ShoppingCartActivity.this.startActivity(huangou);
                    } else {
                        Intent loginIntent = new Intent(ShoppingCartActivity.this, LoginActivity.class);
                        loginIntent.putExtra("Login_Flag", "selfprocess");
                        startActivityForResult(loginIntent, REQUEST_LOGIN_FOR_PROMOT);
                    }   
                    break;
            }
        }
    };

    /**
     * Reads mProducts directly. A new instance is made whenever the list must be rebound, so rows
     * pick up the current mode and positions.
     */
    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(ShoppingCartActivity.this);
        /**
         * EditText of a row removed through the zero-quantity dialog. The focus and text listeners
         * compare against it to skip work for that removed row.
         */
        View currentView;
        
        
        @Override
        public int getCount() {
            return mProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return mProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row's Holder from its tag, or inflates the row and caches its
            // child views in a new Holder.
            Holder holder = null;
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.shopping_cart_item, null);
                holder = new Holder();
                holder.rl_shopping_cart = (RelativeLayout) convertView.findViewById(R.id.rl_shopping_cart);
                holder.tv_money_big = (TextView) convertView.findViewById(R.id.tv_money_big);
                holder.tv_money_small = (TextView) convertView.findViewById(R.id.tv_money_small);
                holder.tv_red_packet = (TextView) convertView.findViewById(R.id.tv_red_packet);
                holder.tv_products_description = (TextView) convertView.findViewById(R.id.tv_products_description);
                holder.tv_classification_1 = (TextView) convertView.findViewById(R.id.classification_1);
                holder.tv_classification_2 = (TextView) convertView.findViewById(R.id.classification_2);
                holder.tv_productnum = (TextView) convertView.findViewById(R.id.productnum);
                holder.img_thumb = (ImageView) convertView.findViewById(R.id.img_thumb);

                holder.et_shopping_cart_edit = (EditText) convertView.findViewById(R.id.et_shopping_cart_edit);
                holder.btn_shopping_cart_edit_subduction = (Button) convertView
                        .findViewById(R.id.btn_shopping_cart_edit_subduction);
                holder.btn_shopping_cart_edit_plus = (Button) convertView
                        .findViewById(R.id.btn_shopping_cart_edit_plus);
                holder.btn_shopping_cart_edit_delete = (Button) convertView
                        .findViewById(R.id.btn_shopping_cart_edit_delete);
                convertView.setTag(holder);
            }

            ShoppingCartProduct info = mProducts.get(position);
            LogUtil.d(TAG, "" + info);
            if (!StringUtil.isStringEmpty(info.getImgId())) {
                holder.img_thumb.setImageBitmap(getBitmap(info.getImgId()));
            }
            // The formatted price is split at the decimal point further down, so it has to contain
            // a dot.
            String money = StringUtil.getDoubleString(info.getPrice());
            String red_packet = info.getRed() + "";
            String products_description = info.getName();
            String classification_1 = info.getAttr1();
            String classification_2 = info.getAttr2();
            String productnum = info.getSum() + "";
            LogUtil.d("cart_dev", "position : " + position + " tosum  : " + productnum + " num + "
                    + info.getSum() + "  info:" + info.toString());
            LogUtil.d("cart_dev",
                    " info num : " + mProducts.get(position).getSum());
            View shopping_cart_layout_edit = convertView.findViewById(R.id.shopping_cart_layout_edit);
            // In edit mode the row shows its edit overlay with quantity controls. Outside it the
            // overlay is made INVISIBLE, so it still takes up its space in the row.
            if (mIsEdit) {
                shopping_cart_layout_edit.setBackgroundResource(R.drawable.mask);
                shopping_cart_layout_edit.setVisibility(View.VISIBLE);
                // Promoted items keep a fixed quantity: the field and plus or minus buttons are
                // disabled, but the delete button still works.
                if (info.getIspromot() == 1) {
                    holder.et_shopping_cart_edit.setEnabled(false);
                    holder.btn_shopping_cart_edit_subduction.setEnabled(false);
                    holder.btn_shopping_cart_edit_plus.setEnabled(false);
                }
                // New listeners are made per bind and capture this row's product, holder and
                // position.
                MyTextWatcher watcher = new MyTextWatcher(info, holder, position);
                holder.et_shopping_cart_edit.addTextChangedListener(watcher);
                holder.et_shopping_cart_edit.setOnFocusChangeListener(new MyFocusChangeListener(info, holder, position));
                holder.btn_shopping_cart_edit_subduction.setOnClickListener(new OnCartIteamClickListener(
                        OnCartIteamClickListener.SUBDUCTION, position, info, holder));
                holder.btn_shopping_cart_edit_plus.setOnClickListener(new OnCartIteamClickListener(
                        OnCartIteamClickListener.PLUS, position, info, holder));
                holder.btn_shopping_cart_edit_delete.setOnClickListener(new OnCartIteamClickListener(
                        OnCartIteamClickListener.DELETE, position, info, holder));
            } else {
                shopping_cart_layout_edit.setBackgroundResource(R.drawable.mask);
                shopping_cart_layout_edit.setVisibility(View.INVISIBLE);
            }
            // In edit mode the text watcher is already attached, so this setText runs
            // onTextChanged, which writes the quantity back into the product and records it in
            // mProductEditMap.
            holder.et_shopping_cart_edit.setText(productnum);
            LogUtil.d(TAG, " money : " + money.substring(0, money.indexOf(".")));
            // A price formatted as 12.50 shows 12 in the large view and .50 in the small one.
            holder.tv_money_big.setText(money.substring(0, money.indexOf(".")));
            LogUtil.d(TAG, " money : " + holder.tv_money_big.getText());
            holder.tv_money_small.setText(money.substring(money.indexOf(".")));
            String red = String.format(getResources().getString(R.string.useful_red), red_packet);
            holder.tv_red_packet.setText(red);
            // Promoted products get the coloured promotion label in front of their name.
            if (info.getIspromot() == 1) {
                holder.tv_products_description.setText(Html.fromHtml(String.format(PRICE_COLOR,
                        getString(R.string.promot_product)) + products_description));

            } else {
                holder.tv_products_description.setText(products_description);
            }

            String productnum_str = String.format(getResources().getString(R.string.productnum), productnum);
            holder.tv_productnum.setText(productnum_str);
            // An attribute is hidden when it is null, empty or the literal text "null".
            if (classification_1 != null && !classification_1.equals("") && !classification_1.equals("null")) {
                holder.tv_classification_1.setVisibility(View.VISIBLE);
                holder.tv_classification_1.setText(classification_1);
            } else {
                holder.tv_classification_1.setVisibility(View.GONE);
            }
            if (classification_2 != null && !classification_2.equals("") && !classification_2.equals("null")) {
                holder.tv_classification_2.setVisibility(View.VISIBLE);
                holder.tv_classification_2.setText(classification_2);
            } else {
                holder.tv_classification_2.setVisibility(View.GONE);
            }
            holder.tv_red_packet.setVisibility(View.GONE);
            // Opens the product details outside edit mode only; taps are ignored while editing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsEdit) {// 编辑模式不浏览商品详情

                        ShoppingCartProduct sp = mProducts.get(position);
                        Intent intent_shoppingitem = new Intent(ShoppingCartActivity.this, ProductInfoActivity.class);
                        intent_shoppingitem.putExtra("id", sp.getPid());
                        intent_shoppingitem.putExtra("from_shoop_card_only_see", true);
                        intent_shoppingitem.putExtra("refresh", true);
                        ShoppingCartActivity.this.startActivity(intent_shoppingitem);
                    }
                }
            });
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        class Holder {
            public RelativeLayout rl_shopping_cart;
            public TextView tv_money_big;
            public TextView tv_money_small;
            public TextView tv_red_packet;
            public TextView tv_products_description;
            public TextView tv_classification_1;
            public TextView tv_classification_2;
            public TextView tv_productnum;
            public ImageView img_thumb;

            public EditText et_shopping_cart_edit;
            public Button btn_shopping_cart_edit_subduction; // 编辑模式：数量-
            public Button btn_shopping_cart_edit_plus; // 编辑模式：数量+
            public Button btn_shopping_cart_edit_delete; // 编辑模式：删除
        }

        /**
         * 失去焦点的监听事件
         * 
         */
        class MyFocusChangeListener implements View.OnFocusChangeListener {
            ShoppingCartProduct info;
            Holder holder;
            int position;
            String str;
            
            public MyFocusChangeListener(ShoppingCartProduct info, Holder holder, int position) {
                this.info = info;
                this.holder = holder;
                this.position = position;
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (mOperationsManager.getUserId() != null && !mOperationsManager.getUserId().equals("")) {
                        // The field of a row just removed through the zero dialog is skipped, so
                        // the deleted product is not given a quantity again.
                        if (v == currentView) {
                            LogUtil.d(TAG, "this is focusChange : delete is done!");
                        } else {
                            str = ((EditText) v).getText().toString();
                            // An empty field is rewritten as 1 on screen; a typed 0 only becomes 1
                            // in the stored sum.
                            if (str == null || str.equals("")) {
                                str = "1";
                                ((EditText) v).setText(str + "");
                            } else {
                                if (Integer.parseInt(str) == 0) {
                                    str = "1";
                                }
                            }
                            int num = Integer.parseInt(str + "");
                            // Example: typing 15 with a stock limit of 10 stores 10, shows the
                            // shortage toast and rewrites the field to 10.
                            if (num > info.getToSum()) {
                                num = info.getToSum();
                                showToast(formatStr(R.string.cart_toast_tosum_shortage, info.getToSum()));
                                ((EditText)v).setText(num+"");
                            }
                            LogUtil.d(TAG, num + "");
                            info.setSum(num);
                            mProductEditMap.put(info.getKey(), info);
                        }
                    }
                }
            }

        }

        /**
         * Applies each quantity edit to the product as it is typed, records it in mProductEditMap,
         * and asks for confirmation when the text becomes 0.
         */
        class MyTextWatcher implements TextWatcher {
            ShoppingCartProduct info;
            Holder holder;
            int position;
            String str;

            public MyTextWatcher(ShoppingCartProduct info, Holder holder, int position) {
                this.info = info;
                this.holder = holder;
                this.position = position;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * 当修改EditText的内容时触发
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the stock limit is 0 every change only shows the out-of-stock toast and
                // nothing is recorded.
                if (info.getToSum() == 0) {
                    showToast("商品: " + info.getName() + "\n已经没有库存！");
                } else {
                    LogUtil.d(TAG, "s : " + s + " edittext " + holder.et_shopping_cart_edit);
                    str = s.toString();
                    // Typing 0 opens a delete confirmation. Cancel restores 1; confirm sets the
                    // sum to 0, removes the row, updates the totals and records the product.
                    if (str.equals("0")) {
                        LogUtil.d(TAG, "s : " + s);
                        AlertDialog.Builder b = new AlertDialog.Builder(ShoppingCartActivity.this);
                        b.setMessage("删除？");

                        b.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                str = "1";
                                holder.et_shopping_cart_edit.setText(str);
                                holder.et_shopping_cart_edit.setSelection(str.length());
                            }
                        });

                        b.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks this field as belonging to a deleted row, so the text and
                                // focus listeners skip it afterwards.
                                currentView = holder.et_shopping_cart_edit;
                                info.setSum(0);
                                removeItem(position);
                                updateProduct_Price_red_count();
                                LogUtil.d(TAG, "edit delete : " + info.getPid());
                                mProductEditMap.put(info.getKey(), info);
                            }
                        });

                        // A field already handled by a confirmed delete returns here without
                        // showing the dialog again.
                        if (holder.et_shopping_cart_edit == currentView) {
                            LogUtil.d(TAG, "this is textchange : delete is done!");
                            return;
                        }
                        b.show();
                    }

                    // The code below still runs while the dialog is open. For a 0 it records a sum
                    // of 1 until the user confirms the deletion.
                    if (OperationsManager.getInstance().getUserId() != null
                            && !OperationsManager.getInstance().getUserId().equals("")) {
                        if (str != null && !str.equals("")) {
                            if (Integer.parseInt(str) == 0) {
                                str = "1";
                            }
                            int num = Integer.parseInt(str + "");
                            // Logged-in users are clamped to the stock limit, with a toast and the
                            // field rewritten to the limit.
                            if (num > info.getToSum()) {
                                num = info.getToSum();
                                showToast(formatStr(R.string.cart_toast_tosum_shortage, info.getToSum()));
                                holder.et_shopping_cart_edit.setText(num+"");
                            }
                            LogUtil.d(TAG, num + "");
                            info.setSum(num);
                            mProductEditMap.put(info.getKey(), info);
                        } else {
                            info.setSum(1);
                            mProductEditMap.put(info.getKey(), info);
                        }
                    } else {
                        // Users who are not logged in get no stock check. An empty field records
                        // 1, and any number is stored as typed, with 0 stored as 1.
                        if (str == null || str.equals("")) {
                            info.setSum(1);
                            mProductEditMap.put(info.getKey(), info);
                        } else {
                            if (Integer.parseInt(str) == 0) { // 1.把0变为 1
                                str = "1";
                            }

                            int num = Integer.parseInt(str + "");
                            LogUtil.d(TAG, num + "");
                            info.setSum(num);
                            mProductEditMap.put(info.getKey(), info);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end, including after setText calls made by the
                // listeners.
                holder.et_shopping_cart_edit.setSelection(holder.et_shopping_cart_edit.getText().length()); // 将光标移至文字末尾
            }
        }

        /**
         * 编辑模式：数量+ 数量- 删除
         */
        class OnCartIteamClickListener implements View.OnClickListener {
            final static int SUBDUCTION = 1;
            final static int PLUS = 2;
            final static int DELETE = 3;
            int type = 0;
            ShoppingCartProduct info;
            int position;
            Holder holder;
            public OnCartIteamClickListener(int type, int position, ShoppingCartProduct info, Holder holder) {
                this.type = type;
                this.info = info;
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {

                String text = holder.et_shopping_cart_edit.getText().toString();
                // An empty field counts as 0, so plus then gives 1 and minus does nothing.
                if (text.equals("")) {
                    text = "0";
                }
                int et_value = Integer.parseInt(text);
                switch (type) {
                    case SUBDUCTION:
                        // Minus stops at 1; a row can only reach 0 through delete or by typing 0.
                        if (et_value > 1) {
                            et_value--;
                            holder.et_shopping_cart_edit.setText(et_value + "");
                            info.setSum(Integer.parseInt(et_value + ""));
                            LogUtil.d(TAG, "edit subduction : " + info.getPid());
                            mProductEditMap.put(info.getKey(), info);
                        }
                        break;
                    case PLUS:
                        LogUtil.d(TAG, "toSum" + info.getToSum() + ":" + et_value
                                + " userid : " + OperationsManager.getInstance().getUserId());
                        if (OperationsManager.getInstance().getUserId() != null
                                && !OperationsManager.getInstance().getUserId().equals("")) {
                            // Logged-in users are limited to 9999 and the stock limit. With a
                            // limit of 5 and the field at 5, plus shows the shortage toast and
                            // nothing changes.
                            if (et_value < 9999 && et_value < info.getToSum()) {
                                et_value++;
                                holder.et_shopping_cart_edit.setText(et_value + "");
                                info.setSum(et_value);
                                LogUtil.d(TAG, "edit plus : " + info.getId());
                                mProductEditMap.put(info.getKey(), info);
                            } else if (et_value >= info.getToSum()) { // 库存不足
                                showToast(formatStr(R.string.cart_toast_tosum_shortage, info.getToSum()));
                            }
                        } else {
                            // Users who are not logged in are only capped at 9999.
                            if (et_value   < 9999) {
                                et_value++;
                                holder.et_shopping_cart_edit.setText(et_value + "");
                                info.setSum(et_value);
                                LogUtil.d(TAG, "edit plus : " + info.getId());
                                mProductEditMap.put(info.getKey(), info);
                            }
                            LogUtil.d(TAG, "edit plus --0--------: " + info.getPid());
                            mProductEditMap.put(info.getKey(), info);
                        }
                        break;

                    case DELETE:
                        // Asks before deleting. Confirming sets the sum to 0, so the next save
                        // sends a zero quantity for this product, and then removes the row and
                        // updates the totals.
                        AlertDialog.Builder b = new AlertDialog.Builder(ShoppingCartActivity.this);
                        b.setMessage("删除？");

                        b.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        b.setNeutralButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                info.setSum(0);
                                removeItem(position);
                                updateProduct_Price_red_count();
                                LogUtil.d(TAG, "edit delete : " + info.getKey());
                                mProductEditMap.put(info.getKey(), info);
                            }
                        });
                        b.show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN_FOR_ORDERCONF:
                if (resultCode == RESULT_OK) {
                    Intent orderconINtent = new Intent(ShoppingCartActivity.this, OrderConfirmation.class);
                    startActivity(orderconINtent);
                }
                break;
            case REQUEST_LOGIN_FOR_PROMOT:
                if(resultCode == RESULT_OK){
                    // After login for the promotion the user id differs from mUserId, so
                    // reflashData loads the server cart.
                    reflashData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 退出
                // Back while editing with changes shows the save dialog. Returning without calling
                // super keeps the default back handling from closing the screen.
                if (mIsEdit && isDataChanged()) {
                    showDialog(DIALOG_NEED_SAVE);// 修改后退出提示
                    return false;
                } else {
                    break;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

}
