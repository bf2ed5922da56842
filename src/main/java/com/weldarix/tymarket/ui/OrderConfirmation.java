/*
 * Shows an order-confirmation screen for either the whole shopping cart or a single buy-now
 * product, lets the user pick an address, an invoice and a pay mode, then submits the order and
 * moves on to payment or order details. Four protocol ids are registered on the shared
 * ProtocolManager in onCreate: 32 for the confirm data, 38 for the cart submit, 63 for the buy-now
 * submit and 66 for re-pricing. refreshData turns every reply into a Message for mHandler, which
 * updates the views. The buy-now path skips the fetch by handing the intent's OrderConfirmModel to
 * mHandler as if it were a protocol 32 reply. mOrderConfirmModel, mIsCrash and mCashprice are
 * shared by the handler, the pay-mode listener and onResume, which all redraw the totals through
 * updateBottom.
 */
package com.weldarix.tymarket.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.OrderConfirmModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.LinearLayoutForListView;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderConfirmation extends BaseActivity implements IProtocolCallback{

    private static final String TAG = "RegisterActivity";

    /**
     * Intent extra key for a serializable OrderConfirmModel; its presence in onCreate selects the
     * buy-now path instead of fetching the cart from the server.
     */
    public static final String EXTRA_ORDERINFO = "confirmation_orderinfo";

    /**
     * Ids for the managed dialogs built in onCreateDialog and opened with showDialog.
     */
    private static final int PROGRESSDIALOG_DOING = 1;
    private static final int DIALOG_MAKEORDEROVERSTEP = 2;
    private static final int DIALOG_MAKEORDERCLEANSTEP = 3;

    /**
     * Both managers are process-wide singletons fetched once when the activity is constructed, so
     * cart, user and area data read here are shared with other screens.
     */
    private ProtocolManager mManager = ProtocolManager.getInstance();
    private OperationsManager mOperationsManager = OperationsManager.getInstance();
    private DialogUtil mDialogUtil;

    private Button        mTopBack;
    private TextView      mTopTitle;
    private Button        mTopCart;
    private Button        mConsigneeButton;
    private Button        mInvoice_edit;

    private TextView      mConsignee;
    private TextView      mPhoneNum;
    private TextView      mArea;
    private TextView      mAddress;

    private TextView      mRedBalance;
    private LinearLayoutForListView mLlflv;

    private View          addrLayout;
    private View          noAddrLayout;

    private LinearLayout  mInvoiceLayout;
    private LinearLayout  mInvoiceLayoutArea;
    private LinearLayout    mInvoiceNoneLayout;

    private TextView      mInvoiceType;
    private TextView      mInvoiceTitle;

    private EditText      mMessage;

    private TextView      mCostMoney;
    private TextView      mFreightMoney;
    private TextView      mRedPacketMoney;
    private TextView      mRealPriceMoney;
    private Button        mConfirmPayment;

    /**
     * Indices returned by registerProtocolCallback for each protocol id; each must be passed back
     * on request and on unregister so replies reach this instance.
     */
    private int           indexCode_confirm;
    private int           indexCode_submit;
    private int           indexCode_submitbuyNow;
    private int           indexCode_requsetPrice;

    /**
     * Request codes that let onActivityResult tell the address picker, payment and invoice editor
     * results apart.
     */
    private static final int REQUESTCODE_CONSIGNEE = 100;
    private static final int REQUESTCODE_PAYMENT = 101;
    private static final int REQUESTCODE_INVOICE = 102;

    /**
     * Message.what values for mHandler: an error carries the error code in arg1 and the protocol
     * id in arg2, a success carries the protocol id in arg1 and the model array in obj.
     */
    private static final int resposeErrorWhat = 1;
    private static final int resposeNoErrorWhat = 2;

    /**
     * Last confirm data shown; case 66 of mHandler writes new prices into it, and onResume and the
     * pay-mode listener redraw from it, so it must be set by a protocol 32 reply before either of
     * them runs.
     */
    private OrderConfirmModel mOrderConfirmModel;
    private List<ShoppingCartProduct> mShoppingCartProducts = new ArrayList<ShoppingCartProduct>();
    /**
     * mAddrChangeIndex holds an address index still being priced; it is copied into mAddrIndex
     * only when the re-price reply succeeds, and -1 in mAddrIndex means no usable address.
     */
    private int mAddrChangeIndex = -1;
    private int mAddrIndex = -1;
    /**
     * 1 when an invoice was filled in through InvoiceEditActivity, 0 otherwise; sent as is with
     * both submit requests.
     */
    private int mInvoice = 0;

    /**
     * HTML fragment with one positional argument, rendered through Html.fromHtml to colour the
     * promotion label in front of a product name.
     */
    private String PRICE_COLOR = "<font color=\"#eb6100\"> %1$s</font>";

    private RadioGroup         mPay_model;
    private RadioButton        mPay_online;
    private RadioButton        mPay_COD;
    private TextView           mPay_COD_hint;
    /**
     * Set from a successful submit reply; once it is non-empty, the confirm button reopens payment
     * for this order instead of submitting again.
     */
    private String             mOrderNo;
    private double             mPostage = 0;//get the postage
    private double             mdprice = 0;//get the postage
    /**
     * mCashprice is the cash-on-delivery surcharge from the server; a value above zero is what
     * makes the COD radio button visible. mIsCrash is 0 for online payment and 1 for cash on
     * delivery.
     */
    private double             mCashprice = 0;//货到付款的价格
    private int                mIsCrash = 0;//是否货到付款
    /**
     * True only when the activity was started with EXTRA_ORDERINFO; checkAddr then sends a buy-now
     * request for the single product instead of a cart submit.
     */
    private boolean            mImmBuyWay;


    /**
     * Must run before any request method, because each request passes the index stored here;
     * onDestroy undoes it with the same ids and indices.
     */
    private void registerProtocolCallback() {
        indexCode_confirm = mManager.registerProtocolCallback(32, this);
        indexCode_submit = mManager.registerProtocolCallback(38, this);
        indexCode_submitbuyNow = mManager.registerProtocolCallback(63, this);
        indexCode_requsetPrice = mManager.registerProtocolCallback(66, this);
    }

    private void unRegisterProtocolCallback() {
        mManager.unRegisterProtocolCallback(32, this, indexCode_confirm);
        mManager.unRegisterProtocolCallback(38, this, indexCode_submit);
        mManager.unRegisterProtocolCallback(63, this, indexCode_submitbuyNow);
        mManager.unRegisterProtocolCallback(66, this, indexCode_requsetPrice);
    }

    /**
     * Asks the server for the confirm data of this user's cart; the reply arrives through
     * refreshData as protocol 32.
     */
    private void requestOrderConfirm(String userid) {
        LogUtil.e("orderdev", "userid:"+userid);
        ProtocolRequestModel.OrderConfirm orderConfirm = ProtocolRequestModel.getInstance().new OrderConfirm();
        orderConfirm.setUserid(userid);
        mManager.request(orderConfirm, 0, indexCode_confirm);
    }

    /**
     * Submits the whole cart with the chosen address index, seller message and invoice flag; the
     * pay mode is read from mIsCrash at call time, not passed in.
     */
    private void requestOrderConfirmSubmit(String userid, int addrIndex, String msg, int invoice) {
        ProtocolRequestModel.OrderConfirmSubmit orderConfirmSubmit = ProtocolRequestModel.getInstance().new OrderConfirmSubmit();
        orderConfirmSubmit.setUserid(userid);
        orderConfirmSubmit.setIndex(addrIndex);
        orderConfirmSubmit.setMsg(msg);
        orderConfirmSubmit.setInvoice(invoice);
        orderConfirmSubmit.setIscash(mIsCrash);
        LogUtil.e(TAG, "isCrash = " + mIsCrash);
        mManager.request(orderConfirmSubmit, 0, indexCode_submit);
    }

    /**
     * The buy-now request takes one product's id, type, count and two attributes, and the pay mode
     * through mIsCrash like the cart submit.
     */
    private void requestBuyNowToOrder(String userid, int addrIndex, String msg,
            String pid, int type, int sum, String attrid1, String attrid2, int invoice) {
        ProtocolRequestModel.BuyNowToOrder buyNowToOrder = ProtocolRequestModel.getInstance().new BuyNowToOrder();
        buyNowToOrder.setUserid(userid);
        buyNowToOrder.setIndex(addrIndex);
        buyNowToOrder.setMsg(msg);
        buyNowToOrder.setPid(pid);
        buyNowToOrder.setType(type);
        buyNowToOrder.setSum(sum);
        buyNowToOrder.setAttrid1(attrid1);
        buyNowToOrder.setAttrid2(attrid2);
        buyNowToOrder.setInvoice(invoice);
        buyNowToOrder.setIscash(mIsCrash);
        mManager.request(buyNowToOrder, 0, indexCode_submitbuyNow);
    }

    /**
     * Re-prices the listed products for a new address index; the reply comes back as protocol 66
     * and decides whether that index is committed.
     */
    private void requestOrderRequestPrice(String userid, int addrIndex, ShoppingCartProduct[] data) {
        ProtocolRequestModel.RequestPrice requestPrice = ProtocolRequestModel.getInstance().new RequestPrice();
        requestPrice.setUserid(userid);
        requestPrice.setIndex(addrIndex);
        requestPrice.setData(data);
        mManager.request(requestPrice, 0, indexCode_requsetPrice);
    }

    /**
     * Filters to the four registered ids and forwards the outcome to mHandler. A zero error code
     * with a null model array is still sent as an error, with arg1 set to 1. For example, a 38
     * reply with error 0 and one ResultModel becomes what=2, arg1=38, obj=that array.
     */
    public void refreshData(int protocolId, int errorCode,BaseProtocolModel[] mode,int seqNo) {
        if (protocolId == 32
            || protocolId == 38
            || protocolId == 63
            || protocolId == 66) {
            Message message = mHandler.obtainMessage();
            if (errorCode == 0) {
                if (mode == null) {
                    LogUtil.e(TAG, "refreshData models == null");
                    message.what = resposeErrorWhat;
                    message.arg1 = 1;
                    message.arg2 = protocolId;
                    mHandler.sendMessage(message);
                } else {
                    message.what = resposeNoErrorWhat;
                    message.arg1 = protocolId;
                    message.obj = mode;
                    mHandler.sendMessage(message);
                }
            } else {
                message.what = resposeErrorWhat;
                message.arg1 = errorCode;
                message.arg2 = protocolId;
                mHandler.sendMessage(message);
            }
        }
    }

    public void refreshImage(int protocolId, int errorCode,BaseProtocolModel[] mode,int seqNo) {

    }

    public void notifyPush(int protocolId, int errorCode,BaseProtocolModel[] mode,int seqNo) {

    }

    /**
     * Created during activity construction, so it is bound to the main thread's looper and all
     * view updates in handleMessage run on the UI thread. Every message first dismisses the
     * progress tip, so a request's spinner closes whether it succeeded or failed.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mDialogUtil.dismissProgressTip();
            if (msg.what == resposeErrorWhat) {
                // arg1 is either the server error code or 1 for a missing model array.
                tyShowDialog(msg.arg1);
            } else if (msg.what == resposeNoErrorWhat) {
                BaseProtocolModel[] mode  =  (BaseProtocolModel[]) msg.obj;
                // Each protocol here is expected to return exactly one model; any other count
                // shows a retry toast and leaves the screen unchanged.
                if (mode.length != 1) {
                    Toast.makeText(OrderConfirmation.this, "出问题了，请重试", Toast.LENGTH_SHORT).show();
                    LogUtil.e("orderdev", "mode.length:"+mode.length);
                } else {
                    switch (msg.arg1) {
                    case 32:
                        OrderConfirmModel orderConfirmModel = (OrderConfirmModel) mode[0];
                        mOrderConfirmModel = orderConfirmModel;
                        String name = orderConfirmModel.getName();
                        String tel = orderConfirmModel.getTel();
                        String addr = orderConfirmModel.getAddr();
                        String zoneId = orderConfirmModel.getZoneId();
                        String cityId = orderConfirmModel.getCityId();
                        String proId = orderConfirmModel.getProId();
                        mdprice = orderConfirmModel.getdPrice();
                        mCashprice = orderConfirmModel.getCashprice();
                        // Cash on delivery is offered only when the server quotes a positive
                        // surcharge; otherwise the option is hidden and disabled.
                        if (mCashprice > 0) {
                            mPay_COD.setEnabled(true);
                            mPay_COD.setVisibility(View.VISIBLE);
                            mPay_COD_hint.setVisibility(View.VISIBLE);
                        } else {
                            mPay_COD.setVisibility(View.GONE);
                            mPay_COD_hint.setVisibility(View.GONE);
                            mPay_COD.setEnabled(false);
                        }
                        // An address is shown only when name, phone and street are all present and
                        // at least one of zone, city or province id is set; otherwise the
                        // no-address layout shows and mAddrIndex becomes -1, which checkAddress
                        // later rejects through the empty text views.
                        if (!StringUtil.isStringEmpty(name) && !StringUtil.isStringEmpty(tel)
                                && !StringUtil.isStringEmpty(addr)
                                && (!StringUtil.isStringEmpty(zoneId)
                                        || !StringUtil.isStringEmpty(cityId)
                                        || !StringUtil.isStringEmpty(proId))) {
                            mConsignee.setText(name);
                            mPhoneNum.setText(tel);
                            String areaName = null;
                            // The area name is looked up from the most specific id available: zone
                            // first, then city, then province.
                            if (!StringUtil.isStringEmpty(zoneId)) {
                                areaName = mOperationsManager.getAreaName(zoneId, true);
                            } else if (!StringUtil.isStringEmpty(cityId)) {
                                areaName = mOperationsManager.getAreaName(cityId, true);
                            } else if (!StringUtil.isStringEmpty(proId)) {
                                areaName = mOperationsManager.getAreaName(proId, true);
                            }
                            mArea.setText(areaName);
                            mAddress.setText(orderConfirmModel.getAddr());
                            mAddrIndex = orderConfirmModel.getIndex();
                        } else {
                            noAddrLayout.setVisibility(View.VISIBLE);
                            addrLayout.setVisibility(View.GONE);
                            mAddrIndex = -1;
                        }
                        // Totals are always drawn in online mode here; the COD totals appear only
                        // after the pay-mode listener or a later re-price.
                        updateBottom(orderConfirmModel, false);
                        // Invoice editing is offered if at least one product has an empty ivtext;
                        // null entries in the product array are skipped.
                        boolean canInvoice = false;
                        ShoppingCartProduct[] productList = orderConfirmModel.getShoppingCartProducts();
                        mShoppingCartProducts.clear();
                        if (productList != null && productList.length > 0) {
                            for (ShoppingCartProduct shoppingCartProduct : productList) {
                                if (shoppingCartProduct != null) {
                                    if (StringUtil.isStringEmpty(shoppingCartProduct.getIvtext())) {
                                        canInvoice = true;
                                    }
                                    mShoppingCartProducts.add(shoppingCartProduct);
                                    Log.e("cartdev", "shoppingCartProduct = " + shoppingCartProduct.toString());
                                }
                            }
                            mLlflv.setAdapter(new MyAdapter());
                        } else {
                            mOperationsManager.setCartNum(0);
                            showDialog(DIALOG_MAKEORDERCLEANSTEP);
                        }
                        if (canInvoice) {
                            mInvoiceLayoutArea.setVisibility(View.VISIBLE);
                        } else {
                            mInvoiceLayoutArea.setVisibility(View.GONE);
                        }
                        break;
                    case 38:
                    case 63:
                        ResultModel resultModel = (ResultModel) mode[0];
                        // Status 0 means the order was created. The global refresh mark is bumped,
                        // the local cart is emptied only for a cart submit (38), since a buy-now
                        // order leaves the cart alone, and other screens are told through the
                        // broadcast.
                        if (resultModel.getStatus() == 0) {
                            ++TymarketConfig.MARK_TYMARKET_PO_REFRESH;
                            if (msg.arg1 == 38) {
                                mOperationsManager.delAllCart();
                            }
                            mOperationsManager.setTodoNum(resultModel.getTodo());
                            mOperationsManager.setUserRed(String.valueOf(resultModel.getRed()));
                            Intent intentSub = new Intent("com.weldarix.tymarket.action.ORDER_SUBMITSUCCESS");
                            sendBroadcast(intentSub);
                            //go to the payment
                            mOrderNo = resultModel.getOrderNo();
                            // Online payment opens PaymentActivity and waits for its result; cash
                            // on delivery goes straight to the order's details and closes this
                            // screen.
                            if(mIsCrash == 0){
                                Intent intent = new Intent(OrderConfirmation.this, PaymentActivity.class);
                                intent.putExtra("extra_order_id",mOrderNo);
                                intent.putExtra("extra_user_id",mOperationsManager.getUserId());
                                // substring(1) drops the first character of the shown total, so it
                                // relies on rmb_format putting exactly one character before the
                                // number; any other prefix makes Float.valueOf throw
                                // NumberFormatException.
                                intent.putExtra("extra_user_price",Float.valueOf(mRealPriceMoney.getText().toString().substring(1)));
                                intent.putExtra("extra_is_order_enter",true);
                                startActivityForResult(intent,REQUESTCODE_PAYMENT);
                            }else{
                                Intent intent = new Intent(OrderConfirmation.this, OrderDetails.class);
                                intent.putExtra("orderId",mOrderNo);
                                startActivity(intent);
                                finish();
                            }
                            // Hiding the address button after an order exists keeps the address
                            // from changing under an order number that is already issued.
                            mConsigneeButton.setVisibility(View.GONE);
                        } else if (resultModel.getReason() == 107) {
                            ++TymarketConfig.MARK_TYMARKET_PO_REFRESH;
                            if (msg.arg1 == 38) {
                                int cardnum = resultModel.getCardnum();
                                if (cardnum >= 0) {
                                    mOperationsManager.setCartNum(cardnum);
                                }
                            }
                            showDialog(DIALOG_MAKEORDEROVERSTEP);
                        } else if (resultModel.getReason() == 124) {
                            Toast.makeText(OrderConfirmation.this, "此商品可能已经过期，请选择其他商品", Toast.LENGTH_SHORT).show();
                        } else if (resultModel.getReason() == 125) {
                            Toast.makeText(OrderConfirmation.this, "购买失败,购买请求超过商品限制", Toast.LENGTH_SHORT).show();
                        } else if (resultModel.getReason() == 99) {
                            Toast.makeText(OrderConfirmation.this, "服务器正在维护，请稍后再试", Toast.LENGTH_SHORT).show();
                        } else if (resultModel.getReason() == 126) {
                            Toast.makeText(OrderConfirmation.this, "发票数据错误，请稍后再试", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OrderConfirmation.this, "生成订单异常，请稍后再试", Toast.LENGTH_SHORT).show();
                            LogUtil.e("orderdev",
                            "PROTOCOL_38_ORDER_CONFIRM_SUBMIT errorCode:"+resultModel.getReason());
                        }
                        break;
                    case 66:
                        ResultModel price = (ResultModel) mode[0];
                        // Only a successful re-price commits mAddrChangeIndex as the current
                        // address, so a failed one keeps the previous index.
                        if (price.getStatus() == 0) {
                            mAddrIndex = mAddrChangeIndex;
                            Double sprice = price.getSprice();
                            Double dprice = price.getDprice();
                            Double realPrice = price.getPrice();
                            String rmb_format = getString(R.string.rmb_format);
                            mCostMoney.setText(String.format(rmb_format, StringUtil.getDoubleString(sprice)));
                            mFreightMoney.setText(String.format(rmb_format, StringUtil.getDoubleString(dprice)));
                            mRealPriceMoney.setText(String.format(rmb_format, StringUtil.getDoubleString(realPrice)));
                            mCashprice = price.getCashprice();
                            // The confirm button is enabled only for a positive total. For
                            // example, a reply with sprice 99.5, dprice 10 and price 109.5 enables
                            // it, while a price of 0 disables it.
                            if (realPrice > 0) {
                                mConfirmPayment.setEnabled(true);
                            } else {
                                mConfirmPayment.setEnabled(false);
                            }
                            if (mCashprice > 0) {
                                mPay_COD.setEnabled(true);
                                mPay_COD.setVisibility(View.VISIBLE);
                                mPay_COD_hint.setVisibility(View.VISIBLE);
                            } else {
                                mPay_COD.setEnabled(false);
                                mPay_COD.setVisibility(View.GONE);
                                mPay_COD_hint.setVisibility(View.GONE);
                                mPay_online.setChecked(true);
                                mIsCrash = 0;
                            }
                            // The new prices are written back into mOrderConfirmModel so later
                            // redraws from onResume or the pay-mode listener use them.
                            mOrderConfirmModel.setdPrice(dprice);
                            mOrderConfirmModel.setSprice(sprice);
                            mOrderConfirmModel.setPrice(realPrice);
                            if(mIsCrash == 0){
                                updateBottom(mOrderConfirmModel, false);
                            }else{
                                updateBottom(mOrderConfirmModel, true);
                            }
                        } else {
                            int reason = price.getReason();
                            if(price.getReason() == 99){
                                Toast.makeText(OrderConfirmation.this, "服务器正在维护，请稍后再试", Toast.LENGTH_SHORT).show();

                            }else{
                                Toast.makeText(OrderConfirmation.this, "运费计算异常，请重试", Toast.LENGTH_SHORT).show();
                            }
                            // On a failed re-price the address block is hidden, which keeps the
                            // user from confirming with an address that was never priced.
                            noAddrLayout.setVisibility(View.VISIBLE);
                            addrLayout.setVisibility(View.GONE);
                            LogUtil.e("orderdev", "PROTOCOL_66_REQUEST_PRICE error. reason:"+reason);
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * Plain value holder for consignee details and price figures.
     */
    class Info {
        String name;
        String tel;
        String addr;
        double real_price;
        double price;
        double payred;
        double red;
        double sprice;//产品价格
        double dPrice;//运费
    }

    //Adapter
    class MyAdapter extends BaseAdapter{
        LayoutInflater inflater = LayoutInflater.from(OrderConfirmation.this);
        @Override
        public int getCount() {
            return mShoppingCartProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return mShoppingCartProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the Holder stored in the view's tag, so findViewById runs only
            // once for each inflated row.
            Holder hold;
            if(convertView != null){
                hold = (Holder) convertView.getTag();
            }else{
                hold = new Holder();
                convertView = inflater.inflate(R.layout.order_confirmation_item, null);
                hold.tv_product_description = (TextView) convertView.findViewById(R.id.tv_product_description);
                hold.tv_vip_price = (TextView) convertView.findViewById(R.id.tv_vip_price);
                hold.tv_red_packet = (TextView) convertView.findViewById(R.id.tv_red_packet);
                hold.tv_classification = (TextView) convertView.findViewById(R.id.tv_classification);
                hold.tv_product_num = (TextView) convertView.findViewById(R.id.tv_product_num);
                hold.tv_ivtext = (TextView) convertView.findViewById(R.id.tv_ivtext);
                convertView.setTag(hold);
            }
            // The size check guards against a position beyond the list, for example if the list
            // was cleared while rows were still being drawn.
            if(mShoppingCartProducts.size()>position){
                ShoppingCartProduct data = mShoppingCartProducts.get(position);
                if (data.getIspromot() == 1) {
                    hold.tv_product_description.setText(Html.fromHtml(String.format(PRICE_COLOR, getString(R.string.promot_product))
                            +data.getName()));
                } else {
                    hold.tv_product_description.setText(data.getName());
                }
                hold.tv_vip_price.setText(getStringFormat(R.string.vip_price, StringUtil.getDoubleString(data.getPrice())));
                hold.tv_red_packet.setText(getStringFormat(R.string.red_packet_format, data.getRed()));

                String classification_1 = data.getAttr1();
                String classification_2 = data.getAttr2();
                // The literal string "null" from the server is treated as a missing attribute. For
                // example, attr1 "Red" and attr2 "null" render as "Red  " with the second part
                // blank.
                if ("null".equals(classification_1)) {
                    classification_1 = "";
                }
                if ("null".equals(classification_2)) {
                    classification_2 = "";
                }
                if (StringUtil.isStringEmpty(classification_1) && StringUtil.isStringEmpty(classification_2)) {
                    hold.tv_classification.setVisibility(View.GONE);
                } else {
                    String txt = classification_1+"  "+classification_2;
                    hold.tv_classification.setText(txt);
                }
                hold.tv_red_packet.setVisibility(View.GONE);
                hold.tv_product_num.setText(getStringFormat(R.string.productnum, data.getSum()));
                if (StringUtil.isStringEmpty(data.getIvtext())) {
                    hold.tv_ivtext.setVisibility(View.GONE);
                } else {
                    hold.tv_ivtext.setText(data.getIvtext());
                    hold.tv_ivtext.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
        class Holder{
            public TextView tv_classification;
            public TextView tv_red_packet;
            public TextView tv_product_num;
            public TextView tv_vip_price;
            public TextView tv_product_description;
            public TextView tv_ivtext;
        }
    }
    /**
     * Shared click handler for the back, address, invoice and confirm buttons, chosen by view id.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.consignee_edit:
                LogUtil.e("orderdev", "consignee_edit mAddrIndex:"+mAddrIndex);
                Intent consigneeIntent = new Intent(OrderConfirmation.this, AddressListActivity.class);
                // flag 1 and the current index are passed to AddressListActivity; its reply is
                // handled under REQUESTCODE_CONSIGNEE in onActivityResult.
                consigneeIntent.putExtra("flag", 1);
                consigneeIntent.putExtra("index", mAddrIndex);
                startActivityForResult(consigneeIntent, REQUESTCODE_CONSIGNEE);
                break;
            case R.id.invoice_edit:
                Intent invoiceEditIntent = new Intent(OrderConfirmation.this, InvoiceEditActivity.class);
                invoiceEditIntent.putExtra("invoiceCheck", mInvoice);
                startActivityForResult(invoiceEditIntent, REQUESTCODE_INVOICE);
                break;
            case R.id.btn_confirm_payment:
                Log.e("paydev", "iscrash : "+ mIsCrash);
                // With an order number present, the order already exists, so no new request is
                // sent.
                if(!StringUtil.isStringEmpty(mOrderNo)){
                    // An order still open here was created for online payment.
                    mPay_online.setChecked(true);
                    if(mIsCrash == 0){
                        Intent intent = new Intent(OrderConfirmation.this, PaymentActivity.class);
                        intent.putExtra("extra_order_id",mOrderNo);
                        intent.putExtra("extra_user_id",mOperationsManager.getUserId());
                        intent.putExtra("extra_user_price",Float.valueOf(mRealPriceMoney.getText().toString().substring(1)));
                        intent.putExtra("extra_is_order_enter",true);
                        startActivityForResult(intent,REQUESTCODE_PAYMENT);
                    }else{
                        Intent intent = new Intent(OrderConfirmation.this, OrderDetails.class);
                        intent.putExtra("orderId",mOrderNo);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Cash on delivery asks for confirmation first. Only the button labelled as
                    // confirm calls checkAddr; the neutral button just closes the dialog.
                    if(mIsCrash == 1){
                        AlertDialog.Builder  builder =  new AlertDialog.Builder(OrderConfirmation.this);
                        builder.setMessage("确定货到付款？");
                        builder.setNeutralButton("取消",new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {

                                    }
                                });
                        builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                checkAddr();

                            }
                        });
                        builder.show();
                    }else{
                        checkAddr();
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Switching pay mode changes only the shown totals and the flag sent with the order submit.
     */
    private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.pay_online:
                    mIsCrash = 0;
                    updateBottom(mOrderConfirmModel, false);
                    break;
                case R.id.pay_COD:
                    mIsCrash = 1;
                    updateBottom(mOrderConfirmModel,true);
                    break;
            }
        }
    };


    /**
     * Validates the shown address, then sends the submit that matches how the screen was opened.
     * The buy-now path needs exactly one product in the list; otherwise it closes the spinner it
     * just opened and shows an error toast. Replies arrive as protocol 63 or 38 in mHandler.
     */
    private void checkAddr() {
        if (checkAddress()) {
            showDialog(PROGRESSDIALOG_DOING);
            if (mImmBuyWay) {
                if (mShoppingCartProducts != null && mShoppingCartProducts.size() == 1) {
                    ShoppingCartProduct shoppingCartProduct = mShoppingCartProducts.get(0);
                    requestBuyNowToOrder(mOperationsManager.getUserId(), mAddrIndex,
                            mMessage.getText().toString(), shoppingCartProduct.getPid(),
                            shoppingCartProduct.getType(), shoppingCartProduct.getSum(),
                            shoppingCartProduct.getAttr1(), shoppingCartProduct.getAttr2(),
                            mInvoice);
                } else {
                    mDialogUtil.dismissProgressTip();
                    Toast.makeText(OrderConfirmation.this, "数据错误，请关闭此页面重试", Toast.LENGTH_SHORT).show();
                }
            } else {
                requestOrderConfirmSubmit(mOperationsManager.getUserId(), mAddrIndex,
                                                mMessage.getText().toString(), mInvoice);
            }
        } else {
            showToast(getString(R.string.noaddress));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirmation);
        init();
        registerProtocolCallback();
        String userId = mOperationsManager.getUserId();
        if (userId == null || userId.equals("")) {
            LogUtil.e(TAG, "userId:"+userId);
        } else {
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra(EXTRA_ORDERINFO)) {
                mImmBuyWay = true;
                OrderConfirmModel mode = (OrderConfirmModel) intent.getSerializableExtra(EXTRA_ORDERINFO);
                // The buy-now model is wrapped in a one-element array and sent as a protocol 32
                // success, so it goes through the same display code as a server reply. The message
                // is handled after onCreate returns.
                Message message = mHandler.obtainMessage();
                message.what = resposeNoErrorWhat;
                message.arg1 = 32;
                message.obj = new OrderConfirmModel[]{mode};
                mHandler.sendMessage(message);
            } else {
                showDialog(PROGRESSDIALOG_DOING);
                requestOrderConfirm(userId);
            }
        }
    }

    @Override
    protected void onResume() {
        // Redraws the totals in the current pay mode when returning from another screen; before
        // the first confirm data arrives there is nothing to draw.
        if(mOrderConfirmModel != null){
            if(mIsCrash == 0){
                updateBottom(mOrderConfirmModel, false);
            }else{
                updateBottom(mOrderConfirmModel, true);
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's callbacks so the manager stops delivering replies to a destroyed
        // instance.
        unRegisterProtocolCallback();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (this.isFinishing()) {
            return super.onCreateDialog(id);
        }
        if (id == PROGRESSDIALOG_DOING) {
            return mDialogUtil.biuldProgressTip("加载中，请稍候...");
        } else if(id == DIALOG_MAKEORDEROVERSTEP) {
            return makeOrderOverstepDialog();
        } else if(id == DIALOG_MAKEORDERCLEANSTEP) {
            return makeOrderCleanDialog();
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address picker either reports that no address exists, which clears the fields and
        // sets mAddrIndex to -1, or returns the chosen address fields together with its index and
        // a has_change flag.
        if (requestCode == REQUESTCODE_CONSIGNEE) {
            if (data != null) {
                if (data.getBooleanExtra("address_none", false)) {
                    noAddrLayout.setVisibility(View.VISIBLE);
                    addrLayout.setVisibility(View.GONE);
                    mConsignee.setText("");
                    mPhoneNum.setText("");
                    mArea.setText("");
                    mAddress.setText("");
                    mAddrIndex = -1;
                } else {
                    mConsignee.setText(data.getStringExtra("name"));
                    mPhoneNum.setText(data.getStringExtra("phone"));
                    mArea.setText(data.getStringExtra("area"));
                    mAddress.setText(data.getStringExtra("address"));
                    if (!checkAddress()) {
                        noAddrLayout.setVisibility(View.VISIBLE);
                        addrLayout.setVisibility(View.GONE);
                    } else {
                        noAddrLayout.setVisibility(View.GONE);
                        addrLayout.setVisibility(View.VISIBLE);
                        int index = data.getIntExtra("index", -1);
                        boolean hasChange = data.getBooleanExtra("has_change", false);
                        LogUtil.e("orderdev", "onActivityResult mAddrIndex:"+mAddrIndex);
                        LogUtil.e("orderdev", "onActivityResult index:"+index);
                        LogUtil.e("orderdev", "onActivityResult hasChange:"+hasChange);
                        // A different index, or an edit to the same address, needs a new freight
                        // price. The index is held in mAddrChangeIndex until the protocol 66 reply
                        // succeeds. An unchanged address is taken over at once.
                        if (index != mAddrIndex || hasChange) {
                            showDialog(PROGRESSDIALOG_DOING);
                            mAddrChangeIndex = index;
                            int size = mShoppingCartProducts.size();
                            if (size > 0) {
                                ShoppingCartProduct[] dataInfo = new ShoppingCartProduct[size];
                                for (int i = 0; i < size; i++) {
                                    dataInfo[i] = mShoppingCartProducts.get(i);
                                }
                                requestOrderRequestPrice(mOperationsManager.getUserId(), mAddrChangeIndex, dataInfo);
                            }
                        } else {
                            mAddrIndex = index;
                        }
                    }
                }
            }
        } else if (requestCode == REQUESTCODE_INVOICE) {
            // All three invoice extras must be present for the invoice to count; any other result,
            // including a cancel with no data, resets to no invoice.
            if (data != null && data.hasExtra("invoiceType")
                && data.hasExtra("invoiceTitle") && data.hasExtra("invoiceTitleMSG")) {
                mInvoiceType.setText(getString(R.string.invoice_type)+data.getStringExtra("invoiceType"));
                mInvoiceTitle.setText(String.format(getString(R.string.invoice_title),
                                        data.getStringExtra("invoiceTitle")) +data.getStringExtra("invoiceTitleMSG"));
                mInvoiceLayout.setVisibility(View.VISIBLE);
                mInvoiceNoneLayout.setVisibility(View.GONE);
                mInvoice = 1;
            } else {
                mInvoiceLayout.setVisibility(View.GONE);
                mInvoiceNoneLayout.setVisibility(View.VISIBLE);
                mInvoice = 0;
            }
        } else if(requestCode == REQUESTCODE_PAYMENT && resultCode != RESULT_CANCELED){
            finish();
        }
    }

    /**
     * Only the visible name, area and street text are checked; the phone number is not required.
     */
    private boolean checkAddress() {
        String name = mConsignee.getText().toString();
        String area = mArea.getText().toString();
        String addr = mAddress.getText().toString();
        if (StringUtil.isStringEmpty(name) || StringUtil.isStringEmpty(addr)
            || StringUtil.isStringEmpty(area)) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Draws cost, freight, red-packet deduction and total for one pay mode. In COD mode the
     * freight line shows mCashprice and the total is computed as mCashprice plus sprice through
     * BigDecimal to avoid binary rounding; for example 8.0 and 99.5 give 107.5. In online mode the
     * freight and total come from the model. Both modes enable confirm only when the model's price
     * is above zero.
     */
    private void updateBottom(OrderConfirmModel data, boolean isCrash){
        if(isCrash){//if pay with cod
            mRedBalance.setText(getStringFormat(R.string.red_packets_balance, data.getRed()));
            String rmb_format = getString(R.string.rmb_format);
            mCostMoney.setText(String.format(rmb_format, StringUtil.getDoubleString(data.getSprice())));
            mFreightMoney.setText(String.format(rmb_format, StringUtil.getDoubleString(mCashprice)));
            mRedPacketMoney.setText(String.format(rmb_format, StringUtil.getDoubleString(data.getPayred())));

            double d = BigDecimal.valueOf(mCashprice).add(
                    new BigDecimal(StringUtil.getDoubleString(data.getSprice()))).doubleValue();
            mRealPriceMoney.setText(String.format(rmb_format, StringUtil.getDoubleString(d)));
        }else{//online payment
            mRedBalance.setText(getStringFormat(R.string.red_packets_balance, data.getRed()));
            String rmb_format = getString(R.string.rmb_format);
            mCostMoney.setText(String.format(rmb_format, StringUtil.getDoubleString(data.getSprice())));
            mFreightMoney.setText(String.format(rmb_format, StringUtil.getDoubleString(data.getdPrice())));
            mRedPacketMoney.setText(String.format(rmb_format, data.getPayred()));
            mRealPriceMoney.setText(String.format(rmb_format, StringUtil.getDoubleString(data.getPrice())));
        }
        if (data.getPrice() > 0) {
            mConfirmPayment.setEnabled(true);
        } else {
            mConfirmPayment.setEnabled(false);
        }
    }
    private double getPostage(){
        return mPostage;
    }

    /**
     * Binds every view, wires the click and pay-mode listeners and hides the red-packet balance
     * and deduction rows. It also creates mDialogUtil, which mHandler needs before its first
     * message.
     */
    public void init(){
        mDialogUtil = new DialogUtil(this);
        mTopBack = (Button) findViewById(R.id.top_back);
        mTopBack.setOnClickListener(myOnClickListener);
        mTopTitle = (TextView) findViewById(R.id.top_text);
        mTopTitle.setText(R.string.order_confirmation);
        mTopCart = (Button) findViewById(R.id.top_cart);
        mTopCart.setVisibility(View.INVISIBLE);
        mConsigneeButton = (Button) findViewById(R.id.consignee_edit);
        mConsigneeButton.setOnClickListener(myOnClickListener);
        addrLayout = findViewById(R.id.addrLayout);
        noAddrLayout = findViewById(R.id.noAddrLayout);
        mConsignee = (TextView) findViewById(R.id.tv_consignee);
        mPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
        mArea = (TextView) findViewById(R.id.tv_area);
        mAddress = (TextView) findViewById(R.id.tv_address);
        mLlflv = (LinearLayoutForListView) findViewById(R.id.lflv_order_confirmation);
        mRedBalance = (TextView) findViewById(R.id.tv_red_balance);
        ((LinearLayout) findViewById(R.id.tv_red_balanceLayout)).setVisibility(View.GONE);//去掉红包余额
        ((LinearLayout) findViewById(R.id.tv_red_packetLayout)).setVisibility(View.GONE);//去掉订单红包抵扣
        mInvoiceLayoutArea = (LinearLayout) findViewById(R.id.invoiceLayoutArea);
        mInvoiceLayout = (LinearLayout) findViewById(R.id.invoiceLayout);
        mInvoiceNoneLayout = (LinearLayout) findViewById(R.id.invoiceNoneLayout);
        mInvoice_edit = (Button) findViewById(R.id.invoice_edit);
        mInvoice_edit.setOnClickListener(myOnClickListener);
        mInvoiceType = (TextView) findViewById(R.id.invoiceType);
        mInvoiceTitle = (TextView) findViewById(R.id.invoiceTitle);
        mMessage = (EditText) findViewById(R.id.tv_give_the_seller_message);
        mCostMoney = (TextView) findViewById(R.id.tv_cost_price_money);
        mFreightMoney = (TextView) findViewById(R.id.tv_freight_money);
        mRedPacketMoney = (TextView) findViewById(R.id.tv_red_packet_money);
        mRealPriceMoney = (TextView) findViewById(R.id.tv_real_price_money);
        mConfirmPayment = (Button) findViewById(R.id.btn_confirm_payment);
        mConfirmPayment.setOnClickListener(myOnClickListener);
        mPay_online = (RadioButton) findViewById(R.id.pay_online);
        mPay_COD = (RadioButton) findViewById(R.id.pay_COD);
        mPay_model = (RadioGroup) findViewById(R.id.pay_model);
        mPay_model.setOnCheckedChangeListener(mCheckedChangeListener);
        mPay_COD_hint = (TextView)findViewById(R.id.pay_COD_hint);
    }

    /**
     * Shown when a submit fails with reason 107. It cannot be cancelled by back; its positive
     * button opens the cart and closes this screen.
     */
    private Dialog makeOrderOverstepDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_label_tymarket).setCancelable(false);
        builder.setMessage(R.string.order_overstep_info);
        builder.setPositiveButton(R.string.goon_shoppingcart,
                                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intentShoppingCart = new Intent();
                intentShoppingCart.setClass(OrderConfirmation.this, ShoppingCartActivity.class);
                startActivity(intentShoppingCart);
                finish();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    /**
     * Shown when the confirm data has no products; its only button closes the screen.
     */
    private Dialog makeOrderCleanDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_label_tymarket).setCancelable(false);
        builder.setMessage(R.string.order_clean_info);
        builder.setNeutralButton(R.string.enter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OrderConfirmation.this.finish();
            }
        });
        return builder.create();
    }

    /**
     * Formats a string resource with a single argument, such as a price string or a count.
     */
    private String getStringFormat(int id,Object obj){
        String resource_str = getResources().getString(id);
        String str = String.format(resource_str, obj);
        return str;
    }
}
