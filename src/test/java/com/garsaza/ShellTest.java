/*
 * Robolectric tests of the app outside its screens. They cover App.onCreate's start-up work, the
 * launcher's routing, the dialer and the import of the SIP core's call logs into CallsLogDB. They
 * also cover the receivers for outgoing calls and for connectivity. Every test uses the
 * application a and its default preferences p. start and importLogs call a.onCreate() a second
 * time, after changing preferences, the MSG singleton or the stub core's logs, to see how start-up
 * reacts.
 */
package com.garsaza;

import static android.content.Intent.*;
import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.linphone.core.CallDirection.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;
import com.garsaza.setup.SetupActivity;
import com.garsaza.tang.db.*;
import com.garsaza.tang.set.UserConfig;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.Test;
import org.linphone.core.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import stub.StubServer;

public class ShellTest extends AppTest {
	App a = (App) RuntimeEnvironment.getApplication();
	SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);

	String s(int id) {
		return a.getString(id);
	}

	List<Map<String, String>> logs() {
		return new CallsLogDB(a).getAllCallsLog();
	}

	String num(LinphoneActivity l) {
		return ((TextView) l.findViewById(R.id.dialer_number)).getText().toString();
	}

	// push init, shortcut once, UserConfig from prefs, server version
	@Test
	public void start() throws Exception {
		// The shortcut broadcast is the first one sent since the app started. It also sets
		// pref_create_fast_key to 1, which is why the second onCreate below sends no broadcast.
		Intent sc = shadowOf(a).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sc.getAction());
		assertEquals(s(R.string.app_name), sc.getStringExtra(EXTRA_SHORTCUT_NAME));
		assertEquals(LinphoneLauncherActivity.class.getName(),
				((Intent) sc.getParcelableExtra(EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals(a.getResources().getResourceName(R.drawable.logo_linphone_57x57),
				((ShortcutIconResource) sc.getParcelableExtra(EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
		assertEquals(1, p.getInt(s(R.string.pref_create_fast_key), 0));
		waitFor(() -> !MSG.getInstance().text(0).isEmpty());
		// With StubServer at 1.0, the version reply fills the info texts but leaves ver and
		// update_addr empty.
		assertEquals("", MSG.ver + MSG.update_addr);
		shadowOf(a).clearBroadcastIntents();
		JPushInterface.initialised = false;
		p.edit().putString(s(R.string.pref_username_key), "13811110001")
				.putString(s(R.string.pref_passwd_key), "pw").putInt(s(R.string.setting_reg_uid), 77).commit();
		// Nulling the MSG singleton makes the second onCreate request the version again, which is
		// now 2.0.
		Field f = MSG.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		StubServer.version = "2.0";
		try {
			a.onCreate();
			waitFor(() -> !MSG.ver.isEmpty());
		} finally {
			StubServer.version = "1.0";
		}
		assertTrue(MSG.update_addr.endsWith("/update.apk"));
		assertTrue(JPushInterface.initialised);
		assertTrue(shadowOf(a).getBroadcastIntents().isEmpty());
		UserConfig u = UserConfig.getInstance();
		// u.v stays 1.0 although the server reported 2.0, so it is not taken from the version
		// reply.
		assertEquals("13811110001 pw 77 1.0", u.phone + " " + u.pwd + " " + u.uid + " " + u.v);
	}

	// launcher -> LinphoneActivity -> SetupActivity; signed in: home tab
	@Test
	public void launch() {
		buildActivity(LinphoneLauncherActivity.class).setup();
		assertTrue(LinphoneManager.isInstanciated());
		// First run: the launcher starts LinphoneActivity, which goes on to SetupActivity because
		// first_launch_suceeded_once is unset.
		next(LinphoneActivity.class);
		next(SetupActivity.class);
		p.edit().putBoolean(s(R.string.first_launch_suceeded_once_key), true).commit();
		buildActivity(LinphoneLauncherActivity.class).setup();
		LinphoneActivity l = next(LinphoneActivity.class);
		// With the flag set, nothing is started after LinphoneActivity.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNotNull(l.getSupportFragmentManager().findFragmentByTag("HISTORY"));
		assertTrue(l.findViewById(R.id.menu_home).isSelected());
	}

	// dialer shows "phone"; the call button places the call
	@Test
	public void dialer() {
		Bundle b = new Bundle();
		b.putString("phone", "13811110002");
		LinphoneActivity l = buildActivity(LinphoneActivity.class,
				new Intent(a, LinphoneActivity.class).putExtra("bundle", b)).setup().get();
		assertEquals("13811110002", num(l));
		assertTrue(logs().isEmpty());
		click(l.getWindow().getDecorView(), R.id.dialer_call);
		// Pressing call writes its row to CallsLogDB at once.
		assertEquals("13811110002", logs().get(0).get("number"));
	}

	// call logs held at start become rows with the number rules and contact name
	@Test
	public void importLogs() {
		// The cursor holds one contact. moveToPosition always succeeds and moveToNext never does,
		// and column 0 is the name while every other column gives the number.
		shadowOf(a.getContentResolver()).setCursor(Phone.CONTENT_URI, new BaseCursor() {
			public boolean moveToPosition(int i) {
				return true;
			}

			public boolean moveToNext() {
				return false;
			}

			public String getString(int c) {
				return c == 0 ? "张三" : "138 1111-0003";
			}

			public void close() {
			}
		});
		LinphoneCore lc = LinphoneManager.createAndStart(a).getLc();
		String[] in = { "013811110003", "0105551234", "00000000", "51205551234", "7654321" };
		for (int i = 0; i < 5; i++)
			lc.addCallLog(new LinphoneCallLogImpl(Incoming, new LinphoneAddress(in[i], "d"),
					new LinphoneAddress("999", "d"), 100 + i, 60));
		// The invite adds an outgoing log stamped with the current time, so it sorts ahead of the
		// incoming logs stamped 100 to 104.
		lc.invite("13911110003");
		a.onCreate();
		ContactDB.Instance().setContact(0, 9);
		idle();
		String r = "";
		for (Map<String, String> m : logs())
			r += m.get("number") + m.get("type") + " ";
		// Rows come newest first, each as number plus type. For example, 013811110003 becomes
		// 13811110003 with type 1, and 00000000 becomes -1.
		assertEquals("139111100032 076543211 055512341 -11 01055512341 138111100031 ", r);
		Map<String, String> m = logs().get(5);
		// The contact's number, written with a space and a dash, still matches 13811110003, which
		// gives this row the contact's name.
		assertEquals("张三 100 60", m.get("name") + " " + m.get("date") + " " + m.get("duration"));
		// Every log, the invite's included, is removed from the core once it has been imported.
		assertEquals(0, lc.getCallLogs().length);
	}

	String dial(String n) {
		// A one-element array lets the anonymous receiver hand back a value. "x" would remain only
		// if that final receiver never ran.
		String[] r = { "x" };
		a.sendOrderedBroadcast(new Intent(ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				// getResultData is what the app's receiver left: the number, possibly rewritten,
				// or null when it cancelled the phone's own call.
				r[0] = getResultData();
			}
		}, null, 0, n, null);
		idle();
		return r[0];
	}

	// outgoing-call diversion by prefix and by the switch
	@Test
	public void divert() {
		// The 999 prefix is stripped even with the switch off, and a plain number passes
		// unchanged.
		assertEquals("13811110004", dial("99913811110004"));
		assertEquals("13811110005", dial("13811110005"));
		p.edit().putBoolean(s(R.string.pref_show_num_calltype), true).commit();
		// With the switch on, the phone's call is cancelled and the number is saved in
		// preferences. LinphoneActivity then opens with that number and places the call.
		assertNull(dial("13811110006"));
		assertTrue(p.getBoolean(s(R.string.pref_call_phone_type), false));
		assertEquals("13811110006", p.getString(s(R.string.pref_call_phone_num), ""));
		LinphoneActivity l = next(LinphoneActivity.class);
		idle();
		assertEquals("13811110006", num(l));
		assertEquals("13811110006", logs().get(0).get("number"));
	}

	// connectivity change tells the SIP core
	@Test
	public void network() {
		LinphoneManager.createAndStart(a);
		Intent i = new Intent(CONNECTIVITY_ACTION);
		a.sendBroadcast(i.putExtra(EXTRA_NO_CONNECTIVITY, true));
		idle();
		assertFalse(LinphoneManager.getLc().isNetworkReachable());
		a.sendBroadcast(i.putExtra(EXTRA_NO_CONNECTIVITY, false));
		idle();
		assertTrue(LinphoneManager.getLc().isNetworkReachable());
		// The intent still carries EXTRA_NO_CONNECTIVITY false. The SIP core goes unreachable
		// anyway, so the receiver also reads the active network info, which is null here.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.sendBroadcast(i);
		idle();
		assertFalse(LinphoneManager.getLc().isNetworkReachable());
	}
}
