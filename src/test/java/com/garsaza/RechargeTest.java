/*
 * Robolectric tests of the recharge screens, run against StubServer's in-memory accounts and
 * cards. Each test signs a fresh number in through home(), then reaches the charge fragment from
 * the history tab or the settings tab. The tests then drive its card fields and buttons and
 * compare the server-side balance or the message shown. charge spends a card the test registers
 * itself. chargeErrors walks the length checks, the offline case and an unknown card. chooser and
 * testPay only check which screens appear and that no activity starts.
 */
package com.garsaza;

import static com.garsaza.AccountsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stub.StubServer.*;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

public class RechargeTest extends AppTest {
	/**
	 * num() runs once per test instance, and JUnit makes a new instance for each test method, so
	 * every test signs up its own number and never meets an earlier account.
	 */
	String p = num();

	// The home screen of a new account signed in through the app.
	LinphoneActivity home() {
		addAccount(p, "pw1234");
		// LinphoneActivity.instance() is read only after the login screen is finishing, so the
		// home screen returned is the one reached by signing in.
		waitFor(login(p)::isFinishing);
		return LinphoneActivity.instance();
	}

	static View f(LinphoneActivity m, String tag) {
		// If no fragment has the tag, findFragmentByTag gives null and getView throws, so a screen
		// that never opened fails the test at this call.
		return m.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	// The shake dialog: its OK gives the field the focus.
	static void shake(String t, View r, int id) {
		msg(t);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(r.findViewById(id).isFocused());
	}

	@Test
	public void charge() {
		LinphoneActivity m = home();
		String c = num();
		addCard(c, "888888", 30);
		click(f(m, "HISTORY"), R.id.chonzhi_bt);
		View r = f(m, "charge");
		type(r, R.id.cardid, c);
		type(r, R.id.cardpwd, "888888");
		click(r, R.id.ok);
		msg("提交成功正在处理中，请在2分钟以后查询余额！");
		// A new account starts at balance 0, so the one card of value 30 gives 30.
		assertEquals(30, accounts.get(p).balance, 0);
		// The same card is sent again. StubServer's usedCards.add returns false for it and the
		// reply is -2, so the balance stays at 30 instead of reaching 60.
		click(r, R.id.ok);
		msg("充值卡无效或已被使用！");
		assertEquals(30, accounts.get(p).balance, 0);
	}

	@Test
	public void chargeErrors() {
		LinphoneActivity m = home();
		click(v(m), R.id.menu_settings);
		click(f(m, "SETTINGS"), R.id.settingchongzhi);
		View r = f(m, "charge");
		// A five-character card number is refused before any request, while six characters pass.
		// The password is checked the same way below.
		type(r, R.id.cardid, "12345");
		click(r, R.id.ok);
		shake("请输入正确的充值卡序列号！", r, R.id.cardid);
		type(r, R.id.cardid, "123456");
		type(r, R.id.cardpwd, "12345");
		click(r, R.id.ok);
		shake("请输入正确的充值卡密码！", r, R.id.cardpwd);
		type(r, R.id.cardpwd, "123456");
		ConnectivityManager c = (ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo n = c.getActiveNetworkInfo();
		ShadowConnectivityManager cm = shadowOf(c);
		// The saved NetworkInfo is cleared only for one click, which reports the failure on screen
		// instead of in a dialog. It is put back so the next click reaches the server.
		cm.setActiveNetworkInfo(null);
		click(r, R.id.ok);
		see("网络连接失败,请检查你的网络设置!");
		cm.setActiveNetworkInfo(n);
		click(r, R.id.ok);
		// No card 123456 was ever added, so StubServer answers -9.
		msg("充值卡号或者密码错误！");
		click(r, R.id.cancel);
		assertNull(m.getSupportFragmentManager().findFragmentByTag("charge"));
	}

	@Test
	public void chooser() {
		LinphoneActivity m = home();
		click(v(m), R.id.menu_settings);
		click(f(m, "SETTINGS"), R.id.setting_chong);
		click(f(m, "SET_CHONGZHIKA"), R.id.guanfang_chrage);
		// Opening charge from the SET_CHONGZHIKA screen leaves SETTINGS shown as well.
		assertTrue(f(m, "charge").isShown());
		assertTrue(f(m, "SETTINGS").isShown());
	}

	@Test
	public void testPay() {
		Robolectric.buildActivity(LinphoneLauncherActivity.class).setup();
		LinphoneActivity m = next(LinphoneActivity.class);
		TestPayfragment t = new TestPayfragment();
		t.show(m.getSupportFragmentManager(), "pay");
		idle();
		View r = t.getView();
		assertTrue(r.findViewById(R.id.zhichon).isShown() && r.findViewById(R.id.baoyue).isShown());
		// Earlier starts are cleared so the final null check sees only activities started by the
		// two clicks.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(r, R.id.zhichon);
		click(r, R.id.baoyue);
		assertTrue(t.getDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
