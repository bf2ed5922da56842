/*
 * Gives subclasses a shared way to report errors in a modal alert and to show short toasts. A
 * numeric error code or a free-text message is turned into a dialog id and passed to showDialog,
 * which calls onCreateDialog to build an alert with a single OK button. mExitActivity is written
 * by the show methods and read by the OK listener: it decides whether pressing OK also finishes
 * the activity. One Toast instance is reused by both toast methods and is cancelled when the
 * window loses focus.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.weldarix.tymarket.R;

public class BaseActivity extends Activity {
    /**
     * 对话框的id，显示自定义信息
     */
    private static final int DIALOG_SHOW_MESSAGE          = 1000;
    /**
     * 对话框的id，响应包中为未知错误
     */
    private static final int DIALOG_RESPONSE_ERROR_UNKNOWN = 1001;
    /**
     * 对话框的id，请求失败，连接网络失败
     */
    private static final int DIALOG_RESPONSE_ERROR_NETWORK = 1002;
    /**
     * 对话框的id，响应包中为参数错误
     */
    private static final int DIALOG_RESPONSE_ERROR_PARAM   = 1003;
    /**
     * 对话框的id，响应包中为服务器应用错误
     */
    private static final int DIALOG_RESPONSE_ERROR_SERVER  = 1004;
    /**
     * 对话框的id，请求失败，加载数据失败
     */
    private static final int DIALOG_RESPONSE_ERROR_LOADDATA = 1005;
    /*
     * 对话框，用于显示没有产品
     */
    private static final int DIALOG_ERROR_NO_PRODUCT      = 1011;
    /*
     * 对话框，用于显示没有网络搜索本地商户
     */
    private static final int DIALOG_ERROR_NO_SEARCH_LIFEHOME = 1012;
    
    /**
     * Text for the DIALOG_SHOW_MESSAGE dialog, set just before that dialog is shown.
     */
    private String mMessage;
    
    private Toast				 mToast;
    
    /**
     * Starts true and is set back to true after every OK click, so a false value only affects the
     * next dialog closed.
     */
    private boolean mExitActivity = true;
    
    /**
     * Subclasses return true to have R.style.ThemeActivity applied in onCreate.
     */
    protected boolean applyTheme() {
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (applyTheme())
        {
            this.setTheme(R.style.ThemeActivity);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // While finishing, no alert is built, so no dialog is attached to a closing window.
        if (isFinishing()) {
            return super.onCreateDialog(id);
        }
        
        Dialog dialog = null;
        String message = null;
        String title = "提示";
        
        // The unknown, parameter, server and load-data cases all show the same server_error_info
        // text; only the network and no-product cases and the custom message differ.
        switch (id) {
            case DIALOG_SHOW_MESSAGE:
                message = mMessage;
                break;
            case DIALOG_RESPONSE_ERROR_UNKNOWN:
                message = getResources().getString(R.string.server_error_info);
                break;
            case DIALOG_RESPONSE_ERROR_NETWORK:
                message = getResources().getString(R.string.network_error_info);
                break;
            case DIALOG_RESPONSE_ERROR_PARAM:
                message = getResources().getString(R.string.server_error_info);
                break;
            case DIALOG_RESPONSE_ERROR_SERVER:
                message = getResources().getString(R.string.server_error_info);
                break;
            case DIALOG_ERROR_NO_PRODUCT:
                message = getResources().getString(R.string.error_no_product);
                break;
            case DIALOG_ERROR_NO_SEARCH_LIFEHOME:
                message = getResources().getString(R.string.error_no_search_lifehome);
                break;
            case DIALOG_RESPONSE_ERROR_LOADDATA:
                message = getResources().getString(R.string.server_error_info);
                break;
        }
        
        // An id not listed above leaves message null, and the base implementation handles it.
        if(message == null) {
            return super.onCreateDialog(id);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        // Not cancelable, so the dialog can only be closed with OK, which keeps the finish
        // decision in the listener.
        builder.setCancelable(false);
        
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Example: tyShowDialog(90, false) stores false, shows the network dialog, and OK
                // only dismisses it; then the flag goes back to true.
                if(mExitActivity)
                {
                    finish();
                }
                
                mExitActivity = true;
            }
        });
        dialog = builder.create();
        
        return dialog;
    }
    
    /**
     * Stores the exit flag before showing, because the OK listener reads it only when pressed.
     */
    protected void tyShowDialog(int errorCode, boolean bExitActivity)
    {
        mExitActivity = bExitActivity;
        tyShowDialog(errorCode);
    }
    
    /**
     * Without the flag, the current mExitActivity value is used, which is true unless an earlier
     * call set false and its dialog has not yet been closed.
     */
    protected void tyShowDialog(int errorCode)
    {
        switch (errorCode) {
            // Code 0 and any code not listed show nothing, so callers can pass every result code
            // through here.
            case 0:
                break;
            case 1: // 服务器忙
                showDialog(DIALOG_RESPONSE_ERROR_UNKNOWN);
                break;
            case 2:// 商品信息缺失
                showDialog(DIALOG_ERROR_NO_PRODUCT);
                break;
            case 3: // 网络搜索中没有该商户的信息
                showDialog(DIALOG_ERROR_NO_SEARCH_LIFEHOME);
                break;
            case 90: // 网络连接失败
                showDialog(DIALOG_RESPONSE_ERROR_NETWORK);
                break;
            case 91: // 加载参数失败
                showDialog(DIALOG_RESPONSE_ERROR_PARAM);
                break;
            case 92: // 服务器忙
                showDialog(DIALOG_RESPONSE_ERROR_SERVER);
                break;
            case 93: // 加载数据失败
                showDialog(DIALOG_RESPONSE_ERROR_LOADDATA);
                break;
            default:// 其他错误码不显示对话框
                break;
        }
    }
    
    protected void tyShowDialog(String message, boolean bExitActivity)
    {
        mMessage = message;
        mExitActivity = bExitActivity;
        // The framework builds a dialog for an id only once and reuses it, so removing it first
        // makes onCreateDialog run again and pick up the new mMessage.
        removeDialog(DIALOG_SHOW_MESSAGE);
        showDialog(DIALOG_SHOW_MESSAGE);
    }
    
    /**
     * Keeps whatever mExitActivity currently holds; by default pressing OK finishes the activity.
     */
    protected void tyShowDialog(String message)
    {
        mMessage = message;
        removeDialog(DIALOG_SHOW_MESSAGE);
        showDialog(DIALOG_SHOW_MESSAGE);
    }
    
    /**
     * 显示消息
     * 
     * @param msg
     */
    protected void showToast(final String msg)
    {
        // Posted to the UI thread so background threads can call it.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Reusing one Toast makes a new message replace the visible one instead of queuing
                // behind it.
                if (mToast == null)
                {
                    mToast = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT);
                }
                else
                {
                    mToast.setText(msg);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                }
                mToast.show();
            }
        });
    }
    
    /**
     * 显示消息
     * 
     * @param msg
     */
    protected void showToast(final int msg)
    {
        // msg is a string resource id here, not the text itself.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (mToast == null)
                {
                    mToast = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT);
                }
                else
                {
                    mToast.setText(msg);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                }
                mToast.show();
            }
        });
    }
    
    public void cancelToast()
    {
        if (mToast != null)
        {
            mToast.cancel();
        }
    }
    
    /**
     * Losing focus, for example when a dialog or another activity comes up, hides any toast still
     * on screen.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus)
        {
            cancelToast();
        }
    }
}
