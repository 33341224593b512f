/*
 * Tests LinphoneActivity's home screen against StubServer: the ad pager and its indicators, the
 * news line, the grid of service icons, and the hotline and menu buttons. Network loss is
 * simulated by clearing the ConnectivityManager's active network. The app's cached copies are read
 * back from the "test" preferences. Tests that change StubServer's static data restore it
 * afterwards.
 */
package com.garsaza;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.*;
import static stub.StubServer.*;

import android.content.*;
import android.net.*;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.garsaza.tang.set.source.SettingNumQuery;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {
	LinphoneActivity a;
	View r;
	/**
	 * Saved by net(false) and put back by net(true), so a test must go offline before it goes
	 * online again.
	 */
	NetworkInfo on;

	View v(int id) { return a.findViewById(id); }
	static SharedPreferences t() { return getApplication().getSharedPreferences("test", 0); }
	static Intent next() { return shadowOf(getApplication()).getNextStartedActivity(); }
	static int res(android.graphics.drawable.Drawable d) { return shadowOf(d).getCreatedFromResId(); }
	static ImageView img(View p, int i) { return p.findViewWithTag(i).findViewById(R.id.imageview); }
	void net(boolean b) {
		ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService("connectivity");
		// Going offline saves the current network; going online reuses the saved one instead of
		// reading it again.
		on = b ? on : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(b ? on : null);
	}
	void start() {
		// With the first-launch flag set, the launcher leads only to LinphoneActivity.
		PreferenceManager.getDefaultSharedPreferences(getApplication()).edit()
				.putBoolean("first_launch_suceeded_once", true).commit();
		Robolectric.buildActivity(LinphoneLauncherActivity.class).setup();
		a = next(LinphoneActivity.class);
		r = a.getWindow().getDecorView();
	}
	ViewGroup cell(int i) {
		// Icons sit in rows of four: icon i is in row i/4, column i%4, so icon 4 is the first cell
		// of row 1.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) v(R.id.new_list)).getChildAt(i / 4)).getChildAt(i % 4);
	}
	/**
	 * Child 0 of a cell's first child is its image and child 1 is its label.
	 */
	View part(int i, int c) { return ((ViewGroup) cell(i).getChildAt(0)).getChildAt(c); }

	@Test // server's ads fill the pager, turn every 3 s, open their links, kept for the next (offline) visit
	public void ads() throws Exception {
		start();
		ViewGroup g = (ViewGroup) v(R.id.viewGroup);
		ViewPager p = (ViewPager) v(R.id.viewpager);
		// Both pages' images must be loaded, not just the pages created, before the pager is
		// checked.
		waitFor(() -> g.getChildCount() == 2 && img(p, 0).getDrawable() != null && img(p, 1).getDrawable() != null);
		assertEquals(2, p.getAdapter().getCount());
		assertEquals(R.drawable.page_indicator_focused, res(g.getChildAt(0).getBackground()));
		// Three seconds of virtual time also move the focused indicator from the first dot to the
		// second.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, p.getCurrentItem());
		assertEquals(R.drawable.page_indicator_unfocused, res(g.getChildAt(0).getBackground()));
		assertEquals(R.drawable.page_indicator_focused, res(g.getChildAt(1).getBackground()));
		p.findViewWithTag(0).performClick();
		Intent i = next();
		assertEquals(WebViewofguanggao.class.getName(), i.getComponent().getClassName());
		// The first ad opens with http: prefixed to its link. Clicking the second ad starts
		// nothing, and its ads[1][1] value is kept under the key 21.
		assertEquals("http:" + ads[0][0], i.getStringExtra("url"));
		p.findViewWithTag(1).performClick();
		assertNull(next());
		assertEquals(ads[1][1], t().getString("21", ""));
		net(false);
		click(r, R.id.menu_home);
		// Offline, the pages come from what the first visit stored.
		assertEquals(2, ((ViewPager) v(R.id.viewpager)).getAdapter().getCount());
		net(true);
		synchronized (stub.StubServer.class) { // home tapped twice: both answers reach the second page
			click(r, R.id.menu_home);
			click(r, R.id.menu_home);
		}
		// A second of real time lets both requests complete, and one idle delivers their results;
		// still two pages and two indicators means neither answer duplicated them.
		Thread.sleep(1000);
		idle();
		ViewPager q = (ViewPager) v(R.id.viewpager);
		assertEquals(2, q.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) v(R.id.viewGroup)).getChildCount());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, q.getCurrentItem());
	}

	@Test // the ad or icon service fails: a toast, loading hidden; none for a page left
	public void serviceErrors() throws Exception {
		String[][] i = icons, d = ads;
		// Empty lists make both services fail; the finally block restores the originals because
		// they are static and shared by other tests.
		icons = new String[0][];
		ads = new String[0][];
		try {
			synchronized (stub.StubServer.class) {
				start();
				click(r, R.id.set);
			}
			// A second of real time lets the first visit's answers arrive while settings is shown,
			// before home is opened again.
			Thread.sleep(1000);
			idle();
			click(r, R.id.menu_home);
			waitFor(() -> showedToast("没有图片") && showedToast("获取图标失败"));
			assertEquals(View.GONE, v(R.id.loading_in).getVisibility());
			icons = null; // no answer
			// ShadowToast's reset forgets earlier toasts, so only a new icon-failure toast
			// satisfies the wait.
			reset();
			click(r, R.id.menu_home);
			waitFor(() -> showedToast("获取图标失败"));
			assertEquals(View.GONE, v(R.id.loading_in).getVisibility());
		} finally {
			icons = i;
			ads = d;
		}
	}

	@Test // news line shown and kept with the hotline; offline: saved text and toast
	public void news() {
		start();
		waitFor(() -> news.equals(((TextView) v(R.id.runmadeng)).getText().toString()));
		// The news text and the hotline are stored in the test preferences, and the hotline also
		// in LinphoneActivity.kefu.
		assertEquals(news, t().getString("txtguanggao", ""));
		assertEquals(kefu, t().getString("kefu", ""));
		assertEquals(kefu, LinphoneActivity.kefu);
		net(false);
		click(r, R.id.menu_home);
		// Offline, the failure toast appears and the saved news stays on screen.
		assertEquals("网络连接失败,请检查你的网络设置!", getTextOfLatestToast());
		assertEquals(news, ((TextView) v(R.id.runmadeng)).getText().toString());
	}

	@Test // service icons four to a row, creat_bt for a failed image; web icon and hotline icon
	public void icons() {
		start();
		waitFor(() -> {
			// Waits for the hotline, at least two rows, and images in the first five icons, the
			// creat_bt fallback included.
			if (LinphoneActivity.kefu.isEmpty() || ((ViewGroup) v(R.id.new_list)).getChildCount() < 2)
				return false;
			for (int i = 0; i < 5; i++)
				if (((ImageView) part(i, 0)).getDrawable() == null)
					return false;
			return true;
		});
		// Five icons give row 0 four cells and row 1 one.
		assertEquals(4, ((ViewGroup) cell(0).getParent()).getChildCount());
		assertEquals(1, ((ViewGroup) cell(4).getParent()).getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(icons[i][2], ((TextView) part(i, 1)).getText());
			// Only icon 2 shows the creat_bt fallback.
			assertEquals(i == 2, res(((ImageView) part(i, 0)).getDrawable()) == R.drawable.creat_bt);
		}
		cell(0).performClick();
		Intent i = next();
		assertEquals(WebViewofguanggao.class.getName(), i.getComponent().getClassName());
		assertEquals(icons[0][0], i.getStringExtra("url"));
		// The fifth icon puts the hotline into the dialer number instead of opening a page.
		cell(4).performClick();
		idle();
		assertEquals(kefu, ((TextView) v(R.id.dialer_number)).getText().toString());
	}

	@Test // buttons; hotline unknown (offline first visit): toast only
	public void buttons() {
		// net(false) runs before start so that a saved network exists for the later net(true).
		net(false);
		start();
		click(r, R.id.xiugai_bt);
		assertEquals("快拨客服热线是 :", getTextOfLatestToast());
		assertNull(next());
		net(true);
		// Home is tapped after going online so the hotline is fetched again.
		click(r, R.id.menu_home);
		waitFor(() -> !LinphoneActivity.kefu.isEmpty());
		click(r, R.id.xiugai_bt);
		assertEquals("快拨客服热线是 :" + kefu, getTextOfLatestToast());
		Intent i = next();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:" + kefu, i.getDataString());
		click(r, R.id.chonzhi_bt);
		// The other buttons open their fragments under the tags charge, numquery and SETTINGS.
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("charge") instanceof Chargefragment);
		click(r, R.id.chaxun_bt);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("numquery") instanceof SettingNumQuery);
		click(r, R.id.set);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("SETTINGS") instanceof Setting_layoutFragment);
	}
}
