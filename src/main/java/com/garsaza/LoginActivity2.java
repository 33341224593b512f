/*
 * Registers a new account in three steps, with the tag on login_new holding the step: "1" phone
 * entry, "2" verification-code entry, "3" password entry. Asking for a code makes a number below
 * 10000 and saves it in the default preferences. It then hands the code and the phone number to
 * Gettrimnum and starts a 120-second countdown on tv_key through a Handler. Step 2 compares the
 * typed code with the saved one and checks its age; step 3 sends phone and password through
 * Reg.HttpReg in RegTask. A zero server result stores the user in UserConfig and preferences,
 * notifies SetupActivity and opens LinphoneActivity; back walks the steps in reverse.
 */
package com.garsaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.setup.SetupActivity;
import com.garsaza.tang.db.Common;
import com.garsaza.tang.set.UserConfig;
import com.garsaza.tang.set.Util;
import com.garsaza.tang.set.source.Reg;
import com.garsaza.utils.Log2;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

//登录界面
@SuppressLint("HandlerLeak")
public class LoginActivity2 extends Activity implements View.OnClickListener {

    private EditText login;// 手机号码
    private EditText edit_key;// 验证码
    private EditText edit_passworld;
    private TextView login_new;// 注册
    private TextView tv_key;// 获取验证码
    private TextView back;// 返回键
    private SharedPreferences share;
    /**
     * Separate preferences file; only its settime timestamp is read, to time out verification
     * codes.
     */
    private SharedPreferences share1;
    private SharedPreferences.Editor editor;
    private RelativeLayout login_input_key;
    private RelativeLayout login_input_pass;
    private RelativeLayout login_input_phone;
    private static String ACTION_NAME = "getpic";

    private UserConfig config;

    private Context context;
    private Dialog dialog;

    private String mPassWord = "";
    /**
     * Last generated code; step 2 checks against the copy saved in preferences, not this field.
     */
    private int key=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_old);
        config = UserConfig.getInstance();
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        login = (EditText) findViewById(R.id.edit_phone);
        edit_key = (EditText) findViewById(R.id.edit_key);
        edit_passworld = (EditText) findViewById(R.id.edit_passworld);
        context = this;
        login_new = (TextView) findViewById(R.id.login_new);
        tv_key = (TextView) findViewById(R.id.tv_key);
        back = (TextView) findViewById(R.id.back);
        login_new.setOnClickListener(this);
        tv_key.setOnClickListener(this);
        back.setOnClickListener(this);
        // Tag "1" marks the phone step; both the back branch and the login branch read this tag to
        // know the current step.
        login_new.setTag("1");
        login_input_phone = (RelativeLayout) findViewById(R.id.login_input_phone);
        login_input_key = (RelativeLayout) findViewById(R.id.login_input_key);
        login_input_pass = (RelativeLayout) findViewById(R.id.login_input_pass);
        share = PreferenceManager.getDefaultSharedPreferences(this);
        editor = share.edit();
        share1 = getSharedPreferences("yanzhengmashijian", MODE_PRIVATE);
    }

    public void onClick(View v) {
    	 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden on every click, before the view id is looked at.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    	int id = v.getId();

    	/***
    	 * 获取验证码
    	 */
    	if (id==R.id.tv_key) {
			String phone = login.getText().toString().trim();
			// 生成随机数
			SecureRandom random=new SecureRandom();
			// nextInt(10000) gives a value from 0 to 9999.
			key=random.nextInt(10000);
					if (key < 1000) {
						// Values below 1000 are scaled, then reduced modulo 10000 on the next
						// line, e.g. 500 becomes 4999500 and then 9500; 0 stays 0.
						key = key*9999;
					}
				key = (key&0x7fffffff)%10000;
			// This saved value is what step 2 checks against, and committing it keeps it in
			// preferences beyond this activity instance.
			editor.putInt(getString(R.string.string_backpwd_key),key);
			editor.commit();
			String akey =String.valueOf(key);
			Gettrimnum getyanzheng=new Gettrimnum(this);
			// After the request the countdown starts 100 ms later, and the runnable then reposts
			// itself every second.
			getyanzheng.yanzhengma(phone,akey);//获取验证码
			//更新时间
			handler.postDelayed(runnable, 100);
		}
    	
    	/**
    	 * 返回键
    	 */
    	if (id==R.id.back) {
    		// Back moves step 3 to 2, restoring the next-step label, and step 2 to 1; only at step
    		// 1 does it close the activity.
    		if(login_new.getTag().equals("3")){
                login_input_pass.setVisibility(View.GONE);
    		    login_input_key.setVisibility(View.VISIBLE);
    		    login_new.setText("下一步");
    		    login_new.setTag("2");
               }
    		else if(login_new.getTag().equals("2")){
                login_input_key.setVisibility(View.GONE);
    	         login_input_phone.setVisibility(View.VISIBLE);
    	         login_new.setTag("1");
                }
    		  else if(login_new.getTag().equals("1")){
            	  this.finish();
                }
    		
     }
    	
        // 登陆按钮
        if (id == R.id.login_new) {
            // 判断手机号码是否输入为空
            if (login.getText() == null || login.length() <10) {
                // Fewer than 10 characters is refused at every step, so the phone is rechecked
                // even while its panel is hidden.
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            }
            else{
            	 if(login_new.getTag().equals("1")){
                 	// Step 1 only swaps panels; no network call happens until step 3.
                 	login_input_phone.setVisibility(View.GONE);
                     login_input_key.setVisibility(View.VISIBLE);
                     login_new.setTag("2");
                     
                 }
            	 /**
            	  * 校验验证码
            	  */
            	 else if(login_new.getTag().equals("2")){
            		 String key = edit_key.getText().toString().trim();
            		 // Read from the same default preferences the tv_key branch wrote to. 0 is the
            		 // default when no code was requested, and the key_pro==0 test rejects it, so
            		 // an empty store never matches.
            		 int key_pro = share.getInt(getString(R.string.string_backpwd_key), 0);
            		 if(Util.isNull(key)){
	            			 Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
	            			 edit_key.setFocusableInTouchMode(true);
	            		 }
            		 else if (!key.equals(String.valueOf(key_pro))||key_pro==0) {
							Toast.makeText(this, "验证码错误！", Toast.LENGTH_SHORT).show();
							edit_key.setFocusableInTouchMode(true);
						} else {
							// -1 means no timestamp is stored, in which case the age check is
							// skipped and a matching code is accepted.
							long gettime = share1.getLong("settime", -1);
							if (gettime != -1) {
								long nowtime = System.currentTimeMillis();
								// Codes older than 120000 ms are refused and the step stays at 2,
								// e.g. a code set at time t and entered at t plus 121 s is
								// rejected.
								if (nowtime - gettime > 120*1000) {
									Toast.makeText(context, "验证码超时，请重新获取",
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
							login_input_key.setVisibility(View.GONE);
							login_input_pass.setVisibility(View.VISIBLE);
							login_new.setTag("3");
							login_new.setText("完成");
						}	
            	 }
            	 else if (login_new.getTag().equals("3")) {
	         			// The length is tested on trimmed text, but the password kept below is
	         			// untrimmed, so spaces at either end are sent as typed.
	         			if(edit_passworld.getText().toString().trim().length()<6){
		         			Toast.makeText(getApplicationContext(), "密码长度不够", Toast.LENGTH_SHORT).show();
	         			}
	         			else{
	         				 mPassWord = edit_passworld.getText().toString();
	         				dialog = ProgressDialog.show(this, "", "正在登录,请稍候...");
	         				dialog.show();
	         				// No further phone or code check happens here; the server result
	         				// decides what follows.
	         				new RegTask().execute("1111");
	         				 
	         			}
				}
            }
        }
     }

    class RegTask extends AsyncTask<String, String, String> {
    	private static final String TAG = "HttpTask";
        @Override
        protected String doInBackground(String... params) {
            // The response string, or null, goes straight to onPostExecute.
            String result = new Reg().HttpReg(context, login.getText()
                    .toString(), mPassWord);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        	 	Log2.i(TAG, result);
            // -104 stays when the result is null, is not JSON, or lacks the result field, which
            // leads to the parse-failure toast.
            int re = -104;
            JSONObject json = null;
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
            // Dismissed before branching so every outcome closes the spinner.
            dialog.dismiss();
            switch (re) {
            case 0:
                // json is non-null here, because re only becomes 0 after a successful parse.
                int uid = json.optInt(getString(R.string.setting_reg_uid));// 得到用户id

                // 得到用户电话号码
                config.setPhone(login.getText().toString());
                //得到用户密码
                config.pwd = mPassWord;
                // 用户id
                config.uid = uid + "";

                editor.putInt(getString(R.string.setting_reg_uid), uid);
                editor.putBoolean(
                        getString(R.string.first_launch_suceeded_once_key),
                        true);
                editor.commit();
                config.getUserType(config.phone, context);
                // 处理登陆成功操作
                SetupActivity.instance().genericLogIn(
                        login.getText().toString(), mPassWord, "",
                        Integer.valueOf(config.uid));

                String agentid = Common.getValueForPro(context.getResources()
                        .openRawResource(R.raw.aicall), context
                        .getString(R.string.setting_reg_agent_id));

                // On success LinphoneActivity opens with agent id and phone, and finish() takes
                // this screen off the back stack.
                Intent intent = new Intent();
                intent.setClass(LoginActivity2.this, LinphoneActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("agentid", agentid);
                bundle.putString("phone", login.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case -1:
                // Here -1 and -2 carry registration messages; -2 reports that the number is
                // already registered.
                Toast.makeText(context, "登陆失败,请注意密码!", Toast.LENGTH_LONG).show();
                break;
            case -2:
                Toast.makeText(context, "用户已经注册，请登录", Toast.LENGTH_LONG).show();
                break;
            case -3:
                Toast.makeText(context, "手机号码错误,请重新输入!", Toast.LENGTH_LONG).show();
                break;
            case -10:
                Toast.makeText(context, "抱歉，服务器异常！", Toast.LENGTH_LONG).show();
                break;
            case -13:
                Toast.makeText(context, "抱歉，服务器错误！", Toast.LENGTH_LONG).show();
                break;
            case -6:
                Toast.makeText(context, "抱歉，该程序签名无效！", Toast.LENGTH_LONG).show();
                break;
            case -104:
                Toast.makeText(context, "联网失败，数据解析错误！", Toast.LENGTH_LONG).show();
                break;
            // Unknown codes are logged as well as toasted.
            default:
                Toast.makeText(context, "未知错误！", Toast.LENGTH_LONG).show();
                Log2.i(TAG, re+"");
                break;
            }
        }
    }
    /**
     * Seconds left in the countdown; the runnable's runs share it, and it is reset to 120 when it
     * reaches 0.
     */
    private int recLen =   120;// 验证码倒计时（秒）
    private Handler handler = new Handler();
    Runnable runnable = new Runnable() {   
        @Override   
        public void run() {   
            // handler自带方法实现定时器   
            	if(recLen==0){
            		// At zero the button is restored, and the runnable stops because it does not
            		// repost itself.
            		recLen = 120;
            		tv_key.setText("获取验证码");
        			tv_key.setClickable(true);
        			tv_key.setBackgroundResource(R.drawable.zhuce);
            		return;
            	}
                // The first tick shows 119, so the label counts 119 down to 0, and the following
                // tick resets it.
                recLen--;
                tv_key.setText("倒计时("+recLen+")");  
                tv_key.setClickable(false);
                // The grey background and disabled clicks block new code requests while the
                // countdown runs.
                tv_key.setBackgroundColor(Color.parseColor("#ABACAC"));
                handler.postDelayed(this, 1000);
        }   
    };   

    @Override
    protected void onDestroy() {
        // Removing pending callbacks stops the countdown from touching tv_key after the activity
        // is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
  
}
