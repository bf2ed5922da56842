/*
 * An Android screen for editing the user's invoice settings: the invoice type, the title category
 * and the title text. On creation it registers for protocol 75 (load) and protocol 74 (save),
 * shows a loading dialog and requests the current settings. refreshData packs each response into a
 * Message for mHandler. handleMessage then fills the spinner, radio group and title field from the
 * loaded model. Save and back both compare the form with that model through needSave. Either path
 * ends in finishData, which returns the chosen values to the caller only when the use-invoice box
 * is checked.
 */
package com.weldarix.tymarket.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.InvoiceInfo;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.InvoiceInfoModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;

public class InvoiceEditActivity extends BaseActivity implements View.OnClickListener, IProtocolCallback {

	/**
	 * These are intent extra keys. EXTRA_INVOICECHECK is read from the starting intent as an int,
	 * and any nonzero value checks the box. finishData writes the other three into the result
	 * intent.
	 */
	public static final String EXTRA_INVOICETYPE = "invoiceType";
	public static final String EXTRA_INVOICETITLE = "invoiceTitle";
	public static final String EXTRA_INVOICETITLEMSG = "invoiceTitleMSG";
	public static final String EXTRA_INVOICECHECK = "invoiceCheck";

	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_PROGRESS_LOADING = 1;
	private static final int DIALOG_PROGRESS_SAVING = 2;
	private static final int DIALOG_NEED_SAVE = 3;

	/**
	 * Message.what codes for mHandler: error is 1 and success is 2.
	 */
	private static final int resposeErrorWhat = 1;
	private static final int resposeNoErrorWhat = resposeErrorWhat + 1;

	private static final String TAG = "InvoiceEditActivity";
	/**
	 * An HTML red asterisk, prepended to the labels of required fields.
	 */
	private final String STAR = "<font color=\"#ff0000\">*</font>";

	private CheckBox mInvoiceUseCheck;
	private EditText mEtinvoiceTitle;
	private Spinner mInvoiceTypeSpinner;
	private RadioGroup mIvTitleGroup;
	private TextView mInvoiceType, mInvoiceTitle, mInvoiceUseText;
	private Button mTopBack;
	private Button btn_save;
	private TextView mTopTitle;

	private String mUserId;
	private DialogUtil mDialogUtil;
	/**
	 * Index codes returned by registration. Each one is passed to request and to unregister for
	 * the same protocol, so the pairs must stay matched.
	 */
	private int indexCode_getIv;
	private int indexCode_saveIv;
	private ProtocolManager mManager = ProtocolManager.getInstance();

	/**
	 * Last loaded server settings. This stays null until a protocol 75 success arrives, and while
	 * it is null needSave reports no changes.
	 */
	private InvoiceInfoModel mInvoiceInfoModel;
	/**
	 * Backing list for the type spinner, cleared and rebuilt on each load response.
	 */
	private ArrayList<InvoiceTypeC> InvoiceTypeList = new ArrayList<InvoiceTypeC>();

	/**
	 * Spinner item pairing a server invoice id with its display name. toString returns name, so
	 * ArrayAdapter shows the name.
	 */
	private class InvoiceTypeC {
		public String ivid;
		public String name;

		@Override
		public String toString() {
			return name;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_edit);

		// get the userId
		mUserId = OperationsManager.getInstance().getUserId();
		// Without a user id there is nothing to load, so the screen closes before any view or
		// callback is set up.
		if (StringUtil.isStringEmpty(mUserId)) {
			LogUtil.e(TAG, "onCreate:: userId = " + mUserId);
			finish();
			return;
		}
		// initView must run first because it creates mDialogUtil, which the dialogs and mHandler
		// use. Registration must precede requestGetIv, which sends indexCode_getIv.
		initView();
		registerProtocolCallback();
		// show loading dialog
		showDialog(DIALOG_PROGRESS_LOADING);
		requestGetIv(mUserId);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// While finishing, no dialog of this screen is built.
		if (isFinishing()) {
			return super.onCreateDialog(id);
		}
		switch (id) {
		case DIALOG_PROGRESS_LOADING:
			return mDialogUtil.biuldProgressTip("正在加载中...");
		case DIALOG_PROGRESS_SAVING:
			return mDialogUtil.biuldProgressTip("正在保存中...");
		case DIALOG_NEED_SAVE:
			String msg = "要保存您刚刚的修改吗？";
			// "Save" re-validates before sending. If validation fails, the dialog closes and the
			// user stays on the page with a toast. "Cancel" calls finish() directly, so no result
			// is set.
			return new AlertDialog.Builder(this).setTitle("提示").setMessage(msg).setPositiveButton("保存", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (checkValid()) {
						requestSave();
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create();
		}
		return super.onCreateDialog(id);
	}

	// 初始化界面
	private void initView() {
		// Needed before any dialog or response handling, since both call into mDialogUtil.
		mDialogUtil = new DialogUtil(this);
		mTopBack = (Button) findViewById(R.id.top_back);
		mTopBack.setOnClickListener(this);
		mTopTitle = (TextView) findViewById(R.id.top_text);
		mTopTitle.setText(R.string.invoice);

		mInvoiceType = (TextView) findViewById(R.id.invoice_type);
		mInvoiceType.setText(Html.fromHtml(STAR + getString(R.string.invoice_type)));
		mInvoiceTypeSpinner = (Spinner) findViewById(R.id.invoice_typespinner);
		// The listener does nothing; needSave, checkValid and finishData read the selection when
		// they need it.
		mInvoiceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mInvoiceTitle = (TextView) findViewById(R.id.invoice_title);
		mInvoiceTitle.setText(Html.fromHtml(STAR + getString(R.string.invoice_taitou)));
		mIvTitleGroup = (RadioGroup) findViewById(R.id.invoice_titleradiogroup);
		mEtinvoiceTitle = (EditText) findViewById(R.id.et_invoicetitle);

		mInvoiceUseCheck = (CheckBox) findViewById(R.id.use_invoice_check);
		// A missing extra defaults to 0, leaving the box unchecked.
		int ischeck = getIntent().getIntExtra(EXTRA_INVOICECHECK, 0);
		mInvoiceUseCheck.setChecked(ischeck != 0);
		mInvoiceUseText = (TextView) findViewById(R.id.use_invoice_text);
		// Tapping the label toggles the checkbox, as handled in onClick.
		mInvoiceUseText.setOnClickListener(this);

		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
	}

	// 设置发票类型
	private void setAdapter(Spinner spinner, ArrayList<InvoiceTypeC> list) {

		ArrayAdapter<InvoiceTypeC> adapter = new ArrayAdapter<InvoiceTypeC>(InvoiceEditActivity.this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The adapter shows each InvoiceTypeC through toString, which is its name.
		spinner.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.use_invoice_text:
			mInvoiceUseCheck.setChecked(!mInvoiceUseCheck.isChecked());
			break;
		case R.id.btn_save:
			// Validation comes first. If nothing differs from the loaded model, no save request is
			// sent and the page closes straight away.
			if (checkValid()) {
				if (needSave()) {
					requestSave();
				} else {
					finishData();
				}
			}
			break;
		// The top back button follows the same rule as the hardware back key in onKeyDown.
		case R.id.top_back:
			if (needSave()) {
				showDialog(DIALOG_NEED_SAVE);
			} else {
				finishData(); 
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (needSave()) {
				showDialog(DIALOG_NEED_SAVE);
			} else {
				finishData();
			}
			// The back key is always consumed here; finishing happens only through finishData or
			// the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 是否有新的修改
	private boolean needSave() {
		// Before the load arrives there is nothing to compare against, so back exits without a
		// prompt.
		if (mInvoiceInfoModel == null) {
			return false;
		}
		Object invoiceT = mInvoiceTypeSpinner.getSelectedItem();
		// A selected item with an empty ivid does not count as a change.
		if ((invoiceT != null) && (!StringUtil.isStringEmpty(((InvoiceTypeC) invoiceT).ivid))) {
			if (!((InvoiceTypeC) invoiceT).ivid.equals(mInvoiceInfoModel.getCurivid())) {
				return true;
			}
		}

		int rbId = mIvTitleGroup.getCheckedRadioButtonId();
		if (rbId != -1) {
			RadioButton radioButton = (RadioButton) findViewById(rbId);
			// Radio buttons carry their numeric type as a String tag. A button tagged "1", for
			// example, matches a model ivtype of 1, so no change is reported.
			if (radioButton != null && (Integer.valueOf((String) radioButton.getTag()).intValue() != mInvoiceInfoModel.getIvtype())) {
				return true;
			}
		}

		// A null server title is treated as empty, so an untouched empty field does not count as a
		// change.
		String ivtitle = mInvoiceInfoModel.getIvtitle();
		if (ivtitle == null) {
			ivtitle = "";
		}
		if (!mEtinvoiceTitle.getText().toString().equals(ivtitle)) {
			return true;
		}
		return false;
	}

	// 检查选项
	private boolean checkValid() {
		// Checks run in the order type, title category, title text. The first failure shows a
		// toast and returns false.
		Object invoiceT = mInvoiceTypeSpinner.getSelectedItem();
		if ((invoiceT == null) || (StringUtil.isStringEmpty(((InvoiceTypeC) invoiceT).ivid))) {
			showToast("请选择发票类型");
			return false;
		}

		int rbId = mIvTitleGroup.getCheckedRadioButtonId();
		if (rbId == -1) {
			showToast("请选择发票抬头类型");
			return false;
		}

		String eTitle = mEtinvoiceTitle.getText().toString();
		if (StringUtil.isStringEmpty(eTitle)) {
			mEtinvoiceTitle.requestFocus();
			showToast("请输入发票抬头");
			return false;
		}
		return true;
	}

	private void requestSave() {
		// Callers run checkValid first, which guarantees a selected spinner item and a checked
		// radio button for the casts and lookups below.
		showDialog(DIALOG_PROGRESS_SAVING);

		InvoiceTypeC invoiceT = (InvoiceTypeC) mInvoiceTypeSpinner.getSelectedItem();

		int rbId = mIvTitleGroup.getCheckedRadioButtonId();
		RadioButton radioButton = (RadioButton) findViewById(rbId);

		// The title category sent is the checked button's numeric tag, not its label.
		requestSaveIv(mUserId, Integer.valueOf((String) radioButton.getTag()), mEtinvoiceTitle.getText().toString(), invoiceT.ivid);
	}

	// 关闭页面
	private void finishData() {
		// With the box unchecked, no result is set before finishing.
		if (mInvoiceUseCheck.isChecked()) {
			Intent data = new Intent();
			Object invoiceT = mInvoiceTypeSpinner.getSelectedItem();
			if (invoiceT != null) {
				data.putExtra(EXTRA_INVOICETYPE, ((InvoiceTypeC) invoiceT).name);
			}
			int rbId = mIvTitleGroup.getCheckedRadioButtonId();
			RadioButton radioButton;
			if ((rbId != -1) && ((radioButton = (RadioButton) findViewById(rbId)) != null)) {
				data.putExtra(EXTRA_INVOICETITLE, radioButton.getText().toString());
			} else {
				// When no title button is checked, "个人" is returned as the title label.
				data.putExtra(EXTRA_INVOICETITLE, "个人");
			}
			data.putExtra(EXTRA_INVOICETITLEMSG, mEtinvoiceTitle.getText().toString());
			setResult(RESULT_OK, data);
		} 
		finish();
	}

	@Override
	public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
		// Only load and save responses are handled. On error, arg1 holds the error code (1 when
		// models is null) and arg2 the protocol. On success, arg1 holds the protocol and obj the
		// models.
		if (protocolId == 75 || protocolId == 74) {
			Message message = mHandler.obtainMessage();
			if (errorCode == 0) {
				if (models == null) {
					LogUtil.e(TAG, "refreshData models == null");
					message.what = resposeErrorWhat;
					message.arg1 = 1;
					message.arg2 = protocolId;
					mHandler.sendMessage(message);
				} else {
					message.what = resposeNoErrorWhat;
					message.arg1 = protocolId;
					message.obj = models;
					mHandler.sendMessage(message);
				}
			} else {
				message.what = resposeErrorWhat;
				message.arg1 = errorCode;
				message.arg2 = protocolId;
				mHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {

	}

	@Override
	public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {

	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the activity. Each
	 * message first dismisses the progress tip, whichever dialog was showing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mDialogUtil.dismissProgressTip();
			if (msg.what == resposeErrorWhat) {// 网络异常
				// Load and save failures go to different tyShowDialog overloads, and the save one
				// is passed false.
				if (msg.arg2 == 75) {
					tyShowDialog(msg.arg1);
				} else {
					tyShowDialog(msg.arg1, false);
				}
			} else if (msg.what == resposeNoErrorWhat) {
				BaseProtocolModel mode[] = (BaseProtocolModel[]) msg.obj;
				// Each response must carry exactly one model; otherwise only a retry toast is
				// shown.
				if (mode.length != 1) {
					showToast("出问题了，请重试");
					LogUtil.e(TAG, "mode.length:" + mode.length);
				} else {
					switch (msg.arg1) {
					case 75:
						mInvoiceInfoModel = (InvoiceInfoModel) mode[0];
						if (mInvoiceInfoModel.getStatus() == 0) {
							InvoiceInfo[] InvoiceInfos = mInvoiceInfoModel.getInvoiceInfos();
							if (InvoiceInfos != null && InvoiceInfos.length > 0) {
								InvoiceTypeList.clear();

								// suff is the index to select: 0 when the server gives no current
								// id, otherwise the position of the matching ivid. For example,
								// ids ["a","b","c"] with curivid "b" give suff 1.
								String curivid = mInvoiceInfoModel.getCurivid();
								int suff = -1;
								if (StringUtil.isStringEmpty(curivid)) {
									suff = 0;
								}

								for (int i = 0; i < InvoiceInfos.length; i++) {
									InvoiceTypeC invoiceTypeC = new InvoiceTypeC();
									invoiceTypeC.ivid = InvoiceInfos[i].getIvid();
									if (suff == -1 && curivid.equals(invoiceTypeC.ivid)) {
										suff = i;
									}
									invoiceTypeC.name = InvoiceInfos[i].getIvname();
									InvoiceTypeList.add(invoiceTypeC);
								}
								setAdapter(mInvoiceTypeSpinner, InvoiceTypeList);
								mInvoiceTypeSpinner.setSelection(suff);

							}

							// Checks the first radio button whose numeric tag equals the loaded
							// ivtype. Buttons without a String tag are skipped.
							int rdc = mIvTitleGroup.getChildCount();
							LogUtil.e(TAG, "mIvTitleGroup rdc=" + rdc);
							for (int i = 0; i < rdc; i++) {
								View view = mIvTitleGroup.getChildAt(i);
								if (view instanceof RadioButton) {
									Object tag = ((RadioButton) view).getTag();
									if (tag != null && tag instanceof String) {
										if (Integer.valueOf((String) tag).intValue() == mInvoiceInfoModel.getIvtype()) {
											((RadioButton) view).setChecked(true);
											break;
										}
									}
								}
							}
							// A non-empty server title is written into the field; otherwise the
							// field keeps its current text.
							if (!StringUtil.isStringEmpty(mInvoiceInfoModel.getIvtitle())) {
								mEtinvoiceTitle.setText(mInvoiceInfoModel.getIvtitle());
							}
						} else {
							// A non-zero load status closes the page after a toast.
							int errorCode = mInvoiceInfoModel.getReason();
							showToast("服务器未知异常");
							LogUtil.e(TAG, "PROTOCOL_75_REQUEST_INVOICE errorCode:" + errorCode);
							finish();
						}
						break;
					case 74:
						ResultModel resultModel = (ResultModel) mode[0];
						// On a successful save, finishData returns the values to the caller and
						// closes the page.
						if (resultModel.getStatus() == 0) {
							showToast("保存成功");
							finishData();
						} else {
							// A failed save leaves the page open, so the user can retry.
							int errorCode = resultModel.getReason();
							showToast("服务器未知异常");
							LogUtil.e(TAG, "PROTOCOL_SAVE_INVOICE errorCode:" + errorCode);
						}
						break;
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregistering stops response callbacks from reaching this activity after it is gone.
		unRegisterProtocolCallback();
		super.onDestroy();
	}

	// //////////////////////Protocol/////////////////
	private void registerProtocolCallback() {
		// The returned codes are stored for use in requestGetIv, requestSaveIv and
		// unRegisterProtocolCallback.
		indexCode_getIv = mManager.registerProtocolCallback(75, this);
		indexCode_saveIv = mManager.registerProtocolCallback(74, this);
	}

	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(75, this, indexCode_getIv);
		mManager.unRegisterProtocolCallback(74, this, indexCode_saveIv);
	}

	// 发送数据给服务器
	private void requestGetIv(String userid) {
		// RequestInvoice is an inner class, so it is created through the shared
		// ProtocolRequestModel instance.
		ProtocolRequestModel.RequestInvoice requestInvoice = ProtocolRequestModel.getInstance().new RequestInvoice();
		requestInvoice.setUserid(userid);
		mManager.request(requestInvoice, 0, indexCode_getIv);
	}

	// 发送数据给服务器
	private void requestSaveIv(String userid, int ivtype, String ivtitle, String ivid) {
		// ivtype is the numeric radio tag, ivtitle the raw field text and ivid the selected
		// spinner item's id.
		ProtocolRequestModel.SaveInvoice saveInvoice = ProtocolRequestModel.getInstance().new SaveInvoice();
		saveInvoice.setUserid(userid);
		saveInvoice.setIvtype(ivtype);
		saveInvoice.setIvtitle(ivtitle);
		saveInvoice.setIvid(ivid);
		mManager.request(saveInvoice, 0, indexCode_saveIv);
	}

}
