/*
 * Routes protocol requests to a background service through Intents and keeps, for each protocol
 * id, the callbacks that are waiting for results. A caller registers a callback for a protocol id
 * and gets back an index code. It passes that code to request or requestBigImage, where the code
 * travels in the Intent next to the request code, and later hands it to unRegisterProtocolCallback
 * to drop the callback. Every send builds an Intent for ACTION_PROTOCOL_SERVICE, limits it to this
 * app's package, and adds a PROTOCOL_TYPE extra that tells the receiver how to treat it.
 * getCallbackList maps each known protocol id to one live list inside the single CallbackList, so
 * registration, removal and any reader all work on the same list objects.
 */
package com.weldarix.tymarket.protocol;

import android.content.Context;
import android.content.Intent;

import com.weldarix.tymarket.TyMarketApplication;
import com.weldarix.tymarket.service.SocketService;
import com.weldarix.tymarket.util.LogUtil;

import java.util.ArrayList;

/**
 * Sends protocol requests to the protocol service and keeps the registered
 * callbacks for each protocol id.
 */
public class ProtocolManager {
    private static final String TAG = "ProtocolManager";
    /**
     * The single shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static ProtocolManager instance = null;
    /**
     * The context captured at construction, used for every Intent target package and every
     * startService call.
     */
    private Context    mContext    = null;
    /**
     * A counter shared by all registrations across all protocol ids, so a code is unique
     * process-wide, not just within one list. It starts at 0, so the first registration gets 1 and
     * a real code cannot be mistaken for the -1 failure value.
     */
    private static int indexCode = 0;
    
    /**
     * An app-specific action; each send also calls setPackage with this app's package, so the
     * Intent resolves only to a service inside this app.
     */
    public static final String ACTION_PROTOCOL_SERVICE  = "com.weldarix.tymarket.action.SERVICE_REQUEST";
    /**
     * Extra keys written here and read by the service that handles the action. Renaming one
     * silently breaks that reader unless it uses these same constants.
     */
    public static final String PROTOCOL_REQUEST_OBJECT  = "request_object";
    public static final String PROTOCOL_REQUEST_CODE    = "request_code";
    public static final String PROTOCOL_REQUEST_INDEX_CODE = "request_index_code";
    public static final String PROTOCOL_TYPE            = "protocol_type";
    public static final String PROTOCOL_RESPONSE_STRING = "response_string";
    public static final String PROTOCOL_REQUEST_PROTOCOL_ID = "request_protocol_id";
    public static final String PROTOCOL_REQUEST_PATH_LIST = "request_path_list";
    /**
     * Values for the PROTOCOL_TYPE extra: request writes 1 or 2, socketResponse writes 3 and
     * requestBigImage writes 4.
     */
    public static final int PROTOCOL_TYPE_HTTP_REQUEST = 1;
    public static final int PROTOCOL_TYPE_SOCKET_REQUEST = 2;
    public static final int PROTOCOL_TYPE_SOCKET_RESPONSE = 3;
    public static final int PROTOCOL_TYPE_IMAGE_REQUEST = 4;
    public static final int SERVICE_PROTOCOL_REQUES = 100;
    /** 访问日志协议编号 */
    public static final int PROTOCOL_91_LOG = ProtocolId.PROTOCOL_91_LOG;
    
    /**
     * Created once in the constructor and owned by this instance. Every list returned by
     * getCallbackList lives inside it.
     */
    private CallbackList callbackList;
    
    private ProtocolManager(Context context) {
        this.mContext = context;
        callbackList = new CallbackList();
    }
    
    /**
     * On the first call, builds the instance with TyMarketApplication.mContext; later calls return
     * that same object whatever that field holds by then.
     */
    public static ProtocolManager getInstance() {
        if (instance == null) {
            instance = new ProtocolManager(TyMarketApplication.mContext);
        }
        return instance;
    }
    
    /**
     * Registers a callback for one protocol id and returns the new index code. Example: on a fresh
     * process, registering for id 6 adds an entry to loginList and returns 1; registering the same
     * callback again for id 6 adds a second entry and returns 2, because only codes are compared,
     * never callback objects.
     */
    public int registerProtocolCallback(int protocolId ,IProtocolCallback _callback) {
        ArrayList<CallBackModel> tmpCallbackList = getCallbackList(protocolId);
        if (tmpCallbackList != null) {
            // The shared counter is bumped before the insert, so every successful registration
            // gets a code no earlier registration has used.
            indexCode = indexCode +1;
            if (callbackList.insert(tmpCallbackList, new CallBackModel(_callback, indexCode))) {
                return indexCode;
            }
        }
        // Reached when the protocol id has no list in getCallbackList (for example 901 or 905), or
        // when insert refuses the entry.
        return -1;
    }
    
    /**
     * Removes the entry whose code equals indexCode from the list of protocolId. The parameter
     * hides the static counter of the same name, so the comparison below uses the caller's value.
     */
    public boolean unRegisterProtocolCallback(int protocolId , IProtocolCallback _callback,int indexCode) {
        int tmpProtocolId = protocolId;
        boolean bResult = false;
        
        // A null callback is logged and rejected, even though the search below never looks at the
        // callback, only at the code.
        if (_callback == null) {
            LogUtil.e(TAG, "unRegisterProtocolCallback:: protocolId = " + tmpProtocolId + ", _callback == NULL");
        } else {
            // The protocol id must be the one used at registration. Under any other id the code is
            // searched in a different list and the call returns false.
            ArrayList<CallBackModel> tmpCallbackList = getCallbackList(protocolId);
            if (tmpCallbackList != null) {
                int callbacklistSize = tmpCallbackList.size();
                // Walks backwards so that removing an element does not shift any index still to be
                // checked. Matching uses only indexCode.
                for (int index = callbacklistSize-1; index >=0; index--) {
                    int code = tmpCallbackList.get(index).indexCode;
                    if (code == indexCode) {
                        tmpCallbackList.remove(index);
                        // Returns at the first match. insert refuses a code that is already in the
                        // list, so one list holds at most one entry with a given code.
                        return true;
                    }
                }
            }
        }
        // Still false here: the callback was null, the protocol id had no list, or no entry
        // carried the code.
        return bResult;
    }
    
    
    /**
     * Entrance request method
     */
    public void request(BaseProtocolModel requestObj,int requestCode,int indexCode){
        // A null request object sends nothing and reports nothing to the caller.
        if (requestObj != null) {
            Intent intent = new Intent(ACTION_PROTOCOL_SERVICE).setPackage(mContext.getPackageName());
            intent.putExtra(ProtocolManager.PROTOCOL_REQUEST_OBJECT, requestObj);
            intent.putExtra(ProtocolManager.PROTOCOL_REQUEST_CODE, requestCode);
            // Defaults to HTTP, and the switch below changes only that choice. Example: a model
            // whose getProtocol returns 905 is sent with PROTOCOL_TYPE 2, and one returning 21 is
            // sent with PROTOCOL_TYPE 1.
            int protocolType = PROTOCOL_TYPE_HTTP_REQUEST;
            // these protocol ids go over the socket, everything else over http
            switch (requestObj.getProtocol()) {
                case 901:
                case 905:
                    protocolType = PROTOCOL_TYPE_SOCKET_REQUEST;
                    break;
                default:
                    break;
            }
            intent.putExtra(ProtocolManager.PROTOCOL_TYPE, protocolType);
            // The code from registerProtocolCallback is copied into the Intent as given. Nothing
            // here checks that it was ever registered or is still registered.
            intent.putExtra(ProtocolManager.PROTOCOL_REQUEST_INDEX_CODE, indexCode);
            // startService only queues the Intent and returns at once. Any result comes back
            // later, not from this method.
            mContext.startService(intent);
        }
    }
    /**
     * Asks the service to fetch images for a list of paths, with PROTOCOL_TYPE 4. No request model
     * is sent; the protocol id travels as its own extra, so the receiver can tell which image list
     * the request belongs to (-2 and -3 have lists in getCallbackList). The path list is put in as
     * given, with no null or empty check.
     */
    public void requestBigImage(int protocolId,ArrayList<String> _pathList,int requestCode,int indexCode){
        Intent intent = new Intent(ACTION_PROTOCOL_SERVICE).setPackage(mContext.getPackageName());
        intent.putExtra(ProtocolManager.PROTOCOL_REQUEST_CODE, requestCode);
        intent.putExtra(ProtocolManager.PROTOCOL_REQUEST_PATH_LIST,_pathList);
        intent.putExtra(ProtocolManager.PROTOCOL_TYPE, PROTOCOL_TYPE_IMAGE_REQUEST);
        intent.putExtra(ProtocolManager.PROTOCOL_REQUEST_PROTOCOL_ID,protocolId);
        intent.putExtra(ProtocolManager.PROTOCOL_REQUEST_INDEX_CODE, indexCode);
        mContext.startService(intent);
    }
    /**
     * Sends a raw socket reply string to the same service with PROTOCOL_TYPE 3. Unlike the request
     * methods it carries no request code and no index code, only the string.
     */
    public void socketResponse(String jsonStr) {
        Intent intent = new Intent(ACTION_PROTOCOL_SERVICE).setPackage(mContext.getPackageName());
        intent.putExtra(ProtocolManager.PROTOCOL_TYPE, PROTOCOL_TYPE_SOCKET_RESPONSE);
        intent.putExtra(ProtocolManager.PROTOCOL_RESPONSE_STRING, jsonStr);
        mContext.startService(intent);
    }

    /**
     * Sends the stored push choice to the push server. SocketService connects first if it is not
     * connected yet, and then sends the choice itself.
     */
    public void sendReceivePushSettings() {
        // An explicit Intent that names SocketService directly, unlike the action-based sends
        // above. startService returns before the service has been created or started, and the
        // static call on the next line runs right after it.
        mContext.startService(new Intent(mContext, SocketService.class));
        SocketService.sendPushSetting();
    }


    /**
     * Holds one list of registered callbacks per protocol id. The lists are package-visible
     * fields, and getCallbackList returns them directly, not copies, so every change made through
     * them shows up for all callers.
     */
    public class CallbackList {
        //protocol al
        ArrayList<CallBackModel> userInfoList = new ArrayList<>();
        ArrayList<CallBackModel> registList = new ArrayList<>();
        ArrayList<CallBackModel> uploadPhotoList = new ArrayList<>();
        ArrayList<CallBackModel> addressSaveList = new ArrayList<>();
        ArrayList<CallBackModel> addressGetList = new ArrayList<>();
        //log ,user
        ArrayList<CallBackModel> loginList = new ArrayList<>();
        ArrayList<CallBackModel> userInfoDetailList = new ArrayList<>();
        ArrayList<CallBackModel> userInfoEditList = new ArrayList<>();
        ArrayList<CallBackModel> passwordList = new ArrayList<>();
        ArrayList<CallBackModel> changePasswordList = new ArrayList<>();
        //      hall
        ArrayList<CallBackModel> recommendList = new ArrayList<>();
        ArrayList<CallBackModel> recommendPageList = new ArrayList<>();
        ArrayList<CallBackModel> productTypeList = new ArrayList<>();
        ArrayList<CallBackModel> feedbackList = new ArrayList<>();
        ArrayList<CallBackModel> widgetList = new ArrayList<>();
        //      product
        ArrayList<CallBackModel> productList = new ArrayList<>();
        ArrayList<CallBackModel> productInfoList = new ArrayList<>();
        ArrayList<CallBackModel> productCommendList = new ArrayList<>();
        ArrayList<CallBackModel> packageList = new ArrayList<>();
        ArrayList<CallBackModel> productInfoForCommentList = new ArrayList<>();
        ArrayList<CallBackModel> productCommentSaveList = new ArrayList<>();
        
        //      order
        ArrayList<CallBackModel> shoppingCartList = new ArrayList<>();
        ArrayList<CallBackModel> orderConfirmList = new ArrayList<>();
        ArrayList<CallBackModel> historyList = new ArrayList<>();

        ArrayList<CallBackModel> shoppingCartEditList = new ArrayList<>();
        ArrayList<CallBackModel> shoppingCartAddList = new ArrayList<>();
        ArrayList<CallBackModel> payTypeList = new ArrayList<>();
        ArrayList<CallBackModel> paymentCheckList = new ArrayList<>();
        ArrayList<CallBackModel> orderConfirmSubmitList = new ArrayList<>();
        ArrayList<CallBackModel> orderDetailList = new ArrayList<>();
        
        //ty shop
        ArrayList<CallBackModel> getTYShopProvinceList = new ArrayList<>();
        ArrayList<CallBackModel> getTYShopUpdateList = new ArrayList<>();
        ArrayList<CallBackModel> getTYShopPictureList = new ArrayList<>();
        
        //exchange
        ArrayList<CallBackModel> applyExchangeList = new ArrayList<>();
        ArrayList<CallBackModel> uploadExchangePictureList = new ArrayList<>();
        ArrayList<CallBackModel> getExchangeDetailList = new ArrayList<>();
        ArrayList<CallBackModel> getLogisticsCompanyList = new ArrayList<>();
        ArrayList<CallBackModel> submitLogisticsList = new ArrayList<>();
        
        ArrayList<CallBackModel> checkMailActiveList = new ArrayList<>();
        ArrayList<CallBackModel> requestCloseOrderList = new ArrayList<>();
        ArrayList<CallBackModel> requestBuyNowList = new ArrayList<>();
        ArrayList<CallBackModel> buyNowToOrderList = new ArrayList<>();
        
        //lock
        ArrayList<CallBackModel> logList = new ArrayList<>();
        ArrayList<CallBackModel> requestKeyList = new ArrayList<>();
        ArrayList<CallBackModel> sendKeyList = new ArrayList<>();
        
        ArrayList<CallBackModel> imList = new ArrayList<>();
        
        //push
        ArrayList<CallBackModel> setPushList = new ArrayList<>();
        ArrayList<CallBackModel> pushMessageList = new ArrayList<>();
        
      //socket 
        ArrayList<CallBackModel> heartBeatList = new ArrayList<>();
        
        //big image
        ArrayList<CallBackModel> requestImageList = new ArrayList<>();
        
        //get thumb list
        ArrayList<CallBackModel> requestThumbList = new ArrayList<>();
        
        //get type tag list
        ArrayList<CallBackModel> requestTypeTagList = new ArrayList<>();
        
      //get price list
        ArrayList<CallBackModel> requestPriceList = new ArrayList<>();
        
        ArrayList<CallBackModel> requestSearchRecommendKeyList = new ArrayList<>();
        
        ArrayList<CallBackModel> searchList = new ArrayList<>();
        
        ArrayList<CallBackModel> searchKeyWordList = new ArrayList<>();
        
        ArrayList<CallBackModel> requestInvoiceList = new ArrayList<>();
        
        ArrayList<CallBackModel> saveInvoiceList = new ArrayList<>();
        
        ArrayList<CallBackModel> promotList = new ArrayList<>();
        
        ArrayList<CallBackModel> getActInfoList = new ArrayList<>();
        
        ArrayList<CallBackModel> checkActCodeList = new ArrayList<>();
        
        ArrayList<CallBackModel> reqActCodeList = new ArrayList<>();
        
        ArrayList<CallBackModel> categoryList = new ArrayList<>();
        
        //latest recommend
        ArrayList<CallBackModel> newRecommendList = new ArrayList<>();
        
        //sales promotion list
        ArrayList<CallBackModel> salesPromotionList = new ArrayList<>();
        
        //tysoho  province
        ArrayList<CallBackModel> provinceList = new ArrayList<>();
        
        //services network List
        ArrayList<CallBackModel> servicesNetworkList = new ArrayList<>();
        
        //life provinceList
        ArrayList<CallBackModel> lifeProvinceList = new ArrayList<>();
        
        //lifeUpdateListList
        ArrayList<CallBackModel> lifeUpdateListList = new ArrayList<>();
        
        ArrayList<CallBackModel> rockAndRockList = new ArrayList<>();
        
        ArrayList<CallBackModel> getDateZeroList = new ArrayList<>();
        
        
        /**
         * Adds the entry unless an entry with the same index code is already in the list. Returns
         * true when added, and false for a null list or a repeated code.
         */
        boolean insert(ArrayList<CallBackModel> _callbackList, CallBackModel _callbackMode) {
            if(_callbackList != null){
                boolean bExist = false;
                int callbacklistSize = _callbackList.size();
                for (int index = callbacklistSize-1; index >=0; index--) {
                    int code = _callbackList.get(index).indexCode;
                    // Only codes are compared, so the same callback object can be in the list
                    // several times under different codes.
                    if (code == _callbackMode.indexCode) {
                        bExist = true;
                        return false;
                    }
                }
                // Reaching this line means the loop found no equal code, so the entry is always
                // appended here.
                if (!bExist){
                    _callbackList.add(_callbackMode);
                }
                return true;
            }
            // A null list means no list was found for the protocol id, and
            // registerProtocolCallback then returns -1.
            return false;
        }
    }
    /**
     * Pairs a callback with the index code it was registered under. The code is the key for
     * duplicate checks and for removal. As an inner, non-static class, each instance is tied to a
     * ProtocolManager instance.
     */
    public class CallBackModel{
        public CallBackModel(IProtocolCallback iProtocolCallback,int indexCode){
            this.iProtocolCallback = iProtocolCallback;
            this.indexCode = indexCode;
        }
        public IProtocolCallback iProtocolCallback;
        public int indexCode;
    }
    
    
    /**
     * Maps a protocol id to its list in callbackList, or returns null when the id is not one of
     * the cases below. The list is returned live, so callers that change it change the stored
     * state.
     */
    public ArrayList<CallBackModel>  getCallbackList(int protocolId){
        ArrayList<CallBackModel> tmpCallbackList = null;
        switch (protocolId) {
            //protocol al
            case 1:
                tmpCallbackList = callbackList.userInfoList;
                break;
            case 2:
                tmpCallbackList = callbackList.registList;
                break;
            case 3:
                tmpCallbackList = callbackList.uploadPhotoList;
                break;
            case 4:
                tmpCallbackList = callbackList.addressSaveList;
                break;
            case 5:
                tmpCallbackList = callbackList.addressGetList;
                break;
                
            //log user    
            case 6:
                tmpCallbackList = callbackList.loginList;
                break;
            case 7:
                tmpCallbackList = callbackList.userInfoDetailList;
                break;
            case 8:
                tmpCallbackList = callbackList.userInfoEditList;
                break;
            case 9:
                tmpCallbackList = callbackList.passwordList;
                break;
            // Id 100 maps to changePasswordList. No case exists for 10, so id 10 returns null.
            case 100:
                tmpCallbackList = callbackList.changePasswordList;
                break;

            case 11:
                tmpCallbackList = callbackList.recommendList;
                break;
            case 12:
                tmpCallbackList = callbackList.recommendPageList;
                break;
            case 13:
                tmpCallbackList = callbackList.productTypeList;
                break;
            case 14:
                tmpCallbackList = callbackList.feedbackList;
                break;
            case 16:
                tmpCallbackList = callbackList.widgetList;
                break;
                
            case 21:
                tmpCallbackList = callbackList.productList;
                break;
            case 22:
                tmpCallbackList = callbackList.productInfoList;
                break;
            case 24:
                tmpCallbackList = callbackList.productCommendList;
                break;

            case 25:
                tmpCallbackList = callbackList.packageList;
                break;
            case 26:
                tmpCallbackList = callbackList.productInfoForCommentList;
                break;
            case 27:
                tmpCallbackList = callbackList.productCommentSaveList;
                break;
                
            case 31:
                tmpCallbackList = callbackList.shoppingCartList;
                break;    
            case 32:
                tmpCallbackList = callbackList.orderConfirmList;
                break;    
            case 33:
                tmpCallbackList = callbackList.historyList;
                break;    
            case 34:
                tmpCallbackList = callbackList.shoppingCartEditList;
                break;    
            case 35:
                tmpCallbackList = callbackList.shoppingCartAddList;
                break;    
            case 36:
                tmpCallbackList = callbackList.payTypeList;
                break;    
            case 37:
                tmpCallbackList = callbackList.paymentCheckList;
                break;      
            case 38:
                tmpCallbackList = callbackList.orderConfirmSubmitList;
                break;    
            case 39:
                tmpCallbackList = callbackList.orderDetailList;
                break;    
                
                //TY shop
            case 41:
                tmpCallbackList = callbackList.getTYShopProvinceList;
                break;  
            case 42:
                tmpCallbackList = callbackList.getTYShopUpdateList;
                break;  
                
                //exchange
            case 51:
                tmpCallbackList = callbackList.applyExchangeList;
                break;    
            case 52:
                tmpCallbackList = callbackList.uploadExchangePictureList;
                break;  
            case 53:
                tmpCallbackList = callbackList.getExchangeDetailList;
                break;    
            case 54:
                tmpCallbackList = callbackList.getLogisticsCompanyList;
                break;    
            case 55:
                tmpCallbackList = callbackList.submitLogisticsList;
                break;   
                
            case 61:
                tmpCallbackList = callbackList.checkMailActiveList;
                break;    
            case 62:
                tmpCallbackList = callbackList.requestCloseOrderList;
                break;    
            case 64:
                tmpCallbackList = callbackList.requestBuyNowList;
                break;    
            // Case order in a switch does not matter, so 64 listed before 63 changes nothing; each
            // id still reaches its own list.
            case 63:
                tmpCallbackList = callbackList.buyNowToOrderList;
                break;    
            //imCommmand
            case 801:
                tmpCallbackList = callbackList.imList;
                break;
                
           //lock
            case 91:
                tmpCallbackList = callbackList.logList;
                break;
            case 101:
                tmpCallbackList = callbackList.requestKeyList;
                break;    
            case 102:
                tmpCallbackList = callbackList.sendKeyList;
                break;        
            //push
            case 902:
                tmpCallbackList = callbackList.setPushList;
                break;    
            case 904:
                tmpCallbackList = callbackList.pushMessageList;
                break;
            case 906:
                tmpCallbackList = callbackList.heartBeatList;
                break;
            
                
            //big image protocol    
            case -2:
                // -2 and -3 are negative ids for the image and thumbnail lists, separate from the
                // positive server protocol ids.
                tmpCallbackList = callbackList.requestImageList;
                break;
            //get thumb
            case -3:
                tmpCallbackList = callbackList.requestThumbList;
            break;
            //get type tag list
            case 65:
                tmpCallbackList = callbackList.requestTypeTagList;
            break;
            //get price list
            case 66:
                tmpCallbackList = callbackList.requestPriceList;
            break;
            //get search keyword list
            case 71:
                tmpCallbackList = callbackList.requestSearchRecommendKeyList;
            break;
            //search
            case 72:
                tmpCallbackList = callbackList.searchList;
            break;
            
            //search by keyword
            case 73:
                tmpCallbackList = callbackList.searchKeyWordList;
            break;
            
          //save invoice
            case 74:
                tmpCallbackList = callbackList.saveInvoiceList;
                break;
                
              //request invoice
            case 75:
                tmpCallbackList = callbackList.requestInvoiceList;
                break;
            //promot
            case 67:
                tmpCallbackList = callbackList.promotList;
                break;
                
            //act info
            case 76:
                tmpCallbackList = callbackList.getActInfoList;
                break;
          //act code check
            case 77:
                tmpCallbackList = callbackList.checkActCodeList;
                break;
            //act code request
            case 78:
                tmpCallbackList = callbackList.reqActCodeList;
                break;
                
              //get category
            case 68:
                tmpCallbackList = callbackList.categoryList;
                break;
                
            //get new recommend
            case 80:
                tmpCallbackList = callbackList.newRecommendList;
                break;
            //get sales promotion list
            case 81:
                tmpCallbackList = callbackList.salesPromotionList;
                break;
                //get province list
            case 82:
                tmpCallbackList = callbackList.provinceList;
                break;
                //services network List
            case 83:
                tmpCallbackList = callbackList.servicesNetworkList;
                break;
                //LIFE province List
            case 84:
                tmpCallbackList = callbackList.lifeProvinceList;
                break;
                //LIFE update list List
            case 85:
                tmpCallbackList = callbackList.lifeUpdateListList;
                break;
            case 86:
                tmpCallbackList = callbackList.rockAndRockList;
                break;
                
                //ty shop pictrue list
            case 87:
                tmpCallbackList = callbackList.getTYShopPictureList;
                break;
            case 88:
                tmpCallbackList = callbackList.getDateZeroList;
                break;
            // Any unmapped id leaves the result null. For example, registerProtocolCallback(905,
            // cb) then returns -1 and unRegisterProtocolCallback(905, cb, code) returns false.
            default:
                break;
        }
        return tmpCallbackList;
    }
    
}
