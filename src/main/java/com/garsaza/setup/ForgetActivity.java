/*
 * Lets a user recover an account password by phone: a numeric code below 10000 is made locally,
 * saved and sent to the entered number through Gettrimnum, while a two-minute countdown keeps the
 * send button disabled. On submit, the phone and code must match the values that sendVarcode last
 * set in key and keyPhone. Only then does ReSetPswTask post the phone with an MD5 sign to the
 * server. Its JSON reply either shows the returned password, passed through Misc.cryptDataByPwd,
 * or shows an error toast. The progress dialog and the countdown are cleared in every case.
 */
package com.garsaza.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.Gettrimnum;
import com.garsaza.R;
import com.garsaza.tang.set.HttpUtils;
import com.garsaza.tang.set.MD5;
import com.garsaza.tang.set.Misc;
import com.garsaza.tang.set.UserConfig;

import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * 重设密码 功能
 *
 */
public class ForgetActivity extends Activity implements View.OnClickListener {

	private UserConfig mConfig;
	private Context mContext;
	private SharedPreferences.Editor mEdit;
	private EditText edit_phone,edit_code;
	private TextView login_code,back;
	/**
	 * key starts at -1 and keyPhone at null, so reSetPsw rejects every submission until
	 * sendVarcode has run, because phone.equals(null) is false.
	 */
	private int key = -1;
	private String keyPhone;
	private AlertDialog alertDialog; 
	private VarCodeCountDownTimer mVarCodeCountDownTimer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget);
		mContext = this;
		// 120000 ms in 1000 ms steps keeps the send button disabled for two minutes, and onTick
		// relabels it each second.
		mVarCodeCountDownTimer = new VarCodeCountDownTimer( 120000 , 1000);
		mConfig = UserConfig.getInstance();
		mEdit =PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		initView();
	}

	private void initView() {
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_code = (EditText) findViewById(R.id.edit_code);
		login_code = (TextView) findViewById(R.id.login_code);
		login_code.setOnClickListener(this);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		TextView login_new = (TextView) findViewById(R.id.login_new);
		login_new.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_code:
			sendVarcode();
			break;
		case R.id.login_new:
			reSetPsw();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 找回密码 请求网络
	 */
	private void reSetPsw() {
		String phone = edit_phone.getText().toString().trim();
		String code = edit_code.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(!checkPhonNumber(phone)){
			Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_LONG).show();
			return;
		}
		// Both values must equal what sendVarcode last stored, so changing the phone after
		// requesting a code fails here even with the right digits.
		if(!phone.equals(keyPhone) || !code.equals(String.valueOf(key))){
			Toast.makeText(mContext, "验证码错误！", Toast.LENGTH_LONG).show();
			return;
		}
		new ReSetPswTask().execute(phone);
		// Clears the send button label; a running countdown rewrites it on its next tick, and
		// onPostExecute restores it.
		login_code.setText("");
		showHintDialog("提示", "正在找回密码,请稍候");
	}
	
	
	/**
	 * 显示进度dialog
	 */
	private void showHintDialog(String title,String messgae){
		alertDialog = new AlertDialog.Builder(mContext).create();  
		alertDialog.setTitle(title);  
		alertDialog.setMessage(messgae);  
		alertDialog.show();
		   
	}
	
	/**
	 * 隐藏dialog
	 */
	private void hideDialog(){
		// The null check covers the case where showHintDialog was never called.
		if(alertDialog!=null && alertDialog.isShowing()){
			alertDialog.dismiss();
			
		}
	}
	
	/**
	 * 发送验证码请求，先验证是否是合法手机号 
	 */
	private void sendVarcode(){
		String phone = edit_phone.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(mContext, "请输入您的手机号码", Toast.LENGTH_LONG).show();
			return;
		}
		if(!checkPhonNumber(phone)){
			Toast.makeText(mContext, "您输入的手机号码格式不对", Toast.LENGTH_LONG).show();
			return;
		}
		mVarCodeCountDownTimer.start();
		login_code.setEnabled(false);
		// These steps keep the code in 0..9999. For example, nextInt returns 523, which is below
		// 1000, so it becomes 5229477 and the modulo gives 9477; 1500 is kept as is. The mask
		// leaves a non-negative int unchanged, and the code is compared as String.valueOf(key), so
		// it has no leading zeros.
		key = new SecureRandom().nextInt(10000);
		if(key < 1000){key*=9999;}
		key = (key&0x7fffffff) % 10000; 
		// Saves the code in default preferences under string_backpwd_key, the same key
		// GenericLoginFragment writes, so the latest send from either screen overwrites it.
		mEdit.putInt(getString(R.string.string_backpwd_key),key);
		mEdit.commit();
		String akey = String.valueOf(key);
		keyPhone = phone;

		Gettrimnum getyanzheng = new Gettrimnum(mContext);
		getyanzheng.yanzhengma(phone,akey);
	}
	
	/**
	 * 验证是否手机号码
	 */
	private boolean checkPhonNumber(String number){
		
		boolean isCorrect = false;
		// Only the length is checked, so any 11-character string passes.
		if(number.length()==11)
		{
			isCorrect = true;
		}
		
		return isCorrect;
		
	}
	
	
	
	
	
	class ReSetPswTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			String http_url = "http://mob.voip-provider.example:8899/find_password";
			String[] param_name = new String[]{"phone","sign"};
			// sign is the MD5 of the phone joined to a fixed constant by "&%&".
			String sign = MD5.toMD5(params[0]+"&%&"+"<SIGN_SALT>");
			String[] param_value = new String[]{params[0],sign};
			String result = http.getJson(http_url, param_name,param_value, 1);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			mVarCodeCountDownTimer.cancel();
			login_code.setText("获取验证码");
			login_code.setEnabled(true);
			// A null or non-JSON result, or a reply without "pwd", throws inside this try and ends
			// in the network-failure toast.
			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("result");
				String pwd = jsonObject.getString("pwd");
				switch (state) {
				case 0:
					//密码找回成功
					if(!pwd.equals("")){
						pwd = Misc.cryptDataByPwd(pwd);
						new AlertDialog.Builder(mContext)
						.setTitle("找回密码")
						.setMessage("密码找回成功,您的密码为:"+pwd)
						.show();	
					}
					
					break;

				case -1:
					Toast.makeText(mContext, "账号不存在,请重新输入", Toast.LENGTH_LONG).show();
					break;
					
				default:
					Toast.makeText(mContext, "请求失败，请检查号码", Toast.LENGTH_LONG).show();
					break;
				}
				hideDialog();
			} catch (Exception e) {
				e.printStackTrace();
				hideDialog();
				Toast.makeText(mContext, "网络连接失败,请检查您的网络", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	
	@Override
	public void onStop(){
		super.onStop();
		if(mVarCodeCountDownTimer != null){
			mVarCodeCountDownTimer.cancel();
			// onFinish is called by hand because cancel does not invoke it; it re-enables the send
			// button and restores its label when the user leaves.
			mVarCodeCountDownTimer.onFinish();
		}
	}
	
	class VarCodeCountDownTimer extends CountDownTimer{

		public VarCodeCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			login_code.setText("获取验证码");
			login_code.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds, so 119400 ms shows 119.
			login_code.setText("倒计时("+millisUntilFinished/1000L+")");
		}
		
	}
	
	
	

}
