/*
 * Shared constants and a few mutable static settings for the whole app: server addresses, relative
 * request paths, broadcast actions, product and push type codes, feature switches and IM polling
 * limits. SERVER_IP, SERVER_PUSH_IP, SOCKET_IP, UPGRADE_HOST, SHOW_DEBUG_LOG,
 * FEATURE_SHOW_TESTPRODUCT, MAX_IM_TIMES, IM_INTERVAL_FIRST and IM_INTERVAL_SECOND start at the
 * defaults given here, and TyMarketApplication.setConfig may overwrite them from the XML file
 * during start-up. Code reading them before that sees the defaults. Final primitive and String
 * fields are compile-time constants that javac copies into every class using them, so changing one
 * needs those classes recompiled too.
 */
package com.weldarix.tymarket;

import android.os.Environment;

import java.io.File;

/**
 * All members are static, so the class is used only through its name.
 */
public final class TymarketConfig {
    public static final String AREA_KEY = "Favorite_area";
    public static final String TYPE_KEY = "Product_type";
    public static final String PID_KEY = "Product_pid";
    /**
     * SERVER_IP and SERVER_PUSH_IP take these two addresses as their defaults.
     */
    public static final String SERVER_PRODUCTION_IP = "203.0.113.1";
    public static final String SERVER_PRODUCTION_PUSH_IP = "203.0.113.2";
    /**
     * Used for both SERVER_IP and SERVER_PUSH_IP when the config key useTestServerID is exactly
     * "true".
     */
    public static final String SERVER_TEST_IP = "203.0.113.3";

    /**
     * Defaults to production. setConfig switches both this and SERVER_PUSH_IP to SERVER_TEST_IP
     * when useTestServerID is "true", and localServer points them, SOCKET_IP and UPGRADE_HOST at one
     * host:port.
     */
    public static String SERVER_IP = SERVER_PRODUCTION_IP;
    public static String SERVER_PUSH_IP = SERVER_PRODUCTION_PUSH_IP;
    /**
     * A bare host without a port, used with SOCKET_PORT; a localServer override replaces only this
     * host, and the port stays 9002.
     */
    public static String SOCKET_IP = "203.0.113.4";
    public static final int SOCKET_PORT = 9002;
    /**
     * Not changed by a localServer override, which puts its own port inside UPGRADE_HOST instead.
     */
    public static final int UPGRADE_PORT = 8006;
    /**
     * Holds host and path with no scheme; a localServer override keeps this same path after the
     * new host:port.
     */
    public static String UPGRADE_HOST = "cloud.vendor.example/interface/Appupdate/appvel.ashx";

    /**
     * These *_HOST values are relative paths beginning with "/", not host names.
     */
    public static final String LOG_HOST = "/visitlog.php";
    /**
     * setConfig appends this to the external storage root and reads it only when storage is
     * mounted.
     */
    public static final String CONFIG_FILE = "/TyMallForTestDb/Config.xml";
    public static final int SOURCE_TYMARKET = 1;
    public static final int SOURCE_WIDGET = 2;

    /**
     * Interface fields are implicitly public static final; these values equal PRODUCT_TYPE_SINGLE,
     * PRODUCT_TYPE_PACKAGE and PRODUCT_TYPE_MESSAGE (1, 2 and 5).
     */
    public interface PushMessageType {
        public static final int TYPE_SINGLE_PRODUCT = 1;
        public static final int TYPE_PACKAGE = 2;
        public static final int TYPE_MESSAGE = 5;
    };
    public static final boolean SUPPORT_SD_CARD = false;
    public static final String SD_CARD_CACHE_DIR = "/TyMall/cache/";
    /**
     * Built once when the class is first initialised, from the storage path at that moment; as an
     * object rather than a constant, it is not copied into other classes.
     */
    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /**
     * The XML key showDebugLog overrides this, and any value other than "true" in any case sets it
     * to false.
     */
    public static boolean SHOW_DEBUG_LOG = true;
    /**
     * Set to true only by a showTestProduct value of exactly "true"; nothing here sets it back to
     * false.
     */
    public static boolean FEATURE_SHOW_TESTPRODUCT = false;
    public static final boolean FEATURE_PICTURE_ZOOM = true;

    public static final boolean USE_OLD_MAINPAGE = false;
    public static final String TY_SHOP_PROVINCE_HOST = "/lifeid.php";
    public static final String TY_SHOP_PICTURE_HOST = "/housephotonew.php";
    public static final String TY_SHOP_UPDATE_HOST = "/lifthouse.php";
    public static final String PROVINCE_LIST_HOST = "/provincelist.php";

    public static final String SERVICES_NETWORK_LIST_HOST = "/shoplist.php";

    public static final String SERVICES_LIFE_UPDATE_LIST_HOST = "/lifehousenew.php";

    public static final String SERVICES_LIFE_PROVINCE_HOST = "/lifeidnew.php";

    public static final String RECOMMEND_HOST = "/recommend.php";

    public static final String RECOMMEND_PAGE_HOST = "/recommendlist.php";

    public static final String PRODUCT_INFO_HOST = "/prodetails.php";

    public static final String PRODUCT_LIST_HOST = "/productlist.php";

    public static final String CHECK_ACTCODE_HOST = "/checkcode.php";

    public static final String CATEGORY_LIST_HOST = "/categorylist.php";

    public static final String WIDGET_HOST = "/index4.php";

    public static final String GET_EXCHANGE_DETAIL_HOST = "/returndetail.php";

    public static final String LOGIN_HOST = "/login.php";

    public static final String PACKAGE_LIST_HOST = "/setmeal.php";

    public static final String UPLOAD_EXCHANGE_PICTURE_HOST = "/reimg.php";

    public static final String USER_INFO_HOST = "/userinfo.php";

    public static final String USER_INFO_DETAIL_HOST = "/accountinfo.php";

    public static final String REGISTER_HOST = "/reg.php";

    public static final String REQUEST_KEY_HOST = "/verify.php";

    public static final String SEND_KEY_HOST = "/checkverify.php";

    public static final String HISTORY_LIST_HOST = "/history.php";

    public static final String SHOPPING_CART_LIST_HOST = "/cartlist.php";

    public static final String ADDRESS_SAVE_HOST = "/addresssave.php";

    public static final String ADDRESS_FETCH_HOST = "/addressobtain.php";

    public static final String ORDER_COMFIRM_HOST = "/orderselect.php";

    public static final String SHOPPING_CART_ADD_HOST = "/addcart.php";

    public static final String SHOPPING_CART_EDIT_HOST = "/editcart.php";

    public static final String ORDER_CONFIRM_SUBMIT_HOST = "/addorder.php";

    public static final String BUY_NOW_TO_ORDER_HOST = "/quickaddorder.php";

    public static final String REQUEST_BUY_NOW_HOST = "/quickorderselect.php";

    public static final String REQUEST_INVOICE_HOST = "/invoiceget.php";

    public static final String SAVE_INVOICE_HOST = "/invoiceset.php";

    public static final String ORDER_SUBMITSUCCESS_ACTION = "com.weldarix.tymarket.action.ORDER_SUBMITSUCCESS";

    public static final String NOTIFICATION_ACTION = "com.weldarix.tymarket.action.NOTIFICATION";

    public static final String WIGETREFRESH_ACTION = "com.weldarix.tymarket.action.WIGET_REFRESH";

    public static final String WIGETCLICK_ACTION = "com.weldarix.tymarket.action.WIGET_CLICK";

    public static final String WIGETREFRESH_WID_KEY = "TYWidget_appWidgetId";

    public static final String ORDER_DETAIL_HOST = "/orderdetails.php";

    public static final String REQUEST_CLOSE_ORDER_HOST = "/closeorder.php";

    public static final String ROCK_AND_ROCK_HOST = "/rock.php";

    public static final String PRODUCT_COMMENT_HOST = "/comment.php";

    public static final String PAY_TYPE_HOST = "/pay.php";

    public static final String UNIONPAY_NOTICE_BACK_HOST = "/unionback.php";

    public static final String PAYMENT_CHECK_HOST = "/paycheck.php";

    public static final String REQUEST_PRICE_HOST = "/getprice.php";

    public static final String APPLY_EXCHANGE_HOST = "/return.php";

    public static final String GET_LOGISTICS_HOST = "/logistics.php";

    public static final String SUBMIT_LOGISTICS_HOST = "/returnlogistics.php";

    public static final String SEARCH_HOST = "/search.php";

    public static final boolean FEATURE_TYMARKET_SEARCH_SUPPORT = true;

    public static final String PASSWORD_HOST = "/getpwd.php";

    public static final String PASSWORD_CHANGE_HOST = "/pwdedit.php";

    public static final String REQ_ACTCODE_HOST = "/getactcode.php";

    public static final String CHECK_MAIL_ACTIVE_HOST = "/checkemail.php";

    public static final String FEEDBACK_HOST = "/addfeedback.php";

    public static final String NEW_RECOMMEND_LIST_HOST = "/recommendnew.php";

    public static final String SEARCH_KEY_WORD_HOST = "/searchwordlenovo.php";

    public static final String REQUEST_SEARCH_RECOMMEND_KEY_HOST = "/searchwords.php";

    public static final String CONNECTION_MOBILE_DEFAULT_HOST = "10.0.0.172";

    public static final int CONNECTION_MOBILE_DEFAULT_PORT = 80;

    public static final String IM_HOST = "/getmessage.php";

    public static final String TYPE_TAG_HOST = "/index33.php";

    public static final String PRODUCT_INFO_FOR_COMMENT_HOST = "/productinfo.php";

    public static final String PRODUCT_COMMENT_SAVE_HOST = "/addcomment.php";

    public static final String PRODUCT_TYPE_HOST = "/index3.php";

    /**
     * These FEATURE_TYMARKET_* switches are constant booleans, so branches that test them are
     * fixed at build time and javac may drop the dead side.
     */
    public static final boolean FEATURE_TYMARKET_RED_SUPPORT = false;

    public static final boolean FEATURE_TYMARKET_INTEGRAL_SUPPORT = false;

    public static final boolean FEATURE_TYMARKET_LIFEHOMEMAP_SUPPORT = false;

    public static final boolean FEATURE_TYMARKET_GUIDE_SUPPORT = false;

    public static final boolean FEATURE_TYMARKET_REGIST_PHONE_SUPPORT = false;

    public static final boolean FEATURE_TYMARKET_REGIST_NICKNAME_SUPPORT = false;

    public static final boolean FEATURE_TYMARKET_REGIST_PORTTAIT_SUPPORT = false;

    public static final boolean FEATURE_TYMARKET_OWNER_CLOSEORDER = false;

    public static final boolean FEATURE_TYMARKET_PICK_UP_BY_CUSTOMER = false;

    /**
     * A separate constant from SHOW_DEBUG_LOG; the config file does not change it.
     */
    public static final boolean FEATURE_TYMARKET_SHOW_DEBUG_LOG = true;

    public static final String USER_INFO_EDIT = "/editinfo.php";

    public static final String UPLOAD_PHOTO_HOST = "/face.php";

    /**
     * Equal X and Y values give a square 176 by 176 portrait.
     */
    public static final int PORTAITSIZE_ASPECTX = 176;

    public static final int PORTAITSIZE_ASPECTY = 176;

    public static final String USER_INFO_EDIT_ACTION = "com.weldarix.tymarket.action.USER_INFO_EDIT";

    public static final String REQUEST_PROMOT_HOST = "/redemptionlist.php";

    public static final String SALESPROMOTION_LIST_HOST = "/promotions.php";

    public static final String GET_DATE_ZERO = "/date.php";

    public static final String GET_ACTINFO_HOST = "/activity.php";
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes (4 MiB), small enough to compute in int before widening to
     * long.
     */
    public static final long MAX_CACHE_FILE_SIZE = 4 * 1024 * 1024;

    public static final int PRODUCT_TYPE_SINGLE = 1;
    public static final int PRODUCT_TYPE_PACKAGE = 2;
    public static final int PRODUCT_TYPE_CATEGORY = 3;
    public static final int PRODUCT_TYPE_LABEL = 4;
    public static final int PRODUCT_TYPE_MESSAGE = 5;
    public static final int PRODUCT_TYPE_SINGLELIST = 5;
    public static final int PRODUCT_TYPE_SINGLELIST2 = 6;
    public static final int PRODUCT_TYPE_ACTIVE = 7;

    /**
     * startPollingService leaves PollingService unstarted when the connection type equals this
     * value.
     */
    public static final int CONNECTION_TYPE_IDLE = 0;
    public static final int OPERATOR_TYPE_UNKNOWN = 0;
    public static final int OPERATOR_TYPE_CMCC = 1;
    public static final int OPERATOR_TYPE_CU = 2;
    public static final int OPERATOR_TYPE_CT = 3;

    /**
     * Default for MAX_IM_TIMES when the config file gives no valid maxImTimes.
     */
    public static final int MAX_REQUEST_IM_TIMES = 2;

    /**
     * 1 * 30 * 60 * 1000 = 1,800,000, which is 30 minutes counted in milliseconds.
     */
    public static final int REQUEST_IM_INTERVAL_FIRST = 1 * 30 * 60 * 1000;

    /**
     * 2 * 30 * 60 * 1000 = 3,600,000, which is 60 minutes in milliseconds and well within int
     * range.
     */
    public static final int REQUEST_IM_INTERVAL_SECOND = 2 * 30 * 60 * 1000;

    /**
     * Replaced by maxImTimes from the config file when it parses as an int.
     */
    public static int MAX_IM_TIMES = MAX_REQUEST_IM_TIMES;

    /**
     * Replaced by intervalImFirst from the config file, and IM_INTERVAL_SECOND below by
     * intervalImSecond, whenever each parses as an int.
     */
    public static int IM_INTERVAL_FIRST = REQUEST_IM_INTERVAL_FIRST;

    public static int IM_INTERVAL_SECOND = REQUEST_IM_INTERVAL_SECOND;

    public static int IM_DEFALUT_ALARM_FIRST = 10;

    /**
     * Evaluated once during class initialisation to 10 + 5 = 15; later changes to
     * IM_DEFALUT_ALARM_FIRST do not update it.
     */
    public static int IM_DEFAULT_ALARM_SECOND = IM_DEFALUT_ALARM_FIRST + 5;

    public static int MARK_TYMARKET_PO_REFRESH = 0;
}
