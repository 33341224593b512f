/*
 * Checks sign-in, SMS registration, password recovery and card registration end to end, through
 * the real activities and against StubServer. Each test makes a fresh number with num, reaches
 * SetupActivity through the launcher, fills fields and clicks by view id, then waits for toasts,
 * dialogs or the next activity. Verification codes are read from the app's preferences and matched
 * against the texts StubServer recorded, and countdowns are checked by advancing the main looper's
 * clock. Success is judged by the LinphoneActivity intent, the stored preferences and StubServer's
 * accounts.
 */
package com.garsaza;

import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stub.StubServer.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garsaza.setup.ForgetActivity;
import com.garsaza.setup.SetupActivity;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTest {
	static String num() {
		// Eleven digits starting with 13: the random part spans 100000000 to 999999998 and so
		// always has nine digits; for example, nextInt returning 5 gives 13100000005.
		return "13" + (100000000 + new Random().nextInt(899999999));
	}

	static View v(Activity a) {
		return a.getWindow().getDecorView();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void see(String t) {
		// Passes once the latest toast has exactly this text; a matching toast that was followed
		// by another one does not count.
		waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
	}

	static SetupActivity setup() {
		// The launcher starts LinphoneActivity, which then starts SetupActivity; next consumes
		// both starts in that order.
		Robolectric.buildActivity(LinphoneLauncherActivity.class).setup();
		next(LinphoneActivity.class);
		return next(SetupActivity.class);
	}

	static <T extends Activity> T open(int id, Class<T> c) {
		click(v(setup()), id);
		return next(c);
	}

	// The stored code, once texted to p.
	static String code(String p) {
		// With no stored code the default 0 gives "0", which never matches a recorded text, so the
		// wait times out.
		String c = "" + prefs().getInt("backpwd_key", 0);
		waitFor(() -> texts.contains(p + ": 您的验证码是" + c));
		return c;
	}

	// Countdown text after ms.
	static String tick(View r, int id, long ms) {
		// idleFor moves the looper's virtual clock forward by ms and fires every countdown tick
		// due in that span, without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return ((TextView) r.findViewById(id)).getText() + "";
	}

	// LinphoneActivity started with agentid and phone; account saved.
	static void signedIn(Activity a, String p, String pwd) {
		// Waiting for isFinishing first makes sure the screen has closed before the started
		// activity is taken.
		waitFor(a::isFinishing);
		Intent i = next(LinphoneActivity.class).getIntent();
		assertEquals("1001", i.getStringExtra("agentid"));
		assertEquals(p, i.getStringExtra("phone"));
		saved(p, pwd);
	}

	static void saved(String p, String pwd) {
		SharedPreferences s = prefs();
		// The stored uid must match the one StubServer gave the account, and the username and
		// password preferences must hold p and pwd.
		assertEquals(accounts.get(p).uid, s.getInt("uid", 0));
		assertTrue(s.getBoolean("first_launch_suceeded_once", false));
		assertEquals(p, s.getString("pref_username", ""));
		assertEquals(pwd, s.getString("pref_passwd", ""));
		// Saving the account also finishes SetupActivity.
		assertTrue(SetupActivity.instance().isFinishing());
	}

	// Signs p in with pw1234 on LoginActivity.
	static LoginActivity login(String p) {
		LoginActivity a = open(R.id.setup_login, LoginActivity.class);
		View r = v(a);
		type(r, R.id.edit_phone, p);
		shadowOf(a).setCurrentFocus(r.findViewById(R.id.edit_pass));
		type(r, R.id.edit_pass, "pw1234");
		click(r, R.id.login_new);
		return a;
	}

	static void msg(String t) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog that is still showing counts, so an earlier dismissed dialog with the
			// same message cannot satisfy the wait.
			return d != null && d.isShowing() && t.equals("" + shadowOf(d).getMessage());
		});
	}

	@Test
	public void signIn() {
		String p = num();
		addAccount(p, "pw1234");
		signedIn(login(p), p, "pw1234");
	}

	@Test
	public void signInErrors() {
		// Validation runs in this order: empty phone, empty password, unknown account, then wrong
		// password once the account exists with another password. The same screen is reused
		// throughout.
		String p = num();
		LoginActivity a = open(R.id.setup_login, LoginActivity.class);
		View r = v(a);
		click(r, R.id.login_new);
		see("请输入手机号码");
		type(r, R.id.edit_phone, p);
		click(r, R.id.login_new);
		see("请输入密码");
		shadowOf(a).setCurrentFocus(r.findViewById(R.id.edit_pass));
		type(r, R.id.edit_pass, "pw1234");
		click(r, R.id.login_new);
		see("亲,您还未注册,快去注册吧!!");
		addAccount(p, "other1");
		click(r, R.id.login_new);
		see("密码错误！");
	}

	@Test
	public void registerSms() {
		String p = num();
		LoginActivity2 a = open(R.id.setup_register, LoginActivity2.class);
		View r = v(a);
		type(r, R.id.edit_phone, p);
		// With a valid number, the first click moves on to the code panel.
		click(r, R.id.login_new);
		assertEquals(VISIBLE, r.findViewById(R.id.login_input_key).getVisibility());
		click(r, R.id.tv_key);
		type(r, R.id.edit_key, code(p));
		// 100 ms after the code is requested, the button already shows 119.
		assertEquals("倒计时(119)", tick(r, R.id.tv_key, 100));
		click(r, R.id.login_new);
		// A correct code moves on to the password panel.
		assertEquals(VISIBLE, r.findViewById(R.id.login_input_pass).getVisibility());
		type(r, R.id.edit_passworld, "abc123");
		click(r, R.id.login_new);
		signedIn(a, p, "abc123");
		// StubServer's account keeps the password chosen here.
		assertEquals("abc123", accounts.get(p).pwd);
	}

	@Test
	public void registerSmsErrors() {
		String p = num();
		addAccount(p, "old123");
		LoginActivity2 a = open(R.id.setup_register, LoginActivity2.class);
		View r = v(a);
		// A nine-digit number is rejected as wrong.
		type(r, R.id.edit_phone, "139123456");
		click(r, R.id.login_new);
		see("请输入正确的手机号码");
		type(r, R.id.edit_phone, p);
		click(r, R.id.login_new);
		// The first click opens the code panel and the second submits an empty code.
		click(r, R.id.login_new);
		see("验证码不能为空！");
		click(r, R.id.tv_key);
		String c = code(p);
		type(r, R.id.edit_key, "00000");
		click(r, R.id.login_new);
		see("验证码错误！");
		// After 122 s of virtual time the countdown has ended and the button shows its request
		// label again.
		assertEquals("获取验证码", tick(r, R.id.tv_key, 122000));
		// Back-dating settime by 121 s makes even the correct code expire, so a code's age is
		// measured from that stored time.
		a.getSharedPreferences("yanzhengmashijian", 0).edit()
				.putLong("settime", System.currentTimeMillis() - 121000).commit();
		type(r, R.id.edit_key, c);
		click(r, R.id.login_new);
		see("验证码超时，请重新获取");
		click(r, R.id.tv_key);
		type(r, R.id.edit_key, code(p));
		click(r, R.id.login_new);
		// Five characters is too short; six passes the local check, but the number already has an
		// account.
		type(r, R.id.edit_passworld, "12345");
		click(r, R.id.login_new);
		see("密码长度不够");
		type(r, R.id.edit_passworld, "123456");
		click(r, R.id.login_new);
		see("用户已经注册，请登录");
		// Back steps from the password panel to the code panel, then to the phone panel, and only
		// the third press finishes the activity.
		click(r, R.id.back);
		assertEquals(VISIBLE, r.findViewById(R.id.login_input_key).getVisibility());
		click(r, R.id.back);
		assertEquals(VISIBLE, r.findViewById(R.id.login_input_phone).getVisibility());
		assertFalse(a.isFinishing());
		click(r, R.id.back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void forget() {
		String p = num();
		addAccount(p, "pw1234");
		click(v(open(R.id.setup_login, LoginActivity.class)), R.id.login_forget);
		View r = v(next(ForgetActivity.class));
		type(r, R.id.edit_phone, p);
		click(r, R.id.login_code);
		type(r, R.id.edit_code, code(p));
		// One second in, the button shows 119; after a further 120 s the label is restored and the
		// button is enabled again.
		assertEquals("倒计时(119)", tick(r, R.id.login_code, 1000));
		assertEquals("获取验证码", tick(r, R.id.login_code, 120000));
		assertTrue(r.findViewById(R.id.login_code).isEnabled());
		click(r, R.id.login_new);
		// The recovered password appears in a dialog, not a toast.
		msg("密码找回成功,您的密码为:pw1234");
	}

	@Test
	public void forgetErrors() {
		View r = v(open(R.id.setup_login, LoginActivity.class));
		click(r, R.id.login_forget);
		r = v(next(ForgetActivity.class));
		// The code button and the submit button each validate the phone with their own messages,
		// so every check is made twice.
		click(r, R.id.login_code);
		see("请输入您的手机号码");
		click(r, R.id.login_new);
		see("手机号码不能为空");
		type(r, R.id.edit_phone, "1391234567");
		click(r, R.id.login_code);
		see("您输入的手机号码格式不对");
		click(r, R.id.login_new);
		see("手机号码格式不正确");
		String p = num();
		type(r, R.id.edit_phone, p);
		click(r, R.id.login_code);
		type(r, R.id.edit_code, code(p));
		// Changing the phone after the code was sent makes the code wrong, so a code holds only
		// for the number it went to.
		type(r, R.id.edit_phone, num());
		click(r, R.id.login_new);
		see("验证码错误！");
		type(r, R.id.edit_phone, p);
		click(r, R.id.login_new);
		// The code and the number are correct, but p was never given an account.
		see("账号不存在,请重新输入");
	}

	@Test
	public void registerCard() {
		String p = num(), c = num();
		// The card number is just another num() value, added to StubServer with its password and
		// value.
		addCard(c, "888888", 50);
		View r = v(setup());
		type(r, R.id.setup_username, p);
		click(r, R.id.get_bt);
		type(r, R.id.duanxin, code(p));
		// On this screen setup_password takes the card number and setup_confirm_pwd takes the card
		// password.
		type(r, R.id.setup_password, c);
		type(r, R.id.setup_confirm_pwd, "888888");
		click(r, R.id.setup_apply);
		see("充值成功");
		// The account gets a password other than 123456, and saved then checks that the app stored
		// StubServer's password.
		assertNotEquals("123456", accounts.get(p).pwd);
		assertEquals(50, accounts.get(p).balance, 0);
		saved(p, accounts.get(p).pwd);
		// Registration also sets the push tags to 1001 and the alias to the phone, and the wait
		// below passes only once echo calibration is done.
		assertEquals("[1001]", "" + JPushInterface.tags);
		assertEquals(p, JPushInterface.alias);
		waitFor(() -> LinphoneManager.getLc().isEchoCalibrated());
	}

	@Test
	public void registerCardErrors() {
		String p = num(), c = num();
		addCard(c, "666666", 20);
		View r = v(setup());
		// Empty inputs are reported in this order: phone, card number, card password, then a
		// missing or wrong code.
		click(r, R.id.setup_apply);
		see("请输入手机号码");
		type(r, R.id.setup_username, p);
		click(r, R.id.setup_apply);
		see("请输入充值卡号");
		type(r, R.id.setup_password, c);
		click(r, R.id.setup_apply);
		see("请输入充值卡密");
		type(r, R.id.setup_confirm_pwd, "888888");
		click(r, R.id.setup_apply);
		see("验证码错误！");
		click(r, R.id.get_bt);
		type(r, R.id.duanxin, code(p));
		click(r, R.id.setup_apply);
		// A wrong card password is rejected even though the code is valid.
		see("充值卡号或者密码错误！");
		// The retry signs the number the first try registered in.
		type(r, R.id.setup_confirm_pwd, "666666");
		click(r, R.id.setup_apply);
		see("充值成功");
		// The balance counts only the successful card.
		assertEquals(20, accounts.get(p).balance, 0);
		saved(p, accounts.get(p).pwd);
	}
}
