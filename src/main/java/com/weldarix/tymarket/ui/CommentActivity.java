package com.weldarix.tymarket.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.CommentImageModel;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ProductInfoCommentModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.util.BitmapUtil;
import com.weldarix.tymarket.util.StringUtil;

/**
 * 写评论页面
 */
public class CommentActivity extends BitmapCatchActivity implements IProtocolCallback, View.OnClickListener {
    /**
     * Shared singleton used both to register callbacks by protocol id and to send requests.
     */
    private ProtocolManager mManager = ProtocolManager.getInstance();

    /**
     * Message codes read by MyHandler.handleMessage: 1 for name and price, 2 for logo and avatars,
     * 3 for the save result.
     */
    private final static int refresh_comment_info_text = 1;
    private final static int refresh_comment_info_image = 2;
    private final static int refresh_comment_save = 3;
    /**
     * Item ids also serve as the switch cases in onOptionsItemSelected.
     */
    private final static int MENU_GROUP_SETTING = 0;
    private final static int MENU_ITEM_LIFEHOME = 1;
    private final static int MENU_ITEM_SETTING = 2;
    private final static int MENU_ITEM_SEARCH = 3;
    private RelativeLayout mTopBar;
    private ImageView mPersonIcon;
    private ImageView mPersonCmOneIcom;
    private ImageView mPersonCmTwoIcom;
    private ImageView mPersonCmThreeIcom;
    private ImageView mPersonCmFourIcom;
    private ImageView mPersonCmFiveIcom;
    /**
     * Avatar views in display order; handleMessage indexes them by position in commentImageModels,
     * so there are at most five slots to fill.
     */
    private ImageView[] mCommentPersonIcon;
    private Button mBack;
    private Button mCompleteComment; // 完成评论;
    private TextView mProductName;
    private TextView mProductPrice;
    private TextView mProductRed;
    private TextView mOtherPersons;

    private TextView mOtherPerNums;
    private TextView mCommentRed;

    private LinearLayout mOtherPersonComLayout;

    private EditText mWriteComment; // 发表的评论;
    /**
     * Index codes returned by registerProtocolCallback; each request passes its code, and the same
     * codes are needed to unregister in onDestroy.
     */
    private int indexCode_info;
    private int indexCode_comment;

    /**
     * Overwritten by the image response in handleMessage, so its length there is whatever the
     * server sent, not necessarily 5.
     */
    private CommentImageModel[] commentImageModels = new CommentImageModel[5];
    private String mProductId;
    private String mOrderId;
    private int commentLength;
    /**
     * Int type extra kept as a decimal string and parsed back for every request, e.g. extra 2
     * becomes "2" and then 2.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);
        // Registration runs before requestData so that indexCode_info holds the registered code
        // when the info request is sent.
        registerProtocolCallback();
        initView();

        // The starting intent must carry extras; if "type" is absent, getInt returns 0 and mType
        // becomes "0".
        mProductId = getIntent().getExtras().getString("productId");
        mOrderId = getIntent().getExtras().getString("orderId");
        mType = String.valueOf(getIntent().getExtras().getInt("type"));
        requestData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only search and help center are added; help center uses MENU_ITEM_SETTING, so it opens
        // SettingActivity.
        menu.add(MENU_GROUP_SETTING, MENU_ITEM_SEARCH, 0, R.string.search_product).setIcon(R.drawable.menu_seach);
        menu.add(MENU_GROUP_SETTING, MENU_ITEM_SETTING, 0, R.string.help_center).setIcon(R.drawable.setting1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        Intent intent;
        int id = item.getItemId();
        switch (id) {
            case MENU_ITEM_SEARCH:
                intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            case MENU_ITEM_LIFEHOME:
                intent = new Intent(this, SearchLifeHoseAddrListActiity.class);
                startActivity(intent);
                break;
            case MENU_ITEM_SETTING:
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Returns true for every item, including ids that match no case.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both ids are unregistered with the same index codes obtained at registration.
        unRegisterProtocolCallback();
    }

    private void initView() {
        mTopBar = (RelativeLayout) findViewById(R.id.top_bar);
        mBack = (Button) mTopBar.findViewById(R.id.top_back);
        mBack.setOnClickListener(this);
        ((TextView) mTopBar.findViewById(R.id.top_text)).setText(R.string.bt_comment);
        mProductName = (TextView) findViewById(R.id.goods_name);
        mProductPrice = (TextView) findViewById(R.id.goods_price);
        mProductRed = (TextView) findViewById(R.id.goods_red);
        mOtherPersons = (TextView) findViewById(R.id.other_person_comments);
        mOtherPerNums = (TextView) findViewById(R.id.comment_person_num);
        mCommentRed = (TextView) findViewById(R.id.comment_get_red);
        mPersonIcon = (ImageView) findViewById(R.id.goods_logo);
        mPersonCmOneIcom = (ImageView) findViewById(R.id.comment_person_one);
        mPersonCmTwoIcom = (ImageView) findViewById(R.id.comment_person_two);
        mPersonCmThreeIcom = (ImageView) findViewById(R.id.comment_person_three);
        mPersonCmFourIcom = (ImageView) findViewById(R.id.comment_person_four);
        mPersonCmFiveIcom = (ImageView) findViewById(R.id.comment_person_five);
        mCommentPersonIcon = new ImageView[] { mPersonCmOneIcom, mPersonCmTwoIcom, mPersonCmThreeIcom, mPersonCmFourIcom, mPersonCmFiveIcom };

        mOtherPersonComLayout = (LinearLayout) findViewById(R.id.other_person_com_layout);
        mOtherPersonComLayout.setOnClickListener(this);
        mCompleteComment = (Button) findViewById(R.id.comment_successful);
        mCompleteComment.setOnClickListener(this);
        mWriteComment = (EditText) findViewById(R.id.et_comment);
        mWriteComment.requestFocus();

    }

    private void registerProtocolCallback() {
        // Id 26 carries the product info and id 27 the comment save; each call returns an index
        // code.
        indexCode_info = mManager.registerProtocolCallback(26, this);
        indexCode_comment = mManager.registerProtocolCallback(27, this);
    }

    private void unRegisterProtocolCallback() {
        mManager.unRegisterProtocolCallback(26, this, indexCode_info);
        mManager.unRegisterProtocolCallback(27, this, indexCode_comment);
    }

    /** 从服务器获取商品的详细信息 **/
    private void requestData() {
        ProtocolRequestModel.ProductInfoRecommend productInfoRecommend = ProtocolRequestModel.getInstance().new ProductInfoRecommend();
        productInfoRecommend.setId(mProductId);
        productInfoRecommend.setType(Integer.parseInt(mType));
        // Request code 0; results come back through refreshData and refreshImage.
        mManager.request(productInfoRecommend, 0, indexCode_info);
    }

    /** 调用协议上传评论到服务器 **/
    private void requestCommitComData(String info) {
        ProtocolRequestModel.ProductRecommendSave productRecommendSave = ProtocolRequestModel.getInstance().new ProductRecommendSave();
        // The stored user id identifies the commenter to the server.
        String userId = OperationsManager.getInstance().getUserId();
        productRecommendSave.setId(mProductId);
        productRecommendSave.setUserid(userId);
        productRecommendSave.setOrderId(mOrderId);
        productRecommendSave.setInfo(info);
        productRecommendSave.setType(Integer.parseInt(mType));

        mManager.request(productRecommendSave, 0, indexCode_comment);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.top_back:
                finish();
                break;
            case R.id.comment_successful:
                String comment = mWriteComment.getText().toString();
                // Only the exact empty string is rejected, so text made only of spaces is still
                // sent.
                if (comment.equals("")) {
                    Toast.makeText(this, getString(R.string.please_enter_comment), Toast.LENGTH_SHORT).show();
                } else {
                    requestCommitComData(comment);
                }
                break;

            case R.id.other_person_com_layout:
                Intent intentProductComment = new Intent();
                intentProductComment.putExtra("id", mProductId);
                // Type 2 opens ProductDescriptionActivity, other types ProductCommentActivity;
                // both read "type" as an int.
                if (getIntent().getExtras().getInt("type") == 2) {
                    intentProductComment.putExtra("type", Integer.parseInt(mType));
                    intentProductComment.setClass(this, ProductDescriptionActivity.class);
                } else {
                    intentProductComment.putExtra("type", Integer.parseInt(mType));
                    intentProductComment.setClass(this, ProductCommentActivity.class);
                }

                // Either way the target receives the product id as "id".
                startActivity(intentProductComment);
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
        // On any non-zero error code a dialog is shown on the UI thread and the models are
        // ignored.
        if (errorCode != 0) {
            final int errCode = errorCode;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tyShowDialog(errCode);
                }
            });
        } else {
            // A new handler per response carries that response's models; it runs on the main
            // looper, so view updates happen on the main thread.
            MyHandler handler = new MyHandler(models, this.getMainLooper());
            Message msg = handler.obtainMessage();
            // Id 27 maps to the save result; any other id, here 26, is treated as the text info.
            if (protocolId == 27) {
                msg.what = refresh_comment_save;
            } else {
                msg.what = refresh_comment_info_text;
            }

            handler.sendMessage(msg);
        }
    }

    @Override
    public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
        if (errorCode != 0) {
            final int errCode = errorCode;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tyShowDialog(errCode);
                }
            });
        } else {
            // Every successful image callback posts the image refresh, whatever its protocol id.
            MyHandler handler = new MyHandler(models, this.getMainLooper());
            Message msg = handler.obtainMessage();
            msg.what = refresh_comment_info_image;
            handler.sendMessage(msg);

        }
    }

    /**
     * Holds the models of one response; handleMessage casts models[0] to ProductInfoCommentModel
     * or ResultModel according to msg.what.
     */
    class MyHandler extends Handler {
        private BaseProtocolModel[] models;

        public MyHandler(BaseProtocolModel[] protocolModels, Looper looper) {
            super(looper);
            this.models = protocolModels;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case refresh_comment_info_text:
                    String productName = ((ProductInfoCommentModel) models[0]).getName();
                    double productPrice = ((ProductInfoCommentModel) models[0]).getPrice();
                    mProductName.setText(productName);
                    // A double is appended to the currency string, e.g. 12.5 gives logo + "12.5"
                    // and 12 gives logo + "12.0".
                    mProductPrice.setText(getString(R.string.money_logo) + productPrice);
                    break;
                case refresh_comment_info_image:
                    String productLogo = ((ProductInfoCommentModel) models[0]).getImgId();
                    // The logo is loaded only for a non-empty image id, and a null bitmap leaves
                    // the current image in place.
                    if (!StringUtil.isStringEmpty(productLogo)) {
                        Bitmap bm = BitmapUtil.getInstance().loadBitmap(productLogo);
                        if (bm != null) {
                            mPersonIcon.setImageBitmap(getBitmap(bm));
                        }
                    }

                    commentImageModels = ((ProductInfoCommentModel) models[0]).getCommentImageModels();
                    if (commentImageModels != null) {
                        commentLength = commentImageModels.length;
                        // The other-buyers section stays visible only if there is at least one
                        // entry and the first has a user id; otherwise, as for a null array, it is
                        // hidden.
                        if (commentLength > 0 && commentImageModels[0].getUserid() != null) {
                            // 最多显示5个评论者头像
                            for (int i = 0; i < commentLength && i != 5; i++) {
                                Bitmap bitmap = BitmapUtil.getInstance().loadBitmap(commentImageModels[i].getImgId());
                                if (bitmap != null) {
                                    mCommentPersonIcon[i].setImageBitmap(getBitmap(bitmap));
                                }
                            }
                            // The count text is taken from the response's info field as sent.
                            mOtherPerNums.setText(((ProductInfoCommentModel) models[0]).getInfo());
                            mOtherPersons.setText(R.string.other_buy_product);
                        } else {
                            mOtherPersonComLayout.setVisibility(View.GONE);
                        }

                    } else {
                        mOtherPersonComLayout.setVisibility(View.GONE);
                    }

                    break;
                case refresh_comment_save:
                    ResultModel resultModel = (ResultModel) models[0];
                    // 评论成功后更新待办消息数
                    if (resultModel.getStatus() == 0) {
                        OperationsManager.getInstance().setTodoNum(resultModel.getTodo());
                        // 提交评论成功，显示Toast
                        Toast.makeText(getApplicationContext(), R.string.commit_comment_success, Toast.LENGTH_LONG).show();
                        // RESULT_OK is set before finish so a caller waiting for a result sees the
                        // success.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Reason 99 shows a maintenance message and other failures a generic one;
                        // in both cases the screen stays open so the user can resend.
                        if (resultModel.getReason() == 99) {
                            Toast.makeText(getApplicationContext(), "服务器正在维护，请稍后再试", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.commit_comment_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {

    }
}
