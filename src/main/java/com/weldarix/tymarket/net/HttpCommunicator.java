/*
 * Sends each request model to the market server over HTTP and returns the reply text cut down to
 * its outermost JSON array or object. One shared instance owns a single NetworkManager. Most
 * public methods only pick a server script under TymarketConfig.SERVER_IP and pass the model to a
 * private getPostResponseJsonStr overload. That overload flattens the model into form pairs
 * through ReflectUtil, can append device and resolution fields, posts the pairs and runs
 * filterJsonStr on the reply. Requests that carry JSON arrays, file uploads and the visit log
 * build their form pairs by hand instead, and loadImage with buildImageId caches downloaded images
 * on disk under ids derived from the URL.
 */
package com.weldarix.tymarket.net;

import android.content.Context;
import android.util.Log;

import com.weldarix.tymarket.TyMarketApplication;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.util.DES;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.FileUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.ReflectUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class HttpCommunicator {
    public static final String TAG = "HttpCommunicator";

    /**
     * The context given to the first getInstance call; it supplies the package name, version code,
     * device info, resolution and the image id suffix.
     */
    private Context mContext;

    /**
     * Created lazily by getInstance and kept for the life of the class, so every caller shares one
     * NetworkManager.
     */
    private static HttpCommunicator instance = null;

    /**
     * Created once in the constructor from mContext; every request, upload and download in this
     * class goes through it.
     */
    private NetworkManager networkManager = null;

    private HttpCommunicator(Context context) {
        mContext = context;
        networkManager = new NetworkManager(mContext);
    }

    /**
     * Only the first call's context is stored. Later calls return the existing instance and ignore
     * their argument, so the context passed first stays referenced by mContext and by
     * networkManager.
     */
    public static HttpCommunicator getInstance(Context context) {
        if (instance == null) {
            instance = new HttpCommunicator(context);
        }
        return instance;
    }

    /**
     * Delegates entirely to NetworkManager; the boolean is whatever that call reports.
     */
    public boolean urlDownloadToFile(String strurl, String filename) {
        return networkManager.urlDownloadToFile(strurl, filename);
    }

    private String get(String strUrl) {
        try {
            List<BasicNameValuePair> respondHead = new ArrayList<BasicNameValuePair>();
            String strReturn = networkManager.connectionWithApache(false, strUrl, null, null, respondHead);
            if (respondHead.size() > 0) {
                Iterator<BasicNameValuePair> iterator = respondHead.iterator();
                while (iterator.hasNext()) {
                    BasicNameValuePair pair = iterator.next();
                    if (pair.getName().equals("StatusLine")) {
                        if (pair.getValue().contains("200 OK")) {
                            return strReturn;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a GET URL by hand instead of using the post helpers. The version code comes from
     * DeviceUtil.getVersionCode with 0 as its second argument, and the reply is returned raw,
     * without filterJsonStr, so any text around the JSON reaches the caller.
     */
    public String getUpdateJsonStr() {
        LogUtil.i(TAG, "getUpdateJsonStr");
        StringBuffer requrl = new StringBuffer();
        // When SERVER_IP equals the fixed address literal, the package name is sent unchanged; for
        // any other server it gets a '.test' suffix, e.g. com.weldarix.tymarket becomes
        // com.weldarix.tymarket.test.
        requrl.append("http://").append(TymarketConfig.UPGRADE_HOST).append("?ver=")
                .append(DeviceUtil.getVersionCode(mContext, 0)).append("&packname=")
                .append("203.0.113.10".equals(TymarketConfig.SERVER_IP) ? mContext.getPackageName() : (mContext.getPackageName() + ".test"));
        // The last argument is null, so no response headers are collected and the status line is
        // not checked here.
        return networkManager.connectionWithApache(false, requrl.toString(), null, null, null);
    }

    public String getUserInfoJsonStr(BaseProtocolModel reqModel) {
        // The trailing false, true means no device info but an added 'sr' resolution field; every
        // method here that passes this pair of flags gets the same extra field.
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/userinfo.php", reqModel, false, true);
    }

    public String getRegisterJsonStr(BaseProtocolModel reqModel) {
        // The three-argument overload sets hasDeviceInfo to true and hasSR to false, so
        // registration carries the device fields but no resolution.
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/reg.php", reqModel, true);
    }

    public String getUploadPhotoJsonStr(BaseProtocolModel reqModel) {
        // Returns '' without any network call when the model is null or its user id is empty, so
        // callers see the same empty result for a bad request as for an empty reply.
        if (reqModel == null) {
            return "";
        }
        // reqModel must be a ProtocolRequestModel.UserPhoto; any other subtype throws
        // ClassCastException here, and that exception is not caught.
        String userid = ((ProtocolRequestModel.UserPhoto)reqModel).getUserid();
        if (StringUtil.isStringEmpty(userid)) {
            return "";
        }
        String rspJsonStr = "";
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(TymarketConfig.SERVER_IP + "/face.php");
        LogUtil.i("yuan", "请求的数据：getUploadPhotoJsonStr reqModel:" + reqModel);
        // The photo goes through NetworkManager.uploadPhoto instead of the form-post path, so no
        // Protocol pair is added in this method; the reply is still trimmed by filterJsonStr.
        rspJsonStr = networkManager.uploadPhoto(userid, ((ProtocolRequestModel.UserPhoto)reqModel).getPhoto(), reqUrl.toString());
        LogUtil.e("yuan", "返回的数据：getUploadPhotoJsonStr rspJsonStr:" + rspJsonStr);
        return filterJsonStr(rspJsonStr);
    }

    public String getAddressSaveJsonStr(BaseProtocolModel reqModel) {
        // Builds the form by hand because the address list must travel as one JSON array string
        // under 'data', not through ReflectUtil flattening. The model must be a
        // ProtocolRequestModel.AddressSave.
        if (reqModel == null) {
            return "";
        }
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(TymarketConfig.SERVER_IP + "/addresssave.php");
        // 地址数据以JSON数组的形式放在 data 参数中
        List<BasicNameValuePair> datas = new ArrayList<BasicNameValuePair>();
        ProtocolRequestModel.AddressSave address = (ProtocolRequestModel.AddressSave)reqModel;
        datas.add(new BasicNameValuePair("Protocol", reqModel.getProtocol() + ""));
        datas.add(new BasicNameValuePair("userid", address.getUserid()));
        JSONArray array = address.getJSONData();
        // This check comes after the Protocol and userid pairs are built, so a null array discards
        // them and no request is sent.
        if (array == null) {
            return "";
        }
        String strArray = array.toString();
        datas.add(new BasicNameValuePair("data", strArray));
        return getPostResponseJsonStr(reqUrl.toString(), datas);
    }

    public String getAddressFetchJsonStr(BaseProtocolModel reqModel) {
        // The two-argument overload posts the flattened model with neither device info nor 'sr';
        // most endpoints in this class use it.
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/addressobtain.php", reqModel);
    }

    public String getLoginJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/login.php", reqModel);
    }

    public String getUserInfoDetailJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/accountinfo.php", reqModel, false, true);
    }

    public String getUserInfoEditJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/editinfo.php", reqModel);
    }

    public String getPasswordJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/getpwd.php", reqModel);
    }

    public String getChangePasswordJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/pwdedit.php", reqModel);
    }

    public String getRecommendJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/recommend.php", reqModel, false, true);
    }

    public String getRecommendPageJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/recommendlist.php", reqModel, false, true);
    }

    public String getProductTypeJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/index3.php", reqModel);
    }

    public String getFeedbackJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/addfeedback.php", reqModel);
    }

    /**
     * 获取商品列表
     * @param reqModel
     * @return
     */
    public String getProductListJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/productlist.php", reqModel, false, true);
    }

    public String getProductInfoJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/prodetails.php", reqModel, false, true);
    }

    public String getProductCommentJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/comment.php", reqModel);
    }

    public String getPackageListJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/setmeal.php", reqModel, false, true);
    }

    /**
     * For Comments
     * @param reqModel
     * @return
     *
     */
    public String getProductInfoForCommentJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/productinfo.php", reqModel, false, true);
    }

    public String getProductCommentSaveJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/addcomment.php", reqModel);
    }

    public String getShoppingCartListJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/cartlist.php", reqModel, false, true);
    }

    public String getOrderComfirmJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/orderselect.php", reqModel);
    }

    public String getHistoryListJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/history.php", reqModel);
    }

    /**
     * 修改购物车
     * @param reqModel
     * @return
     *
     */
    public String getShoppingCartEditJsonStr(BaseProtocolModel reqModel) {
        if (reqModel == null) {
            return "";
        }
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(TymarketConfig.SERVER_IP + "/editcart.php");
        // 购物车数据以JSON数组的形式放在 data 参数中
        List<BasicNameValuePair> datas = new ArrayList<BasicNameValuePair>();
        // The cast requires a ProtocolRequestModel.ShoppingCartEdit; any other subtype throws
        // ClassCastException before anything is sent.
        ProtocolRequestModel.ShoppingCartEdit cart = (ProtocolRequestModel.ShoppingCartEdit)reqModel;
        datas.add(new BasicNameValuePair("Protocol", reqModel.getProtocol() + ""));
        datas.add(new BasicNameValuePair("userid", cart.getUserid()));
        JSONArray array = cart.getJSONData();
        // A null array returns '' and sends nothing, even though the Protocol and userid pairs are
        // already built.
        if (array == null) {
            return "";
        }
        String strArray = array.toString();
        datas.add(new BasicNameValuePair("data", strArray));
        return getPostResponseJsonStr(reqUrl.toString(), datas);
    }

    /**
     * 添加购物车
     * @param reqModel
     * @return
     *
     */
    public String getShoppingCartAddJsonStr(BaseProtocolModel reqModel) {
        if (reqModel == null) {
            return "";
        }
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(TymarketConfig.SERVER_IP + "/addcart.php");
        // 购物车数据以JSON数组的形式放在 data 参数中
        List<BasicNameValuePair> datas = new ArrayList<BasicNameValuePair>();
        // Same form layout as the cart edit (Protocol, userid and the array under 'data'), but the
        // model must be a ShoppingCartAdd and the post goes to addcart.php.
        ProtocolRequestModel.ShoppingCartAdd cart = (ProtocolRequestModel.ShoppingCartAdd)reqModel;
        datas.add(new BasicNameValuePair("Protocol", reqModel.getProtocol() + ""));
        datas.add(new BasicNameValuePair("userid", cart.getUserid()));
        JSONArray array = cart.getJSONData();
        if (array == null) {
            return "";
        }
        String strArray = array.toString();
        datas.add(new BasicNameValuePair("data", strArray));
        return getPostResponseJsonStr(reqUrl.toString(), datas);
    }

    /**
     * 获取支付方式列表
     * @param reqModel
     * @return
     *
     */
    public String getPayTypeJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/pay.php", reqModel);
    }

    /**
     * 支付状态查询
     * @param reqModel
     * @return
     *
     */
    public String getPaymentCheckJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/paycheck.php", reqModel);
    }

    /**
     * 保存订单
     * @param reqModel
     * @return
     *
     */
    public String getOrderConfirmSubmitJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/addorder.php", reqModel);
    }

    /**
     * 获取订单详情
     * @param reqModel
     * @return
     *
     */
    public String getOrderDetailJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/orderdetails.php", reqModel);
    }

    /**
     * 获取ty店省份列表
     * @param reqModel
     * @return
     *
     */
    public String getTYShopProvinceJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/lifeid.php", reqModel);
    }

    public String getTYShopUpdateJsonStr(BaseProtocolModel reqModel) {
        // Same hand-built pattern as the cart methods, but keyed by 'pid' instead of 'userid',
        // with the array under 'list' instead of 'data'.
        if (reqModel == null) {
            return "";
        }
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(TymarketConfig.SERVER_IP + "/lifthouse.php");
        List<BasicNameValuePair> datas = new ArrayList<BasicNameValuePair>();
        ProtocolRequestModel.TYShopUpdate cart = (ProtocolRequestModel.TYShopUpdate)reqModel;
        datas.add(new BasicNameValuePair("Protocol", reqModel.getProtocol() + ""));
        // getPid() is concatenated with an empty string so that whatever it returns is sent as its
        // text form.
        datas.add(new BasicNameValuePair("pid", cart.getPid() + ""));
        JSONArray array = cart.getJSONData();
        if (array == null) {
            return "";
        }
        String strArray = array.toString();
        datas.add(new BasicNameValuePair("list", strArray));
        return getPostResponseJsonStr(reqUrl.toString(), datas);
    }

    public String getTYShopPictureJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/housephotonew.php", reqModel);
    }

    /**
     * 提交换货申请
     * @param reqModel
     * @return
     *
     */
    public String getApplyExchangeJsonStr(BaseProtocolModel reqModel) {
        // Sends five scalar fields as well as Protocol, plus the item array under 'list'. num and
        // type are turned into text by concatenation, while myinfo and detailid are passed as
        // returned. All pairs are built before the null-array check, so a missing array still
        // aborts with '' and no request.
        if (reqModel == null) {
            return "";
        }
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(TymarketConfig.SERVER_IP + "/return.php");
        List<BasicNameValuePair> datas = new ArrayList<BasicNameValuePair>();
        ProtocolRequestModel.ApplyExchange apply = (ProtocolRequestModel.ApplyExchange)reqModel;
        datas.add(new BasicNameValuePair("Protocol", reqModel.getProtocol() + ""));
        datas.add(new BasicNameValuePair("userid", apply.getUserid()));
        datas.add(new BasicNameValuePair("num", apply.getNum() + ""));
        datas.add(new BasicNameValuePair("type", apply.getType() + ""));
        datas.add(new BasicNameValuePair("myinfo", apply.getMyinfo()));
        datas.add(new BasicNameValuePair("detailid", apply.getDetailid()));
        JSONArray array = apply.getJSONData();
        if (array == null) {
            return "";
        }
        String strArray = array.toString();
        datas.add(new BasicNameValuePair("list", strArray));
        return getPostResponseJsonStr(reqUrl.toString(), datas);
    }

    public String getUploadExchangePictureJsonStr(BaseProtocolModel reqModel) {
        // Returns '' without a request when the model is null or its user id is empty. Otherwise
        // it uploads through NetworkManager.uploadFile, with text fields in one Hashtable and
        // binary parts in another keyed by part name.
        if (reqModel == null) {
            return "";
        }
        String userid = ((ProtocolRequestModel.UploadExchangePicture)reqModel).getUserid();
        if (StringUtil.isStringEmpty(userid)) {
            return "";
        }
        String rspJsonStr = "";
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(TymarketConfig.SERVER_IP + "/reimg.php");
        LogUtil.i("yuan", "请求的数据：getUploadExchangePictureJsonStr reqModel:" + reqModel);
        Hashtable<String, String> mValueTable = new Hashtable<String, String>();
        mValueTable.put("userid", userid);
        // The Protocol value is the fixed 52 written here, not reqModel.getProtocol(), so changing
        // the model's protocol id does not change what this upload sends.
        mValueTable.put("Protocol", String.valueOf(52));
        Hashtable<String, byte[]> mDataTable = new Hashtable<String, byte[]>();
        // Hashtable rejects null values, so a null getData() throws NullPointerException at this
        // put; this method does not catch it.
        mDataTable.put("data", ((ProtocolRequestModel.UploadExchangePicture)reqModel).getData());
        rspJsonStr = networkManager.uploadFile(mValueTable, mDataTable, reqUrl.toString());
        LogUtil.e("yuan", "返回的数据：getUploadExchangePictureJsonStr rspJsonStr:" + rspJsonStr);
        return filterJsonStr(rspJsonStr);
    }

    public String getExchangeDetailJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/returndetail.php", reqModel);
    }

    public String getLogisticsJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/logistics.php", reqModel);
    }

    /**
     * 提交物流单号
     * @param reqModel
     * @return
     *
     */
    public String getSubmitLogisticsJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/returnlogistics.php", reqModel);
    }

    /**
     * 发送请求检查邮件激活
     * @param reqModel
     * @return
     *
     */
    public String getCheckMailActiveJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/checkemail.php", reqModel);
    }

    /**
     * 获取请求关闭订单
     * @param reqModel
     * @return
     *
     */
    public String getRequestCloseOrderJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/closeorder.php", reqModel);
    }

    /**
     * 获取请求立即购买
     * @param reqModel
     * @return
     *
     */
    public String getRequestBuyNowJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/quickorderselect.php", reqModel);
    }

    /**
     * 立即购买生成订单
     * @param reqModel
     * @return
     *
     */
    public String getBuyNowToOrderJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/quickaddorder.php", reqModel);
    }

    /**
     * 获取首页桌面小控件信息
     * @param reqModel
     * @return
     *
     */
    public String getWidgetJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/index4.php", reqModel, false, true);
    }

    /**
     * 发送设备访问日志至服务器
     * @return
     *
     */
    public String getLogJsonStr(BaseProtocolModel reqModel) {
        // reqModel is never read. The body is always Protocol '91' plus the device fields, the
        // screen resolution and the OS version.
        Context appContext = TyMarketApplication.mContext;
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(TymarketConfig.SERVER_IP + "/visitlog.php");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("Protocol", "91"));
        // Device info is taken with the stored mContext, while the resolution on the next line
        // uses the application-wide TyMarketApplication.mContext.
        DeviceUtil.getDeviceInfo(mContext, params);
        params.add(new BasicNameValuePair("sr", DeviceUtil.getResolution(appContext, null)));
        params.add(new BasicNameValuePair("stype", DeviceUtil.getOSVersion()));
        return getPostResponseJsonStr(reqUrl.toString(), params);
    }

    /**
     * 请求密保
     * @param reqModel
     * @return
     *
     */
    public String getRequestKeyJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/verify.php", reqModel);
    }

    /**
     * 发送密保
     * @param reqModel
     * @return
     *
     */
    public String getSendKeyJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/checkverify.php", reqModel);
    }

    public String getTypeTagListJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/index33.php", reqModel);
    }

    public String getCategoryListJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/categorylist.php", reqModel);
    }

    /**
     * 请求促销列表
     * @param reqModel
     * @return
     *
     */
    public String getSalesPromotionListJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/promotions.php", reqModel);
    }

    /**
     * 请求最新推荐
     * @param reqModel
     * @return
     *
     */
    public String getNewRecommendListJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/recommendnew.php", reqModel);
    }

    /**
     * 请求省市区信息列表
     * @param reqModel
     * @return
     *
     */
    public String getProvinceModelListJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/provincelist.php", reqModel);
    }

    /**
     * 请求服务网点列表
     * @param reqModel
     * @return
     *
     */
    public String getServicesNetworkListJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/shoplist.php", reqModel);
    }

    public String getLifeProvinceListJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/lifeidnew.php", reqModel);
    }

    public String getLifeUpdateListJsonStr(BaseProtocolModel reqModel) {
        // Same layout as getTYShopUpdateJsonStr ('pid' plus the array under 'list'), but it needs
        // a RequestLifeUpdateList and posts to lifehousenew.php.
        if (reqModel == null) {
            return "";
        }
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(TymarketConfig.SERVER_IP + "/lifehousenew.php");
        List<BasicNameValuePair> datas = new ArrayList<BasicNameValuePair>();
        ProtocolRequestModel.RequestLifeUpdateList cart = (ProtocolRequestModel.RequestLifeUpdateList)reqModel;
        datas.add(new BasicNameValuePair("Protocol", reqModel.getProtocol() + ""));
        datas.add(new BasicNameValuePair("pid", cart.getPid() + ""));
        JSONArray array = cart.getJSONData();
        if (array == null) {
            return "";
        }
        String strArray = array.toString();
        datas.add(new BasicNameValuePair("list", strArray));
        return getPostResponseJsonStr(reqUrl.toString(), datas);
    }

    /**
     * 请求即时消息
     * @param reqModel
     * @return
     *
     */
    public String getIMJsonStr(BaseProtocolModel reqModel) {
        // Targets SERVER_PUSH_IP instead of SERVER_IP. The model is flattened by ReflectUtil as in
        // the generic path, but here a null result or any exception returns '' instead of posting
        // an empty body.
        if (reqModel == null) {
            return "";
        }
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(TymarketConfig.SERVER_PUSH_IP + "/getmessage.php");
        List<BasicNameValuePair> datas = null;
        try {
            datas = ReflectUtil.getInstance().getPostParamBody(reqModel);
            if (datas == null) {
                return "";
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getIMJsonStr:: ProtocolId = " + reqModel.getProtocol() + ", e = " + e);
            return "";
        }
        // URLEncoder.encode turns spaces into '+' and reserved characters into %XX escapes before
        // the pair is added, so a user agent 'a b/c' is sent as 'a+b%2Fc'.
        datas.add(new BasicNameValuePair("product", URLEncoder.encode(DeviceUtil.getUserAgent())));
        return getPostResponseJsonStr(reqUrl.toString(), datas);
    }

    /**
     * 商品采购询价
     * @param reqModel
     * @return
     *
     */
    public String getRequestPriceJsonStr(BaseProtocolModel reqModel) {
        // Like the cart methods but with an extra 'index' field taken from the model; the model
        // must be a ProtocolRequestModel.RequestPrice, and a null array returns ''.
        if (reqModel == null) {
            return "";
        }
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(TymarketConfig.SERVER_IP + "/getprice.php");
        List<BasicNameValuePair> datas = new ArrayList<BasicNameValuePair>();
        ProtocolRequestModel.RequestPrice cart = (ProtocolRequestModel.RequestPrice)reqModel;
        datas.add(new BasicNameValuePair("Protocol", reqModel.getProtocol() + ""));
        datas.add(new BasicNameValuePair("userid", cart.getUserid()));
        datas.add(new BasicNameValuePair("index", cart.getIndex() + ""));
        JSONArray array = cart.getJSONData();
        if (array == null) {
            return "";
        }
        String strArray = array.toString();
        datas.add(new BasicNameValuePair("data", strArray));
        return getPostResponseJsonStr(reqUrl.toString(), datas);
    }

    /**
     * 请求搜索推荐关键字
     * @param reqModel
     * @return
     *
     */
    public String getSearchRecommendKeyJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/searchwords.php", reqModel);
    }

    public String getSearchResultJsonStr(BaseProtocolModel reqModel) {
        // Both flags are true, so device info and 'sr' are both appended; the keyword lookup below
        // uses the same pair.
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/search.php", reqModel, true, true);
    }

    public String getSearchKeywordJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/searchwordlenovo.php", reqModel, true, true);
    }

    public String getRequestInvoicJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/invoiceget.php", reqModel);
    }

    public String getSaveInvoiceResultJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/invoiceset.php", reqModel);
    }

    /**
     * 获取优惠促销活动
     * @param reqModel
     * @return
     *
     */
    public String getRequestPromotJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/redemptionlist.php", reqModel, false, true);
    }

    /**
     * 请求营销活动信息
     * @param reqModel
     * @return
     *
     */
    public String getRequestActInfoJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/activity.php", reqModel, false, true);
    }

    /**
     * 请求校验活动码
     * @param reqModel
     * @return
     *
     */
    public String getRequestCheckActCodeJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/checkcode.php", reqModel);
    }

    /**
     * 请求获取邀请码
     * @param reqModel
     * @return
     *
     */
    public String getRequestReqActCodeJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/getactcode.php", reqModel);
    }

    /**
     * 请求摇一摇
     * @param reqModel
     * @return
     *
     */
    public String getRockAndRockJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/rock.php", reqModel);
    }

    public String getDateZeroJsonStr(BaseProtocolModel reqModel) {
        return getPostResponseJsonStr(TymarketConfig.SERVER_IP + "/date.php", reqModel);
    }

    private String getGetResponseJsonStr(String path, BaseProtocolModel paramObj) {
        return getGetResponseJsonStr(path, paramObj, false);
    }

    /**
     * 添加DeviceINFO参数
     * @param path
     * @param paramObj
     * @param hasdeviceInfo
     * @return
     *
     */
    private String getGetResponseJsonStr(String path, BaseProtocolModel paramObj, boolean hasdeviceInfo) {
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(path);
        if (paramObj != null) {
            try {
                String keyValue = ReflectUtil.getInstance().getGetParamStr(paramObj);
                reqUrl.append(keyValue);
            } catch (Exception e) {
                LogUtil.e(TAG, "getGetResponseJsonStr:: ProtocolId = " + paramObj.getProtocol() + ", e = " + e);
                return "";
            }
        }
        String url = reqUrl.toString();
        if (hasdeviceInfo) {
            if (url.contains("?")) {
                url += "&" + DeviceUtil.getDeviceInfo(mContext);
            } else {
                url += "?" + DeviceUtil.getDeviceInfo(mContext);
            }
        }
        String protocolId = paramObj == null ? "" : String.valueOf(paramObj.getProtocol());
        LogUtil.i("yuan", "请求的数据：getGetResponseJsonStr:: ProtocolId = " + protocolId + ", url = " + url);
        String rspJsonStr = "";
        rspJsonStr = networkManager.connectionWithApache(false, url, null, null, null);
        LogUtil.e("yuan", "返回的数据：getPostResponseJsonStr::ProtocolId = " + protocolId + ", rspJSONStr = " + rspJsonStr);
        return filterJsonStr(rspJsonStr);
    }

    private String getPostResponseJsonStr(String path, BaseProtocolModel paramObj) {
        // Logs the bare path through android.util.Log under tag gyp2, then posts with both extras
        // turned off.
        Log.d("gyp2", "path : " + path);
        return getPostResponseJsonStr(path, paramObj, false, false);
    }

    private String getPostResponseJsonStr(String path, BaseProtocolModel paramObj, boolean hasDeviceInfo) {
        return getPostResponseJsonStr(path, paramObj, hasDeviceInfo, false);
    }

    private String getPostResponseJsonStr(String path, List<BasicNameValuePair> postParamBody) {
        // Posts a body the caller built, as it stands. The path must already include the scheme
        // because nothing is prepended here, and postParamBody must be non-null because its
        // toString is logged before the request.
        String rspJsonStr = "";
        LogUtil.i("yuan", "请求的数据：getPostResponseJsonStr postParamBody:" + postParamBody.toString());
        rspJsonStr = networkManager.connectionWithApache(true, path, null, postParamBody, null);
        LogUtil.e("yuan", "返回的数据：getPostResponseJsonStr:: rspJSONStr = " + rspJsonStr);
        return filterJsonStr(rspJsonStr);
    }

    /**
     * 添加DeviceINFO, 添加SR参数
     * @param path
     * @param paramObj
     * @param hasDeviceInfo
     * @param hasSR
     * @return
     *
     */
    private String getPostResponseJsonStr(String path, BaseProtocolModel paramObj, boolean hasDeviceInfo, boolean hasSR) {
        String rspJsonStr = "";
        StringBuffer reqUrl = new StringBuffer();
        reqUrl.append("http://").append(path);
        List<BasicNameValuePair> postParamBody = null;
        if (paramObj != null) {
            try {
                postParamBody = ReflectUtil.getInstance().getPostParamBody(paramObj);
            } catch (Exception e) {
                LogUtil.e(TAG, "getPostResponseJsonStr:: ProtocolId = " + paramObj.getProtocol() + ", e = " + e);
                return "";
            }
        }

        // getPostParamBody may return null; swapping in an empty list lets the device and
        // resolution steps below append without their own null checks.
        if (postParamBody == null) {
            postParamBody = new ArrayList<BasicNameValuePair>();
        }

        // The body list itself is handed to DeviceUtil.getDeviceInfo, whose return value is not
        // used here.
        if (hasDeviceInfo) {
            DeviceUtil.getDeviceInfo(mContext, postParamBody);
        }

        if (hasSR) {
            // 'sr' is appended after whatever the model and device step put in the list, using the
            // stored mContext.
            postParamBody.add(new BasicNameValuePair("sr", DeviceUtil.getResolution(mContext, null)));
        }

        String protocolId = paramObj == null ? "" : String.valueOf(paramObj.getProtocol());
        // 请求参数可能包含密码，不写入日志
        LogUtil.i("yuan", "请求的数据：getPostResponseJsonStr::ProtocolId = " + protocolId);
        // No response headers are requested, so the HTTP status is not checked; whatever
        // connectionWithApache returns goes straight into filterJsonStr.
        rspJsonStr = networkManager.connectionWithApache(true, reqUrl.toString(), null, postParamBody, null);
        LogUtil.e("yuan", "返回的数据：getPostResponseJsonStr::ProtocolId = " + protocolId + ", rspJSONStr = " + rspJsonStr);
        return filterJsonStr(rspJsonStr);
    }

    // 截取响应中最外层的JSON数组或对象
    private String filterJsonStr(String rspJSONStr) {
        // Input that StringUtil.isStringEmpty reports as empty skips the trimming and is returned
        // as it came.
        if (!StringUtil.isStringEmpty(rspJSONStr)) {
            int arrayIndex = rspJSONStr.indexOf("[");
            int objIndex = rspJSONStr.indexOf("{");
            // The array branch runs when '[' exists and either no '{' exists or '[' comes first;
            // the object branch below is the mirror case. When neither bracket occurs, both tests
            // fail and the text is kept whole.
            if (((arrayIndex != -1) && (objIndex == -1)) || ((arrayIndex != -1) && (arrayIndex < objIndex))) {
                int lastIndex = rspJSONStr.lastIndexOf("]");
                // The cut runs from the first opener to the last closer, so text on both sides is
                // dropped. For example, 'x[1,2]y' has '[' at 1, no '{' and its last ']' at 5,
                // giving substring(1, 6) = '[1,2]'. With no closer after the opener the string is
                // left unchanged.
                if (lastIndex > arrayIndex) {
                    rspJSONStr = rspJSONStr.substring(arrayIndex, (lastIndex + 1));
                }
            } else if (((objIndex != -1) && (arrayIndex == -1)) || ((objIndex != -1) && (objIndex < arrayIndex))) {
                int lastIndex = rspJSONStr.lastIndexOf("}");
                // For example, 'abc{"a":[1]}xyz' has '{' at 3 and '[' at 8, so this branch is
                // taken. The last '}' is at 11, and substring(3, 12) yields {"a":[1]}; the inner
                // array is kept because only the outer opener decides the branch.
                if (lastIndex > objIndex) {
                    rspJSONStr = rspJSONStr.substring(objIndex, (lastIndex + 1));
                }
            }
            LogUtil.i("yuan", "返回的数据，过滤后： rspJSONStr = " + rspJSONStr);
        }
        Log.d("gyp2", " " + rspJSONStr);
        return rspJSONStr;
    }

    public String loadImage(String path) {
        // Uses the temporary cache, so the empty id passed here is replaced by buildImageId(path)
        // inside the three-argument overload.
        return loadImage(path, false, "");
    }

    /**
     * Returns the id the image is cached under, or '' on a network or write failure. With persist
     * false the imgId argument is ignored and replaced by buildImageId(path) in the temporary
     * cache dir; with persist true the caller's imgId is used as given in the persistent dir.
     */
    public String loadImage(String path, boolean persist, String imgId) {
        InputStream inputStream = null;
        try {
            String cachePath = null;
            if (persist) {
                cachePath = FileUtil.getPersistendCacheDirPath();
            } else {
                cachePath = FileUtil.getCacheDirPath();
                imgId = buildImageId(path);
            }
            File file = new File(cachePath + imgId + ".temp");
            // An existing cachePath + imgId + '.temp' file short-circuits the download and returns
            // the id, so a path already on disk costs no request.
            if (file.exists()) {
                return imgId;
            }
            LogUtil.i("yuan", "开始下载图片，path = " + path);
            inputStream = networkManager.getInputStream(path);
            // A null stream from NetworkManager is treated as a connection failure and reported as
            // ''.
            if (inputStream == null) {
                LogUtil.i(TAG, "loadImage(), 联网失败, path = " + path);
                return "";
            }

            if (FileUtil.inputStream2File(inputStream, cachePath, imgId)) {
                LogUtil.w("yuan", "图片下载成功，path = " + path);
            } else {
                // A failed write yields '', the same result callers get for a network failure.
                imgId = "";
            }
            return imgId;
        } catch (Exception e) {
            // Any exception, including NoSuchAlgorithmException from buildImageId, is turned into
            // ''.
            LogUtil.e(TAG, "loadImage:: e = " + e.getMessage());
            return "";
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError returns the current imgId instead of '', unlike the Exception
            // branch above.
            LogUtil.e(TAG, "loadImage:: OutOfMemoryError, " + e.getMessage());
            return imgId;
        } finally {
            // The stream is closed on every exit path and is still null on a cache hit; errors
            // from close are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Joins DES.getMD5(path) and the suffix from DeviceUtil.filterNetPicDpi with '_'. The same
     * path and the same suffix always give the same id, which is what lets loadImage find an
     * earlier download; NoSuchAlgorithmException is passed on to the caller.
     */
    public String buildImageId(String path) throws NoSuchAlgorithmException {
        String dpiSuffix = DeviceUtil.filterNetPicDpi(mContext, path);
        return DES.getMD5(path) + "_" + dpiSuffix;
    }

    private byte[] readInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
                outStream.flush();
            }
        } catch (Exception e) {
        } finally {
            outStream.close();
        }
        byte[] data = outStream.toByteArray();
        return data;
    }

}
