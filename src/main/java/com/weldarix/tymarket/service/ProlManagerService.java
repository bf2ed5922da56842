/*
 * Runs protocol work off the main thread. Each start intent goes through mHandler, which reads its
 * extras and chooses a task by protocol_type. Types 1 and 2 carrying a protocol-73 model go to
 * startSearch, which drops a search that takes longer than 2 seconds or is replaced by a newer
 * one; type 4 loads a list of image paths; other types go to creatRunnable. Tasks run on
 * ThreadPoolManager and report back through a CallBackModel found in ProtocolManager by protocol
 * id and index code. Failures map to error codes: 90 network, 91 parameter, 92 server response, 93
 * image load.
 */
package com.weldarix.tymarket.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.ProtocolException.LoadDataException;
import com.weldarix.tymarket.protocol.ProtocolException.NetworkErrorException;
import com.weldarix.tymarket.protocol.ProtocolException.ParameterException;
import com.weldarix.tymarket.protocol.ProtocolException.ServerResponseException;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.ProtocolManager.CallBackModel;
import com.weldarix.tymarket.protocol.ProtocolParse;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.rsp.BigImageModel;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 管理协议的服务，用于处理http请求，socket请求，和图片下载 Service to manage the agreement:
 * http request, socket, and image download
 */
public class ProlManagerService extends Service {

    private static final String TAG = "ProlManagerService";

    private ThreadPoolManager mThreadPoolManager;

    private ProtocolParse mProtocolParse;

    private ProtocolManager mProtocolManager;

    /**
     * Kept for DeviceUtil.filterNetPicAddr in the image-list task, which runs on a pool thread.
     */
    private Context mContext;

    /**
     * Timer and task of the latest search; startSearch uses them to cancel the previous search's
     * timeout and mark its result as unwanted.
     */
    private Timer mTimer;

    private MyTimerTask mTimeTask;
    
    public int initState;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mProtocolManager = ProtocolManager.getInstance();
        mThreadPoolManager = ThreadPoolManager.getInstance();
        mProtocolParse = ProtocolParse.getInstance(this);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Each message carries one start intent, so intents are read one at a time on the main
            // thread before work moves to the pool.
            Intent intent = (Intent) message.obj;
            if (intent != null) {
                BaseProtocolModel model = null;
                int protocolType, requestCode, protocolId, indexCode;
                ArrayList<String> requestPathList = null;
                String responseString;
                // Any exception while reading extras, such as a failed deserialization of
                // request_object, drops the whole intent after logging.
                try {
                    if (intent.hasExtra("request_object")) {
                        model = (BaseProtocolModel) intent.getSerializableExtra("request_object");
                    }
                    if (intent.hasExtra("request_path_list")) {
                        requestPathList = intent.getStringArrayListExtra("request_path_list");
                    }
                    requestCode = intent.getIntExtra("request_code", -1);
                    protocolType = intent.getIntExtra("protocol_type", -1);
                    responseString = intent.getStringExtra("response_string");
                    // A missing protocol_type gives -1, which falls to the default branch;
                    // creatRunnable's task then returns at once without a model or logs a type
                    // error with one.
                    protocolId = intent.getIntExtra("request_protocol_id", -100);
                    indexCode = intent.getIntExtra("request_index_code", -1);
                } catch (Exception e) {
                    LogUtil.e(TAG, "getParcelableExtra error");
                    return;
                }
                Runnable runnable = null;
                switch (protocolType) {
                    case 1:
                    case 2:
                        if (model == null) {
                            return;
                        }
                        // Protocol 73 goes to startSearch instead, so only the newest search in
                        // time can deliver its result.
                        if (model.getProtocol() == 73) {
                            // 实时搜索
                            startSearch(model, requestCode, indexCode);
                            return;
                        }
                        // fall through
                    default:
                        runnable = creatRunnable(model, requestCode, protocolType, responseString, indexCode);
                        mThreadPoolManager.excute(runnable);
                        break;
                    // Case 4 comes after default in the source, but the switch still selects it by
                    // value; without a path list the intent does nothing.
                    case 4:
                        if (requestPathList != null) {
                            runnable = loadImageListRunnable(protocolId, requestPathList, requestCode, indexCode);
                            mThreadPoolManager.excute(runnable);
                        }
                        break;
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Message message = Message.obtain();
            message.obj = intent;
            mHandler.sendMessage(message);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * 默认为实时https协议,加载图文信息流的
     */
    private Runnable creatRunnable(final BaseProtocolModel model, final int requestCode, final int type,
            final String responseString, final int indexCode) {
        // A null model ends the task before anything else, except for type 3, which parses only
        // responseString.
        Runnable runnable = new Runnable() {
            public void run() {
                if (model == null && type != 3)
                    return;
                int errorCode = 0;
                BaseProtocolModel[] modelArrays = null;
                // Type 1 checks for a listener before the network call, so no HTTP request is made
                // when nobody is registered for this protocol and index.
                if (type == 1) {
                    if (getCallBackModel(model.getProtocol(), indexCode) == null) {
                        return;
                    }
                }
                try {
                    if (type == 1) {
                        modelArrays = mProtocolParse.parseHttpProtocol(model);
                    } else if (type == 2) {
                        // Type 2 only hands the model to the socket parser; nothing is reported
                        // back from here.
                        mProtocolParse.parseSocketProtocol(model);
                        return;
                    } else if (type == 3) {
                        // Type 3 parses the received response string, and the protocol id is later
                        // taken from the first parsed model.
                        modelArrays = mProtocolParse.parseSocketProtocol(responseString);
                    } else {
                        LogUtil.e(TAG, "protocol type error, type = " + type);
                        return;
                    }
                } catch (NetworkErrorException e) {
                    errorCode = 90;
                } catch (ParameterException e) {
                    errorCode = 91;
                } catch (ServerResponseException e) {
                    errorCode = 92;
                }
                int protocolId = getProtoclId(type, model, modelArrays);
                CallBackModel callBackModel = getCallBackModel(protocolId, indexCode);
                if (callBackModel == null) {
                    LogUtil.e(TAG, "loading text, current callBackModel = null, protocolId = " + protocolId);
                    return;
                }

                // All text is delivered before any image loads; on error the listener gets a
                // nonzero errorCode with null modelArrays and no image calls follow.
                callBackModel.iProtocolCallback.refreshData(protocolId, errorCode, modelArrays, requestCode);
                // 先加载完所有文字，然后再加载图片
                if (modelArrays == null || modelArrays.length <= 0) {
                    return;
                }
                // Images load one model at a time, and the callback is looked up again after each
                // one, so the task stops as soon as the listener is no longer registered.
                int size = modelArrays.length;
                for (int i = 0; i < size; i++) {
                    BaseProtocolModel tempModel = modelArrays[i];
                    // A null entry ends the whole task, so later models get no images.
                    if (tempModel == null) {
                        LogUtil.e(TAG, "loading image , tempModel = null");
                        return;
                    }
                    if (tempModel.hasImagePath()) {
                        try {
                            mProtocolParse.loadModelImage(tempModel);
                        } catch (LoadDataException e) {
                            // Once set, 93 is never cleared, so every later refreshImage call in
                            // this task reports it, even for images that loaded.
                            errorCode = 93;
                        }
                        callBackModel = getCallBackModel(protocolId, indexCode);
                        if (callBackModel == null) {
                            LogUtil.e(TAG, "loading image, current callBackModel = null, protocolId = " + protocolId);
                            return;
                        }
                        callBackModel.iProtocolCallback.refreshImage(protocolId, errorCode, modelArrays, requestCode);
                    }
                    // Nested element images follow the model's own image, and each one is reported
                    // with the full modelArrays.
                    BaseElementModel[] mBaseElementModels = tempModel.getNestedImageModels();
                    if (mBaseElementModels != null && mBaseElementModels.length > 0) {
                        for (BaseElementModel mBaseElementModel : mBaseElementModels) {
                            if (mBaseElementModel == null) {
                                LogUtil.e(TAG, "loading nested image , modelElement = null");
                                return;
                            }
                            try {
                                mProtocolParse.loadNestedModelImage(mBaseElementModel);
                            } catch (LoadDataException e) {
                                errorCode = 93;
                            }
                            callBackModel = getCallBackModel(protocolId, indexCode);
                            if (callBackModel == null) {
                                LogUtil.e(TAG, "loading nested image, current callBackModel = null, protocolId = "
                                        + protocolId);
                                return;
                            }
                            callBackModel.iProtocolCallback.refreshImage(protocolId, errorCode, modelArrays,
                                    requestCode);
                        }
                    }
                }
            }
        };
        return runnable;
    }

    /**
     * 根据协议id和index值寻找CallBackModel,用于与前台对应
     * 
     * @param protocolId
     *            协议id
     * @param indexCode
     *            index值
     * @return CallBackModel
     */
    private CallBackModel getCallBackModel(int protocolId, int indexCode) {
        CallBackModel callBackModel = null;
        // Returns the first non-null matching entry in list order, or null when ProtocolManager
        // has no list for the id or no entry matches.
        ArrayList<CallBackModel> callBackList = mProtocolManager.getCallbackList(protocolId);
        if (callBackList != null) {
            for (CallBackModel mCallBackModel : callBackList) {
                if (mCallBackModel == null)
                    continue;
                // A socket reply carries no index code (-1) and goes to the first callback.
                if (mCallBackModel.indexCode == indexCode || indexCode == -1) {
                    callBackModel = mCallBackModel;
                    break;
                }
            }
        }
        return callBackModel;
    }

    /**
     * 加载图片列表
     */
    private Runnable loadImageListRunnable(final int protocolId, final ArrayList<String> pathList,
            final int requestCode, final int indexCode) {
        Runnable runnable = new Runnable() {
            public void run() {
                // pathList is non-null here because the handler only schedules this task when
                // request_path_list is present.
                int size = pathList.size();
                // Only protocol ids -2 and -3 are served; -2 paths are first passed through
                // DeviceUtil.filterNetPicAddr.
                if (protocolId != -2
                        && protocolId != -3) {
                    return;
                }
                CallBackModel callBackModel = getCallBackModel(protocolId,indexCode);
                if (callBackModel == null) {
                    LogUtil.e(TAG, "loadBigImageRunnable, current callBackModel = null, " + "protocolId = " + protocolId);
                    return;
                }
                int errorCode = 0;
                // The array is filled in order and passed whole after each image; with three
                // paths, the first refreshImage call sees one model followed by two nulls.
                BigImageModel[] imageModels = new BigImageModel[size];
                for (int i = 0; i < size; i++) {
                    BigImageModel imageModel = new BigImageModel();
                    String path = pathList.get(i);
                    if (protocolId == -2) {
                        path = DeviceUtil.filterNetPicAddr(mContext, path);
                    }
                    try {
                        String imgId = mProtocolParse.loadImage(path);
                        imageModel.setImgId(imgId);
                        // After a load failure the model has no id or path, but it is still stored
                        // and reported with error 93.
                        imageModel.setPath(path);
                    } catch (LoadDataException e) {
                        errorCode = 93;
                    }
                    imageModels[i] = imageModel;
                    callBackModel = getCallBackModel(protocolId,indexCode);
                    if (callBackModel == null) {
                        LogUtil.e(TAG, "loadBigImageRunnable, current callBackModel = null, "
                                + "protocolId = " + protocolId + ", path = " + path);
                        return;
                    }
                    callBackModel.iProtocolCallback.refreshImage(protocolId, errorCode, imageModels, requestCode);
                }
            }
        };
        return runnable;
    }

    /**
     * 根据协议类型和协议，返回协议ID
     * 
     * @param type
     *            HTTP,socket
     * @param model
     *            解析时的BaseProtocolModel
     * @param modelArrays
     *            服务器解析后的BaseProtocolModel
     * @return protocolId 协议ID
     */
    private int getProtoclId(int type, BaseProtocolModel model, BaseProtocolModel[] modelArrays) {
        // Stays -100 for type 2, for unknown types, and for type 3 when nothing was parsed.
        int protocolId = -100;
        if (type == 1) {
            // model is non-null here, because creatRunnable's task returns early on a null model
            // unless the type is 3.
            protocolId = model.getProtocol();
        } else if (type == 3) {
            if (modelArrays != null && modelArrays[0] != null) {
                protocolId = modelArrays[0].getProtocol();
            }
        }
        return protocolId;
    }

    /**
     * 内部定时器类
     */
    private class MyTimerTask extends TimerTask {

        SearchRunnable runnable;

        public MyTimerTask(SearchRunnable runnable) {
            this.runnable = runnable;
        }

        /**
         * Runs on the Timer's thread 2 seconds after scheduling. It only clears the flag, so a
         * request already in flight finishes but its result is not delivered.
         */
        @Override
        public void run() {
            // 超时，不再需要搜索结果
            runnable.needSearchResult = false;
        }
    }

    /**
     * 搜索任务
     */
    private class SearchRunnable implements Runnable {

        private BaseProtocolModel model;

        private int requestCode;

        private int indexCode;

        /**
         * Cleared by the timeout task or by a newer search; it is checked both before and after
         * the request, so a late reply is dropped.
         */
        boolean needSearchResult;

        public SearchRunnable(BaseProtocolModel model, int requestCode, int indexCode) {
            super();
            this.model = model;
            this.requestCode = requestCode;
            this.indexCode = indexCode;
            this.needSearchResult = true;
        }

        @Override
        public void run() {

            int errorCode = 0;
            BaseProtocolModel[] modelArrays = null;
            int protocolId = model.getProtocol();
            if (getCallBackModel(protocolId,indexCode) == null) {
                LogUtil.e(TAG, "SearchRunnable, current callBackModel = null, protocolId = " + model.getProtocol());
                return;
            }
            // A search cleared while it was still queued in the pool sends no request.
            if (needSearchResult) {
                try {
                    modelArrays = mProtocolParse.parseHttpProtocol(model);
                } catch (NetworkErrorException e) {
                    errorCode = 90;
                } catch (ParameterException e) {
                    errorCode = 91;
                } catch (ServerResponseException e) {
                    errorCode = 92;
                }
                // Example: a search answered after 2.5 s finds the flag false here and reports
                // nothing, while one answered within 2 s calls refreshData.
                if (needSearchResult) {
                    CallBackModel callBackModel = getCallBackModel(protocolId,indexCode);
                    if (callBackModel == null) {
                        LogUtil.e(TAG, "SearchRunnable, current callBackModel = null, protocolId = " + protocolId);
                        return;
                    }
                    // 未超时，更新前台
                    callBackModel.iProtocolCallback.refreshData(protocolId, errorCode, modelArrays, requestCode);
                }
            }

        }

    }

    /**
     * 设置启动定时器，启动超时任务，需停止上一个定时器和上一个TimerTask
     * 
     * @param model
     * @param requestCode
     * @param indexCode
     */
    private void startSearch(BaseProtocolModel model, int requestCode, int indexCode) {
        // Both fields are null only before the first search.
        if (mTimer != null && mTimeTask != null) {
            // 停止上一次定时器任务——将标识设置为false，
            mTimeTask.runnable.needSearchResult = false;
            // 停止上一次定时器
            mTimer.cancel();
        }
        // 设置定时器 超过2秒，自动担任超时
        SearchRunnable runnable = new SearchRunnable(model, requestCode, indexCode);
        // A new Timer is created for each search, because a cancelled Timer cannot schedule
        // further tasks.
        mTimer = new Timer();
        mTimeTask = new MyTimerTask(runnable);
        // The timeout starts when the search is queued, so time spent waiting in the pool counts
        // toward the 2000 ms.
        mTimer.schedule(mTimeTask, 2 * 1000);
        mThreadPoolManager.excute(runnable);
    }
    
}
