/*
 * Static helpers that read facts about the device and the app (network type, screen size, OS,
 * model, version) and pass them on as request parameters. They also build the intents for
 * installing an apk and for picking or cropping a square portrait, and check mail, phone and QQ
 * text against patterns. getDeviceInfo collects four values as name-value pairs, either appended
 * to a caller's list or joined into a query string. Nothing is kept between calls: every value is
 * read fresh from the Context, Build or a system service.
 */
package com.weldarix.tymarket.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.weldarix.tymarket.TymarketConfig;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

/**
 * Device facts (network, screen, version) and the input checks shared by the screens.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /** 无网络 */
    private static final int CONNECT_TYPE_NONE = 0;
    /** WAP接入点，需走系统代理 */
    private static final int CONNECT_TYPE_WAP = 1;
    /**
     * These codes are what getConnectType returns and getDeviceInfo sends as the net parameter, so
     * renumbering them changes what the server receives.
     */
    private static final int CONNECT_TYPE_WIFI = 2;
    private static final int CONNECT_TYPE_NET = 3;

    private static final Pattern MAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
    private static final Pattern QQ_PATTERN = Pattern.compile("^[1-9]\\d{4,11}$");

    /** 地球赤道半径，单位米 */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 0 = no connected network, 1 = mobile through the system proxy (WAP), 2 = wifi, 3 = other
     * mobile or wired connection.
     */
    public static int getConnectType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both count as no connection.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return CONNECT_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return CONNECT_TYPE_WIFI;
        }
        // Wifi is tested first, so wifi is never reported as WAP even when a proxy is set; on a
        // mobile network, a default proxy host is what marks the WAP case.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && Proxy.getDefaultHost() != null) {
            return CONNECT_TYPE_WAP;
        }
        return CONNECT_TYPE_NET;
    }

    /** The device parameters as a query string: "k=v&k=v". */
    public static String getDeviceInfo(Context context) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The list overload fills the pairs, so both forms send the same four parameters in the
        // same order.
        getDeviceInfo(context, params);
        StringBuilder sb = new StringBuilder();
        for (BasicNameValuePair pair : params) {
            // The separator goes before every pair but the first, so the string has no leading or
            // trailing &.
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Only values are URL-encoded, since the names are fixed ASCII; the model always holds
            // a space, so "Maker Phone" is sent as Maker+Phone.
            sb.append(pair.getName()).append("=").append(URLEncoder.encode(pair.getValue()));
        }
        return sb.toString();
    }

    /** Appends the device parameters (model, os, app version, network type) to params. */
    public static void getDeviceInfo(Context context, List<BasicNameValuePair> params) {
        params.add(new BasicNameValuePair("model", getUserAgent()));
        params.add(new BasicNameValuePair("os", getOSVersion()));
        // If the version cannot be read, 0 is sent.
        params.add(new BasicNameValuePair("ver", String.valueOf(getVersionCode(context, 0))));
        params.add(new BasicNameValuePair("net", String.valueOf(getConnectType(context))));
    }

    /** Screen size as "width*height" in pixels; metrics null means the context's own. */
    public static String getResolution(Context context, DisplayMetrics metrics) {
        if (metrics == null) {
            metrics = context.getResources().getDisplayMetrics();
        }
        // For example "720*1280".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getOSVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getUserAgent() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The size a downloaded picture is decoded for, as "width_height" of the screen. It is the
     * suffix of the cached image's name, which BitmapUtil reads back.
     */
    public static String filterNetPicDpi(Context context, String url) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example 720_1280; unlike getResolution the separator is an underscore.
        return metrics.widthPixels + "_" + metrics.heightPixels;
    }

    /** The big picture's address with this screen's resolution, so the server can size it. */
    public static String filterNetPicAddr(Context context, String url) {
        if (StringUtil.isStringEmpty(url)) {
            return url;
        }
        // The parameter is added to a query the url already has: p.jpg becomes p.jpg?sr=720*1280,
        // and p?id=3 becomes p?id=3&sr=720*1280. A null or empty url is returned unchanged.
        return url + (url.contains("?") ? "&" : "?") + "sr=" + getResolution(context, null);
    }

    public static int getVersionCode(Context context, int defValue) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any failure to read the package info returns defValue and is logged.
            return info.versionCode;
        } catch (Exception e) {
            LogUtil.e(TAG, "getVersionCode, e = " + e);
            return defValue;
        }
    }

    public static String getVersionName(Context context, String defValue) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package with no versionName also gives defValue.
            return info.versionName == null ? defValue : info.versionName;
        } catch (Exception e) {
            LogUtil.e(TAG, "getVersionName, e = " + e);
            return defValue;
        }
    }

    /** Hands the downloaded apk to the system installer. */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // NEW_TASK lets this work from a context that is not an activity, such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Nothing here catches the ActivityNotFoundException thrown when no installer handles the
        // type.
        context.startActivity(intent);
    }

    public static boolean isMailAddress(String text) {
        return text != null && MAIL_PATTERN.matcher(text).matches();
    }

    /** 11位手机号码，以1开头 */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE_PATTERN.matcher(text).matches();
    }

    /** QQ号码：5到12位数字，不以0开头 */
    public static boolean isQqNumber(String text) {
        return text != null && QQ_PATTERN.matcher(text).matches();
    }

    /** Great-circle distance in metres between two points given in degrees. */
    public static double getDistance1(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lon1) - Math.toRadians(lon2);
        // Haversine formula: s is the central angle in radians, so multiplying by the radius gives
        // metres; one degree of latitude along a meridian comes to about 111319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /** A new camera file name from the current time, e.g. IMG_20130105_142530.jpg. */
    public static String getPhotoFileName() {
        // The quotes keep IMG as literal text; the time is local and only to the second.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
        return format.format(new Date()) + ".jpg";
    }

    /** Picks an image from the gallery, cropped square to the portrait size and returned as "data". */
    public static Intent getPhotoPickIntent() {
        // The type limits the choice to images.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        putCropExtras(intent);
        return intent;
    }

    /** Crops the given image square to the portrait size; the bitmap comes back as "data". */
    public static Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        putCropExtras(intent);
        return intent;
    }

    private static void putCropExtras(Intent intent) {
        // The cropper reads "crop" as the string "true", a 1:1 aspect ratio and the output size
        // from TymarketConfig; return-data asks it to put the bitmap into the result's extras.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", TymarketConfig.PORTAITSIZE_ASPECTX);
        intent.putExtra("outputY", TymarketConfig.PORTAITSIZE_ASPECTY);
        intent.putExtra("return-data", true);
    }
}
