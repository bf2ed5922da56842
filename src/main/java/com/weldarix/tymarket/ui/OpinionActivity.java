/*
 * Collects a feedback text and a contact entry, checks them, and sends them as a feedback request
 * through the shared ProtocolManager while a progress tip is shown. Drafts of both fields are
 * written to preferences when the user leaves by the back key or the top back button, are restored
 * in initContent on the next open, and are set to null after a successful send. The activity
 * registers itself for protocol 14 in onCreate and unregisters with the same index in onDestroy.
 * requestFeedbackResult passes that index, so the reply comes back through refreshData. Successful
 * replies are posted to a handler on the main looper, which reads the returned status and either
 * finishes the activity or shows a toast.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.db.preference.MyPreferenceManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.DeviceUtil;

public class OpinionActivity extends BitmapCatchActivity implements IProtocolCallback {

    private static final String TAG = "OpinionActivity";

    private EditText mFeedbackInfo;
    private EditText mContact;
    private TextView mUserName;

    /**
     * Status in the first ResultModel that means the feedback was accepted; inside this class it
     * hides the Activity constant of the same name.
     */
    private static final int RESULT_OK = 0;
    /**
     * Preference keys under which the unsent feedback text and contact are kept between visits.
     */
    private static final String FEED_BACK_INFO = "info";
    private static final String CONTACT = "contact";

    private DialogUtil mDialogUtil;

    /**
     * Static, and replaced by a new MyHandler on each successful protocol reply; each instance
     * belongs to the activity that created it.
     */
    private static MyHandler handler;

    private MyPreferenceManager preferenceManager;

    private Button mOpinionOk;

    private ImageView mUserIcon;
    private CheckBox mCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.opinion_back);

        // Registration comes before initContent, so indexCode is already set before any click can
        // start a request.
        registerProtocolCallback();
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegisterProtocolCallback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 handles only the first press, so holding the key does not save and
        // finish more than once; this saves the same drafts as the top back button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            preferenceManager = new MyPreferenceManager(getApplicationContext());
            preferenceManager.putString(FEED_BACK_INFO, mFeedbackInfo.getText().toString());
            preferenceManager.putString(CONTACT, mContact.getText().toString());
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private Button mTopBack;

    private TextView mTopTitle;

    public void initContent() {

        mDialogUtil = new DialogUtil(this);

        mTopBack = (Button) this.findViewById(R.id.top_back);
        mTopBack.setOnClickListener(myOnClickListener);

        mTopTitle = (TextView) this.findViewById(R.id.top_text);
        mTopTitle.setText("意见反馈");

        mFeedbackInfo = (EditText) this.findViewById(R.id.opinion_content);
        mFeedbackInfo.requestFocus();

        mContact = (EditText) this.findViewById(R.id.opinion_address);

        // Restores the drafts saved on leaving; a null or empty value leaves the field unchanged.
        preferenceManager = new MyPreferenceManager(getApplicationContext());
        String info1 = preferenceManager.getString(FEED_BACK_INFO);
        if ((info1 != null) && (!info1.equals(""))) {
            mFeedbackInfo.setText(info1);
        }

        String contact = preferenceManager.getString(CONTACT);
        if ((contact != null) && (!contact.equals(""))) {
            mContact.setText(contact);
        }

        mUserName = (TextView) this.findViewById(R.id.user_name);
        mUserIcon = (ImageView) this.findViewById(R.id.user_image);

        String id = OperationsManager.getInstance().getUserId();

        // A non-empty user id shows the stored name and photo; otherwise the default avatar and
        // the not-logged-in text are shown.
        if ((id != null && !id.equals(""))) {
            String name = OperationsManager.getInstance().getUserName();
            Log.e("devtrace", "opinion  name = " + name);

            Bitmap b = OperationsManager.getInstance().getUserPhoto();
            Log.e("devtrace", "opinion  icon = " + b);

            mUserName.setText(name);
            mUserIcon.setImageBitmap(getBitmap(b));

        } else {
            mUserIcon.setImageBitmap(getBitmap(R.drawable.avatar_01, this));
            mUserName.setText(R.string.not_login);
        }

        mOpinionOk = (Button) this.findViewById(R.id.opinion_ok);
        mOpinionOk.setOnClickListener(myOnClickListener);

        mCheck = (CheckBox) this.findViewById(R.id.hide_name_check);
        // The listener only logs; the checkbox state is read when sending, in
        // requestFeedbackResult, to choose the anonymous id.
        mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                Log.e(TAG, "arg1 = " + arg1);
            }

        });

    }

    private static final int DIALOG__PROGRESS_DOING = 1;

    @Override
    protected Dialog onCreateDialog(int id) {
        // While the activity is finishing, no progress tip is built.
        if (isFinishing()) {
            return super.onCreateDialog(id);
        }

        switch (id) {
        case DIALOG__PROGRESS_DOING:
            return mDialogUtil.biuldProgressTip("意见反馈中，请稍候...");
        default:
            return super.onCreateDialog(id);
        }

    }

    private static final int OPINION_FEEDBACK = 1;

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.top_back:
                preferenceManager = new MyPreferenceManager(getApplicationContext());
                preferenceManager.putString(FEED_BACK_INFO, mFeedbackInfo.getText().toString());
                preferenceManager.putString(CONTACT, mContact.getText().toString());
                finish();

                break;
            case R.id.opinion_ok:
                // The request goes out before the progress tip is shown; the reply callbacks
                // dismiss it through mDialogUtil.dismissProgressTip.
                if (checkFeedbackInfo()) {
                    requestFeedbackResult();
                    showDialog(DIALOG__PROGRESS_DOING);
                }

                break;
            default:
                break;
            }
        }
    };

    private ProtocolManager mManager = ProtocolManager.getInstance();

    private int indexCode;

    // 14 is the protocol id of the feedback request
    private void registerProtocolCallback() {
        // The returned index identifies this registration and must be passed back unchanged to
        // both request and unRegisterProtocolCallback.
        indexCode = mManager.registerProtocolCallback(14, this);
    }

    private void unRegisterProtocolCallback() {
        mManager.unRegisterProtocolCallback(14, this, indexCode);
    }

    private void requestFeedbackResult() {
        ProtocolRequestModel.FeedBack feedBack = ProtocolRequestModel.getInstance().new FeedBack();
        feedBack.setSuginfo(mFeedbackInfo.getText().toString());
        feedBack.setRelinfo(mContact.getText().toString());

        String id = OperationsManager.getInstance().getUserId();

        // "-1" sends the feedback anonymously
        if ((id != null && !id.equals(""))) {
            if (mCheck.isChecked()) {
                feedBack.setUserid("-1");
            } else {
                feedBack.setUserid(OperationsManager.getInstance().getUserId());
            }
        } else {
            feedBack.setUserid("-1");
        }
        // Request code 0 is not checked in refreshData; the reply is matched by protocol id 14
        // alone.
        mManager.request(feedBack, 0, indexCode);
    }

    @Override
    public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models,
            int requestCode) {

        // On a nonzero errorCode, the progress tip is dismissed on the calling thread and the
        // error dialog for that code is posted to the UI thread.
        if (errorCode != 0) {

            mDialogUtil.dismissProgressTip();

            final int errCode = errorCode;
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tyShowDialog(errCode);
                }
            });

        } else {
            // The handler is bound to the main looper, so handleMessage runs on the UI thread
            // whichever thread delivered the reply; the model array travels in message.obj.
            handler = new MyHandler(getMainLooper());
            Message message = handler.obtainMessage();

            switch (protocolId) {

            case 14:

                message.what = OPINION_FEEDBACK;
                message.obj = models;
                handler.sendMessage(message);

                break;
            default:
                break;

            }
        }
    }

    @Override
    public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models,
            int requestCode) {
        // Errors are handled as in refreshData; on success, a message is obtained but never sent,
        // so nothing further happens.
        if (errorCode != 0) {

            mDialogUtil.dismissProgressTip();

            final int errCode = errorCode;
            this.runOnUiThread(new Runnable() {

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
     * Pushes are ignored by this screen.
     */
    @Override
    public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models,
            int requestCode) {

    }

    class MyHandler extends Handler {
        private BaseProtocolModel[] models;

        public MyHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A null array shows a toast and returns before the progress tip is dismissed.
            models = (BaseProtocolModel[]) msg.obj;

            if (models == null) {
                Toast.makeText(getApplicationContext(), "抱歉，服务器出问题了，返回空数据！", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            switch (msg.what) {

            case OPINION_FEEDBACK:

                mDialogUtil.dismissProgressTip();

                // Only the first model is read, as a ResultModel. For example, status 0 clears the
                // drafts and closes the screen, while any other status leaves the screen open with
                // its fields, so the user can retry.
                int result = ((ResultModel) models[0]).getStatus();

                if (result == RESULT_OK) {
                    // Writing null clears the drafts; initContent skips null values, so the next
                    // visit starts with empty fields.
                    preferenceManager = new MyPreferenceManager(getApplicationContext());
                    preferenceManager.putString(FEED_BACK_INFO, null);
                    preferenceManager.putString(CONTACT, null);
                    Toast.makeText(getApplicationContext(), "感谢您的意见反馈，我们将持续改进！",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // reason 99: server under maintenance
                    if (((ResultModel) models[0]).getReason() == 99) {
                        Toast.makeText(getApplicationContext(), "服务器正在维护，请稍后再试",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "抱歉，意见反馈出错！",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            default:
                break;
            }
        }
    }

    /**
     * The feedback is trimmed before the empty check, so "   " is rejected; the contact is not
     * trimmed. The first failing check shows its own toast and returns false.
     */
    private boolean checkFeedbackInfo() {
        boolean ret = false;
        String info = mFeedbackInfo.getText().toString().trim();
        if (info.equals("") || info == null) {
            Toast.makeText(getApplicationContext(), "请输入反馈的意见", Toast.LENGTH_SHORT).show();
            return ret;
        }

        info = mContact.getText().toString();
        if (info.equals("") || info == null) {
            Toast.makeText(getApplicationContext(), "请输入联系方式", Toast.LENGTH_SHORT).show();
            return ret;
        }

        // The contact passes if any one of the QQ number, phone number or mail address checks in
        // DeviceUtil accepts it.
        if (!DeviceUtil.isQqNumber(info) && !DeviceUtil.isPhoneNumber(info)
                && !DeviceUtil.isMailAddress(info)) {
            Toast.makeText(getApplicationContext(), "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
            return ret;
        }

        ret = true;
        return ret;
    }
}
