/*
 * Sets up app-wide state when the process starts and copies the SIP call history into the local
 * call-log database. onCreate starts push messaging and strict-mode logging, and creates a
 * launcher shortcut once, guarded by a preference flag. It then queues work on a main-thread
 * Handler, in this order: copy call logs, load messages, load the user config, and fill
 * CallsLogUtils from the database. Meanwhile a separate thread loads contacts. Each copied log
 * gets a normalized number and a contact name, and is removed from the SIP core unless the insert
 * returned -1.
 */
package com.garsaza;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.garsaza.tang.db.CallsLogDB;
import com.garsaza.tang.db.CallsLogUtils;
import com.garsaza.tang.db.ContactDB;
import com.garsaza.tang.db.MSG;
import com.garsaza.tang.set.UserConfig;

import java.util.Arrays;
import java.util.List;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCallLogImpl;

public class App extends Application {
	/**
	 * Local call-log database, written by initLogsLists and read back into CallsLogUtils at
	 * startup.
	 */
	private CallsLogDB db;
	/**
	 * Created in onCreate on the main thread, so every posted Runnable runs there one at a time in
	 * posting order; calling setCallsLogs before onCreate would throw NullPointerException.
	 */
	private Handler handler;
	private ContactDB contactdb;
	/**
	 * Null until setCallNum is first called; only setCallNum and getCallNum touch it.
	 */
	private String call_num;

	private SharedPreferences share;
	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}
		LinphoneActivity.isfirst=true;
		super.onCreate();
		share = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is 0 on a fresh install, so the shortcut is made once and the flag is
		// then set to 1; commit writes it synchronously.
		int fast = share.getInt(getString(R.string.pref_create_fast_key), 0);
		if (fast == 0) {
			addShortcut();
			share.edit()
					.putInt(getString(R.string.pref_create_fast_key), 1)
					.commit();
		}
		db = new CallsLogDB(this);
		contactdb = ContactDB.Instance();
		contactdb.setContext(getApplicationContext());
		handler = new Handler();
		// Posted before the three Runnables below, so the copy runs first and the final database
		// read also sees the rows it just inserted.
		setCallsLogs();
		MSG.setcontext(getApplicationContext());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				MSG.getInstance();
			}
		});
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				UserConfig.getInstance().getUserConfig(
						getApplicationContext());
			}
		});
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				CallsLogUtils.instance().setCallsLogs(db.getAllCallsLog());
			}
		});
		// Runs outside the Handler queue, so contact loading is not ordered relative to the posted
		// Runnables that call ContactDB.getName.
		new Thread(){
			public void run() {
				contactdb.setContact(0, 50);
				
			};
		}.start();
	}

	/**
	 * Only the posting is synchronized; the copy itself runs later on the main thread.
	 */
	public synchronized void setList() {
		setCallsLogs();
	}

	public synchronized void setCallsLogs() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// When the SIP manager does not exist yet nothing is copied, and the logs wait for
				// a later setList or setCallsLogs call.
				if (LinphoneManager.isInstanciated())
					 initLogsLists(Arrays.asList(LinphoneManager.getLc()
					 .getCallLogs()));
			}
		});
	}
	
    /**
     * Stores one row per SIP log with timestamp, duration, type, contact name and the fixed
     * numbertype "2". Stored logs are removed from the core, so a repeated call copies only logs
     * added since the last one.
     */
    private synchronized void initLogsLists(List<LinphoneCallLog> logs) {
		int error_num = 0;
		// Sized to the log count, so filling the first null slot with each new display name never
		// runs past the end.
		String[] keys = new String[logs.size()];
		for (LinphoneCallLog log : logs) {
			String groupBy = getCorrespondentDisplayName(log);
			int k = 0;
			while (k < keys.length) {
				if (keys[k] == null) {
					keys[k] = groupBy;
					break;
				} else if (keys[k].equals(groupBy)) {
					break;
				} else {
					k++;
				}
			}
				String number=getCorrespondentDisplayName(log);
				// Examples: "01234" becomes "1234"; "0105" stays as is; "51208888" becomes "8888"
				// and then "08888"; "00000000" becomes "-1"; "2345" becomes "02345".
				if(number.startsWith("01")&&!number.startsWith("010")){
					number=number.substring(1);
				}
				else if("00000000".equals(number)){
					number="-1";
				}
				else if(number.startsWith("5120")){
					number=number.substring(4);
				}
				if(!number.startsWith("1") && !number.startsWith("0")&& !"-1".equals(number)){
					number="0"+number;
				}
				// The lookup uses the normalized number, not the raw SIP user name.
				String name=ContactDB.Instance().getName(number);
				// This cast throws ClassCastException if the core returns any other
				// LinphoneCallLog implementation.
				LinphoneCallLogImpl imp = (LinphoneCallLogImpl) log;
				
				error_num = (int) db
						.insert2(new String[] { "number", "date", "duration",
								"type","name","numbertype" }, new String[] {
								number, imp.getTimestamp()+"",
								imp.getCallDuration() + "", imp.getType(),name,"2" });
			if(error_num!=-1){//不报错才删除
				LinphoneManager.getLc().removeCallLog(log);
			}
		}
				
	}
	/**
	 * Uses the caller's address for incoming calls and the callee's otherwise. It returns the user
	 * name part when the only_display_username_if_unknown resource is true and the URI is a SIP
	 * address, and the full URI in every other case.
	 */
	private String getCorrespondentDisplayName(LinphoneCallLog log) {
		LinphoneAddress address;
		if (log.getDirection() == CallDirection.Incoming) {
			address = log.getFrom();
		} else {
			address = log.getTo();
		}
		LinphoneUtils.findUriPictureOfContactAndSetDisplayName(address,
				getContentResolver());
		
		String displayName = null;
		 String sipUri = address.asStringUriOnly();
		 if (displayName == null) {
			 if (getResources().getBoolean(
					 R.bool.only_display_username_if_unknown)
					 && LinphoneUtils.isSipAddress(sipUri)) {
				 displayName = LinphoneUtils.getUsernameFromAddress(sipUri);
			 } else {
				 displayName = sipUri;
				
			 }
		 }
		return displayName;
	}
	public void setCallNum(String call){
		call_num=call;
	}
	public String getCallNum(){
		return call_num;
	}
	/**
	 * Broadcasts the launcher install-shortcut intent that opens LinphoneLauncherActivity with the
	 * app name and icon; "duplicate" false asks the launcher not to add a second copy.
	 */
	private void addShortcut() {

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));
		
		//Duplicate

		shortcut.putExtra("duplicate", false);

		

		//Set shortcut

		Intent shortIntent = new Intent(Intent.ACTION_MAIN);

		shortIntent.setClassName(this, LinphoneLauncherActivity.class.getName());

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortIntent);

		//Set shortcut icon
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.logo_linphone_57x57);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		
        sendBroadcast(shortcut);
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// System.gc only requests a collection; the VM may ignore it.
		System.gc();
	}
}
