/*
 * Shows the user's shipping addresses in a list where they can pick one, add or edit one, set the
 * default, or delete entries, and sends all pending changes to the server in one batch. Addresses
 * are fetched through ProtocolManager with protocol 5 and saved with protocol 4, and both replies
 * arrive in refreshData, which posts them to mHandler. Changes stay local until the user leaves:
 * changed models get type 2, and deleted ones move into mDeletedAddressList with type 3. needSave
 * and getAddressSave then gather these changes when back is pressed. mAddressList and the three
 * position fields are shared by the menus, dialogs, adapter and sendResult, so every list change
 * is followed by refreshListViewData.
 */
package com.weldarix.tymarket.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.protocol.model.rsp.ShippingAddressModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;

/**
 * Also serves as the protocol callback, so ProtocolManager calls refreshData on this instance with
 * the ids it was registered for in onCreate.
 */
public class AddressListActivity extends BaseActivity implements
		IProtocolCallback {

	private static final String TAG = "AddressListActivity";

	/**
	 * Values of Message.what that refreshData chooses from the protocol id and error code, handled
	 * in mHandler.
	 */
	private static final int MESSAGE_ADDRESS_DATA = 1;
	private static final int MESSAGE_ADDRESS_SAVE = 2;
	private static final int MESSAGE_ERROR = 3;

	/**
	 * Ids passed to showDialog and built in onCreateDialog.
	 */
	private static final int DIALOG_PROGRESS_DOING = 1;
	private static final int DIALOG_NEED_SAVE = 2;
	private static final int DIALOG_PROGRESS_LOADING = 3;
	private static final int DIALOG_DELETE_CONFIRM = 4;
	private static final int DIALOG_DELETE_ALL_CONFIRM = 5;

	/**
	 * Item ids shared by the context menu and the options menu, dispatched in
	 * onContextItemSelected and onOptionsItemSelected.
	 */
	private static final int MENU_SET_DEFAULT = 1;
	private static final int MENU_EDIT = 2;
	private static final int MENU_DELETE = 3;
	private static final int MENU_DELETE_ALL = 4;

	/**
	 * Set by sendResult in place of RESULT_OK, so the caller has to match on this value.
	 */
	public static final int RESULT_CODE = 2;

	/**
	 * Values for EXTRA_FLAG; when flag equals INTENT_FLAG_SELECT, row highlighting, the selection
	 * scroll and sendResult come into play.
	 */
	public static final int INTENT_FLAG_SELECT = 1;
	public static final int INTENT_FLAG_ADD = 2;
	public static final int INTENT_FLAG_EDIT = 3;

	/**
	 * EXTRA_FLAG and EXTRA_INDEX are read from the starting intent, sendResult writes the name,
	 * phone, area, address, index, none and has_change keys, and the model, default model and
	 * operate type keys are exchanged with AddressEditActivity.
	 */
	public static final String EXTRA_FLAG = "flag";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_PHONE = "phone";
	public static final String EXTRA_AREA = "area";
	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_ADDRESS = "address";
	public static final String EXTRA_ADDRESS_DETAIL = "address_detail";
	public static final String EXTRA_ADDRESS_NONE = "address_none";
	public static final String EXTRA_ADDRESS_MODEL = "address_model";
	public static final String EXTRA_DEFAULT_ADDRESS_MODEL = "default_address_model";
	public static final String EXTRA_OPERATE_TYPE = "operate_type";
	public static final String EXTRA_HAS_CHANGE = "has_change";

	/**
	 * Tell onActivityResult whether the returned model is a new address or a replacement for the
	 * row at mLongSelectIndex.
	 */
	private static final int REQUEST_CODE_ADD = 1;
	private static final int REQUEST_CODE_EDIT = 2;

	private TextView mTopTitle;
	private Button mTopBack;
	private Button btn_add;
	private ListView lv_data;

	private AddressAdapter mAddressAdapter;

	private String userId;
	private int flag;
	/**
	 * Handles returned by registerProtocolCallback; requests must pass them and onDestroy needs
	 * them to unregister.
	 */
	private int indexCode_save;
	private int indexCode_get;

	private OperationsManager mOperationsManager;

	/**
	 * Position in mAddressList of the chosen row in select mode, or -1 for none. On entry it holds
	 * the caller's address index until MESSAGE_ADDRESS_DATA turns it into a position.
	 */
	private int mSelectIndex = -1;
	/**
	 * Position of the row whose context menu was last used; the delete dialog and the edit result
	 * act on it later.
	 */
	private int mLongSelectIndex = -1;
	/**
	 * Position of the row with def 1, or -1 when there is none; recomputed only by
	 * refreshListViewData.
	 */
	private int mDefaultIndex = -1;
	private ArrayList<ShippingAddressModel> mAddressList = new ArrayList<ShippingAddressModel>();
	/**
	 * Removed addresses kept so that getAddressSave can send a delete entry for each of them.
	 */
	private ArrayList<ShippingAddressModel> mDeletedAddressList;

	/**
	 * Separate instances so that the loading tip and the saving tip can be dismissed
	 * independently.
	 */
	private DialogUtil mSavingDialog;
	private DialogUtil mLoadingDialog;

	private Resources mRes;

	private Drawable drawableBG;

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back:
				// Same path as the hardware back key: with pending changes, finishing is left to
				// the save reply; otherwise the selection is returned right away.
				if (needSave()) {
					requestSave();
				} else {
					if (flag == INTENT_FLAG_SELECT) {
						sendResult();
					}
					finish();
				}

				break;
			case R.id.top_btn_add_address: {
				Intent intent = new Intent(AddressListActivity.this,
						AddressEditActivity.class);
				// operate type 1: add a new address
				intent.putExtra(EXTRA_OPERATE_TYPE, 1);
				// getDefaultAddressModel gives the current default model, or null when no row has
				// def 1.
				intent.putExtra(EXTRA_DEFAULT_ADDRESS_MODEL,
						getDefaultAddressModel());
				startActivityForResult(intent, REQUEST_CODE_ADD);
			}
				break;
			}
		}
	};

	/**
	 * Created together with the activity, so it handles messages on that thread's looper; protocol
	 * replies reach the views only through here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_ADDRESS_DATA:
				mLoadingDialog.dismissProgressTip();
				if (msg.obj != null) {
					ShippingAddressModel[] mAddressModels = (ShippingAddressModel[]) msg.obj;
					// Fetched models are appended, so each successful fetch adds to whatever
					// mAddressList already holds; null entries are skipped.
					if (mAddressModels != null && mAddressModels.length != 0) {
						int content_length = mAddressModels.length;
						// Turns the caller's address index into a list position. For example, if
						// the caller passed index 17 and the third model has getIndex() 17,
						// mSelectIndex becomes 2.
						int tempIndex = 0;
						for (int i = 0; i < content_length; i++) {
							ShippingAddressModel addressModel = mAddressModels[i];
							if (addressModel != null) {
								mAddressList.add(addressModel);
								if (flag == INTENT_FLAG_SELECT) {
									if (addressModel.getIndex() == mSelectIndex) {
										tempIndex = i;
									}
								}
							}
						}
						// When no model matches, tempIndex stays 0, so the first row ends up
						// selected.
						mSelectIndex = tempIndex;
						refreshListViewData();
						if (flag == INTENT_FLAG_SELECT && mSelectIndex >= 0) {
							lv_data.setSelection(mSelectIndex);
						}
					}
				}
				break;
			case MESSAGE_ADDRESS_SAVE:
				mSavingDialog.dismissProgressTip();
				if (msg.obj != null) {
					ResultModel[] results = (ResultModel[]) msg.obj;
					// Only the first result is read, and a status of 0 means success.
					if (results != null && results[0] != null) {
						int code = results[0].getStatus();

						if (code == 0) {
							showToast(mRes
									.getString(R.string.shipping_address_save_success));
							if (flag == INTENT_FLAG_SELECT) {
								sendResult();
							}
						} else {
							// reason 99: the server is under maintenance
							if( results[0].getReason()==99 ){
								showToast("服务器正在维护，请稍后再试");
							}else{
								showToast(mRes
										.getString(R.string.shipping_address_save_error));
							}
							
						}
						// Closes the screen after any status in the first result, success or not;
						// a missing result leaves it open.
						finish();
					}
				}

				break;
			// A failure in either request dismisses both progress tips and shows a dialog chosen
			// by the error code.
			case MESSAGE_ERROR:
				mSavingDialog.dismissProgressTip();
				mLoadingDialog.dismissProgressTip();
				tyShowDialog(msg.arg1);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);

		// The callbacks are registered before init runs, because init calls requestAddressData,
		// which needs indexCode_get.
		userId = OperationsManager.getInstance().getUserId();
		if (StringUtil.isStringEmpty(userId)) {
			LogUtil.e(TAG, "onCreate:: userId = " + userId);
			finish();
		} else {
			// protocol 5: fetch addresses, protocol 4: save addresses
			indexCode_get = ProtocolManager.getInstance()
					.registerProtocolCallback(5, this);
			indexCode_save = ProtocolManager.getInstance()
					.registerProtocolCallback(4, this);
		}

		mLoadingDialog = new DialogUtil(this);
		mSavingDialog = new DialogUtil(this);
		mRes = getResources();
		mOperationsManager = OperationsManager.getInstance();
		// Must exist before any delete dialog or needSave call, since both use it without a null
		// check.
		mDeletedAddressList = new ArrayList<ShippingAddressModel>();
		drawableBG = mRes.getDrawable(R.drawable.addrlistitem_selected);
		init(getIntent());
	}

	/**
	 * 初始化各种控件
	 * 
	 * @param intent
	 */
	private void init(Intent intent) {

		mTopBack = (Button) findViewById(R.id.top_back);
		mTopBack.setOnClickListener(myOnClickListener);
		mTopTitle = (TextView) findViewById(R.id.top_text);
		btn_add = (Button) findViewById(R.id.top_btn_add_address);
		btn_add.setOnClickListener(myOnClickListener);
		btn_add.setVisibility(View.VISIBLE);
		mTopTitle.setText(mRes.getString(R.string.shipping_address));
		lv_data = (ListView) findViewById(R.id.lv_data);
		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (flag == INTENT_FLAG_SELECT && mSelectIndex != position) {
					mSelectIndex = position;
					refreshListViewData();
				}
			}
		});
		// Added over the content view; the ListView shows it whenever the adapter reports zero
		// rows.
		TextView tv = new TextView(this);
		tv.setText("没有收货地址");
		tv.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);
		this.addContentView(tv, params);
		lv_data.setEmptyView(tv);

		registerForContextMenu(lv_data);

		// Without extras, flag stays 0 (not select mode) and mSelectIndex stays -1.
		if (intent != null) {
			flag = intent.getIntExtra(EXTRA_FLAG, 0);
			mSelectIndex = intent.getIntExtra(EXTRA_INDEX, -1);
		}
		// The loading tip stays up until MESSAGE_ADDRESS_DATA or MESSAGE_ERROR dismisses it.
		showDialog(DIALOG_PROGRESS_LOADING);

		requestAddressData();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.lv_data) {
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			// The position check keeps a stale row from being indexed; "set default" is offered
			// only for rows whose def is not 1.
			if (position < mAddressList.size()) {
				menu.setHeaderTitle(mAddressList.get(position).getName());
				if (mAddressList.get(position).getDef() != 1) {
					menu.add(0, MENU_SET_DEFAULT, 1,
							mRes.getString(R.string.shipping_address_set_default));
				}
				menu.add(0, MENU_EDIT, 2,
						mRes.getString(R.string.shipping_address_edit_small));
				menu.add(0, MENU_DELETE, 3,
						mRes.getString(R.string.shipping_address_delete));
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_DELETE_ALL, 4,
				mRes.getString(R.string.shipping_address_delete_all));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem deleteAllItem = menu.findItem(MENU_DELETE_ALL);
		if (deleteAllItem != null) {
			// Before the first load the adapter is null, so delete-all stays disabled until at
			// least one row is shown.
			if (lv_data.getAdapter() != null
					&& lv_data.getAdapter().getCount() > 0) {
				deleteAllItem.setEnabled(true);
			} else {
				deleteAllItem.setEnabled(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case MENU_DELETE_ALL:
			showDialog(DIALOG_DELETE_ALL_CONFIRM);
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = ((AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo()).position;
		ShippingAddressModel shippingAddress = mAddressList.get(position);
		// Stored because the delete confirmation and onActivityResult run later and need to know
		// which row was chosen.
		mLongSelectIndex = position;
		switch (item.getItemId()) {
		case MENU_EDIT: {
			Intent intent = new Intent(AddressListActivity.this,
					AddressEditActivity.class);
			intent.putExtra(EXTRA_ADDRESS_MODEL, shippingAddress);
			// operate type 2: edit an existing address
			intent.putExtra(EXTRA_OPERATE_TYPE, 2);
			// The current default is sent only when editing a row other than the default one.
			if (mDefaultIndex != mLongSelectIndex) {
				intent.putExtra(EXTRA_DEFAULT_ADDRESS_MODEL,
						getDefaultAddressModel());
			}
			startActivityForResult(intent, REQUEST_CODE_EDIT);
			return true;
		}
		case MENU_DELETE:
			showDialog(DIALOG_DELETE_CONFIRM);
			return true;
		case MENU_SET_DEFAULT:
			// Passing false marks both the old and the new default with type 2, so needSave will
			// report them.
			setDefaultAddress(shippingAddress, false);
			refreshListViewData();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * The reply comes back through refreshData with protocol 5 and is handled as
	 * MESSAGE_ADDRESS_DATA.
	 */
	private void requestAddressData() {
		ProtocolRequestModel.AddressFetch addressFetch = ProtocolRequestModel
				.getInstance().new AddressFetch();
		addressFetch.setUserid(userId);

		ProtocolManager.getInstance().request(addressFetch, 0, indexCode_get);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent data) {
		// Only RESULT_OK together with a model extra changes the list; everything else goes to the
		// superclass.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_ADD: {
				ShippingAddressModel shipAddress = getEditAddress(data);
				if (shipAddress != null) {

					// The first address in an empty list gets type 4. Otherwise, a model returned
					// with def 1 takes over the default through setDefaultAddress(true), which
					// clears the old default's def without marking its type.
					if (checkCurrentAddressModelsNull()) {
						shipAddress.setType(4);
					} else if (shipAddress.getDef() == 1) {
						setDefaultAddress(shipAddress, true);
					}
					// The new row is inserted at position 0, so an existing selection shifts down
					// one (2 becomes 3). With no selection, the new row becomes selected.
					if (mSelectIndex >= 0) {
						mSelectIndex += 1;
					} else {
						mSelectIndex = 0;
					}
					mAddressList.add(0, shipAddress);
					refreshListViewData();
					return;
				}
			}
				break;
			case REQUEST_CODE_EDIT: {
				ShippingAddressModel shipAddress = getEditAddress(data);
				if (shipAddress != null) {

					// Replaces the row in place; mDefaultIndex still points at the old default
					// until refreshListViewData runs.
					mAddressList.set(mLongSelectIndex, shipAddress);
					if (shipAddress.getDef() == 1
							&& mLongSelectIndex != mDefaultIndex) {
						setDefaultAddress(shipAddress, true);
					}
					refreshListViewData();
					return;
				}
			}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null when the intent is missing or has no model extra, and the caller then ignores
	 * the result.
	 */
	private ShippingAddressModel getEditAddress(Intent data) {
		if (data != null && data.hasExtra(EXTRA_ADDRESS_MODEL)) {
			ShippingAddressModel shipAddress = (ShippingAddressModel) data
					.getSerializableExtra(EXTRA_ADDRESS_MODEL);
			if (shipAddress != null) {
				return shipAddress;
			}
		}
		return null;
	}

	/**
	 * The bounds check keeps the -1 value and stale positions from reaching get.
	 */
	private ShippingAddressModel getDefaultAddressModel() {
		if (mDefaultIndex >= 0 && mDefaultIndex < mAddressList.size()) {
			return mAddressList.get(mDefaultIndex);
		} else {
			return null;
		}
	}

	/**
	 * Moves the def flag to shippingAddressModel, clearing it on the row at mDefaultIndex as of
	 * the last refresh. isReturn true is used for models coming back from the edit screen and
	 * leaves the types alone; false marks both models as changed.
	 */
	private void setDefaultAddress(ShippingAddressModel shippingAddressModel,
			boolean isReturn) {
		if (mDefaultIndex >= 0 && mDefaultIndex < mAddressList.size()) {
			mAddressList.get(mDefaultIndex).setDef(0);
			if (!isReturn) {
				mAddressList.get(mDefaultIndex).setType(2);
			}
		}
		shippingAddressModel.setDef(1);
		if (!isReturn) {
			// type 2: changed, needs to be saved
			shippingAddressModel.setType(2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the system never finishes the activity on its own; finishing
		// happens here or in the save reply.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (needSave()) {
				requestSave();
			} else {
				if (flag == INTENT_FLAG_SELECT) {
					sendResult();
				}
				finish();
			}
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Skips building dialogs once the activity is closing; showDialog keeps a built dialog per
		// id for reuse.
		if (isFinishing()) {
			return super.onCreateDialog(id);
		}
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS_LOADING:
			dialog = mLoadingDialog
					.biuldProgressTip(getString(R.string.shipping_address_loading));
			break;
		case DIALOG_PROGRESS_DOING:
			dialog = mSavingDialog
					.biuldProgressTip(getString(R.string.shipping_address_saving));
			break;
		case DIALOG_DELETE_CONFIRM:
			dialog = new AlertDialog.Builder(this)
					.setTitle("确认")
					.setMessage("确定要删除该地址信息？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Moves the chosen row into the deleted list, then fixes the
									// selected position. For example, with row 4 selected,
									// deleting row 2 makes it 3, and deleting the selected row
									// resets the selection to 0.
									ShippingAddressModel address = mAddressList
											.get(mLongSelectIndex);
									// type 3: deleted
									address.setType(3);
									mDeletedAddressList.add(address);
									mAddressList.remove(mLongSelectIndex);
									if (flag == INTENT_FLAG_SELECT) {
										if (mSelectIndex > mLongSelectIndex) {
											mSelectIndex -= 1;
											if (mSelectIndex < 0) {
												mSelectIndex = 0;
											}
										} else if (mSelectIndex == mLongSelectIndex) {
											mSelectIndex = 0;
										}
									}
									refreshListViewData();
									if (flag == INTENT_FLAG_SELECT) {
										lv_data.setSelection(mSelectIndex);
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			break;
		case DIALOG_DELETE_ALL_CONFIRM:
			dialog = new AlertDialog.Builder(this)
					.setTitle("确认")
					.setMessage("确定要删除全部地址信息？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									int size = mAddressList.size();
									ShippingAddressModel address;
									// Removes from the end so that each removal leaves the
									// unvisited lower positions unchanged.
									for (int i = size - 1; i >= 0; i--) {
										address = mAddressList.get(i);
										address.setType(3);
										mDeletedAddressList.add(address);
										mAddressList.remove(i);
									}
									// After clearing the list, no row is selected, and sendResult
									// will report EXTRA_ADDRESS_NONE.
									mSelectIndex = -1;
									refreshListViewData();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			break;
		case DIALOG_NEED_SAVE:
			dialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("要保存您刚刚的修改吗？")
					.setPositiveButton("保存",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									requestSave();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling closes the screen without saving and without
									// calling sendResult.
									finish();
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void requestSave() {
		// The saving tip is dismissed by MESSAGE_ADDRESS_SAVE or MESSAGE_ERROR.
		showDialog(DIALOG_PROGRESS_DOING);
		ProtocolRequestModel.AddressSave addressSave = getAddressSave();
		if (addressSave != null) {
			// The reply comes back through refreshData with protocol 4.
			ProtocolManager.getInstance().request(addressSave, 0,
					indexCode_save);
		}
	}

	private boolean checkCurrentAddressModelsNull() {
		return (mAddressList == null || mAddressList.size() == 0);
	}

	/**
	 * True when any deletion is pending or any row has type 2; rows with type 4 alone do not
	 * count.
	 */
	private boolean needSave() {
		if (mDeletedAddressList.size() > 0) {
			return true;
		}
		if (checkCurrentAddressModelsNull()) {
			return false;
		}
		for (ShippingAddressModel addressModel : mAddressList) {
			if (addressModel != null
					&& addressModel.getType() == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the batch with full models for changed rows first, then a new model carrying only the
	 * index and type 3 for each deleted row. For example, two edits and one delete give an array
	 * of three. Returns null when nothing qualifies.
	 */
	private ProtocolRequestModel.AddressSave getAddressSave() {
		if (checkCurrentAddressModelsNull()
				&& mDeletedAddressList.size() == 0) {
			return null;
		}
		ProtocolRequestModel.AddressSave addressSave = ProtocolRequestModel
				.getInstance().new AddressSave();
		addressSave.setUserid(userId);
		ArrayList<ShippingAddressModel> addressList = new ArrayList<ShippingAddressModel>();
		for (ShippingAddressModel addressModel : mAddressList) {
			if (addressModel != null
					&& addressModel.getType() == 2) {
				addressList.add(addressModel);
			}
		}

		for (ShippingAddressModel addressModel : mDeletedAddressList) {
			if (addressModel != null) {
				ShippingAddressModel temp = new ShippingAddressModel();
				temp.setIndex(addressModel.getIndex());
				temp.setType(3);
				addressList.add(temp);
			}
		}

		int size = addressList.size();
		if (size == 0) {
			return null;
		}
		ShippingAddressModel[] shippingAddressModels = new ShippingAddressModel[size];
		for (int i = 0; i < size; i++) {
			shippingAddressModels[i] = addressList.get(i);
		}
		addressSave.setData(shippingAddressModels);
		return addressSave;
	}

	private void refreshListViewData() {
		// When several rows have def 1, the last one wins.
		mDefaultIndex = -1;
		for (int i = 0; i < mAddressList.size(); i++) {
			ShippingAddressModel addressModel = mAddressList.get(i);
			if (addressModel != null && addressModel.getDef() == 1) {
				mDefaultIndex = i;
			}
		}
		// The adapter is created on the first refresh and only notified afterwards; it reads
		// mAddressList directly.
		if (mAddressAdapter == null) {
			mAddressAdapter = new AddressAdapter(this);
			lv_data.setAdapter(mAddressAdapter);
		} else {
			mAddressAdapter.notifyDataSetChanged();
		}
	}

	private void sendResult() {
		Intent data = new Intent();
		// Three outcomes: an empty list sets EXTRA_ADDRESS_NONE, a valid selection sends that
		// row's fields, and any other case sets no result.
		if (checkCurrentAddressModelsNull()) {
			data.putExtra(EXTRA_ADDRESS_NONE, true);
			setResult(RESULT_CODE, data);
		} else if (mSelectIndex >= 0 && mSelectIndex < mAddressList.size()) {
			ShippingAddressModel addressModel = mAddressList.get(mSelectIndex);
			data.putExtra(EXTRA_NAME, addressModel.getName());
			data.putExtra(EXTRA_PHONE, addressModel.getTel());
			String address = "";
			// The area name comes from the first non-empty id among getZoneId, getCityId and
			// getProId, in that order; it stays empty if all three are empty.
			if (!StringUtil.isStringEmpty(addressModel.getZoneId())) {
				address = mOperationsManager.getAreaName(
						addressModel.getZoneId(), true);
			} else if (!StringUtil.isStringEmpty(addressModel.getCityId())) {
				address = mOperationsManager.getAreaName(
						addressModel.getCityId(), true);
			} else if (!StringUtil.isStringEmpty(addressModel.getProId())) {
				address = mOperationsManager.getAreaName(
						addressModel.getProId(), true);
			}
			data.putExtra(EXTRA_AREA, address);
			data.putExtra(EXTRA_ADDRESS, addressModel.getAddr());
			data.putExtra(EXTRA_INDEX, addressModel.getIndex());
			// True only for a row whose type is 4.
			data.putExtra(EXTRA_HAS_CHANGE,
					(addressModel.getType() == 4) ? true
							: false);
			setResult(RESULT_CODE, data);
		}
	}

	/**
	 * Binds rows straight to mAddressList by position; getItem and getItemId return fixed values,
	 * so nothing here depends on them.
	 */
	private class AddressAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public AddressAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mAddressList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShippingAddressModel addressModel = mAddressList.get(position);

			// A null model returns the recycled view unchanged instead of binding it.
			if (mAddressList.size() == 0 || addressModel == null) {
				return convertView;
			}

			AddressHolder holder;
			// New rows are inflated once and keep their TextViews in an AddressHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				holder = new AddressHolder();
				convertView = mInflater.inflate(R.layout.address_list_item,
						null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_default = (TextView) convertView
						.findViewById(R.id.tv_default);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.tv_detail = (TextView) convertView
						.findViewById(R.id.tv_detail);
				holder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				convertView.setTag(holder);
			} else {
				holder = (AddressHolder) convertView.getTag();
			}

			holder.tv_name.setText(addressModel.getName());
			holder.tv_phone.setText(addressModel.getTel());
			holder.tv_detail.setText(addressModel.getAddr());
			String address = "";
			if (!StringUtil.isStringEmpty(addressModel.getZoneId())) {
				address = mOperationsManager.getAreaName(
						addressModel.getZoneId(), true);
			} else if (!StringUtil.isStringEmpty(addressModel.getCityId())) {
				address = mOperationsManager.getAreaName(
						addressModel.getCityId(), true);
			} else if (!StringUtil.isStringEmpty(addressModel.getProId())) {
				address = mOperationsManager.getAreaName(
						addressModel.getProId(), true);
			}
			holder.tv_address.setText(address);
			// mDefaultIndex is recomputed from the whole list in refreshListViewData, which every
			// change to the list goes through.
			if (addressModel.getDef() == 1) {
				holder.tv_default.setVisibility(View.VISIBLE);
			} else {
				holder.tv_default.setVisibility(View.INVISIBLE);
			}

			// Only in select mode does the selected row get drawableBG; every other row gets the
			// selector background back, which resets recycled views.
			if (flag == INTENT_FLAG_SELECT && mSelectIndex == position) {
				convertView.setBackgroundDrawable(drawableBG);
			} else {
				convertView.setBackgroundResource(R.drawable.addrlist_bg_selector);
			}

			return convertView;
		}
	}

	/**
	 * Does no view work itself: it converts the result into a Message for mHandler, with the error
	 * code in arg1 on failure. Other protocol ids are ignored.
	 */
	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		Message msg = mHandler.obtainMessage();
		switch (protocolId) {
		case 5:
			if (errorCode == 0) {
				msg.what = MESSAGE_ADDRESS_DATA;
				msg.obj = models;
				mHandler.sendMessage(msg);
			} else {
				msg.what = MESSAGE_ERROR;
				msg.arg1 = errorCode;
				mHandler.sendMessage(msg);
			}
			break;
		case 4:
			if (errorCode == 0) {
				msg.what = MESSAGE_ADDRESS_SAVE;
				msg.obj = models;
				mHandler.sendMessage(msg);
			} else {
				msg.what = MESSAGE_ERROR;
				msg.arg1 = errorCode;
				mHandler.sendMessage(msg);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Nothing to do; this screen requests no images.
	 */
	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
	}

	@Override
	public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models,
			int requestCode) {
	}

	/**
	 * Caches the row's views for AddressAdapter.getView.
	 */
	private final class AddressHolder {
		TextView tv_name;
		TextView tv_detail;
		TextView tv_phone;
		TextView tv_address;
		TextView tv_default;
	}

	@Override
	protected void onDestroy() {
		// Uses the same protocol ids and handles as the registrations in onCreate.
		ProtocolManager.getInstance().unRegisterProtocolCallback(
				5, this, indexCode_get);
		ProtocolManager.getInstance().unRegisterProtocolCallback(
				4, this, indexCode_save);
		super.onDestroy();
	}

}
