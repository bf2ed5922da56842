/*
 * Keeps at most one non-cancelable spinner ProgressDialog per instance. Later calls only replace
 * its message. The caller shows the returned dialog, and dismissProgressTip hides it.
 */
package com.weldarix.tymarket.ui.wiget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
	
	Context mContext;
	private ProgressDialog mProgressDialog;
	
	public DialogUtil(Context context){
		mContext=context;
	}
	
	public Dialog biuldProgressTip(CharSequence message ){
		Dialog dialog;
		// Reusing the dialog means repeated calls never stack several spinners.
		if(mProgressDialog!=null){
			mProgressDialog.setMessage(message);
			dialog=mProgressDialog;
		}else{
			mProgressDialog = new ProgressDialog(mContext);  
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog=mProgressDialog;
		}
		
		return dialog;
	}
	
	public void dismissProgressTip(){
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
		}
	}

}
