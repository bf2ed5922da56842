/*
 * Lets the user enter a reservation code and sends it to the server for a purchase-eligibility
 * check, returning RESULT_OK to the caller when the server accepts it. onCreate registers this
 * activity as a protocol callback and keeps the returned index. Each request and the unregister in
 * onDestroy pass that index back to the manager. The OK button rejects empty input, shows a
 * blocking progress dialog and sends the request. refreshData packs the reply into a Message, and
 * mHandler handles it on the thread that created the activity, dismissing the dialog and then
 * either finishing or reporting the error.
 */
package com.weldarix.tymarket.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.ErrorCode;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.util.StringUtil;

public class RequestCheckActCodeActivity extends BaseActivity implements
		IProtocolCallback, View.OnClickListener {

	/**
	 * Reservation-code input. It turns red when the server rejects the code with reason 129 and
	 * back to black on the next edit.
	 */
	private EditText et_data;
	/**
	 * Created lazily by showProgressDialog and reset to null when it is dismissed, so each request
	 * builds a fresh dialog.
	 */
	private ProgressDialog mProgressDialog;
	private ProtocolManager mManager;
	/**
	 * Index returned on registration. It is passed with every request and to the unregister call
	 * so that replies reach this instance.
	 */
	private int indexCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requestcheckactcode);
		// mManager must be set before registerProtocolCallback runs, because that method uses it.
		mManager = ProtocolManager.getInstance();
		registerProtocolCallback();
		// initContent attaches a watcher to et_data, so the view must be found first.
		et_data = (EditText) findViewById(R.id.et_data);
		initContent();
	}

	/**
	 * 初期化数据
	 */
	private void initContent() {
		et_data.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clears the red error colour set by a reason-129 rejection as soon as the user
				// edits the code.
				et_data.setTextColor(Color.BLACK);
			}
		});

		// 上边的backbtn
		Button topBack = (Button) findViewById(R.id.top_back);
		topBack.setOnClickListener(this);

		// 标题
		TextView topText = (TextView) findViewById(R.id.top_text);
		topText.setText("预约码购买");

		// 确认提交button
		Button btnEnter = (Button) findViewById(R.id.btn_ok);
		btnEnter.setOnClickListener(this);

	}

	/**
	 * 注册消息回调
	 */
	private void registerProtocolCallback() {
		// The same 77 and the returned index must be passed to unRegisterProtocolCallback.
		indexCode = mManager.registerProtocolCallback(77, this);
	}

	/**
	 * 反注册回调
	 */
	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(77, this, indexCode);
	}

	/**
	 * 发送资格审核请求
	 */
	private void requestOrderConfirmation() {
		String data = et_data.getEditableText().toString();
		showProgressDialog("资格审核中，请稍后。");
		// 请求购买资格
		ProtocolRequestModel.RequestCheckActCode request = ProtocolRequestModel.getInstance().new RequestCheckActCode();
		request.setActcode(data);
		// The reply arrives later through refreshData. Until then the non-cancelable progress
		// dialog stays up.
		mManager.request(request, 0, indexCode);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, using the saved indexCode.
		unRegisterProtocolCallback();
	}

	@Override
	public void refreshData(int protocolID, int status, BaseProtocolModel[] arrayObj,
			int index) {
		// With status 0, arrayObj[0] is read as the ResultModel. Any other status travels alone in
		// msg.what to the network-error dialog.
		Message msg = new Message();
		msg.what = status;
		if (status == 0) {
			ResultModel resultMode = (ResultModel) arrayObj[0];
			msg.obj = resultMode;
		} else {
			msg.what = status;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void refreshImage(int protocolID, int status, BaseProtocolModel[] arrayObj,
			int index) {
	}

	@Override
	public void notifyPush(int protocolID, int status, BaseProtocolModel[] arrayObj, int index) {
	}

	/**
	 * Created as a field of the activity, so it handles messages on that thread. Every branch
	 * dismisses the progress dialog first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int status = msg.what;
			dismissProgressDialog();
			if (status == 0) {
				ResultModel model = (ResultModel) msg.obj;
				int result = model.getStatus();
				// Server status 0 hands RESULT_OK to the caller and closes the screen.
				if (result == 0) {// 操作成功
					RequestCheckActCodeActivity.this.setResult(RESULT_OK);
					RequestCheckActCodeActivity.this.finish();
				} else {// 错误代码处理
					int reason = model.getReason();
					// Reasons 99 and 129 get their own long toasts, and 129 also marks the input
					// red. Any other reason goes to tyShowDialog.
					if (reason == 99) {
						Toast.makeText(getApplicationContext(),
								"服务器正在维护，请稍后再试",
								Toast.LENGTH_LONG).show();
					} else if(reason == 129) {
						Toast.makeText(getApplicationContext(),
								"对不起，您不具备购买资格",
								Toast.LENGTH_LONG).show();
						et_data.setTextColor(Color.RED);
					}  else {
						tyShowDialog(reason);
					}
				}

			} else {
				// A non-zero transport status is reported through ErrorCode instead of reading a
				// model.
				ErrorCode.dialogNetworkErrorCode(RequestCheckActCodeActivity.this,
						status);
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String data = "" + et_data.getText();
			// Empty input only shows a toast, and no request is sent.
			if(StringUtil.isStringEmpty(data))
				showToast("请输入预约码");
			else {
				requestOrderConfirmation();
			}
			break;
		case R.id.top_back:
			// Hides the soft keyboard before finishing so it does not stay open over the previous
			// screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_data.getWindowToken(), 0);
			RequestCheckActCodeActivity.this.finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 显示等待提示
	 */
	private void showProgressDialog(String msg) {
		// Built once and made non-cancelable, so back or an outside touch cannot close it while a
		// request is pending.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		// A dialog that is already showing is dismissed and then reshown with the new message.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	/**
	 * 取消等待提示
	 */
	private void dismissProgressDialog() {
		// Nulls the field after dismissing so the next showProgressDialog builds a new dialog. If
		// nothing is showing, the call does nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
