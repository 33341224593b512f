/*
 * Runs first-time setup as two server steps: register the phone with a generated password, then
 * recharge the new account with a card. A code made locally is sent to the phone through
 * Gettrimnum and must be typed back before RegTask starts. RegTask's success fills UserConfig with
 * the phone, password and uid, then starts ChargeTask, which reads that uid. The password and
 * confirm fields hold the recharge card number and card password, not an account password. Only a
 * successful recharge saves the uid, marks first launch done, logs in through SetupActivity and
 * LinphoneActivity, and closes setup.
 */
package com.garsaza.setup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.Gettrimnum;
import com.garsaza.LinphoneActivity;
import com.garsaza.R;
import com.garsaza.tang.db.Common;
import com.garsaza.tang.set.HttpUtils;
import com.garsaza.tang.set.MD5;
import com.garsaza.tang.set.UserConfig;
import com.garsaza.tang.set.source.NetWorkUtils;
import com.garsaza.tang.set.source.Reg;
import com.garsaza.utils.Log2;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericLoginFragment extends Fragment implements View.OnClickListener {

	private EditText login, password, confirmPwd;
	private ImageView apply;
	private TextView yanzhengma;
	private UserConfig config;
	private Dialog dialog;
	private Context context;
	private EditText duanxin;

	/**
	 * The account password is generated, not typed by the user, and is kept in "setup_pwd" so that
	 * later attempts reuse it.
	 */
	private String mPassWord;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_generic_login, container, false);
		config = UserConfig.getInstance();


		
		editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		share = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor1 = share.edit();
		
		share1 = getActivity().getSharedPreferences("yanzhengmashijian", Context.MODE_PRIVATE);
		editor2 = share1.edit();
		// 每个号码自己的随机密码，保存下来以便重试注册
		mPassWord = share.getString("setup_pwd", "" + (100000 + new SecureRandom().nextInt(900000)));
		// Writing the value back makes the fallback permanent; without it, each onCreateView would
		// make a new password for the same number.
		editor1.putString("setup_pwd", mPassWord).commit();
		
		
		duanxin = (EditText) view.findViewById(R.id.duanxin);

		login = (EditText) view.findViewById(R.id.setup_username);
		password = (EditText) view.findViewById(R.id.setup_password);
		confirmPwd = (EditText) view.findViewById(R.id.setup_confirm_pwd);

		apply = (ImageView) view.findViewById(R.id.setup_apply);
		apply.setOnClickListener(this);
		yanzhengma = (TextView) view.findViewById(R.id.get_bt);
		yanzhengma.setOnClickListener(this);
		context = getActivity();
		return view;
	}

	/**
	 * key 0 with keyPhone null means apply always fails the code check until get_bt has been
	 * pressed, since equals(null) is false.
	 */
	private int key = 0;
	private String keyPhone;
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor editor1;
	private SharedPreferences.Editor editor2;
	private SharedPreferences share;
	private SharedPreferences share1;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.get_bt) {
			String phone = login.getText().toString().trim();
			// Only emptiness is checked here, with no length rule and no countdown, so each press
			// makes and sends a new code that replaces the old one.
			if (phone.length() > 0) {
				// Same derivation as ForgetActivity, with a result in 0..9999; for example, 2
				// becomes 19998 and then 9998.
				key = new SecureRandom().nextInt(10000);
				if (key < 1000) {
					key *= 9999;
				}
				key = (key & 0x7fffffff) % 10000;
				// Stored under the same preference key that ForgetActivity uses.
				editor1.putInt(getString(R.string.string_backpwd_key), key);
				editor1.commit();
				String akey = String.valueOf(key);
				keyPhone = phone;
				Gettrimnum getyanzheng = new Gettrimnum(getActivity());
				getyanzheng.yanzhengma(phone, akey);
			} else {
				Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_LONG)
						.show();
			}
		}
		if (id == R.id.setup_apply) {
			// Checks run in this order: phone, card number (password field), card password
			// (confirmPwd), code, then network.
			if (login.getText() != null && login.length() != 0) {
				if (password.getText() != null && password.length() != 0) {
					if (confirmPwd.getText() != null
							&& confirmPwd.length() != 0) {
						// Phone and code must both equal the last values set by get_bt, so
						// changing the phone after requesting a code fails here.
						if (!login.getText().toString().trim().equals(keyPhone)
								|| !duanxin.getText().toString().trim().equals(String.valueOf(key))) {
							Toast.makeText(getActivity(), "验证码错误！",
									Toast.LENGTH_LONG).show();
						} else if (NetWorkUtils.isNetWorkAvailable(getActivity())) {
							// The progress dialog stays up until RegTask's onPostExecute dismisses
							// it.
							dialog = ProgressDialog.show(getActivity(), "",
									"正在登录,请稍候...");
							dialog.show();
							new RegTask().execute("1111");
						} else {
							Toast.makeText(getActivity(), "网络连接失败!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "请输入充值卡密",
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(getActivity(), "请输入充值卡号",
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(getActivity(), "请输入手机号码",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	class RegTask extends AsyncTask<String, String, String> {

		private static final String TAG = "HttpTask";

		@Override
		protected String doInBackground(String... params) {

			// 生成一个请求对象
			Reg reg = new Reg();
			// Registers the phone with the generated mPassWord; the string reply is parsed in
			// onPostExecute.
			String result = reg.HttpReg(getActivity(), login.getText()
					.toString(), mPassWord);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log2.i(TAG, result);
			JSONObject json = null;
			// -104 is kept when the result is null, is not JSON or lacks the result field, so all
			// three cases end in the parse-error toast.
			int re = -104;
			if (result != null) {

				try {
					json = new JSONObject(result);
					re = Integer.parseInt(json.optString(
							getString(R.string.setting_reg_result), "-104"));
				} catch (JSONException e) {
					Log2.i(TAG, "json解析异常");
					e.printStackTrace();
				}
			}
			dialog.dismiss();
			switch (re) {
			case 0:
				// json is non-null here because re can only become 0 after a successful parse; a
				// missing uid field gives 0.
				int uid = json.optInt(getString(R.string.setting_reg_uid));
				config.setPhone(login.getText().toString());
				config.pwd = mPassWord;
				config.uid = "" + uid;
				// ChargeTask must start after these assignments because it sends and signs
				// config.uid.
				new ChargeTask().execute("charge");
				break;
			case -1:
				Toast.makeText(getActivity(), "登陆失败,请注意密码!",
						Toast.LENGTH_LONG).show();
				break;
			case -2:
				Toast.makeText(getActivity(), "密码错误！", Toast.LENGTH_LONG)
						.show();
				break;
			case -10:
				Toast.makeText(getActivity(), "抱歉，服务器异常！",
						Toast.LENGTH_LONG).show();
				break;
			case -13:
				Toast.makeText(getActivity(), "抱歉，服务器错误！",
						Toast.LENGTH_LONG).show();
				break;
			case -3:
				Toast.makeText(getActivity(), "手机号码错误,请重新输入!",
						Toast.LENGTH_LONG).show();
				break;
			case -6:
				Toast.makeText(getActivity(), "抱歉，该程序签名无效！",
						Toast.LENGTH_LONG).show();
				break;
			case -104:
				Toast.makeText(getActivity(), "联网失败，数据解析错误！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(getActivity(), "未知错误！", Toast.LENGTH_LONG)
						.show();
				Log2.i(TAG, re + "");
				break;
			}
		}

	}

	/**
	 * Action of the broadcast sent after a successful recharge.
	 */
	private static String ACTION_NAME = "getpic";

	public class ChargeTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			String url = "http://pay.voip-provider.example/recharge/service/easypay.php";
			String []param_name = new String[] { "uid", "src", "paytype",
					"goodstype", "cardno", "cardpwd", "pv", "V", "sign" };
			// cardno and cardpwd come from the password and confirm fields. sign is the MD5 of the
			// uid, "&%&" and a fixed constant, the same scheme ForgetActivity uses with the phone.
			String []param_value = new String[] {
					config.uid,
					"20", "98", "2",
					password.getText().toString().trim(),
					confirmPwd.getText().toString().trim(),
					"android", UserConfig.getInstance().v,
					MD5.toMD5(UserConfig.getInstance().uid + "&%&"
							+ "<SIGN_SALT>") };

			return http.getJson(url, param_name, param_value,1);
		}

		@Override
		protected void onPostExecute(String result) {
			// -100 is kept for a null reply, invalid JSON or a missing result field, and leads to
			// the cannot-connect toast.
			int doresult = -100;
			// 解析
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					doresult = jsonObject.optInt("result", -100);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			dialog.dismiss();
			Log.v("TAG", "" + result);
			// 根据返回对话框的显示
			switch (doresult) {
			case 0:
				Toast.makeText(getActivity(), "充值成功", Toast.LENGTH_LONG).show();
				// config.uid was built from an int in RegTask, so Integer.valueOf gets a numeric
				// string.
				editor.putInt(getString(R.string.setting_reg_uid),
						Integer.valueOf(config.uid));
				editor.putBoolean(
						getString(R.string.first_launch_suceeded_once_key),
						true);
				editor.commit();
				// getUserType and echo calibration run on a new thread so the UI thread can go on
				// with login and closing setup.
				new Thread() {
					@Override
					public void run() {
						config.getUserType(config.phone, context);
						LinphoneActivity.instance().startEcCalibration();
					}
				}.start();
				// Logs in with the phone, the generated password, an empty third argument and the
				// numeric uid.
				SetupActivity.instance().genericLogIn(
						login.getText().toString(), mPassWord, "",
						Integer.valueOf(config.uid));

				Intent mIntent = new Intent(ACTION_NAME);
				getActivity().sendBroadcast(mIntent);
				// The agent id is read from the raw aicall resource under the setting_reg_agent_id
				// key, then set as the tag, with the phone as the alias, on LinphoneActivity.
				String agent_id = Common.getValueForPro(getResources()
						.openRawResource(R.raw.aicall), getString(R.string.setting_reg_agent_id));
				LinphoneActivity.instance().setTag(agent_id);
				LinphoneActivity.instance().setAlias(login.getText().toString());
				// Setup closes only on success; every failure code leaves the form open for
				// another try.
				SetupActivity.instance().Tofinish();
				break;
			case -100:
				Toast.makeText(getActivity(), "无法连接网络！", Toast.LENGTH_LONG)
						.show();
				break;
			case -104:
				Toast.makeText(getActivity(), "联网失败，数据解析错误！",
						Toast.LENGTH_LONG).show();
				break;
			case -9:
				Toast.makeText(getActivity(), "充值卡号或者密码错误！",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(getActivity(), "充值卡无效或已被使用！",
						Toast.LENGTH_LONG).show();
				break;
			case -7:
				Toast.makeText(getActivity(), "充值密码格式错误！",
						Toast.LENGTH_LONG).show();
				break;
			case -6:
				Toast.makeText(getActivity(), "充值卡号格式错误！",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(getActivity(), "充值失败", Toast.LENGTH_LONG)
						.show();
				break;
			case -5:
				Toast.makeText(getActivity(), "充值金额错误！", Toast.LENGTH_LONG)
						.show();
				break;
			case -4:
				Toast.makeText(getActivity(), "充值卡已过期！", Toast.LENGTH_LONG)
						.show();
				break;
			case -3:
				Toast.makeText(getActivity(), "充值账号错误！", Toast.LENGTH_LONG)
						.show();
				break;
			case -2:
				Toast.makeText(getActivity(), "充值卡无效或已被使用！", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				Toast.makeText(getActivity(), "提交请求失败，请稍后再试！",
						Toast.LENGTH_LONG).show();
				break;
			}
			super.onPostExecute(result);
		}

		/**
		 * These overrides only delegate to AsyncTask.
		 */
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
