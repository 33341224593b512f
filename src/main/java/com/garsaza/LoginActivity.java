/*
 * Signs a user in with phone number and password. Clicking the login text checks both fields,
 * shows a progress dialog, hides the keyboard and starts LoginTask. LoginTask calls Reg.httpReg2
 * off the main thread, then on the main thread turns the server's numeric result into either the
 * success path or a toast. On success the user id, phone and password go into the shared
 * UserConfig and the default preferences, and the setup layer is told about the login.
 * LinphoneActivity then opens with agent id and phone extras, and this screen finishes; the forget
 * link opens ForgetActivity.
 */
package com.garsaza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.setup.ForgetActivity;
import com.garsaza.setup.SetupActivity;
import com.garsaza.tang.db.Common;
import com.garsaza.tang.set.UserConfig;
import com.garsaza.tang.set.source.Reg;

import org.json.JSONException;
import org.json.JSONObject;

//登录界面
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText login;// 手机号码
    private EditText edit_pass;// 密码
    private TextView login_forget;// 忘记密码
    private TextView login_new;// 登录

    private static String ACTION_NAME = "getpic";

    private SharedPreferences.Editor editor;

    private UserConfig config;

    private Context context;
    private Dialog dialog;

    /**
     * Holds the trimmed password taken on the UI thread at click time, so the background task and
     * the success path use the same value.
     */
    private String mPassWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        config = UserConfig.getInstance();
        // Editor on the default preferences; it is written only after a successful login.
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        login = (EditText) findViewById(R.id.edit_phone);
        edit_pass = (EditText) findViewById(R.id.edit_pass);
        context = this;
        login_new = (TextView) findViewById(R.id.login_new);
        login_new.setOnClickListener(this);
        // 忘记密码
        login_forget = (TextView) this.findViewById(R.id.login_forget);
        login_forget.setOnClickListener(this);

    }

    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.login_forget) {
            Intent intent = new Intent(this, ForgetActivity.class);
            startActivity(intent);
        }
        // 登陆按钮
        if (id == R.id.login_new) {
            // 判断手机号码是否输入为空
            if (login.getText() == null || login.length() == 0) {
                // Only emptiness is checked, so any non-empty phone number is sent to the server.
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
            }
            // 判断密码
            else if (edit_pass.getText() == null
                    || edit_pass.getText().toString().trim().length() == 0) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
            } else {
                dialog = ProgressDialog.show(this, "", "正在登录,请稍候...");
                dialog.show();

                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // Trimmed so spaces at either end never reach the server; a field of only spaces
                // was already rejected above.
                mPassWord = edit_pass.getText().toString().trim();
                // 联网登录
                new LoginTask().execute("1111");
            }
        }
    }

    class LoginTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // The last argument 1 is passed as is to httpReg2; the raw response string, or null,
            // goes on to onPostExecute.
            String result = new Reg().httpReg2(context, login.getText()
                    .toString(), mPassWord, 1);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // -104 is the fallback code. It stays when the response is null or not valid JSON, and
            // optString also yields it when the result field is missing, so all these cases end in
            // the parse-failure toast.
            int re = -104;
            JSONObject json = null;
            if (result != null) {
                try {
                    json = new JSONObject(result);
                    re = Integer.parseInt(json.optString(
                            getString(R.string.setting_reg_result), "-104"));
                    Log.e("re", re + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Dismissed before the switch so the spinner closes for every outcome, success or
            // error.
            dialog.dismiss();
            switch (re) {
            case 0:
                // Reached only after a successful parse, so json is non-null here; a missing uid
                // field gives 0.
                int uid = json.optInt(getString(R.string.setting_reg_uid));// 得到用户id

                // 得到用户电话号码
                config.setPhone(login.getText().toString());
                //得到用户密码
                config.pwd = mPassWord;
                // 用户id
                config.uid = uid + "";

                // Saving the uid and the first-launch flag in one commit lets later launches see
                // that a login has succeeded once.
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

                // The agent id is read from the raw resource aicall under the key named by
                // setting_reg_agent_id, then passed on as an extra.
                String agentid = Common.getValueForPro(context.getResources()
                        .openRawResource(R.raw.aicall), context
                        .getString(R.string.setting_reg_agent_id));

                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, LinphoneActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("agentid", agentid);
                bundle.putString("phone", login.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing takes the login screen off the back stack, so back from
                // LinphoneActivity does not return here.
                finish();
                break;
            case -1:
                Toast.makeText(context, "亲,您还未注册,快去注册吧!!", Toast.LENGTH_LONG).show();
                break;
            case -2:
                Toast.makeText(context, "密码错误！", Toast.LENGTH_LONG).show();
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
            // Any code not listed above gets the generic unknown-error toast.
            default:
                Toast.makeText(context, "未知错误！", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

}
