/*
 * Builds the settings screen and routes each tap on it. onCreate gets the default shared
 * preferences, an editor on them, and the MSG, DialogManager and UserConfig objects; onCreateView
 * then inflates the layout, and initView makes this fragment the click listener of every entry. On
 * each click, onClick re-reads the stored bound uid and switches on the view id. Each branch shows
 * a no-title DialogFragment, swaps LinphoneActivity's current fragment with a Bundle carrying
 * "type", or starts an activity. The exit entry clears stored account state before shutting the
 * activity down, and login validates phone and password fields, returning 0 on success and -1
 * otherwise.
 */
package com.garsaza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garsaza.tang.db.MSG;
import com.garsaza.tang.set.DialogManager;
import com.garsaza.tang.set.UserConfig;
import com.garsaza.tang.set.source.SettingBackpwd;
import com.garsaza.tang.set.source.SettingCallSet;
import com.garsaza.tang.set.source.SettingChangeNum;
import com.garsaza.tang.set.source.SettingChangeUser;
import com.garsaza.tang.set.source.SettingHelp;
import com.garsaza.tang.set.source.SettingNumQuery;
import com.garsaza.tang.set.source.SettingOther;
import com.garsaza.tang.set.source.SettingRecomm;
import com.garsaza.tang.set.source.SettingReg;
import com.garsaza.tang.set.source.SettingRetakePwd;
import com.garsaza.tang.set.source.Settingqiandao;
import com.garsaza.tang.set.source.Updatefragment;
import com.garsaza.utils.ButtonListener;
import com.garsaza.utils.DialogNotification;
import com.garsaza.utils.Log2;

/**
 * One listener serves every entry, so each clickable view in the layout needs a matching case in
 * onClick to do anything.
 */
@SuppressLint("NewApi")
public class Setting_layoutFragment extends Fragment implements
		View.OnClickListener {
	private View v;
	private static final String TAG = "Setting_layoutFragment";
	private View help;
	private View kefu;
	private View reg;
	private View resetlogin;
	private View resetnum;
	private View chong;
	private View nquery;
	private View mquery;
	private View hquery;
	private View callset;
	private View showset;
	private View changepwd;
	private View backpwd;
	private View tuijian;
	private View zhifei;
	private View chongzhi;
	private View zaixian;
	private View guanfang;
	private View about;
	private View exit;
	private View qiandaolayout;
	private TextView back;
	private SharedPreferences share;
	/**
	 * Replaced by a new Bundle on every navigation click, so a "type" value from an earlier click
	 * never reaches the next fragment.
	 */
	private Bundle bundle;
	/**
	 * Refreshed from preferences at the start of every onClick; 0, which is also the default when
	 * the key is missing, means no number is bound.
	 */
	private int uid;
	/**
	 * Holds the confirmation dialog currently shown so that its anonymous button listeners can
	 * dismiss it; each exit or update click replaces it.
	 */
	private DialogNotification dialog;
	private MSG msg;
	private DialogManager dm;
	private TextView up;
	private TextView upi;
	private UserConfig config;
	/**
	 * Writes to the same default preference file that share reads, so values committed on exit are
	 * what the next onClick reads back as uid.
	 */
	private SharedPreferences.Editor editor;
	private View setchongzhi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run here, because onClick only fires for the views it registers.
		v = inflater.inflate(R.layout.setting_layout, null);
		initView(v);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		msg = MSG.getInstance();
		dm = new DialogManager(getActivity());
		config = UserConfig.getInstance();
		// onCreate runs before onCreateView, so share, dm, config and editor are all set before
		// any click can arrive.
		editor = PreferenceManager
				.getDefaultSharedPreferences(getActivity())
				.edit();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Reading the uid on each click, rather than once, lets a binding made in one of the
		// dialogs take effect without recreating this fragment.
		uid = share.getInt(getString(R.string.setting_reg_uid),
				0);
		switch (id) {
		case R.id.back:
			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.HISTORY, null);

			break;
		case R.id.qiandaolayout:
			Settingqiandao qiandao = new Settingqiandao();
			// Theme 0 lets DialogFragment choose its default theme for the no-title style; every
			// dialog shown from this switch is styled the same way.
			qiandao.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			qiandao.show(getActivity().getSupportFragmentManager(), "qiandao");

			break;
		case R.id.setting_reg:
			SettingReg reg = new SettingReg();
			reg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			reg.show(getActivity().getSupportFragmentManager(), "reg");

			break;
		case R.id.setting_resetlogin:
			// With an unbound uid, a toast is shown and the break leaves the switch before any
			// dialog is created; the same guard sits in front of every account-dependent entry.
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!",
						Toast.LENGTH_LONG).show();
				break;
			}
			SettingChangeUser user = new SettingChangeUser();
			user.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			user.show(getActivity().getSupportFragmentManager(),
					"user");

			break;
		case R.id.setting_resetnum:
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!",
						Toast.LENGTH_LONG).show();
				break;
			}
			SettingChangeNum num = new SettingChangeNum();
			num.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			num.show(getActivity().getSupportFragmentManager(), "num");

			break;
		case R.id.setting_chong:
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!",
						Toast.LENGTH_LONG).show();
				break;
			}
			// The charge-card screen gets an empty Bundle, not null, so the target fragment always
			// receives an arguments object.
			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SET_CHONGZHIKA,
					new Bundle());

			break;
		case R.id.settingchongzhi:
			Chargefragment charge = new Chargefragment();
			charge.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			charge.show(getActivity().getSupportFragmentManager(),
					"charge");
			break;

		case R.id.setting_nquery:
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!",
						Toast.LENGTH_LONG).show();
				break;
			}
			SettingNumQuery numquery = new SettingNumQuery();
			numquery.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			numquery.show(getActivity().getSupportFragmentManager(),
					"numquery");
			break;
		case R.id.setting_mquery:
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!",
						Toast.LENGTH_LONG).show();
				break;
			}
			bundle = new Bundle();
			// SET_QUERY is shared by two entries: this one passes type 1 and the next passes type
			// 2, and the target fragment reads the "type" key to pick its mode.
			bundle.putInt("type", 1);

			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SET_QUERY, bundle);
			break;
		case R.id.setting_hquery:
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!",
						Toast.LENGTH_LONG).show();
				break;
			}
			bundle = new Bundle();
			bundle.putInt("type", 2);

			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SET_QUERY, bundle);
			break;
		case R.id.setting_callset:
			SettingCallSet callset = new SettingCallSet();
			callset.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			callset.show(getActivity().getSupportFragmentManager(),
					"callset");
			break;
		case R.id.setting_shownum:
			SettingOther other = new SettingOther();
			other.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			other.show(getActivity().getSupportFragmentManager(),
					"other");
			break;
			
		case R.id.setting_backpwd:
			if (uid == 0) {
				// The password entries guard the same uid check with a DialogManager confirmation
				// dialog instead of a toast.
				dm.createDialogForConfirm("尚未注册绑定号码!请先注册绑定").show();
				break;
			}
			SettingBackpwd backPwd = new SettingBackpwd();
			backPwd.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			backPwd.show(getActivity().getSupportFragmentManager(),
					"backPwd");
			break;
		case R.id.setting_tuijian:
			SettingRecomm recomm = new SettingRecomm();
			recomm.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			recomm.show(getActivity().getSupportFragmentManager(),
					"recomm");
			break;
		case R.id.setting_changepwd:
			if (uid == 0) {
				dm.createDialogForConfirm("尚未注册绑定号码!请先注册绑定").show();
				break;
			}
			SettingRetakePwd retakePwd = new SettingRetakePwd();
			retakePwd.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			retakePwd.show(getActivity()
					.getSupportFragmentManager(), "retakePwd");
			break;
		case R.id.setting_zhifei:
			bundle = new Bundle();
			// The three SET_MES entries differ only in "type": 0 for this one, 1 for the next and
			// 2 for the help entry.
			bundle.putInt("type", 0);

			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SET_MES, bundle);
			break;
		case R.id.setting_chongzhi:
			bundle = new Bundle();
			bundle.putInt("type", 1);

			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SET_MES, bundle);
			break;
		case R.id.setting_help:
			bundle = new Bundle();
			bundle.putInt("type", 2);

			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SET_MES, bundle);
			break;
		case R.id.setting_kefu:

			// The hotline toast is always shown, but a dial intent is built only when
			// LinphoneActivity.kefu is non-empty; ACTION_DIAL opens the dialer with the number
			// filled in and does not place the call.
			Toast.makeText(getActivity(),
					"随e打客服热线是 :" + LinphoneActivity.kefu,
					Toast.LENGTH_LONG).show();
			if (!LinphoneActivity.kefu.equals("")) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + LinphoneActivity.kefu));

				startActivity(intent);

			}

			break;
		case R.id.setting_zaixian:

			// A null or empty MSG.ver is treated as "no newer version"; any other value asks the
			// user to confirm before the update dialog opens.
			if (MSG.ver == null || MSG.ver.equals("")) {
				Toast.makeText(getActivity(), "当前已是最新版本!",
						Toast.LENGTH_SHORT).show();
				break;
			}
			dialog = new DialogNotification(getActivity(), "提示",
					"确定升级下载？");
			dialog.setButtonListener(new ButtonListener() {

				@Override
				public void onClickConfirm() {
					// The update dialog is shown first, and the confirmation dialog is dismissed
					// after it.
					Updatefragment update = new Updatefragment();
					update.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
					update.show(getActivity()
							.getSupportFragmentManager(),
							"recomm");
					dialog.dismiss();
				}

				@Override
				public void onClickCancel() {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.setting_uri:
			// The web view activity gets its page through the "url" extra.
			Intent intent = new Intent(getActivity(),
					WebViewofguanggao.class);
			intent.putExtra("url",
					"http://official-site.example/");
			System.out.println("正在打开的网站+++++"
					+ "http://official-site.example/");
			startActivity(intent);
			break;
			
		case R.id.setting_about:
			 SettingHelp about = new SettingHelp();
			 // SettingHelp receives type 0 through setArguments before show, so the value is there
			 // when the dialog builds its view.
			 bundle = new Bundle();
			 bundle.putInt("type", 0);
			 about.setArguments(bundle);
			 about.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			 about.show(getActivity().getSupportFragmentManager(),
			 "about");
			 break;

		case R.id.setting_exit:

			dialog = new DialogNotification(getActivity(), "温馨提示",
					"确定退出软件？");
			dialog.setButtonListener(new ButtonListener() {

				@Override
				public void onClickConfirm() {
					
					// Clears the in-memory account in UserConfig and the persisted uid, so the
					// next uid read returns 0. It also resets the first-launch flag to false and
					// the extra-account count to -1.
					config.setPhone("");
					config.pwd = "";
					config.uid = "";
					editor.putInt(getString(R.string.setting_reg_uid), 0);

					editor.putBoolean(
							getString(R.string.first_launch_suceeded_once_key),
							false);

					editor.putInt(
							getString(R.string.pref_extra_accounts), -1);
					// commit writes synchronously, so the cleared values are on disk before push
					// is stopped and the activity exits.
					editor.commit();
					JPushInterface.stopPush(getActivity()
							.getApplicationContext());
					// isfirst is set before exit is called.
					LinphoneActivity.isfirst = true;
					LinphoneActivity.instance().exit();

					dialog.dismiss();
				}

				@Override
				public void onClickCancel() {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;

		}

	}

	/**
	 * Each id looked up here must exist in setting_layout; a null result would make the following
	 * setOnClickListener throw.
	 */
	private void initView(View v) {
		qiandaolayout = v.findViewById(R.id.qiandaolayout);
		qiandaolayout.setOnClickListener(this);

		setchongzhi = v.findViewById(R.id.settingchongzhi);
		setchongzhi.setOnClickListener(this);
		back = (TextView) v.findViewById(R.id.back);
		back.setOnClickListener(this);

		reg = v.findViewById(R.id.setting_reg);
		reg.setOnClickListener(this);
		resetlogin = v.findViewById(R.id.setting_resetlogin);
		resetlogin.setOnClickListener(this);
		resetnum = v.findViewById(R.id.setting_resetnum);
		resetnum.setOnClickListener(this);
		chong = v.findViewById(R.id.setting_chong);
		chong.setOnClickListener(this);
		nquery = v.findViewById(R.id.setting_nquery);
		nquery.setOnClickListener(this);
		mquery = v.findViewById(R.id.setting_mquery);
		mquery.setOnClickListener(this);
		hquery = v.findViewById(R.id.setting_hquery);
		hquery.setOnClickListener(this);
		callset = v.findViewById(R.id.setting_callset);
		callset.setOnClickListener(this);
		showset = v.findViewById(R.id.setting_shownum);
		showset.setOnClickListener(this);
		backpwd = v.findViewById(R.id.setting_backpwd);
		backpwd.setOnClickListener(this);
		changepwd = v.findViewById(R.id.setting_changepwd);
		changepwd.setOnClickListener(this);
		zhifei = v.findViewById(R.id.setting_zhifei);
		zhifei.setOnClickListener(this);
		chongzhi = v.findViewById(R.id.setting_chongzhi);
		chongzhi.setOnClickListener(this);
		help = v.findViewById(R.id.setting_help);
		help.setOnClickListener(this);
		tuijian = v.findViewById(R.id.setting_tuijian);
		tuijian.setOnClickListener(this);
		kefu = v.findViewById(R.id.setting_kefu);
		kefu.setOnClickListener(this);
		zaixian = v.findViewById(R.id.setting_zaixian);
		zaixian.setOnClickListener(this);
		guanfang = v.findViewById(R.id.setting_uri);
		guanfang.setOnClickListener(this);
		about = v.findViewById(R.id.setting_about);
		about.setOnClickListener(this);
		exit = v.findViewById(R.id.setting_exit);
		exit.setOnClickListener(this);
		up = (TextView) v.findViewById(R.id.setting_up);
		upi = (TextView) v.findViewById(R.id.setting_upi);

		try {
			// Shows the installed versionName. The NameNotFoundException that getPackageInfo
			// declares is caught and ignored, so upi keeps the text from the layout.
			upi.setText(getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName);
			// The update address is only logged, and only when it is non-null and non-empty.
			if (MSG.update_addr != null
					&& !"".equals(MSG.update_addr)) {
				Log2.i("Setting_layoutFragment", "url:"
						+ MSG.update_addr);

			}

		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a toast and makes the failing
	 * field focusable in touch mode. reg stays -1 on every failure and becomes 0 only when all
	 * checks pass.
	 */
	public int login(EditText et_phone, EditText et_pwd, EditText et_confirmpwd) {
		int reg = -1;
		UserConfig config = UserConfig.getInstance();
		// An account already bound, with both phone and uid non-empty in UserConfig, returns -1 at
		// once without reading the fields.
		if (!config.phone.equals("") && !config.uid.equals("")) {
			Toast.makeText(getActivity(), "手机已绑定，如有必要请更改绑定！",
					Toast.LENGTH_SHORT).show();
			return reg;
		} else if (et_phone.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "号码为空，请输入正确的手机号码",
					Toast.LENGTH_SHORT).show();
			et_phone.setFocusableInTouchMode(true);
		} else if (et_phone.getText().toString().charAt(0) != '1') {
			Toast.makeText(getActivity(), "请输入您正确的手机号码" + "\n注意：手机号码请不要加0",
					Toast.LENGTH_SHORT).show();
			et_phone.setFocusableInTouchMode(true);
		} else if (et_phone.getText().toString().trim()
				.length() != 11) {
			Toast.makeText(getActivity(), "请输入您正确的手机号码"
					+ "\n号码长度不对！", Toast.LENGTH_SHORT).show();
			et_phone.setFocusableInTouchMode(true);
		} else if (et_pwd.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "请输入您的密码!", Toast.LENGTH_SHORT)
					.show();
			et_pwd.setFocusableInTouchMode(true);
		} else if (et_confirmpwd.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "请确认您的密码!", Toast.LENGTH_SHORT)
					.show();
			et_confirmpwd.setFocusableInTouchMode(true);
		} else if (!et_pwd.getText().toString()
				.equals(et_confirmpwd.getText().toString())) {
			Toast.makeText(getActivity(), "两次输入的号码不一致！", Toast.LENGTH_SHORT).show();
			et_confirmpwd.setFocusableInTouchMode(true);
		} else {

			reg = 0;
		}
		return reg;
	}
}
