/*
 * Runs a shake game with a daily limit. The accelerometer listener detects a strong shake and
 * counts it against a limit of five kept in preferences. It then asks the server, on protocol 86,
 * whether the shake won a product. Each network result reaches refreshData and is turned into a
 * Message for mHandler, which updates sounds, animation and tip text on the UI thread. At start, a
 * protocol 88 request returns a server day marker; when it is newer than the stored one, the
 * counter resets to zero. mIsRocked gates shaking: it starts true, is set when a shake is
 * accepted, and is cleared by a date reply, an error or a no-win result.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.preference.MyPreferenceManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.GetDateZeroModel;
import com.weldarix.tymarket.protocol.model.rsp.RockAndRockModel;
import com.weldarix.tymarket.ui.wiget.AnimationView;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShakeActivity extends BitmapCatchActivity implements IProtocolCallback {
    private static final String SHAKE_TIMES = "shake_times";
    private static final String TAG = "ShakeActivity";
    private static final String DATE_ZERO = "date_zero";
    /**
     * The HANDLER_ and SENSOR_SHAKE codes serve both as message what values and as keys into
     * mSoundMap, so playSounds(msg.what) picks the matching sound.
     */
    private static final int DIALOG_LOADING = 1006;
    private static final int HANDLER_ERROR = 1002;
    private static final int HANDLER_OK = 1003;
    private static final int HANDLER_NO = 1004;
    private static final int HANDLER_DATE_TIME = 1005;
    private static final int SENSOR_SHAKE = 10;

    private SensorManager mSensorManager;

    private Vibrator mVibrator;

    /**
     * The daily limit. mRockTime counts shakes already used today and is persisted under
     * SHAKE_TIMES.
     */
    private int mRockShakeTime = 5;
    private int mRockTime = 0;
    /**
     * While true, the sensor listener ignores motion. This covers startup, before the date reply,
     * and the time a shake request is pending or a win is shown.
     */
    private boolean mIsRocked = false;
    private MyPreferenceManager mManager;
    private ProtocolManager mProtocolManager;
    /**
     * Handles returned by registerProtocolCallback. They must be kept so onDestroy can unregister
     * the same callbacks.
     */
    private int indexCode;
    private int dateIndexCode;
    private SoundPool mSP;
    private HashMap<Integer, Integer> mSoundMap = new HashMap<Integer, Integer>();
    private LinearLayout mLayout_gift;
    private ImageView mGift;
    private ImageView mNo_gift;
    private TextView mTip_gift;
    private TextView mTip;
    /**
     * The server day marker last stored in preferences, or 0 when none has been saved yet.
     */
    private long mDateZero = 0;
    private String mProductId;
    private AnimationView mAnimationView;
    private DialogUtil mDialogUtil;
    private Animation mGiftAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake);
        // Shaking stays blocked until the protocol 88 reply arrives, so the counter cannot be used
        // before a possible daily reset.
        mIsRocked = true;
        if (mDialogUtil == null) {
            mDialogUtil = new DialogUtil(this);
        }
        showDialog(DIALOG_LOADING);
        mManager = new MyPreferenceManager(this);
        mSP = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        mSoundMap.put(HANDLER_OK, mSP.load(this, R.raw.shake_match, HANDLER_OK));
        mSoundMap.put(HANDLER_NO, mSP.load(this, R.raw.shake_nomatch, HANDLER_NO));
        mSoundMap.put(SENSOR_SHAKE, mSP.load(this, R.raw.shake_sound_male, SENSOR_SHAKE));

        // An empty or absent stored marker is parsed as 0, so the first date reply always counts
        // as a new day.
        mDateZero = Long.parseLong(StringUtil.isStringEmpty(mManager.getString(DATE_ZERO)) ? "0" : mManager
                .getString(DATE_ZERO));
        mRockTime = mManager.getInteger(SHAKE_TIMES);
        initView();
        initTopBar();
        init();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        requestDateZero();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOADING) {
            // The dialog is shown once in onCreate and dismissed by the first protocol reply of
            // either kind.
            return mDialogUtil.biuldProgressTip("请稍候...");
        }
        return super.onCreateDialog(id);
    }

    private void init() {
        mProtocolManager = ProtocolManager.getInstance();
        indexCode = mProtocolManager.registerProtocolCallback(86, this);
        dateIndexCode = mProtocolManager.registerProtocolCallback(88, this);
    }

    private void initView() {
        mLayout_gift = (LinearLayout) findViewById(R.id.layout_gift);
        mGift = (ImageView) findViewById(R.id.gift);
        mNo_gift = (ImageView) findViewById(R.id.no_gift);
        mTip_gift = (TextView) findViewById(R.id.tip_gift);
        mTip = (TextView) findViewById(R.id.tip);
        mTip.setText("");
        Animation tipAnim = new ScaleAnimation(1f, 1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        tipAnim.setInterpolator(new AnticipateOvershootInterpolator());
        tipAnim.setDuration(500);
        tipAnim.setRepeatCount(Animation.INFINITE);
        mTip.setAnimation(tipAnim);
        // The gift icon grows from zero to full size around its centre in 500 ms each time a win
        // is shown.
        mGiftAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        mGiftAnimation.setDuration(500);
        mGiftAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        mGift.setAnimation(mGiftAnimation);
        // Tapping the gift opens the won product using the id saved by HANDLER_OK, then closes
        // this screen.
        mGift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShakeActivity.this, ProductInfoActivity.class);
                intent.putExtra("id", mProductId);
                intent.putExtra("location", "41");
                startActivity(intent);
                finish();
            }
        });
        mAnimationView = (AnimationView) findViewById(R.id.shake);

        List<Integer> ids = new ArrayList<Integer>();
        // The loop collects frames shake1 through shake17, since i runs from 1 to 17. At 50 ms per
        // frame, one cycle lasts 850 ms.
        for (int i = 1; i < 18; i++) {

            int resID = getResources()
                    .getIdentifier("shake" + i, "drawable", getPackageName());
            ids.add(resID);
        }
        mAnimationView.setResource(ids);
        mAnimationView.setRepeat(true);
        mAnimationView.setNeedWarp(true);
        mAnimationView.setInterval(50);
        mAnimationView.setClearColor(Color.parseColor("#EFEFEF"));
        mAnimationView.setonActionListener(new AnimationView.OnActionListener() {

            @Override
            public void onStop() {
            }

            @Override
            public void onResume() {
                // When no shake is in progress, the view is rewound to frame 0 and paused, so the
                // animation only plays during a shake.
                if (!mIsRocked) {
                    mAnimationView.setIndex(0);
                    mAnimationView.pauseRun();
                }
            }

            @Override
            public void onPause() {
            }
        });
    }

    private void initTopBar() {
        RelativeLayout top = (RelativeLayout) findViewById(R.id.top_bar);
        TextView topText = (TextView) top.findViewById(R.id.top_text);
        topText.setText("摇一摇");

        Button back = (Button) top.findViewById(R.id.top_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestDateZero() {
        Log.e("gyp_2", "requestProdouct");
        ProtocolRequestModel.GetDateZero getDateZero = ProtocolRequestModel.getInstance().new GetDateZero();
        mProtocolManager.request(getDateZero, 0, dateIndexCode);
    }

    /**
     * Plays at the music stream's current relative volume, on both channels. For example, volume 6
     * of a maximum 15 gives 0.4. The sound must be one of the three keys loaded in onCreate.
     */
    public void playSounds(final int sound) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
        mSP.play(mSoundMap.get(sound),
                          volumnRatio,
                          volumnRatio,
                          1,
                          0,
                          1f);
    }

    /**
     * Each call asks the server for one shake result. The reply comes back through refreshData
     * with protocol 86.
     */
    private void requestProdouct() {
        Log.e("gyp_2", "requestProdouct");
        ProtocolRequestModel.GetRockAndRock getRockAndRock = ProtocolRequestModel.getInstance().new GetRockAndRock();
        mProtocolManager.request(getRockAndRock, 0, indexCode);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAnimationView.setVisibility(View.VISIBLE);
            switch (msg.what) {
                // A newer server marker than the stored one means a new day: the count is reset to
                // zero and the marker is saved. The count is then reread from preferences, so it
                // reflects the reset.
                case HANDLER_DATE_TIME :
                    String date = (String) msg.obj;
                    if (mDateZero < Long.parseLong(date)) {
                        mManager.putInteger(SHAKE_TIMES, 0);
                        mManager.putString(DATE_ZERO, date + "");
                    }
                    mRockTime = mManager.getInteger(SHAKE_TIMES);
                    // If five shakes are already used, the no-win screen is shown at once with the
                    // exhausted message instead of the prompt.
                    if (mRockTime >= mRockShakeTime) {
                        mHandler.sendEmptyMessage(HANDLER_NO);
                    } else {
                        mTip.setText("摇一摇，摇出惊喜商品！\n每天" + mRockShakeTime + "次机会哦！");
                    }
                    break;
                case HANDLER_ERROR :
                    tyShowDialog(msg.arg1);
                    break;
                // A win keeps mIsRocked true, so further shakes are ignored while the gift waits
                // to be tapped.
                case HANDLER_OK :
                    playSounds(msg.what);
                    mAnimationView.pauseRun();
                    mLayout_gift.setVisibility(View.VISIBLE);
                    mNo_gift.setVisibility(View.GONE);
                    mGift.setVisibility(View.VISIBLE);
                    mTip_gift.setText("点击开启礼物！");
                    mGift.setAnimation(mGiftAnimation);
                    if (mGiftAnimation != null) {
                        mGiftAnimation.start();
                    }
                    // The product id is stored for the gift click handler.
                    RockAndRockModel rock = (RockAndRockModel) msg.obj;
                    mProductId = rock.getProductid();
                    Log.e("gyp_2", "shake : ok");
                    break;
                case HANDLER_NO :

                    playSounds(msg.what);
                    mTip.setText("");
                    mAnimationView.pauseRun();
                    mLayout_gift.setVisibility(View.VISIBLE);
                    // Shows the chances left as limit minus used. For example, after 2 shakes the
                    // text says 3 more remain.
                    if (mRockShakeTime > mRockTime) {

                        mTip_gift.setText("神马也没有摇到！\n还能再摇" + (mRockShakeTime - mRockTime) + "次！");
                    } else {

                        mTip_gift.setText("今天" + mRockShakeTime + "次已摇完，明天再来吧！");
                    }
                    Log.e("gyp_2", "shake : no");
                    // Clearing the gate here lets the next shake be detected.
                    mIsRocked = false;
                    break;
                case SENSOR_SHAKE :

                    playSounds(msg.what);
                    mTip_gift.setText("");
                    // The listener increments mRockTime right after posting this message. The
                    // value saved here therefore already includes this shake, so it stays counted
                    // even if the app is closed.
                    if (mRockShakeTime >= mRockTime) {
                        mManager.putInteger(SHAKE_TIMES, mRockTime);
                        mAnimationView.setVisibility(View.VISIBLE);
                        mLayout_gift.setVisibility(View.GONE);
                        mAnimationView.resumeRun();
                        // The shake animation keeps running until the delayed result message from
                        // refreshData arrives.
                        requestProdouct();
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_NO);
                    }
                default :
                    break;
            }
        }
    };

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {

            if (!mIsRocked) {
                float[] values = event.values;

                float x = values[0];
                float y = values[1];
                float z = values[2];

                // acceleration on any axis above this counts as a shake
                int medumValue = 19;
                if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
                        || Math.abs(z) > medumValue) {
                    // No shake is accepted once the used count equals the limit.
                    if (mRockShakeTime != mRockTime) {
                        // Setting the gate first blocks further events until the server answers,
                        // so one physical shake cannot be counted several times.
                        mIsRocked = true;
                        mVibrator.vibrate(200);
                        Message msg = new Message();
                        msg.what = SENSOR_SHAKE;
                        mHandler.sendMessage(msg);
                        mRockTime++;
                    }
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only while the screen is in the foreground and is removed in
        // onPause. Shakes in the background are therefore never counted.
        if (mSensorManager != null) {
            // 注册监听器
            mSensorManager.registerListener(sensorEventListener,
                                            mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                            SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        if (mSensorManager != null) {
            // 取消监听器
            mSensorManager.unregisterListener(sensorEventListener);
        }
        // An idle animation is paused. One that is mid-shake is left running, so the pending
        // result can still be shown over it.
        if (!mIsRocked) {
            mAnimationView.pauseRun();
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Both protocol callbacks are released with the handles saved in init, so the shared
        // ProtocolManager no longer calls this screen.
        mProtocolManager.unRegisterProtocolCallback(86, this, indexCode);
        mProtocolManager.unRegisterProtocolCallback(88, this, dateIndexCode);
        super.onDestroy();
    }

    /**
     * Errors are passed to mHandler so that tyShowDialog runs on the UI thread.
     */
    private void onError(int errorCode) {
        Message msg = new Message();
        msg.what = HANDLER_ERROR;
        msg.arg1 = errorCode;
        mHandler.sendMessage(msg);
    }

    @Override
    public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
        // Any reply, including an error, closes the loading dialog shown in onCreate.
        dismissDialog(DIALOG_LOADING);
        if (errorCode != 0) {
            // A failed shake request gives the chance back. For example, a count raised to 3 by
            // the shake drops to 2 and is saved.
            if (protocolId == 86) {
                mRockTime--;
                mManager.putInteger(SHAKE_TIMES, mRockTime);
            }
            mIsRocked = false;
            onError(errorCode);
            return;
        }
        if (protocolId == 86) {
            if (models != null) {

                RockAndRockModel rock = (RockAndRockModel) models[0];
                if (rock != null) {

                    if (!StringUtil.isStringEmpty(rock.getProductid())) {

                        Message msg = new Message();
                        msg.obj = rock;
                        msg.what = HANDLER_OK;
                        // The 2000 ms delay keeps the shake animation visible for at least two
                        // seconds before a win or no-win result appears.
                        mHandler.sendMessageDelayed(msg, 2000);
                    } else {
                        // An empty product id, a null model or a null model array all count as no
                        // win.
                        mHandler.sendEmptyMessageDelayed(HANDLER_NO, 2000);
                    }
                } else {
                    mHandler.sendEmptyMessageDelayed(HANDLER_NO, 2000);
                }
            } else {
                mHandler.sendEmptyMessageDelayed(HANDLER_NO, 2000);
            }
        } else if (protocolId == 88) {
            // Shaking is enabled once the date reply arrives, even when it carries no usable time.
            mIsRocked = false;
            if (models != null) {

                GetDateZeroModel rock = (GetDateZeroModel) models[0];
                // A missing time leaves the stored marker and count unchanged, and the prompt text
                // is never set.
                if (rock != null && rock.getTime() != null) {

                    Message msg = new Message();
                    msg.obj = rock.getTime();
                    msg.what = HANDLER_DATE_TIME;
                    mHandler.sendMessage(msg);
                }
            }

        }
    }

    @Override
    public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
    }

    @Override
    public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
    }
}
