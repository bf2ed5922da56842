/*
 * Collects evidence photos and a reason text for a return or exchange request on one purchased
 * item, then submits the request through the shared ProtocolManager. Each photo comes from the
 * camera or the gallery and is resized and uploaded on its own background thread. A successful
 * upload stores the server path in mResultPathes and the local path in mEviData at the same index,
 * and resetEvidences redraws up to five evidence rows from those lists. setActivityStatus switches
 * the screen between an edit state and a read-only confirm state, and the confirm button sends the
 * application. Replies for protocols 52 and 51 reach refreshData, which posts them to a
 * main-looper handler that updates the lists and reports the result.
 */
package com.weldarix.tymarket.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ExchangeCertificate;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.BitmapUtil;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class ReturnsApplyActivity extends BitmapCatchActivity implements
        IProtocolCallback {

    private static final String TAG = "ReturnsApplyActivity";

    /**
     * Request code for the camera capture; onActivityResult tells camera results from gallery
     * results by this value.
     */
    private static final int REQUEST_CAMERA_CODE = 1;

    private static final int REQUEST_GALLERY_CODE = 2;

    /**
     * Both context menu items share this group. Their ids below decide the branch in
     * onContextItemSelected: id 1 is the camera and id 0 is the gallery.
     */
    private static final int MENU_GROUP = 1;

    private static final int MENU_ITEM_ONE = 1;

    private static final int MENU_ITEM_TWO = 0;

    /**
     * Edit state: photos can be added or deleted and the reason can be typed. The back action
     * finishes the activity.
     */
    private static final int ACTIVITY_STATUS_EDIT = 0;

    /**
     * Confirm state: the upload area is hidden, delete buttons become "view" links, and the back
     * action returns to the edit state instead of finishing.
     */
    private static final int ACTIVITY_STATUS_CONFIRM = 1;

    /**
     * Ids for showDialog, onCreateDialog and onPrepareDialog. The same numbers as the Message.what
     * values below are used in a separate namespace.
     */
    private static final int DIALOG__PROGRESS_UPLOADING = 1;

    private static final int DIALOG__PROGRESS_CONFIRM = 2;

    /**
     * Message.what values that MyHandler switches on to tell an upload reply from a submit reply.
     */
    private static final int REQUEST_UPLOAD_PHOTOES = 0;

    private static final int REQUEST_APPLY_CONFIRM = 1;

    /**
     * Passed as the second argument of every request, and also compared with
     * ResultModel.getStatus() to detect success.
     */
    private static final int RESULT_NO_ERROR = 0;

    private ProtocolManager mManager = ProtocolManager.getInstance();

    private Button mTopBack;

    private TextView mTopTitle;

    private TextView mProductTitle;

    private TextView mProductName;

    private TextView mProductPrice;

    private TextView mProductAttr01;

    private TextView mProductAttr02;

    private TextView mEviTitle;

    private EditText mEditMsg;

    private TextView mMessageInfo;

    private Button mComplete;

    private Button mConfirm;

    private LinearLayout mUploadLayout;

    private LinearLayout mCompleteLayout;

    private LinearLayout mConfirmLyout;

    private DialogUtil mDialogUtil;

    /**
     * Created before a camera capture if it is missing. The capture file itself is placed under
     * TymarketConfig.PHOTO_DIR.
     */
    private File mPhotoPath = new File(Environment
            .getExternalStorageDirectory() + "/DCIM/Camera");

    private Button mUploadImg;

    /**
     * Output file handed to the camera. It is saved in onSaveInstanceState and restored in
     * onCreate so that it survives recreation of the activity while the camera is in front.
     */
    private File mCurrentPhotoFile;

    /**
     * Local path of the photo being uploaded. It is read again when the upload reply arrives, so
     * it must still name that same photo then.
     */
    private String mCurrentPhotoPath;

    /**
     * Intent extra "from_which". "product_return" or "product_change" selects the titles, the
     * hints and the request type; any other value leaves the layout defaults and sends no type.
     */
    private String mFrom;

    /**
     * The five arrays below are parallel, and slot i of each belongs to the same evidence row.
     */
    private RelativeLayout[] mEvidences = new RelativeLayout[5];

    private TextView[] mEviItemNames = new TextView[5];

    private TextView[] mEviItemDeletes = new TextView[5];

    private int[] mEvidenceIds = { R.id.apply_evidence_01,
            R.id.apply_evidence_02, R.id.apply_evidence_03,
            R.id.apply_evidence_04, R.id.apply_evidence_05 };

    private int[] mEviItemNameIds = { R.id.evidence_pic_01,
            R.id.evidence_pic_02, R.id.evidence_pic_03, R.id.evidence_pic_04,
            R.id.evidence_pic_05 };

    private int[] mEviItemDeleteIds = { R.id.evidence_pic_delete_01,
            R.id.evidence_pic_delete_02, R.id.evidence_pic_delete_03,
            R.id.evidence_pic_delete_04, R.id.evidence_pic_delete_05 };

    /**
     * Local file paths of uploaded photos, used for row names and the picture viewer. It is
     * index-aligned with mResultPathes.
     */
    private ArrayList<String> mEviData = new ArrayList<String>();

    /**
     * Replaced with a new main-looper handler on every successful reply.
     */
    private MyHandler handler;

    private int mActivityStatus = ACTIVITY_STATUS_EDIT;

    /**
     * Tokens returned by registerProtocolCallback. The same token goes into each request and is
     * needed again to unregister.
     */
    private int indexCodeUpload, indexCodeConfirm;

    /**
     * Server paths returned by successful uploads, in upload order. They become the certificate
     * paths when the application is submitted.
     */
    private ArrayList<String> mResultPathes = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state exists only when the activity is recreated, and then only if a camera
        // file had been chosen.
        if (savedInstanceState != null) {
            String photoFile = savedInstanceState.getString("current_photo_file");
            if (photoFile != null) {
                mCurrentPhotoFile = new File(photoFile);
            }
        }
        setContentView(R.layout.returns_apply);
        // Registration must come before any request, because the index codes it stores are passed
        // into every request.
        registerProtocolCallback();
        initContent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCurrentPhotoFile != null) {
            outState.putString("current_photo_file",
                    mCurrentPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterProtocolCallback();
    }

    /**
     * Dialogs created by showDialog are cached, so the message is reset here each time the dialog
     * is shown again.
     */
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        if (id == DIALOG__PROGRESS_UPLOADING) {
            ((ProgressDialog) dialog).setMessage("图片上传中，请稍候...");
        } else if (id == DIALOG__PROGRESS_CONFIRM) {
            ((ProgressDialog) dialog).setMessage("申请提交中，请稍候...");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // While finishing, no progress dialog is built for the id.
        if (isFinishing()) {
            return super.onCreateDialog(id);
        }
        if (id == DIALOG__PROGRESS_UPLOADING) {
            return mDialogUtil.biuldProgressTip("图片上传中，请稍候...");
        } else if (id == DIALOG__PROGRESS_CONFIRM) {
            return mDialogUtil.biuldProgressTip("申请提交中，请稍候...");
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is attached to the upload button through registerForContextMenu in initContent
        // and is opened by a normal click as well.
        menu.setHeaderTitle("选择图片");
        menu.add(MENU_GROUP, MENU_ITEM_ONE, 0, "相机拍摄");
        menu.add(MENU_GROUP, MENU_ITEM_TWO, 0, "手机相册");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Gallery pick. If no app handles ACTION_PICK the error is only logged, and the menu item
        // is still reported as handled.
        case MENU_ITEM_TWO:
            try {
                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, REQUEST_GALLERY_CODE);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(TAG, "selectPicutreerror" + e.toString());
            }
            return true;
        case MENU_ITEM_ONE:
            // Without mounted external storage the camera is not started. The break leads to the
            // final return true.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, R.string.no_storage_device,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            if (!mPhotoPath.exists()) {
                mPhotoPath.mkdirs();
            }
            try {
                // EXTRA_OUTPUT makes the camera write the full image to this file. For that
                // reason, success is judged by the file existing rather than by the returned
                // intent, which may be null.
                mCurrentPhotoFile = new File(TymarketConfig.PHOTO_DIR,
                        DeviceUtil.getPhotoFileName());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
                        null);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(mCurrentPhotoFile));
                startActivityForResult(intent, REQUEST_CAMERA_CODE);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(TAG, "captureImage" + e.toString());
            }
            return true;

        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Only RESULT_OK with an existing output file starts an upload. A cancelled capture does
        // nothing.
        case REQUEST_CAMERA_CODE: {
            Log.e("applydebug", "data = " + data);
            if (resultCode == RESULT_OK) {
                if (mCurrentPhotoFile.exists()) {
                    mCurrentPhotoPath = mCurrentPhotoFile.getAbsolutePath();
                    requestUploadPhotoes(mCurrentPhotoPath);
                }
            }
        }
            break;
        case REQUEST_GALLERY_CODE: {
            Log.e("applydebug", "data = " + data);
            Log.e("applydebug", "resultCode = " + resultCode);
            // The picked URI is resolved to a file path through the MediaStore DATA column,
            // because the upload reads the image from a path.
            if (resultCode == RESULT_OK && null != data) {
                Uri selectedImage = data.getData();

                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String path = cursor.getString(columnIndex);
                    cursor.close();
                    // The provider may return no DATA value. In that case no upload starts and a
                    // failure toast is shown instead.
                    if (path != null) {
                        mCurrentPhotoPath = path;
                        requestUploadPhotoes(mCurrentPhotoPath);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "抱歉，上传图片失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An empty or missing cursor is treated as a failed pick. The cursor is closed
                    // on every branch.
                    if (cursor != null) {
                        cursor.close();
                    }
                    Toast.makeText(getApplicationContext(),
                            "抱歉，上传图片失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
            break;
        }
    }

    /**
     * Binds every view, fills the product section from intent extras, and sets titles and hints
     * from "from_which". It runs once from onCreate after the layout is set.
     */
    public void initContent() {
        mDialogUtil = new DialogUtil(ReturnsApplyActivity.this);
        mTopBack = (Button) findViewById(R.id.top_back);
        mTopBack.setOnClickListener(myOnClickListener);
        mTopTitle = (TextView) findViewById(R.id.top_text);
        mProductTitle = (TextView) findViewById(R.id.apply_product_title);
        mProductName = (TextView) findViewById(R.id.apply_product_info);
        mProductName.setText(getIntent().getStringExtra("product_name"));
        mProductPrice = (TextView) findViewById(R.id.apply_product_price);
        // A missing price extra defaults to 0 and shows as 0.0. The span runs from the currency
        // sign to the end, so for a price of 12.5 only "￥12.5" gets the price colour.
        SpannableString price = new SpannableString("原价：￥"
                + getIntent().getDoubleExtra("product_price", 0));
        price.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.price_color)),
                price.toString().indexOf("￥") + 0, price.toString().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mProductPrice.setText(price);
        mProductAttr01 = (TextView) findViewById(R.id.apply_product_attr_01);
        String attr01 = getIntent().getStringExtra("product_attr_01");
        // A missing or empty attribute hides its line entirely rather than showing a blank row.
        if (attr01 != null && !attr01.equals("")) {
            mProductAttr01.setText(attr01);
        } else {
            mProductAttr01.setVisibility(View.GONE);
        }
        mProductAttr02 = (TextView) findViewById(R.id.apply_product_attr_02);
        String attr02 = getIntent().getStringExtra("product_attr_02");
        if (attr02 != null && !attr02.equals("")) {
            mProductAttr02.setText(attr02);
        } else {
            mProductAttr02.setVisibility(View.GONE);
        }
        mUploadLayout = (LinearLayout) findViewById(R.id.apply_upload_layout);
        mEviTitle = (TextView) findViewById(R.id.apply_evidence_title);
        mUploadImg = (Button) findViewById(R.id.apply_upload_pic);
        mUploadImg.setOnClickListener(myOnClickListener);
        registerForContextMenu(mUploadImg);
        mCompleteLayout = (LinearLayout) findViewById(R.id.apply_complete_layout);
        mEditMsg = (EditText) findViewById(R.id.apply_edit_msg);
        mMessageInfo = (TextView) findViewById(R.id.apply_message_info);
        mComplete = (Button) findViewById(R.id.apply_complete);
        mComplete.setOnClickListener(myOnClickListener);
        mConfirmLyout = (LinearLayout) findViewById(R.id.apply_confirm_layout);
        mConfirm = (Button) findViewById(R.id.apply_confirm);
        mConfirm.setOnClickListener(myOnClickListener);
        // Caches all five row views by index. Each delete button starts with the delete background
        // and is wired only when resetEvidences fills its row.
        for (int i = 0; i < mEvidenceIds.length; i++) {
            mEvidences[i] = (RelativeLayout) findViewById(mEvidenceIds[i]);
            mEviItemNames[i] = (TextView) findViewById(mEviItemNameIds[i]);
            mEviItemDeletes[i] = (TextView) findViewById(mEviItemDeleteIds[i]);
            mEviItemDeletes[i].setBackgroundResource(R.drawable.delete_selector);
        }
        mFrom = getIntent().getStringExtra("from_which");
        if (mFrom != null && mFrom.equals("product_return")) {
            mTopTitle.setText("退货申请");
            mProductTitle.setText("申请退货商品");
            mEviTitle.setText("我的退货凭证（需包含商品发票）");
            mEditMsg
                    .setHint("请输入您的退货原因，我们将竭诚为您服务！最多可输入50个字。");
        } else if (mFrom != null && mFrom.equals("product_change")) {
            mTopTitle.setText("换货申请");
            mProductTitle.setText("申请换货商品");
            mEviTitle.setText("我的换货凭证（需包含商品发票）");
            mEditMsg
                    .setHint("请输入您的换货原因，我们将竭诚为您服务！最多可输入50个字。");
        }
    }

    /**
     * Only the first back press is acted on, so holding the key does not leave the confirm state
     * and then finish. Returning true consumes every key, including keys other than back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mActivityStatus == ACTIVITY_STATUS_EDIT) {
                finish();
            } else if (mActivityStatus == ACTIVITY_STATUS_CONFIRM) {
                setActivityStatus(ACTIVITY_STATUS_EDIT);
            }
        }
        return true;
    }

    /**
     * Single listener for the back button, the upload button, the complete and confirm buttons,
     * and all five row buttons.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.top_back:
                if (mActivityStatus == ACTIVITY_STATUS_EDIT) {
                    finish();
                } else if (mActivityStatus == ACTIVITY_STATUS_CONFIRM) {
                    setActivityStatus(ACTIVITY_STATUS_EDIT);
                }
                break;
            // The row index is read from the tag that resetEvidences sets, so the button acts on
            // whichever photo currently occupies that slot.
            case R.id.evidence_pic_delete_01:
            case R.id.evidence_pic_delete_02:
            case R.id.evidence_pic_delete_03:
            case R.id.evidence_pic_delete_04:
            case R.id.evidence_pic_delete_05:
                if (mActivityStatus == ACTIVITY_STATUS_EDIT) {
                    deleteEvidenceItem((Integer) v.getTag());
                } else if (mActivityStatus == ACTIVITY_STATUS_CONFIRM) {
                    seeEvidebcePhotoes((Integer) v.getTag());
                }
                break;
            case R.id.apply_upload_pic:
                mUploadImg.showContextMenu();
                break;
            case R.id.apply_complete:
                // A non-null result is an error message, and the screen stays in the edit state.
                String result = checkApplyInfo();
                if (result != null) {
                    Toast.makeText(getApplicationContext(), result,
                            Toast.LENGTH_SHORT).show();
                } else {
                    setActivityStatus(ACTIVITY_STATUS_CONFIRM);
                }
                break;
            // Pressing confirm sends the application straight away. This button is visible only in
            // the confirm state.
            case R.id.apply_confirm:
                requestReturnOrChange();
                break;
            }
        }
    };

    /**
     * Not cancelable, so the user must press the button. That button sets RESULT_OK for the caller
     * and then finishes.
     */
    private void showSuccessDialog() {
        // ShowDialog成功
        AlertDialog alertDialog = new AlertDialog.Builder(
                ReturnsApplyActivity.this).setTitle("提交成功")
                .setMessage("信息提交成功，我们会尽快帮您处理。").setCancelable(false)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        dialog.cancel();
                        finish();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Switches the visible layout and the row button style between edit and confirm. The reason
     * text is copied into mMessageInfo in both directions, and that copy is the text that gets
     * submitted.
     */
    private void setActivityStatus(int status) {
        mActivityStatus = status;
        if (mActivityStatus == ACTIVITY_STATUS_EDIT) {
            if (mFrom != null && mFrom.equals("product_return")) {
                mTopTitle.setText("退货申请");
            } else if (mFrom != null && mFrom.equals("product_change")) {
                mTopTitle.setText("换货申请");
            }
            mUploadLayout.setVisibility(View.VISIBLE);
            mMessageInfo.setText(mEditMsg.getText());
            mMessageInfo.setVisibility(View.GONE);
            mCompleteLayout.setVisibility(View.VISIBLE);
            mConfirmLyout.setVisibility(View.GONE);
            for (int i = 0; i < mEvidenceIds.length; i++) {
                mEviItemDeletes[i]
                        .setBackgroundResource(R.drawable.delete_selector);
                mEviItemDeletes[i].setText("");
            }
        } else if (mActivityStatus == ACTIVITY_STATUS_CONFIRM) {
            if (mFrom != null && mFrom.equals("product_return")) {
                mTopTitle.setText("退货申请确认");
            } else if (mFrom != null && mFrom.equals("product_change")) {
                mTopTitle.setText("换货申请确认");
            }
            mUploadLayout.setVisibility(View.GONE);
            mMessageInfo.setText(mEditMsg.getText());
            mMessageInfo.setVisibility(View.VISIBLE);
            mCompleteLayout.setVisibility(View.GONE);
            mConfirmLyout.setVisibility(View.VISIBLE);
            // In the confirm state each row button turns into an underlined blue "view" link, and
            // the click listener opens the viewer instead of deleting.
            for (int i = 0; i < mEvidenceIds.length; i++) {
                mEviItemDeletes[i]
                        .setBackgroundResource(R.drawable.background_white_selector);
                mEviItemDeletes[i].setTextColor(Color.BLUE);
                mEviItemDeletes[i].setText("点击查看");
                mEviItemDeletes[i].getPaint().setFlags(
                        Paint.UNDERLINE_TEXT_FLAG);
            }
        }
    }

    /**
     * Returns null when at least one photo was uploaded. The reason text is not checked, so an
     * empty reason still passes.
     */
    private String checkApplyInfo() {
        String result = null;
        if (mEviData.size() < 1) {
            result = "请上传申请凭证";
        }
        return result;
    }

    /**
     * Removes the same index from both lists to keep them aligned. With three photos, deleting
     * index 1 moves the old index 2 to index 1, and resetEvidences then re-tags the rows.
     */
    private void deleteEvidenceItem(int i) {
        mEviData.remove(i);
        mResultPathes.remove(i);
        resetEvidences();
    }

    /**
     * Opens the viewer on all local photo paths, starting at the tapped index.
     */
    private void seeEvidebcePhotoes(int current) {
        Intent i = new Intent(this, ProductPicturesViewer.class);
        i.putExtra("from_flag", "ReturnsApplyActivity");
        i.putExtra("child_count", mEviData.size());
        i.putExtra("current", current);
        i.putExtra("image_paths", mEviData);
        startActivity(i);
    }

    /**
     * Shows one row per stored photo and hides the rest. With two photos, rows 0 and 1 are visible
     * and rows 2 to 4 are gone. The name is the text after the last slash, so "/sdcard/x/a.jpg"
     * shows as "a.jpg".
     */
    private void resetEvidences() {
        for (int i = 0; i < mEvidences.length; i++) {
            if (i < mEviData.size()) {
                String photoName = mEviData.get(i).substring(
                        mEviData.get(i).lastIndexOf("/") + 1);
                mEvidences[i].setVisibility(View.VISIBLE);
                mEviItemNames[i].setText(photoName);
                mEviItemDeletes[i].setOnClickListener(myOnClickListener);
                mEviItemDeletes[i].setTag(i);
            } else {
                mEvidences[i].setVisibility(View.GONE);
            }
        }
        // Five is the number of row slots, and the upload button is disabled once all of them are
        // used.
        if (mEviData.size() == 5) {
            mUploadImg.setEnabled(false);
        } else {
            mUploadImg.setEnabled(true);
        }
    }

    /**
     * Resizing, encoding and sending run off the UI thread. The progress dialog is shown right
     * away on the calling thread and is dismissed when the reply or an error arrives.
     */
    private void requestUploadPhotoes(final String path) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // A new request object is built per upload, carrying the current user id and the
                // resized image bytes.
                ProtocolRequestModel.UploadExchangePicture uploadExchange = ProtocolRequestModel
                        .getInstance().new UploadExchangePicture();
                uploadExchange.setUserid(OperationsManager.getInstance()
                        .getUserId());
                byte[] data = BitmapUtil.getInstance().Bitmap2Bytes(
                        BitmapUtil.getInstance().getResizeBitmap(path));
                uploadExchange.setData(data);
                Log.e("applydebug", "data.size = " + data.length);
                mManager.request(uploadExchange, RESULT_NO_ERROR,
                        indexCodeUpload);
            }
        };
        thread.start();
        showDialog(DIALOG__PROGRESS_UPLOADING);
    }

    /**
     * Builds and sends the application on the UI thread. It then shows the submit progress dialog,
     * which the reply handler dismisses.
     */
    private void requestReturnOrChange() {
        ProtocolRequestModel.ApplyExchange applyExchange = ProtocolRequestModel
                .getInstance().new ApplyExchange();
        // The certificate count equals the number of server paths. Each certificate pairs server
        // path i with the file name of local path i, which relies on the two lists staying
        // aligned.
        ExchangeCertificate[] certificates = new ExchangeCertificate[mResultPathes
                .size()];
        applyExchange.setUserid(OperationsManager.getInstance().getUserId());
        applyExchange.setDetailid(getIntent().getStringExtra("detailid"));
        applyExchange.setMyinfo(mMessageInfo.getText().toString());
        // The quantity defaults to 0 when the caller gives no "product_num" extra.
        applyExchange.setNum(getIntent().getIntExtra("product_num", 0));
        // Request type 2 means return and 1 means exchange. Any other "from_which" value leaves
        // the type unset.
        if (mFrom != null && mFrom.equals("product_return")) {
            applyExchange.setType(2);
        } else if (mFrom != null && mFrom.equals("product_change")) {
            applyExchange.setType(1);
        }
        for (int i = 0; i < mResultPathes.size(); i++) {
            ExchangeCertificate item = new ExchangeCertificate();
            item.setPath(mResultPathes.get(i));
            String name = mEviData.get(i).substring(
                    mEviData.get(i).lastIndexOf("/") + 1);
            item.setName(name);
            certificates[i] = item;
        }
        applyExchange.setCertificates(certificates);
        mManager.request(applyExchange, RESULT_NO_ERROR, indexCodeConfirm);
        showDialog(DIALOG__PROGRESS_CONFIRM);
    }

    // Protocol 52 uploads an evidence picture, protocol 51 submits the application
    private void registerProtocolCallback() {
        indexCodeUpload = mManager.registerProtocolCallback(52, this);
        indexCodeConfirm = mManager.registerProtocolCallback(51, this);
    }

    /**
     * Uses the same index codes as registration, so this must run with the values stored in
     * onCreate.
     */
    private void unRegisterProtocolCallback() {
        mManager.unRegisterProtocolCallback(52, this, indexCodeUpload);
        mManager.unRegisterProtocolCallback(51, this, indexCodeConfirm);
    }

    /**
     * Reply entry point for both registered protocols. A non-zero error code dismisses the
     * progress dialog and shows the error on the UI thread. On success the models are posted to
     * the main looper so that lists and views change only on the UI thread.
     */
    @Override
    public void refreshData(int protocolId, int errorCode,
            BaseProtocolModel[] models, int requestCode) {
        if (errorCode != 0) {
            mDialogUtil.dismissProgressTip();
            final int errCode = errorCode;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tyShowDialog(errCode);
                }

            });
        } else {
            handler = new MyHandler(getMainLooper());
            Message message = handler.obtainMessage();
            // The protocol id decides the message type. Replies for any other id are dropped.
            switch (protocolId) {
            case 51:
                message.what = REQUEST_APPLY_CONFIRM;
                message.obj = models;
                handler.sendMessage(message);
                break;
            case 52:
                message.what = REQUEST_UPLOAD_PHOTOES;
                message.obj = models;
                handler.sendMessage(message);
                break;
            }
        }
    }

    /**
     * Same error handling as refreshData. On success nothing is posted.
     */
    @Override
    public void refreshImage(int protocolId, int errorCode,
            BaseProtocolModel[] models, int requestCode) {
        if (errorCode != 0) {
            mDialogUtil.dismissProgressTip();
            final int errCode = errorCode;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tyShowDialog(errCode);
                }

            });
        } else {
            handler = new MyHandler(getMainLooper());
            handler.obtainMessage();
        }
    }

    /**
     * Push notifications are ignored on this screen.
     */
    @Override
    public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models,
            int requestCode) {
    }

    /**
     * Runs on the main looper and applies the server result for an upload or a submit.
     */
    class MyHandler extends Handler {

        private BaseProtocolModel[] models;

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            models = (BaseProtocolModel[]) msg.obj;
            // A null model array only shows a toast, and neither list is changed.
            if (models == null) {
                Toast.makeText(getApplicationContext(), "抱歉，服务器出问题了，返回空数据！",
                        Toast.LENGTH_SHORT).show();
            } else {
                switch (msg.what) {
                case REQUEST_UPLOAD_PHOTOES:
                    mDialogUtil.dismissProgressTip();
                    // Only the first model is read, as a ResultModel, and a status of 0 means
                    // success.
                    if (((ResultModel) models[0]).getStatus() == RESULT_NO_ERROR) {
                        Log.e("applydebug", "mResultPathe = "
                                + ((ResultModel) models[0]).getPath());
                        // The server path and the local path are appended together so that their
                        // indexes match, and then the rows are redrawn. The resized bitmap is then
                        // handed to saveUploadPicture under the server path.
                        mResultPathes.add(((ResultModel) models[0]).getPath());
                        mEviData.add(mCurrentPhotoPath);
                        resetEvidences();
                        BitmapUtil
                                .getInstance()
                                .saveUploadPicture(
                                        getApplicationContext(),
                                        BitmapUtil
                                                .getInstance()
                                                .getResizeBitmap(
                                                        mCurrentPhotoPath),
                                        ((ResultModel) models[0]).getPath());
                    } else {
                        int reason = ((ResultModel) models[0]).getReason();
                        // reason 99: server under maintenance
                        if (reason == 99) {
                            Toast.makeText(getApplicationContext(),
                                    "服务器正在维护，请稍后再试", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "抱歉，上传图片失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case REQUEST_APPLY_CONFIRM:
                    mDialogUtil.dismissProgressTip();
                    // A successful submit shows the success dialog. Any failure keeps the screen
                    // in the confirm state so the user can try again.
                    if (((ResultModel) models[0]).getStatus() == RESULT_NO_ERROR) {
                        showSuccessDialog();
                    } else {
                        int reason = ((ResultModel) models[0]).getReason();
                        if (reason == 99) {
                            Toast.makeText(getApplicationContext(),
                                    "服务器正在维护，请稍后再试", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "抱歉，提交申请失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        }

    }
}
