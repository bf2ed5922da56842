/*
 * Activates the user's account with a code sent by the server, in two modes chosen by an intent
 * extra. onCreate reads the user id and mode, registers this activity for protocols 101 and 102,
 * shows a progress dialog and sends the request-key call. Responses arrive in refreshData and are
 * packed into Messages, which mHandler handles to dismiss progress and show toasts, the success
 * dialog or a 60-second countdown. The user types the code and submits it with protocol 102. The
 * success dialog returns RESULT_OK with the mode and finishes.
 */
package com.weldarix.tymarket.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ActiveCodeActivity extends BaseActivity implements IProtocolCallback
{
    private static final String TAG = "ActiveCodeActivity";

    /**
     * Key read in onCreate and written back into the result intent; a value of 1 selects the
     * layout titled R.string.act_bymail, any other value (default 0) the one titled
     * R.string.act_byphone.
     */
    public static final String EXTRA_ACTTYPEFLAG = "ActiveType_Flag";

    private ProtocolManager mManager = ProtocolManager.getInstance();

    /**
     * On this message arg1 holds the error code (or 1 when models were null) and arg2 the protocol
     * id.
     */
    private static final int resposeErrorWhat = 1;

    /**
     * On this message arg1 holds the protocol id and obj the model array.
     */
    private static final int resposeNoErrorWhat = 2;

    private Button mTopBack;

    private TextView mTopTitle;

    private Button mTopCart;

    private Button mActcodeRequest;

    private Button mActcodeSubmit;

    private EditText mActCodeEdit;

    private DialogUtil mDialogUtil;

    private String mUserid;

    private int mAcctype = 0;

    /**
     * Index returned by registration for protocol 101, passed as the last argument of each
     * request; it stays -1 until registerProtocolCallback runs.
     */
    private int indexCode_actRequest = -1;

    private int indexCode_actCodeSend = -1;

    /**
     * Non-null only while a countdown is running; autoPlay checks it so a second countdown cannot
     * start.
     */
    private Timer mTimer;

    /**
     * Must run before any request, because both request methods pass the indices stored here.
     */
    private void registerProtocolCallback()
    {
        indexCode_actRequest = mManager.registerProtocolCallback(101, this);
        indexCode_actCodeSend = mManager.registerProtocolCallback(102, this);

    }

    /**
     * Hands back the stored indices; if onCreate finished early for a missing user id, they are
     * still -1 here.
     */
    private void unRegisterProtocolCallback()
    {
        mManager.unRegisterProtocolCallback(101, this, indexCode_actRequest);
        mManager.unRegisterProtocolCallback(102, this, indexCode_actCodeSend);
    }

    /**
     * The inner RequestKey needs an enclosing ProtocolRequestModel instance; the reply reaches
     * refreshData with protocol id 101.
     */
    private void requestRequestKey(String userid, int acctype)
    {
        LogUtil.e("debugtag", "userid:" + userid + " acctype:" + acctype);
        ProtocolRequestModel.RequestKey requestKey = ProtocolRequestModel.getInstance().new RequestKey();
        requestKey.setUserid(userid);
        requestKey.setAcctype(acctype);
        mManager.request(requestKey, 0, indexCode_actRequest);
    }

    /**
     * actcode is the raw text of the edit field; the reply reaches refreshData with protocol id
     * 102.
     */
    private void requestSendKey(String userid, int acctype, String actcode)
    {
        ProtocolRequestModel.SendKey sendKey = ProtocolRequestModel.getInstance().new SendKey();
        sendKey.setUserid(userid);
        sendKey.setAcctype(acctype);
        sendKey.setActcode(actcode);
        mManager.request(sendKey, 0, indexCode_actCodeSend);
    }

    /**
     * Turns each callback into a Message for mHandler, ignoring other protocol ids. For example
     * errorCode 0 with one model gives what 2 and arg1 101; errorCode 5 on protocol 102 gives what
     * 1, arg1 5, arg2 102.
     */
    @Override
    public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode)
    {
        LogUtil.e("debugtag", "refreshData protocolId:" + protocolId);
        if (protocolId == 101 || protocolId == 102)
        {
            // The Message comes from mHandler's pool, so the UI work below runs in handleMessage
            // on the handler's thread, not in this callback.
            Message message = mHandler.obtainMessage();

            if (errorCode == 0)
            {
                if (models == null)
                {
                    LogUtil.e(TAG, "refreshData models == null");
                    message.what = resposeErrorWhat;
                    // A success code with no models is reported as error code 1.
                    message.arg1 = 1;
                    message.arg2 = protocolId;
                    mHandler.sendMessage(message);
                }
                else
                {
                    message.what = resposeNoErrorWhat;
                    message.arg1 = protocolId;
                    message.obj = models;
                    mHandler.sendMessage(message);
                }
            }
            else
            {
                message.what = resposeErrorWhat;
                message.arg1 = errorCode;
                message.arg2 = protocolId;
                mHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode)
    {
        LogUtil.e("debugtag", "refreshImage protocolId:" + protocolId);
    }

    @Override
    public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode)
    {
        LogUtil.e("debugtag", "notifyPush protocolId:" + protocolId);
    }

    /**
     * Created as a field with the no-argument constructor, so it is bound to the looper of the
     * thread that constructs the activity.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Runs for every message before branching, so the progress tip is dismissed whether
            // the call failed or succeeded.
            mDialogUtil.dismissProgressTip();
            if( msg.what == resposeErrorWhat)
            {
                // Only arg1 is passed on; the protocol id in arg2 is not used here.
                tyShowDialog(msg.arg1);
            }
            else if( msg.what == resposeNoErrorWhat)
            {
                BaseProtocolModel[] mode = (BaseProtocolModel[]) msg.obj;
                // Exactly one model is expected; an empty or larger array only shows a toast and
                // logs the length.
                if (mode.length != 1)
                {
                    Toast.makeText(ActiveCodeActivity.this, "出问题了，请重试", Toast.LENGTH_SHORT).show();
                    LogUtil.e("debugtag", "mode.length:" + mode.length);
                }
                else
                {
                    // The cast assumes the single model is a ResultModel; any other type throws
                    // ClassCastException.
                    ResultModel resultModel = (ResultModel) mode[0];
                    switch (msg.arg1)
                    {
                    case 101:
                        // Status 0 means the server accepted the request; mode 1 finishes right
                        // away with the success dialog, other modes start the countdown on the
                        // request button.
                        if (resultModel.getStatus() == 0)
                        {
                            if( mAcctype == 1)
                            {
                                activeSucceedPocess();
                            }
                            else
                            {
                                autoPlay();
                            }

                        }
                        else
                        {
                            // Each known reason code shows its own toast; an unknown code is only
                            // logged and the user sees nothing.
                            switch (resultModel.getReason())
                            {
                            case 112:
                                Toast.makeText(ActiveCodeActivity.this, "此手机号码已经激活过，无需再激活", Toast.LENGTH_SHORT).show();
                                break;
                            case 113:
                                Toast.makeText(ActiveCodeActivity.this, "此手机号码不存在，请在个人中心修改后再激活", Toast.LENGTH_SHORT).show();
                                break;
                            case 114:
                                Toast.makeText(ActiveCodeActivity.this, "此手机号码已被其它用户激活", Toast.LENGTH_SHORT).show();
                                break;
                            case 115:
                           		// Only reason 115 also bumps the shared refresh counter, as the
                           		// 102 success path does.
                           		TymarketConfig.MARK_TYMARKET_PO_REFRESH++;
                                Toast.makeText(ActiveCodeActivity.this, "此邮箱已经激活过，无需再激活", Toast.LENGTH_SHORT).show();
                                break;
                            case 116:
                                Toast.makeText(ActiveCodeActivity.this, "此邮箱不存在", Toast.LENGTH_SHORT).show();
                                break;
                            case 117:
                                Toast.makeText(ActiveCodeActivity.this, "此邮箱已被其它用户激活", Toast.LENGTH_SHORT).show();
                                break;
                            case 118:
                                Toast.makeText(ActiveCodeActivity.this, "发送激活码失败，请稍候重试", Toast.LENGTH_SHORT).show();
                                break;
                            case 119:
                                Toast.makeText(ActiveCodeActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                                break;
                            case 99:
                                Toast.makeText(ActiveCodeActivity.this, "服务器正在维护，请稍后再试", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                LogUtil.e("debugtag", "PROTOCOL_101_REQUEST_KEY errorCode:" + resultModel.getReason());
                                break;
                            }
                        }
                        break;
                    case 102:
                        if (resultModel.getStatus() == 0)
                        {
                        	// Shared counter in TymarketConfig, incremented before the success
                        	// dialog is shown.
                        	TymarketConfig.MARK_TYMARKET_PO_REFRESH++;
                            activeSucceedPocess();
                        }
                        else
                        {
                            switch (resultModel.getReason())
                            {
                            case 120:
                                Toast.makeText(ActiveCodeActivity.this, "激活码错误", Toast.LENGTH_SHORT).show();
                                break;
                            case 121:
                                Toast.makeText(ActiveCodeActivity.this, "激活码超时，请重新获取", Toast.LENGTH_SHORT).show();
                                break;
                            case 122:
                                Toast.makeText(ActiveCodeActivity.this, "手机号码激活失败，请重新获取激活码", Toast.LENGTH_SHORT).show();
                                break;
                            case 123:
                                Toast.makeText(ActiveCodeActivity.this, "邮箱激活失败，请重新获取激活码", Toast.LENGTH_SHORT).show();
                                break;
                            case 99:
                                Toast.makeText(ActiveCodeActivity.this, "服务器正在维护，请稍后再试", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                LogUtil.e("debugtag", "PROTOCOL_102_SEND_KEY errorCode:" + resultModel.getReason());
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
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activecode);

        mUserid = OperationsManager.getInstance().getUserId();
        // With a null or empty id the activity finishes without registering, calling init or
        // sending a request.
        if (mUserid == null || mUserid.length() <= 0)
        {
            LogUtil.e("debugtag", "Userid is invalid. mUserid:" + mUserid);
            finish();
        }
        else
        {
            Intent intent = getIntent();
            if( intent != null)
            {
                // A missing extra leaves the mode at 0.
                mAcctype = intent.getIntExtra(EXTRA_ACTTYPEFLAG, 0);
            }
            registerProtocolCallback();
            // init must precede showDialog, because onCreateDialog builds progress dialogs through
            // the mDialogUtil created in init.
            init();
            showDialog(DIALOG_PROGRESS_REQUESTING);
            requestRequestKey(mUserid, mAcctype);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unRegisterProtocolCallback();
    }

    /**
     * Ids for showDialog, each mapped to a builder in onCreateDialog.
     */
    private static final int DIALOG_PROGRESS_ACTIVING = 2;
    private static final int DIALOG_PROGRESS_REQUESTING = 3;
    private static final int DIALOG_ACTIVE_SUCCEED =1;

    /**
     * Any other id, or any id while finishing, falls back to the superclass; the managed dialog
     * system builds each id once and reuses it.
     */
    protected Dialog onCreateDialog(int id)
    {
        return isFinishing() ? super.onCreateDialog(id) : (id == DIALOG_ACTIVE_SUCCEED ? activeSucceedDialog() : (id == DIALOG_PROGRESS_ACTIVING ? mDialogUtil.biuldProgressTip("激活中，请稍候...")
                : (id == DIALOG_PROGRESS_REQUESTING ? mDialogUtil.biuldProgressTip("请求发送激活码，请稍候...") : super.onCreateDialog(id))));
    }

    /**
     * Relies on setContentView having run, since every view is looked up by id.
     */
    public void init()
    {
        mDialogUtil = new DialogUtil(this);

        mTopBack = (Button) findViewById(R.id.top_back);
        mTopBack.setOnClickListener(myOnClickListener);

        mTopTitle = (TextView) findViewById(R.id.top_text);
        mTopCart = (Button) findViewById(R.id.top_cart);
        mTopCart.setVisibility(View.INVISIBLE);
        mActCodeEdit = (EditText) findViewById(R.id.actcode_edit);
        mActCodeEdit.addTextChangedListener(new TextWatcher() {
            // Keeps the sequence passed to beforeTextChanged; afterTextChanged tests its length,
            // not that of s.
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit resets the colour to black.
                mActCodeEdit.setTextColor(Color.BLACK);
                // Submit is enabled from six characters up; with five it stays disabled.
                if( temp.length() >= 6)
                {
                    mActcodeSubmit.setEnabled(true);
                }
                else
                {
                	mActcodeSubmit.setEnabled(false);
                }
            }

        });
        mActcodeSubmit = (Button) findViewById(R.id.actcode_submit);
        mActcodeSubmit.setOnClickListener(myOnClickListener);
        mActcodeRequest = (Button) findViewById(R.id.actcode_request);
        mActcodeRequest.setOnClickListener(myOnClickListener);

        // Mode 1 hides the code label, field and submit button, so only the request button remains
        // and activation finishes from the 101 reply.
        if (mAcctype == 1)
        {
            mTopTitle.setText(R.string.act_bymail);
            TextView actcodeText = (TextView)findViewById(R.id.actcode_text);
            actcodeText.setVisibility(View.GONE);
            mActCodeEdit.setVisibility(View.GONE);
            mActcodeSubmit.setVisibility(View.GONE);
            TextView promptinfo = (TextView) findViewById(R.id.act_promptinfo);
            promptinfo.setText(R.string.act_promptinfomail);
            mActcodeRequest.setText(R.string.receive_mail);
        }
        else
        {
            mTopTitle.setText(R.string.act_byphone);
        }
    }

    /**
     * One listener serves the back, submit and request buttons, dispatched by view id.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_back:
                    finish();
                    break;
                case R.id.actcode_submit:
                    // The progress dialog stays until mHandler receives the reply to this request.
                    showDialog(DIALOG_PROGRESS_ACTIVING);
                    requestSendKey(mUserid, mAcctype, mActCodeEdit.getText().toString());
                    break;
                case R.id.actcode_request:
                    showDialog(DIALOG_PROGRESS_REQUESTING);
                    requestRequestKey(mUserid, mAcctype);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built once by onCreateDialog for DIALOG_ACTIVE_SUCCEED; it cannot be cancelled, so the
     * neutral button is the way out.
     */
    private Dialog activeSucceedDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (mAcctype == 1)
        {
            builder.setMessage(R.string.act_mailsuccees);
            builder.setTitle(R.string.act_bymail).setCancelable(false);
        }
        else
        {
            builder.setMessage(R.string.act_phonesuccees);
            builder.setTitle(R.string.act_byphone).setCancelable(false);
        }

        builder.setNeutralButton(R.string.enter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent();
                // The caller receives the mode along with RESULT_OK.
                intent.putExtra(EXTRA_ACTTYPEFLAG, mAcctype);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        return builder.create();
    }

    /**
     * The task first runs with no delay, then every 1000 ms on the timer's own thread.
     */
    private void autoPlay()
    {
        if (mTimer == null)
        {
            mTimer = new Timer();
            mTimer.schedule(new MyTimerTask(), 0, 1000);
        }
    }

    /**
     * Counts down on the request button. mSecond starts at 60: the first tick shows 59, the
     * sixtieth shows 0, and the sixty-first restores the label, re-enables the button and stops.
     */
    private class MyTimerTask extends TimerTask
    {
        private int mSecond = 60;

        /**
         * Label chosen once from the mode: R.string.receive_mail for mode 1, R.string.receive_msg
         * otherwise.
         */
        private String mReceivemsg;

        public MyTimerTask()
        {
            if (mAcctype == 1)
            {
                mReceivemsg = getString(R.string.receive_mail);
            }
            else
            {
                mReceivemsg = getString(R.string.receive_msg);
            }
        }

        public void run()
        {
            if (mSecond <= 0)
            {
                // Timer ticks run off the UI thread, so every view change is posted through
                // runOnUiThread.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mActcodeRequest.setText(mReceivemsg);
                        mActcodeRequest.setEnabled(true);
                    }
                });
                // Cancels the task and the timer and clears mTimer, so a later successful 101
                // reply can start a fresh countdown.
                this.cancel();
                if( mTimer != null)
                {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
            }
            else
            {
                --mSecond;
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // The button stays disabled while the count is shown, so no new request
                        // can be sent during the countdown.
                        mActcodeRequest.setEnabled(false);
                        mActcodeRequest.setText(mReceivemsg + "(" + mSecond + ")");
                    }
                });
            }
        }
    }

    /**
     * Goes through the managed dialog id, so onCreateDialog builds the dialog with the current
     * mode.
     */
    private void activeSucceedPocess()
    {
        showDialog(DIALOG_ACTIVE_SUCCEED);
    }
}
