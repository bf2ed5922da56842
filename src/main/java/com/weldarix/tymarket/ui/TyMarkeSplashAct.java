/*
 * Splash screen that plays a 50-frame animation while it asks the server for a log record, then
 * routes the user once both have finished. A server reply reaches refreshData on the protocol
 * callback, is turned into a Handler message, and is handled on the UI thread. There it sets
 * m91Log and mActives. The animation's onStop listener sets mAnimRuned. mAllowRun opens only when
 * both flags are set, or when the animation has ended with a connection type of 0. Update results
 * sent to onUpdateInfo before then are parked in mMark and mData and replayed when the gate opens.
 * SwitchToMain then chooses the next screen from the start route, the product type and the active
 * count.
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
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.AnimationView;
import com.weldarix.tymarket.ui.wiget.updateUtil;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TyMarkeSplashAct extends updateUtil implements IProtocolCallback
{

    public static final String TAG = "TyMarkeSplashAct";

    public static final int DIALOG_DATA_TIP = 1;

    private static final int StartbyLauncher = 0;

    private static final int StartbyWiget = 1;

    private static final int StartbyNotification = 2;

    /**
     * Slot returned by registerProtocolCallback. The same value must go to request and
     * unRegisterProtocolCallback.
     */
    private int indexCode;

    private ProtocolManager mManager = ProtocolManager.getInstance();

    private OperationsManager mOperationsManager = OperationsManager.getInstance();

    private Context mContext;

    /**
     * Start route: launcher by default, or widget or notification when onCreate or onNewIntent
     * matches the intent action. SwitchToMain branches on it.
     */
    private int mStartWay = StartbyLauncher;

    private String mArea;

    private String mPid;

    /**
     * Product type from the intent extra, -1 when it is absent. 1 opens ProductInfoActivity, 2
     * opens ProductDescriptionActivity, and any other value opens the main screen.
     */
    private int mType;

    private String SS_CHARGETIPS = "ChargeTips";

    private Class<?> mMainActivity;

    /**
     * Set once the splash animation has stopped. Together with m91Log it decides mAllowRun.
     */
    private boolean mAnimRuned;

    /**
     * Set once any log response, success or failure, has been handled.
     */
    private boolean m91Log;

    /**
     * Gate for onUpdateInfo. While it is false, results are stored rather than acted on.
     */
    private boolean mAllowRun;

    /**
     * Pending onUpdateInfo mark. 0 means nothing is waiting, which is why every replay checks
     * mMark > 0.
     */
    private int mMark;

    private Object mData;

    private AnimationView mAnimationView;

    /**
     * Active count from a successful log reply. It is reset to 0 on every response, so only status
     * 0 with exactly one model leaves it non-zero.
     */
    private int mActives;

    private ImageView mAnimImage;

    private Animation mAnim;

    private static final int resposeErrorWhat = 1;

    private static final int resposeNoErrorWhat = 2;

    /**
     * Runs on the UI thread and receives what refreshData posts. The error message carries the
     * protocol in arg2, while the success message carries it in arg1 and the models in obj.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == resposeErrorWhat)
            {
                if (msg.arg2 == ProtocolManager.PROTOCOL_91_LOG)
                {
                    m91Log = true;
                    // A failed request counts as a finished log with no actives, so navigation is
                    // not blocked forever by a network error.
                    mActives = 0;
                    // Opens the gate only if the animation has already ended; otherwise the
                    // animation's onStop opens it later.
                    mAllowRun = mAnimRuned;
                    if (mMark > 0)
                        onUpdateInfo(mMark, mData);
                }
                LogUtil.e(TAG, "NetworkErrorCode " + "errorCode:" + msg.arg1);
            }
            else if (msg.what == resposeNoErrorWhat)
            {
                m91Log = true;
                mActives = 0;
                BaseProtocolModel[] mode = (BaseProtocolModel[]) msg.obj;
                // Anything but exactly one model is treated like an error: the gate logic runs,
                // but mActives stays 0.
                if (mode.length != 1)
                {
                    LogUtil.e(TAG, "mode.length:" + mode.length);
                    mAllowRun = mAnimRuned;
                    if (mMark > 0)
                        onUpdateInfo(mMark, mData);
                    return;
                }
                ResultModel resultModel = (ResultModel) mode[0];
                switch (msg.arg1)
                {
                    case ProtocolManager.PROTOCOL_91_LOG:
                        // A non-zero status keeps mActives at 0, so the launcher route skips
                        // NewActivePage.
                        if (resultModel.getStatus() != 0)
                        {
                            LogUtil.e(TAG, "PROTOCOL_91_LOG " + "errorCode:" + resultModel.getReason());
                        }
                        else
                        {
                            mActives = resultModel.getActive();
                        }

                        mAllowRun = mAnimRuned;
                        if (mMark > 0)
                            onUpdateInfo(mMark, mData);
                        break;
                    default:
                        break;
                }
            }
        }

    };

    /**
     * Called by ProtocolManager, possibly off the UI thread, so all state changes are handed to
     * mHandler. Other protocol ids are ignored.
     */
    @Override
    public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models,
            int requestCodes)
    {
        LogUtil.e(TAG, "refreshData protocolId:" + protocolId);
        if (protocolId != ProtocolManager.PROTOCOL_91_LOG)
            return;
        Message msg = mHandler.obtainMessage();
        if (errorCode == 0)
        {
            // Success with null models is posted as an error with code 1, so the handler still
            // marks the log as done.
            if (models == null)
            {
                LogUtil.e(TAG, "refreshData models == null");
                msg.what = resposeErrorWhat;
                msg.arg1 = 1;
                msg.arg2 = protocolId;
                mHandler.sendMessage(msg);
            }
            else
            {
                msg.what = resposeNoErrorWhat;
                msg.arg1 = protocolId;
                msg.obj = models;
                mHandler.sendMessage(msg);
            }

        }
        else
        {
            msg.what = resposeErrorWhat;
            msg.arg1 = errorCode;
            msg.arg2 = protocolId;
            mHandler.sendMessage(msg);
        }

    }

    private void registerProtocolCallback()
    {
        indexCode = mManager.registerProtocolCallback(ProtocolManager.PROTOCOL_91_LOG, this);
    }

    private void unRegisterProtocolCallback()
    {
        mManager.unRegisterProtocolCallback(ProtocolManager.PROTOCOL_91_LOG, this, indexCode);
    }

    private void requestTYMarketLog()
    {
        // Builds an inner TYMarketLog on the shared ProtocolRequestModel instance and sends it
        // under this activity's callback slot.
        ProtocolRequestModel.TYMarketLog tyMarketLog = ProtocolRequestModel.getInstance().new TYMarketLog();
        mManager.request(tyMarketLog, 0, indexCode);
    }

    @Override
    public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models,
            int requestCodes)
    {
        LogUtil.e(TAG, "refreshImage protocolId:" + protocolId);
    }

    @Override
    public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models,
            int requestCode)
    {
        LogUtil.e(TAG, "notifyPush protocolId:" + protocolId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Default target when no product-specific screen applies.
        mMainActivity = MarketUI.class;
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAnimationView = new AnimationView(this);
        setContentView(mAnimationView);
        // frame drawables t1..t50 for the splash animation
        for (int i = 1; i < 51; i++)
        {
            // Looks up drawables named t1 through t50 by name; getIdentifier yields 0 for a name
            // that does not exist.
            int resID = getResources().getIdentifier("t" + i, "drawable", this.getPackageName());

            Log.d("splashdbg", "i = " + i);
            ids.add(resID);

        }
        // Frames are set before the listener and resumeRun, so the view starts at the first frame.
        mAnimationView.setIndex(0);
        mAnimationView.setResource(ids);

        mAnimationView.setonActionListener(new AnimationView.OnActionListener()
        {

            @Override
            public void onResume()
            {

            }

            @Override
            public void onPause()
            {

            }

            @Override
            public void onStop()
            {
                // When the animation stops, navigation may proceed once the log response has
                // arrived. A connection type of 0 also lets it proceed without that response.
                // Records that the animation ran, so a later log response opens the gate.
                mAnimRuned = true;
                mAllowRun = m91Log;
                // For example, the animation ends before any reply while getConnectType returns 0:
                // mAllowRun becomes true and a stored mark is acted on at once.
                if (!m91Log && DeviceUtil.getConnectType(mContext) == 0)
                    mAllowRun = true;
                if (mMark > 0)
                    onUpdateInfo(mMark, mData);
            }
        });

        mAnimationView.resumeRun();

        // Registration happens before onResume sends the request, so indexCode is valid there.
        registerProtocolCallback();
        LogUtil.e(TAG, "TyMarkeSplashAct onCreate");
        Intent intent = getIntent();
        if (intent != null)
        {
            String act = intent.getAction();
            // The widget action is matched with contains, but the notification action must match
            // exactly.
            if (act != null && act.contains("com.weldarix.tymarket.action.WIGET_CLICK"))
            {
                mPid = intent.getStringExtra("Product_pid");
                mType = intent.getIntExtra("Product_type", -1);
                mArea = intent.getStringExtra("Favorite_area");
                LogUtil.e(TAG, "onCreate StartbyWiget----- pid:" + mPid + " type:" + mType
                        + " area:" + mArea);
                mStartWay = StartbyWiget;

            }
            else if (act != null && act.equals("com.weldarix.tymarket.action.NOTIFICATION"))
            {
                mPid = intent.getStringExtra("Product_pid");
                mType = intent.getIntExtra("Product_type", -1);
                mArea = intent.getStringExtra("Favorite_area");
                LogUtil.e(TAG, "onCreate StartbyNotification----- pid:" + mPid + " type:" + mType
                        + " area:" + mArea);
                mStartWay = StartbyNotification;

            }
        }

        // While the charge-tips flag is still set, the dialog is shown and its Enter button
        // resumes the animation; otherwise the view's first pause is cleared and the animation
        // runs at once.
        if (mOperationsManager.getFirstLoad(SS_CHARGETIPS))
            showDialog(DIALOG_DATA_TIP);
        else
        {
            mAnimationView.setFirstPause(false);
            mAnimationView.resumeRun();
        }

    }

    protected void onResume()
    {
        LogUtil.e("splashdbg", "TyMarkeSplashAct onResume");
        // The log request is sent only when the inherited check(true) returns non-zero; otherwise
        // m91Log can only be left false.
        if (check(true) != 0)
        {
            requestTYMarketLog();
        }
        // Restarts the frame sequence from the first frame each time the activity comes to the
        // front.
        mAnimationView.setIndex(0);
        super.onResume();
    }

    protected void onPause()
    {
        super.onPause();
        mAnimationView.pauseRun();
    }

    /**
     * Re-reads the route and product extras from the new intent, so a later SwitchToMain uses the
     * latest widget or notification target.
     */
    protected void onNewIntent(Intent intent)
    {
        LogUtil.e(TAG, "TyMarkeSplashAct onNewIntent");
        if (intent != null)
        {
            String act = intent.getAction();
            if (act != null && act.contains("com.weldarix.tymarket.action.WIGET_CLICK"))
            {
                mPid = intent.getStringExtra("Product_pid");
                mType = intent.getIntExtra("Product_type", -1);
                mArea = intent.getStringExtra("Favorite_area");
                LogUtil.e(TAG, "onNewIntent StartbyWiget----- pid:" + mPid + " type:" + mType
                        + " area:" + mArea);
                mStartWay = StartbyWiget;

            }
            else if (act != null && act.equals("com.weldarix.tymarket.action.NOTIFICATION"))
            {
                mPid = intent.getStringExtra("Product_pid");
                mType = intent.getIntExtra("Product_type", -1);
                mArea = intent.getStringExtra("Favorite_area");
                LogUtil.e(TAG, "onNewIntent StartbyNotification----- pid:" + mPid + " type:"
                        + mType + " area:" + mArea);
                mStartWay = StartbyNotification;

            }

        }
        super.onNewIntent(intent);
    }

    protected void onDestroy()
    {
        // Releases the slot taken in onCreate, so ProtocolManager stops calling back into a
        // destroyed activity.
        unRegisterProtocolCallback();
        LogUtil.e(TAG, "TyMarkeSplashAct onDestroy");
        super.onDestroy();
    }

    protected Dialog onCreateDialog(int id)
    {
        // No dialog is built while the activity is finishing.
        if (isFinishing())
            return super.onCreateDialog(id);

        switch (id)
        {
            case DIALOG_DATA_TIP:
                return this.biuldDataTipDialog();
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Acts on an update result only after the splash gate opens. Marks that arrive earlier
     * overwrite each other, so only the last one is replayed.
     */
    public void onUpdateInfo(int mark, Object data)
    {
        LogUtil.e(TAG, "onUpdateInfo mAllowRun=" + mAllowRun);
        if (!mAllowRun)
        {
            mMark = mark;
            mData = data;
            return;
        }
        // Clears the pending mark before acting, so a later gate opening does not repeat the same
        // action.
        mMark = 0;
        mData = null;
        switch (mark)
        {
            case 1:
                createDialogInUiThread(104);
                break;
            case 2:
                LogUtil.w(TAG, "-onCreate: update downloader is working");
                break;
            case 3:
                // The Boolean is passed as the delay flag, so true waits about one second before
                // leaving the splash.
                if (data instanceof Boolean)
                {
                    LogUtil.e(TAG, "onUpdateInfo UPDATEMARK_NO_NEED_UPDATE SwitchToMain()"
                            + " mStartWay:" + mStartWay);
                    SwitchToMain((Boolean) data);
                }
                break;
            case 4:
                // From a widget or notification, true shows dialog 102 and false goes straight on
                // with a delay. From the launcher, dialog 102 is always shown, whatever the data.
                if (mStartWay == 1 || mStartWay == 2)
                {
                    if (data instanceof Boolean)
                    {
                        if ((Boolean) data)
                            createDialogInUiThread(102);
                        else
                        {
                            LogUtil.e(TAG, "onUpdateInfo UPDATEMARK_NEED_UPDATE SwitchToMain()"
                                    + " mStartWay:" + mStartWay);
                            SwitchToMain(true);
                        }
                    }
                }
                else
                {
                    createDialogInUiThread(102);
                }
                break;
            case 5:
                if (data instanceof String)
                {
                    // The data is an APK path handed to the installer, and the splash closes.
                    DeviceUtil.installApk(mContext, (String) data);
                    this.finish();
                }
                break;
            case 6:
                if (data instanceof Boolean)
                {
                    // True closes the app screen; false goes on at once without a delay.
                    if ((Boolean) data)
                    {
                        finish();
                    }
                    else
                    {
                        LogUtil.e(TAG, "onUpdateInfo UPDATEMARK_USER_CANCEL SwitchToMain()"
                                + " mStartWay:" + mStartWay);
                        SwitchToMain(false);
                    }
                }
                break;
            case 7:

                if (data instanceof Boolean)
                {
                    if ((Boolean) data)
                    {
                        // True opens system settings with request code 10; false closes the
                        // splash.
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivityForResult(intent, 10);
                    }
                    else
                    {
                        finish();
                    }

                }
                break;
            case 8:
                showDialog(105);
                break;
        }
    }

    /**
     * Waits on a worker thread so the UI thread is not blocked, then starts the chosen screen on
     * the UI thread and always finishes the splash.
     */
    private void SwitchToMain(final boolean isDelay)
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {

                if (isDelay)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                        LogUtil.e(TAG, "Thread.sleep 1000 error");
                    }
                }
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {

                        LogUtil.e(TAG, "mStartWay:" + mStartWay);
                        if (mStartWay == StartbyWiget || mStartWay == StartbyNotification)
                        {
                            Intent intent;
                            // Both product screens get the same extras; closeToMain and CLEAR_TOP
                            // are set for each product target, and CLEAR_TOP also applies to the
                            // main screen.
                            if (mType == 1)
                            {
                                intent = new Intent(mContext, ProductInfoActivity.class);
                                intent.putExtra("refresh", true);
                                intent.putExtra("closeToMain", true);
                                intent.putExtra("id", mPid);
                                intent.putExtra("type", mType);
                                intent.putExtra("location", mArea);
                                
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }

                            else if (mType == 2)
                            {
                                intent = new Intent(mContext, ProductDescriptionActivity.class);
                                intent.putExtra("refresh", true);
                                intent.putExtra("closeToMain", true);
                                intent.putExtra("id", mPid);
                                intent.putExtra("type", mType);
                                intent.putExtra("location", mArea);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            else
                            {
                                intent = new Intent(mContext, mMainActivity);
                                intent.putExtra("refresh", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            startActivity(intent);
                        }
                        else
                        {
                            // The first launcher start always shows TYMatketFirstStartActivity
                            // with the active count, then clears the flag, so later starts check
                            // mActives instead.
                            if (mOperationsManager.getFirstLoad("TYMatketFirstStartActivity"))
                            {
                                Intent intent = new Intent(mContext,
                                        TYMatketFirstStartActivity.class);
                                intent.putExtra("ty_actives", mActives);
                                startActivity(intent);
                                mOperationsManager.setFirstLoad("TYMatketFirstStartActivity", false);
                            }
                            else if (mActives > 0)
                            {
                                Intent intent = new Intent(mContext, NewActivePage.class);
                                startActivity(intent);
                            }
                            else
                            {
                                Intent intent = new Intent(mContext, mMainActivity);
                                startActivity(intent);
                            }

                        }

                        finish();
                    }
                });
            }
        }).start();

    }

    private Dialog biuldDataTipDialog()
    {

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_link, null);
        final TextView message = (TextView) v.findViewById(R.id.message);
        message.setText(R.string.chargetips_content);
        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        checkBox.setText(R.string.noprompt_forever);
        checkBox.setVisibility(View.VISIBLE);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only Enter dismisses it, and that is what resumes the
        // animation.
        dialogBuilder.setView(v).setIcon(R.drawable.icon).setTitle(R.string.system_prompt)
                .setCancelable(false)
                .setNeutralButton(R.string.enter, new Dialog.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Ticking the box clears the charge-tips flag, so onCreate skips the
                        // dialog on later launches.
                        if (checkBox.isChecked())
                            mOperationsManager.setFirstLoad(SS_CHARGETIPS, false);
                        Log.e("dialogdbg", "111111111111111");
                        mAnimationView.resumeRun();
                    }
                });

        return dialogBuilder.create();
    }

    /**
     * Frame resource ids, filled in onCreate in order t1 to t50.
     */
    List<Integer> ids = new ArrayList<Integer>();

    private void playAnim()
    {

        mAnimImage = (ImageView) findViewById(R.id.anim_image);

        mAnimImage.setVisibility(View.VISIBLE);
        // Slides anim_image from 240 pixels below its place up to its place over 3000 ms.
        mAnim = new TranslateAnimation(0, 0, 240, 0);
        mAnim.setDuration(3000L);
        mAnimImage.setAnimation(mAnim);
        mAnim.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                LogUtil.e(TAG, "onAnimationStart");

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                LogUtil.e(TAG, "onAnimationRepeat");

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                LogUtil.e(TAG, "onAnimationEnd");
                // Applies the same gate as the animation view's onStop: it waits for the log reply
                // unless the connection type is 0.
                mAnimRuned = true;
                mAllowRun = m91Log;
                if (!m91Log && DeviceUtil.getConnectType(mContext) == 0)
                    mAllowRun = true;
                if (mMark > 0)
                    onUpdateInfo(mMark, mData);
            }
        });
        mAnim.startNow();
    }
}
