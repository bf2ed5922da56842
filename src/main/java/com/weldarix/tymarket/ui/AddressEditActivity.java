/*
 * Screen for adding or editing one shipping address. The intent's operate_type picks the mode: 1
 * adds, and any other nonzero value edits the address_model extra. Three chained spinners load
 * province, city and zone lists from OperationsManager.getAreas by parent code. Saving validates
 * the fields and skips the request when needSave finds nothing changed. Otherwise it sends the
 * address through ProtocolManager on the callback slot registered in onCreate, plus the former
 * default address demoted when this one is marked default. Replies arrive in refreshData, which
 * posts to mHandler so dialogs, toasts, the result intent and finish run on the handler's looper;
 * onDestroy releases the slot.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.db.OperationsManager.Areas;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.protocol.model.rsp.ShippingAddressModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressEditActivity extends BaseActivity implements OnClickListener, IProtocolCallback {
	private static final String TAG = "AddressEditActivity";
	
	private static final int DIALOG_PROGRESS_DOING = 1;
	private static final int DIALOG_NEED_SAVE = 2;
	
	private static final int MESSAGE_ADDRESS_SAVE = 1;
	private static final int MESSAGE_ERROR = 2;
	
	/**
	 * HTML red asterisk, passed through Html.fromHtml in front of the four required-field labels.
	 */
	private final String STAR = "<font color=\"#ff0000\">*</font>";
	
	private Resources mRes;
	private Button mTopBack, btn_save;
    private TextView mTopTitle, tv_default, tv_name, tv_phone, tv_province, tv_address;
	private CheckBox chk_default;
	private EditText et_name, et_phone, et_address;
	private Spinner sp_province, sp_city, sp_zone;
	
	/**
	 * Set just before the programmatic setSelection calls in edit mode, so the first
	 * onItemSelected from each spinner is swallowed instead of reloading the child list and wiping
	 * the city or zone being restored.
	 */
	private boolean isFirstLoadSpinner_province, isFirstLoadSpinner_city;
	private OperationsManager mOperationsManager;
	private String userId;
	private ArrayList<Areas> provinceList, cityList, zoneList;
	
	/**
	 * Handle returned by registerProtocolCallback(4, this); it is passed to every save request and
	 * to unRegisterProtocolCallback in onDestroy.
	 */
	private int indexCode_save;
	
	/**
	 * Optional extra from the caller; when the saved address is marked default, this one is resent
	 * with def 0.
	 */
	private ShippingAddressModel mDefaultAddressModel; // 默认地址
	private ShippingAddressModel mShippingAddress;
	
	private DialogUtil mSavingDialog;
	/**
	 * 0 means no operation and closes the screen, 1 is add, and any other value is edit; it is
	 * also copied into the saved model's type.
	 */
	private int type = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_edit);	

		mOperationsManager = OperationsManager.getInstance();
		mRes = getResources();
		mSavingDialog = new DialogUtil(this);
		userId = mOperationsManager.getUserId();
		
		// With no user id the screen closes, and the save callback is registered only when an id
		// exists.
		if (StringUtil.isStringEmpty(userId)) {
			LogUtil.e(TAG, "onCreate:: userId = " + userId);
			finish();
		} else {
			indexCode_save = ProtocolManager.getInstance().registerProtocolCallback(4, this);
		}
		
        Intent intent = getIntent();
    	if (intent == null) {
    		LogUtil.e(TAG, "onCreate:: intent = null ");
    		finish();
    	}
    	
    	Object obj = intent.getSerializableExtra("default_address_model");
    	if (obj != null) {
    		mDefaultAddressModel = (ShippingAddressModel) obj;
    	}
    	
        initView(intent);
	}
	

	private void initView(Intent intent) {
		Object obj;
		// top bar
		mTopBack = (Button) findViewById(R.id.top_back);
		mTopBack.setOnClickListener(this);
		
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		
		mTopTitle = (TextView) findViewById(R.id.top_text);
		
		// content
		et_name = (EditText) findViewById(R.id.et_name);	
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		
		// checkValid paints an invalid phone red; any later edit of the text turns it back to
		// black.
		et_phone.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				et_phone.setTextColor(Color.BLACK);
			}
		});
		
		sp_province = (Spinner) findViewById(R.id.sp_address_province);
		sp_city = (Spinner) findViewById(R.id.sp_address_city);
		sp_zone = (Spinner) findViewById(R.id.sp_address_zone);
		
		tv_default = (TextView) findViewById(R.id.tv_default);
		tv_default.setOnClickListener(this);
		
		chk_default = (CheckBox) findViewById(R.id.chk_default);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_address = (TextView) findViewById(R.id.tv_address);
		
		tv_name.setText(Html.fromHtml(STAR + getString(R.string.shipping_address_name)));
		tv_phone.setText(Html.fromHtml(STAR + getString(R.string.shipping_address_phone)));
		tv_province.setText(Html.fromHtml(STAR + getString(R.string.shipping_address_province)));
		tv_address.setText(Html.fromHtml(STAR + getString(R.string.shipping_address_address)));
		
		provinceList = mOperationsManager.getAreas(null); // 取所有省
		setAdapter(sp_province, provinceList);
		
		sp_province.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Reloads the cities for the newly chosen province, enables the city spinner only when
			// cities exist, and empties and disables the zone spinner until a city is picked.
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (isFirstLoadSpinner_province ) {
					isFirstLoadSpinner_province = false;
				} else {
					cityList = mOperationsManager.getAreas(((Areas) sp_province.getSelectedItem()).code);
					setAdapter(sp_city, cityList);
					
					if (cityList != null && cityList.size() != 0) {
						sp_city.setEnabled(true);
					} else {
						sp_city.setEnabled(false);
					}
					
					setAdapter(sp_zone, new ArrayList<Areas>());
					sp_zone.setEnabled(false);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		sp_city.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Reloads the zones for the chosen city and enables the zone spinner only when it has
			// entries.
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (isFirstLoadSpinner_city) {
					isFirstLoadSpinner_city = false;
				} else {
					zoneList = mOperationsManager.getAreas(((Areas) sp_city.getSelectedItem()).code);
					setAdapter(sp_zone, zoneList);
					
					if (zoneList != null && zoneList.size() != 0) {
						sp_zone.setEnabled(true);
					} else {
						sp_zone.setEnabled(false);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		type = intent.getIntExtra("operate_type", 0);
        
		if (type == 0) {
			LogUtil.e(TAG, "onCreate:: no operation");
			finish();
		}
		
      // 添加地址
   	if (type == 1) {
   		mTopTitle.setText(mRes.getString(R.string.shipping_address_add));
   		obj = sp_province.getSelectedItem();
   		
   		if (obj != null) {
   			cityList = mOperationsManager.getAreas(((Areas) obj).code);
   			
   			if (cityList != null && cityList.size() != 0) {
   				sp_city.setEnabled(true);
   			} else {
   				sp_city.setEnabled(false);
   			}
   			
   			setAdapter(sp_city, cityList);
   			
   			obj = sp_city.getSelectedItem();
   			
   			if (obj != null) {
   				zoneList = mOperationsManager.getAreas(((Areas) obj).code);
   				
   				setAdapter(sp_zone, zoneList);
   				
   				if (zoneList != null && zoneList.size() != 0) {
   					sp_zone.setEnabled(true);
   				} else {
   					sp_zone.setEnabled(false);
   				}
   			}
   		}
      } else { // 修改地址
   	   mTopTitle.setText(mRes.getString(R.string.shipping_address_edit));
   		// Edit mode prefills the text fields and checkbox from the model, then restores the area
   		// chain.
   		mShippingAddress = (ShippingAddressModel) intent.getSerializableExtra("address_model");
   		
   		if (mShippingAddress == null) {
   			LogUtil.e(TAG, "onCreate:: mShippingAddress = null ");
   			finish();
   			return;
   		}
   		
   		et_name.setText(mShippingAddress.getName());
   		et_phone.setText(mShippingAddress.getTel());
   		et_address.setText(mShippingAddress.getAddr());
   		
   		if (mShippingAddress.getDef() == 1) {
   			chk_default.setChecked(true);
   		}
   		
   		// Both flags must be true before setSelection, because each spinner's first selection
   		// callback would otherwise replace the child adapter being filled here.
   		isFirstLoadSpinner_province = true;
   		isFirstLoadSpinner_city = true;
   		
   		int pos;
   		// Each level's list is loaded from its parent's selected code. The chain stops at the
   		// first code not found, leaving the deeper spinners as they were.
   		pos = getSelectPosition(provinceList, mShippingAddress.getProId());
   		
   		if (pos != -1) {
   			sp_province.setSelection(pos);
   			
   			cityList = mOperationsManager.getAreas(((Areas) sp_province.getSelectedItem()).code);
   			setAdapter(sp_city, cityList);
   			pos = getSelectPosition(cityList, mShippingAddress.getCityId());
   			
   			if (pos != -1) {
   				sp_city.setSelection(pos);
   				
   				zoneList = mOperationsManager.getAreas(((Areas) sp_city.getSelectedItem()).code);
   				
   				setAdapter(sp_zone, zoneList);
   				pos = getSelectPosition(zoneList, mShippingAddress.getZoneId());
   				
   				if (pos != -1) {
   					sp_zone.setSelection(pos);
   				}
   			}
   		}
      }
   }
	
	/**
	 * Linear search by code. It returns -1 for a null list, an empty code or no match; for
	 * example, codes ["a","b"] with "b" give 1.
	 */
	private int getSelectPosition(List<Areas> listAreas, String code) {
		if (listAreas == null || StringUtil.isStringEmpty(code)) {
			return -1;
		}
		
		for (int i=0; i<listAreas.size(); i++) {
			if (code.equals(listAreas.get(i).code)) {
				return i;
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Builds a fresh ArrayAdapter each time, so the spinner shows each Areas through its toString.
	 */
	private void setAdapter(Spinner spinner, ArrayList<Areas> list) {
		ArrayAdapter<Areas> adapter = new ArrayAdapter<Areas>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {			
		// Tapping the label toggles the checkbox, so the text works as part of the control.
		case R.id.tv_default:
			if (chk_default.isChecked()) {
				chk_default.setChecked(false);
			} else {
				chk_default.setChecked(true);
			}
			break;
			
		// Validation runs first; valid but unchanged data just closes without a request.
		case R.id.btn_save:
			if (checkValid()) {
				if (needSave()) {
					requestSave();
				} else {
					finish();
				}
			}
			break;
			
		// The top back button and the hardware back key share this rule: ask through
		// DIALOG_NEED_SAVE only when needSave is true.
		case R.id.top_back:
			if (needSave()) {
				showDialog(DIALOG_NEED_SAVE);
			} else {
				finish();
			}
			
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (needSave()) {
				showDialog(DIALOG_NEED_SAVE);
				// Returning true consumes the key, so the activity stays open behind the dialog.
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
			
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		
		return ret;
	}
	
	
	/**
	 * 判断是否真的需要保存
	 */
	private boolean needSave() {
		// Collects the current form values; a spinner with no selection contributes an empty code.
		boolean need = false;
		
		String name = et_name.getText().toString();
		String phone = et_phone.getText().toString();
		String address = et_address.getText().toString();
		String proId = "";
		String cityId = "";
		String zoneId = "";
		
		Object obj = sp_province.getSelectedItem();
		
		if (obj != null) {
			proId = ((Areas) obj).code;
		}
		
		obj = sp_city.getSelectedItem();
		
		if (obj != null) {
			cityId = ((Areas) obj).code;
		}
		
		obj = sp_zone.getSelectedItem();
		
		if (obj != null) {
			zoneId = ((Areas) obj).code;
		}
		
		// In add mode any typed text, a checked default box, or an area selection other than the
		// fixed starting codes counts as a change.
		if (type == 1) {
			if (name.length() != 0 || phone.length() != 0 || address.length() != 0 ||
				chk_default.isChecked() || !(proId.equals("0101") && cityId.equals("010101") && zoneId.equals("01010101"))) {
				need = true;
			}
		} else {
			// Maps the checkbox to the model's def value, 1 checked and 0 unchecked, for
			// comparison with the stored address.
			int deflag = chk_default.isChecked() ? 1 : 0;
			
			// only an unchanged edit needs no save
			if (type != 2 ||
				!(name.equals(mShippingAddress.getName()) &&
				  phone.equals(mShippingAddress.getTel()) &&
				  address.equals(mShippingAddress.getAddr()) &&
				  isStringEquals(proId, mShippingAddress.getProId()) &&
				  isStringEquals(cityId, mShippingAddress.getCityId()) &&
				  isStringEquals(zoneId, mShippingAddress.getZoneId()) &&
				  mShippingAddress.getDef() == deflag)) {
				need = true;
			}
		}
		
		return need;
	}
	
	
	/**
	 * The first failing rule wins: it shows a toast and focuses the field. Name length must be 1
	 * to 30 and address length 1 to 100 as counted by StringUtil.getCharsLen. An invalid phone is
	 * painted red instead of focused.
	 */
	private boolean checkValid() {
		boolean valid = false;
		
		String name, phone, address;
		
		name = et_name.getText().toString();
		phone = et_phone.getText().toString();
		address = et_address.getText().toString();
		int nameLen = StringUtil.getCharsLen(name);
		
		if (nameLen == 0) {
			showToast("请输入收货人");
			et_name.requestFocus();
		} else if (nameLen > 30) {
			showToast("收货人姓名不超过30个字符");
			et_name.requestFocus();
		} else if (phone.length() == 0) {
			showToast("请输入手机号码");
			et_phone.requestFocus();
		} else if (!DeviceUtil.isPhoneNumber(phone)) {
			showToast("无效的手机号码");
			et_phone.setTextColor(Color.RED);
		} else {
			int addLen = StringUtil.getCharsLen(address);
			
			if (addLen == 0) {
				showToast("请输入详细地址");
				et_address.requestFocus();
			} else if (addLen > 100) {
				showToast("详细地址不超过100个字符");
				et_address.requestFocus();
			} else {
				valid = true;
			}
		}
		
		return valid;
	}
	
	
	/**
	 * Two values that StringUtil treats as empty count as equal, so a missing code on the stored
	 * model matches an empty spinner code.
	 */
	private boolean isStringEquals(String a, String b) {
		return (StringUtil.isStringEmpty(a) && StringUtil.isStringEmpty(b)) ||
			   (a != null && a.equals(b)) || (b != null && b.equals(a));
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		// While finishing, no custom dialog is built; the superclass handles the id.
		if (this.isFinishing()) {
			dialog = super.onCreateDialog(id);
		} else {
			switch (id) {
			case DIALOG_PROGRESS_DOING:
				dialog = mSavingDialog.biuldProgressTip(getString(R.string.shipping_address_saving));
				break;
			case DIALOG_NEED_SAVE:
				String tip = "要保存您刚刚的修改吗？";
				if (type == 1) {
					tip = "要保存您刚刚的添加吗？";
				}
				dialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(tip)
					.setPositiveButton("保存", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (checkValid()) {
								requestSave();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		
		return dialog;
	}
	
	
	/**
	 * Blocks a second request while one is in flight; refreshData clears it when the protocol-4
	 * reply arrives.
	 */
	private boolean mSaving = false;
	
	private void requestSave() {
		if (!mSaving) {
			mSaving = true;
			
			showDialog(DIALOG_PROGRESS_DOING);
						
			ProtocolRequestModel.AddressSave addressSave = ProtocolRequestModel.getInstance().new AddressSave();
			addressSave.setUserid(userId);
			
			ShippingAddressModel model = getAddressModel();
			ShippingAddressModel[] models;
			
			// When the address being saved is default and a previous default is known, both go in
			// one request. The previous one is changed in place to def 0 and type 2.
			if (mDefaultAddressModel != null && model.getDef() == 1) {
				models = new ShippingAddressModel[2];
				models[0] = model;
				mDefaultAddressModel.setDef(0);
				mDefaultAddressModel.setType(2);
				models[1] = mDefaultAddressModel;
			} else {
				models = new ShippingAddressModel[] { model };
			}
			
			addressSave.setData(models);

			if (addressSave != null) {
				ProtocolManager.getInstance().request(addressSave, 0, indexCode_save);
			}
		}
	}
	
	
	/**
	 * Builds the model from the current form. Add mode uses index 0, and edit mode keeps the
	 * original address's index.
	 */
	private ShippingAddressModel getAddressModel() {
		String name = et_name.getText().toString();
		String phone = et_phone.getText().toString();
		String address = et_address.getText().toString();
		String proId = "";
		String cityId = "";
		String zoneId = "";
		
		Object obj = sp_province.getSelectedItem();
		
		if (obj != null) {
			proId = ((Areas) obj).code;
		}
		
		obj = sp_city.getSelectedItem();
		
		if (obj != null) {
			cityId = ((Areas) obj).code;
		}
		
		obj = sp_zone.getSelectedItem();
		
		if (obj != null) {
			zoneId = ((Areas) obj).code;
		}
		
		ShippingAddressModel model = new ShippingAddressModel();
		model.setName(name);
		model.setTel(phone);
		model.setAddr(address);
		model.setProId(proId);
		model.setCityId(cityId);
		model.setZoneId(zoneId);
		
		if (type == 1) {
			model.setIndex(0);
		} else {
			model.setIndex(mShippingAddress.getIndex());
		}
		
		model.setType(type);
		model.setDef(chk_default.isChecked() ? 1 : 0);
		
		return model;
	}
	
	
	/**
	 * Only sets the result intent; the handler calls finish afterwards.
	 */
	private void sendResult(ShippingAddressModel model) {	
		Intent intent = new Intent();
		intent.putExtra("address_model", model);
		setResult(Activity.RESULT_OK, intent);
	}
	
	
	/**
	 * Handles save replies on the handler's looper, first dismissing the progress tip.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_ADDRESS_SAVE:
				mSavingDialog.dismissProgressTip();
				
				if (msg.obj != null) {
					ResultModel[] resultData = (ResultModel[]) msg.obj;
					
					// Only the first ResultModel is read; status 0 is success.
					if (resultData != null && resultData[0] != null ) {
						int status = resultData[0].getStatus();
						
						if (status == 0) { // success
							showToast(mRes.getString(R.string.shipping_address_save_success));
							// On success the model is rebuilt from the form. Add mode takes the
							// index returned by the server and type 0, and edit mode marks it type
							// 4 before returning it to the caller.
							ShippingAddressModel model = getAddressModel();
							if (type == 1) {
								model.setIndex(resultData[0].getIndex());
								model.setType(0);
							} else {
								model.setType(4);
							}
							sendResult(model);
						} else {
							// Reason 99 gets its own message; any other failure shows the generic
							// save error.
							if(resultData[0].getReason() == 99) {
								showToast("服务器正在维护，请稍后再试");
							} else {
								showToast(mRes.getString(R.string.shipping_address_save_error));
							}
						}
						
						// The screen closes whenever a first result exists, whether it succeeded
						// or failed; a null payload leaves it open.
						finish();
					}
				}
				
				break;
			// Transport-level failure: the status code goes to tyShowDialog and the form stays
			// open so the user can retry.
			case MESSAGE_ERROR:
				mSavingDialog.dismissProgressTip();
				tyShowDialog(msg.arg1, false);
				break;
			}
		};
	};
	
	
	/**
	 * Only protocol 4 is handled. mSaving is cleared before the message is posted, so another save
	 * can start once this one is answered.
	 */
	public void refreshData(int protocolType, int resultStatus, BaseProtocolModel[] resultData, int indexCode) {
		Message msg = mHandler.obtainMessage();
		
		switch (protocolType) {
		case 4:
			mSaving = false;
			
			if (resultStatus == 0) { // 成功
				msg.what = MESSAGE_ADDRESS_SAVE;
				msg.obj = resultData;
				mHandler.sendMessage(msg);
			} else { // 失败
				msg.what = MESSAGE_ERROR;
				msg.arg1 = resultStatus;
				mHandler.sendMessage(msg);
			}
			
			break;
		}
	}

	
	public void refreshImage(int protocolType, int status, BaseProtocolModel[] data, int indexCode) {
	}
	
	
	public void notifyPush(int protocolType, int status, BaseProtocolModel[] data, int indexCode) {
	}
	
	
	/**
	 * Releases the callback slot registered in onCreate.
	 */
	protected void onDestroy() {
		
		ProtocolManager.getInstance().unRegisterProtocolCallback(4, this, indexCode_save);
        super.onDestroy();
    }
	
}
