/*
 * Dialog for recharging with a card number and password. A tap on ok validates both fields, checks
 * connectivity, shows a progress dialog and starts HttpTask. HttpTask posts the card fields, the
 * user id, the version and an MD5 signature of the uid, then parses the JSON reply. onPostExecute
 * dismisses the progress dialog and shows a confirmation message chosen from the reply's result
 * code.
 */
package com.garsaza;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garsaza.tang.set.DialogManager;
import com.garsaza.tang.set.HttpUtils;
import com.garsaza.tang.set.MD5;
import com.garsaza.tang.set.UserConfig;
import com.garsaza.tang.set.Util;
import com.garsaza.tang.set.source.NetWorkUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Chargefragment extends DialogFragment implements View.OnClickListener{
	/**
	 * Shared by the validation, progress and result dialogs; each new dialog overwrites the
	 * reference, so onPostExecute dismisses whatever was stored last. When the request started
	 * from onClick, that is the progress dialog.
	 */
	private Dialog dialog;
	private EditText cardid;
	private EditText cardpwd;
	private Button ok;
	private Button cancel;
	private View view;
	private DialogManager dm;
	/**
	 * Copied from the text fields in onClick before the task starts, then read by doInBackground
	 * on a worker thread.
	 */
	private String id,pwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.chongzhi, null);
		init(view);
		return view;
	}
	public void init(View v)
	{
		dm=new DialogManager(getActivity());
		ok=(Button) v.findViewById(R.id.ok);
		cancel=(Button) v.findViewById(R.id.cancel);
		cardid=(EditText) v.findViewById(R.id.cardid);
		cardpwd=(EditText) v.findViewById(R.id.cardpwd);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		initKeyboard(cardid);
	}
	/**
	 * Runs once after 300 ms on the Timer's own thread, then cancels the timer so that thread
	 * ends.
	 */
	private void initKeyboard(final EditText mEditText){
		final Timer timer = new Timer();
		 // 延时器，弹出软键盘
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 自动显示软键盘
                InputMethodManager inputManager = (InputMethodManager) mEditText
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 300);
	}
	/**
	 * Returns 0 when both inputs pass and -1 otherwise. The card number is checked first, so when
	 * both are wrong only its shake dialog appears. For example, "12345" fails because at least
	 * six characters are needed.
	 */
	public int charge(String cardid, String cardpwd) {
		int result = -1;

		if (Util.isNull(cardid) || cardid.length() <= 5) {
			dialog = dm.createShakeDialogForConfirm("请输入正确的充值卡序列号！", this.cardid);
			dialog.show();
		} else if (Util.isNull(cardpwd) || cardpwd.length() <= 5) {
			dialog = dm.createShakeDialogForConfirm("请输入正确的充值卡密码！", this.cardpwd);
			dialog.show();
		} else {
			result = 0;
		}
		return result;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			id=cardid.getText().toString();
			pwd=cardpwd.getText().toString();
			if (charge( id, pwd) == 0) {
				// Validation runs before this check, so invalid input is rejected even when
				// offline.
				if (!NetWorkUtils.isNetWorkAvailable(getActivity())) {
					Toast.makeText(getActivity(),
							"网络连接失败,请检查你的网络设置!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Stored in dialog so that onPostExecute can dismiss it.
				dialog = ProgressDialog.show(getActivity(), "", "正在充值,请稍候...");
				new HttpTask().execute("charge");
			}
			break;
		case R.id.cancel:
			InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(cardpwd.getWindowToken(),0);
			dismiss();
			break;
		}
	}
	
	/**
	 * Starts the request with whatever id and pwd currently hold, without validation or a progress
	 * dialog.
	 */
	public void chargeHttp() {
		new HttpTask().execute("charge");
	}

	public class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			// keys and values are parallel arrays: entry i of values is sent under keys[i], so
			// both must keep nine entries in the same order.
			String[] keys = { "uid", "src", "paytype", "goodstype", "cardno",
					"cardpwd", "pv", "V", "sign" };
			String[] values = new String[9];
			values[0] = UserConfig.getInstance().uid;
			values[1] = "20";
			values[2] = "98";
			values[3] = "2";
			values[4] = id;
			values[5] = pwd;
			values[6] = "android";
			values[7] = UserConfig.getInstance().v;
			// The signature is the MD5 of the uid with a fixed suffix appended.
			values[8] = MD5.toMD5(UserConfig.getInstance().uid + "YOUR_SIGN_SALT");

			// A null return is reported as code -100 by onPostExecute.
			String json = http.getJson("http://pay.example/recharge/service/easypay.php",
					keys, values, 1);
			
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// Stays -100 when the reply is null, is not JSON, or lacks an integer "result", and
			// then the network-failure message is shown.
			int doresult = -100;
			if (result != null) {
				try {
					JSONObject mJsonObj = new JSONObject(result);
					doresult = mJsonObj.optInt("result", -100);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			dialog.dismiss();
			Log.v("TAG", "" + result);
			// Both 1 and -2 show the invalid-or-used message, and 0 shows the
			// submitted-and-processing message. Any unlisted code, such as 2, gets the generic
			// retry message.
			switch (doresult) {
			case -9:
				dialog = dm.createDialogForConfirm("充值卡号或者密码错误！");
				dialog.show();
				break;
			case -7:
				dialog = dm.createDialogForConfirm("充值密码格式错误！");
				dialog.show();
				break;
			case -6:
				dialog = dm.createDialogForConfirm("充值卡号格式错误！");
				dialog.show();
				break;
			case -5:
				dialog = dm.createDialogForConfirm("充值金额错误！");
				dialog.show();
				break;
			case -4:
				dialog = dm.createDialogForConfirm("充值卡已过期！");
				dialog.show();
				break;
			case -3:
				dialog = dm.createDialogForConfirm("充值账号错误！");
				dialog.show();
				break;
			
			case -104:
				dialog = dm.createDialogForConfirm("联网失败，数据解析错误！");
				dialog.show();
				break;
			case 3:
				dialog = dm.createDialogForConfirm("充值失败");
				dialog.show();
				break;
				
			case -2:
				dialog = dm.createDialogForConfirm("充值卡无效或已被使用！");
				dialog.show();
				break;

			case 0:
				dialog = dm.createDialogForConfirm("提交成功正在处理中，请在2分钟以后查询余额！");
				dialog.show();
				break;
			case 1:
				dialog = dm.createDialogForConfirm("充值卡无效或已被使用！");
				dialog.show();
				break;

			case -100:
				dialog = dm.createDialogForConfirm("无法连接网络！");
				dialog.show();
				break;

			default:
				dialog = dm.createDialogForConfirm("提交请求失败，请稍后再试！");
				dialog.show();
				break;

			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}
}
