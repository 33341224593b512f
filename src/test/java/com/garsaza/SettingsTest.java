/*
 * Robolectric tests of the settings tab against StubServer. go() seeds the default preferences;
 * when bound, it also adds a server account whose uid, number and password are stored as if
 * already signed in. It then loads UserConfig, starts the launcher and opens settings. row, ok and
 * hit click a settings row, type values into the E fields in order and wait for the reply as a
 * toast or dialog. The fields a, s, p and ph carry one test's state between these helpers, so go()
 * must run first in every test.
 */
package com.garsaza;

import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garsaza.tang.db.CallsLogDB;
import com.garsaza.tang.db.MSG;
import com.garsaza.tang.set.UserConfig;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

public class SettingsTest extends AppTest {
	/**
	 * These ids are reused by many settings fragments, so txt and ok work on any of them.
	 */
	static final int TX = R.id.setting_dialog_text, CT = R.id.setting_text_content, OK = R.id.setting_dialog_ok;
	/**
	 * ok() fills these in argument order, so it takes at most three values.
	 */
	static final int[] E = { R.id.setting_dialog_edit1, R.id.setting_dialog_edit2, R.id.setting_dialog_edit3 };
	LinphoneActivity a;
	View s;
	String ph;
	SharedPreferences p;
	Intent in;

	// Signed in (bound: an account on the server), settings opened from the home page.
	void go(boolean bound) {
		p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		ph = num();
		// Without this flag the launcher goes on to SetupActivity (see ShellTest.launch) and the
		// settings tab is never reached.
		SharedPreferences.Editor e = p.edit().putBoolean("first_launch_suceeded_once", true);
		if (bound)
			e.putInt("uid", StubServer.addAccount(ph, "123456").uid).putString("pref_username", ph)
					.putString("pref_passwd", "123456");
		e.commit();
		// UserConfig is read before the activity starts, so it already holds the seeded number and
		// uid.
		UserConfig.getInstance().getUserConfig(RuntimeEnvironment.getApplication()); // as App starts
		Robolectric.buildActivity(LinphoneLauncherActivity.class).setup();
		a = next(LinphoneActivity.class);
		open(R.id.set);
	}

	static String num() {
		// Builds an eleven-character number: "1" followed by a value in [3e9, 4e9). For example, a
		// random 0.5 gives 3500000000, hence 13500000000.
		return "1" + (long) (3e9 + Math.random() * 1e9);
	}

	void open(int id) {
		a.findViewById(id).performClick();
		idle();
		// s is refreshed on every open. Tests that reopen settings, such as balance and texts,
		// click rows through this new view.
		s = f("SETTINGS");
	}

	Fragment g(String tag) {
		return a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	View f(String tag) {
		return g(tag).getView();
	}

	View row(int id, String tag) {
		click(s, id);
		// The tag must name the fragment the row opens, otherwise f throws on the missing
		// fragment.
		return f(tag);
	}

	static String txt(View v, int id) {
		// Concatenating with "" turns the CharSequence into a String for equals and contains.
		return "" + ((TextView) v.findViewById(id)).getText();
	}

	static AlertDialog dlg() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void btn(int which) {
		dlg().getButton(which).performClick();
		idle();
	}

	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// Clicks id and waits for a toast or dialog saying t.
	static void hit(View v, int id, String t) {
		// Both are reset first so that a toast or dialog left by an earlier step with the same
		// words cannot end the wait.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		click(v, id);
		// With no toast, getTextOfLatestToast gives null, which concatenates as "null", so t is
		// matched only as a substring. An empty t matches at once, as hotline uses.
		waitFor(() -> (ShadowToast.getTextOfLatestToast() + (dlg() == null ? "" : shadowOf(dlg()).getMessage()))
				.contains(t));
	}

	static void ok(View d, String t, String... in) {
		// Fields past in.length keep whatever an earlier call typed. In unbound, for example, the
		// "注意" call changes only the first field.
		for (int i = 0; i < in.length; i++)
			type(d, E[i], in[i]);
		hit(d, OK, t);
	}

	@Test
	public void back() {
		go(false);
		assertEquals("1.0", txt(s, R.id.setting_upi));
		click(s, R.id.back);
		assertNotNull(g("HISTORY"));
		assertTrue(a.findViewById(R.id.menu_home).isSelected());
	}

	@Test
	public void checkin() {
		go(true);
		View d = row(R.id.qiandaolayout, "qiandao");
		ok(d, "签到成功");
		ok(d, "今天已经签到过了");
		// The second check-in falls on the same date in StubServer's checkins set, so only one 0.5
		// is credited.
		assertEquals(0.5, StubServer.accounts.get(ph).balance, 0);
	}

	@Test
	public void register() {
		go(false);
		ok(row(R.id.setting_reg, "reg"), "注册绑定成功", ph, "123456", "123456");
		assertEquals(StubServer.accounts.get(ph).uid, p.getInt("uid", 0));
		assertEquals(ph, p.getString("pref_username", ""));
		ok(row(R.id.setting_reg, "reg"), "手机已绑定");
	}

	@Test // unbound account; the register form's checks
	public void unbound() {
		go(false);
		for (int id : new int[] { R.id.setting_resetlogin, R.id.setting_resetnum, R.id.setting_chong,
				R.id.setting_nquery, R.id.setting_mquery, R.id.setting_hquery })
			hit(s, id, "你的号码还未绑定!");
		hit(s, R.id.setting_backpwd, "尚未注册绑定号码!请先注册绑定");
		hit(s, R.id.setting_changepwd, "尚未注册绑定号码!请先注册绑定");
		for (String t : new String[] { "user", "num", "numquery", "backPwd", "retakePwd" })
			assertNull(g(t));
		assertNotNull(g("SETTINGS"));
		assertEquals("当前未绑定号码", txt(row(R.id.setting_shownum, "other"), TX));
		View d = row(R.id.setting_reg, "reg");
		ok(d, "号码为空", "");
		ok(d, "注意", "2");
		ok(d, "长度不对", "1234");
		ok(d, "请输入您的密码", ph, "");
		ok(d, "请确认您的密码", ph, "1");
		ok(d, "不一致", ph, "1", "2");
		// Only now does the number exist on the server. /reg finds it with stored password "2",
		// which differs from the typed "1", so it answers -2.
		StubServer.addAccount(ph, "2");
		ok(d, "用户已经注册，请登录", ph, "1", "1");
	}

	@Test
	public void changeUser() {
		go(true);
		String b = num(), c = num();
		StubServer.addAccount(b, "654321");
		View d = row(R.id.setting_resetlogin, "user");
		// c is never added, so logging in with it fails. The later move to c succeeds because c is
		// still free.
		ok(d, "该号码未注册", c, "654321");
		ok(d, "密码错误", b, "1");
		ok(d, "登录成功", b, "654321");
		assertEquals(StubServer.accounts.get(b).uid, p.getInt("uid", 0));
		d = row(R.id.setting_resetnum, "num");
		// ph is still registered as the first account, so moving the signed-in account to it is
		// refused.
		ok(d, "该号码已注册", ph);
		ok(d, "号码更换成功", c);
		// change_phone keeps the account's uid and re-keys StubServer's accounts map under c, so
		// c's entry carries the stored uid.
		assertEquals(p.getInt("uid", 0), StubServer.accounts.get(c).uid);
		assertEquals(c, p.getString("pref_username", ""));
	}

	@Test
	public void recharge() {
		go(true);
		assertNotNull(row(R.id.settingchongzhi, "charge").findViewById(R.id.cardid));
		assertNotNull(row(R.id.setting_chong, "SET_CHONGZHIKA").findViewById(R.id.guanfang_chrage));
	}

	@Test
	public void balance() {
		go(true);
		String no = num();
		StubServer.addCard(no, "888888", 50);
		View d = row(R.id.settingchongzhi, "charge");
		type(d, R.id.cardid, no);
		type(d, R.id.cardpwd, "888888");
		hit(d, R.id.ok, "提交成功");
		View q = row(R.id.setting_nquery, "numquery");
		// /balance formats the 50 credited by the card with two decimals.
		waitFor(() -> txt(q, TX).equals("您的余额为：50.00元"));
		View r = row(R.id.setting_mquery, "SET_QUERY");
		waitFor(() -> txt(r, CT).contains("卡号" + no + "  50.0元"));
		// A call log row is inserted straight into CallsLogDB, and settings is reopened before the
		// history row is read.
		new CallsLogDB(a).insert2(new String[] { "number", "date", "duration", "type", "name", "numbertype" },
				new String[] { "10086", "0", "5", "Outgoing", "移动", "2" });
		open(R.id.menu_settings);
		assertTrue(txt(row(R.id.setting_hquery, "SET_QUERY"), CT).startsWith("移动 10086 "));
	}

	@Test
	public void callSet() {
		go(true);
		View c = row(R.id.setting_callset, "callset").findViewById(R.id.setting_dialog_check);
		c.performClick();
		assertTrue(p.getBoolean("pref_show_num_calltype", false));
		// With the switch on, the dialled call starts an activity whose bundle carries the number.
		// With it off, nothing starts.
		assertEquals("10086", dial().getBundleExtra("bundle").getString("phone"));
		c.performClick();
		assertFalse(p.getBoolean("pref_show_num_calltype", true));
		assertNull(dial());
		assertEquals("当前绑定号码：" + ph, txt(row(R.id.setting_shownum, "other"), TX));
	}

	// The phone's own dialer calls 10086; the app diverts it or not.
	Intent dial() {
		// The broadcast is sent with 10086 as its initial result data, which is where the outgoing
		// number travels for ACTION_NEW_OUTGOING_CALL.
		a.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, null, null, 0, "10086", null);
		idle();
		return started();
	}

	@Test
	public void password() {
		go(true);
		ok(row(R.id.setting_backpwd, "backPwd"), "您的密码为：123456");
		View d = row(R.id.setting_changepwd, "retakePwd");
		ok(d, "密码不能为空");
		// The form checks the old password first, then the new one's length, then the match. Each
		// call fixes one more field to reach the next check.
		ok(d, "原密码错误", "1", "2", "3");
		ok(d, "密码长度不够", "123456", "2", "3");
		ok(d, "不一致", "123456", "654321", "3");
		ok(d, "密码修改成功", "123456", "654321", "654321");
		// Signing in with the new password shows that StubServer stored the change.
		ok(row(R.id.setting_resetlogin, "user"), "登录成功", ph, "654321");
	}

	@Test
	public void texts() {
		go(false);
		// The wait ends when MSG holds text at index 2. /version sends three info lines, which the
		// three rows below show in order.
		waitFor(() -> !MSG.getInstance().text(2).isEmpty());
		String[] t = { "国内通话每分钟0.1元", "充值卡可在设置中充值", "输入号码即可拨打" };
		int[] r = { R.id.setting_zhifei, R.id.setting_chongzhi, R.id.setting_help };
		for (int i = 0; i < 3; i++) {
			open(R.id.menu_settings);
			assertEquals(t[i], txt(row(r[i], "SET_MES"), CT));
		}
	}

	@Test
	public void recommend() {
		go(true);
		View d = row(R.id.setting_tuijian, "recomm");
		ok(d, "请输入好友的手机号码");
		String b = num();
		ok(d, "推荐短信已发送", b);
		// StubServer records each text as "phone: message".
		assertTrue(StubServer.texts.contains(b + ": 您的好友" + ph + "邀请您使用网络电话"));
	}

	@Test
	public void hotline() {
		go(false);
		// kefu is filled from the kefu field of the /adapi.php answer.
		waitFor(() -> LinphoneActivity.kefu.equals("4008001234"));
		hit(s, R.id.setting_kefu, "热线是 :4008001234");
		assertEquals("tel:4008001234", started().getDataString());
		// After the stored kefu is cleared, the toast ends after the colon and no dial activity
		// starts. The empty t in the next hit matches at once.
		a.getSharedPreferences("test", 0).edit().putString("kefu", "").commit();
		hit(s, R.id.setting_kefu, "");
		assertEquals("随e打客服热线是 :", ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	@Test
	public void update() throws Exception {
		go(false);
		hit(s, R.id.setting_zaixian, "当前已是最新版本!");
		waitFor(() -> !MSG.getInstance().text(0).isEmpty());
		// version changes only while MSG is rebuilt and is reset in finally, so later tests see
		// 1.0 again. Nulling MSG.instance through reflection forces a fresh /version request.
		StubServer.version = "2.0";
		try {
			Field f = MSG.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
			open(R.id.menu_settings);
			waitFor(() -> MSG.ver.equals("2.0"));
		} finally {
			StubServer.version = "1.0";
		}
		click(s, R.id.setting_zaixian);
		btn(BUTTON_POSITIVE);
		waitFor(() -> (in = started()) != null);
		assertEquals("application/vnd.android.package-archive", in.getType());
		// 65536 is the 64 * 1024 bytes StubServer serves for /update.apk, so the whole file was
		// saved.
		assertEquals(65536, new File(in.getData().getPath()).length());
	}

	@Test
	public void site() {
		go(false);
		click(s, R.id.setting_uri);
		assertEquals("http://official-site.example/", next(WebViewofguanggao.class).getIntent().getStringExtra("url"));
		assertEquals("网络电话 1.0", txt(row(R.id.setting_about, "about"), TX));
	}

	@Test
	public void exit() {
		go(true);
		click(s, R.id.setting_exit);
		// The negative button keeps the user, the stored uid and the running activity.
		btn(BUTTON_NEGATIVE);
		assertEquals(ph, UserConfig.getInstance().phone);
		assertTrue(p.getInt("uid", 0) > 0);
		assertFalse(a.isFinishing());
		click(s, R.id.setting_exit);
		btn(BUTTON_POSITIVE);
		UserConfig u = UserConfig.getInstance();
		// The sum is "" only when phone, pwd and uid each print as nothing.
		assertEquals("", u.phone + u.pwd + u.uid);
		assertEquals(0, p.getInt("uid", 1));
		assertFalse(p.getBoolean("first_launch_suceeded_once", true));
		assertEquals(-1, p.getInt("pref_extra_accounts", 0));
		assertTrue(JPushInterface.stopped);
		assertTrue(a.isFinishing());
	}
}
