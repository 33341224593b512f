/*
 * Builds the shared settings-dialog layout, binds its views into protected fields and lets the
 * subclass fill them in init. OK calls onOk, which by default only closes the dialog. Subclasses
 * either call post with an action and its parameters, or set their own state, override fetch and
 * call run. run fetches on a background thread, then hands valid JSON to answer on the main thread
 * or shows a network-failure toast.
 */
package com.garsaza.tang.set.source;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.R;
import com.garsaza.tang.set.DialogManager;
import com.garsaza.tang.set.HttpUtils;

import org.json.JSONObject;

/** Base of the settings dialogs: one shared layout, an OK hook and one server call. */
public abstract class SettingDialog extends DialogFragment implements
		View.OnClickListener {
	protected static final String URL = "http://mob.voip-provider.example:8899/";
	protected TextView title, text;
	protected EditText edit1, edit2, edit3;
	protected CheckBox check;
	private String url;
	private String[] names, values;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent because the DialogFragment puts the view into its own dialog.
		View v = inflater.inflate(R.layout.setting_dialog, null);
		title = (TextView) v.findViewById(R.id.setting_dialog_title);
		text = (TextView) v.findViewById(R.id.setting_dialog_text);
		edit1 = (EditText) v.findViewById(R.id.setting_dialog_edit1);
		edit2 = (EditText) v.findViewById(R.id.setting_dialog_edit2);
		edit3 = (EditText) v.findViewById(R.id.setting_dialog_edit3);
		check = (CheckBox) v.findViewById(R.id.setting_dialog_check);
		v.findViewById(R.id.setting_dialog_ok).setOnClickListener(this);
		v.findViewById(R.id.setting_dialog_cancel).setOnClickListener(this);
		// init runs after every view is bound, so subclasses may use all the fields there.
		init();
		return v;
	}

	/** Sets the title, texts and the fields this dialog shows. */
	protected abstract void init();

	/** 确定 was clicked. */
	protected void onOk() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		// Cancel and any other view just close the dialog. A subclass that overrides onOk without
		// dismiss leaves the dialog open while its request runs.
		if (v.getId() == R.id.setting_dialog_ok)
			onOk();
		else
			dismiss();
	}

	protected EditText show(EditText e, String hint) {
		e.setVisibility(View.VISIBLE);
		e.setHint(hint);
		return e;
	}

	protected String str(EditText e) {
		return e.getText().toString().trim();
	}

	protected void toast(String s) {
		Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
	}

	protected void confirm(String s) {
		new DialogManager(getActivity()).createDialogForConfirm(s).show();
	}

	/** POSTs names/values to URL + action off the main thread; the answer goes to answer(). */
	protected void post(String action, String[] names, String[] values) {
		// These are stored in fields because fetch reads them later, on the background thread.
		this.url = URL + action;
		this.names = names;
		this.values = values;
		run();
	}

	/** Runs fetch() off the main thread. */
	protected void run() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... p) {
				return fetch();
			}

			@Override
			protected void onPostExecute(String body) {
				// The dialog may have been dismissed while the request ran; without this check
				// getActivity would be null for the toast or the dialog.
				if (!isAdded())
					return;
				JSONObject json;
				try {
					// A null body from a failed request throws here too, so every failure shows
					// the same "网络连接失败" toast.
					json = new JSONObject(body);
				} catch (Exception e) {
					toast("网络连接失败,请检查你的网络设置!");
					return;
				}
				answer(json);
			}
		}.execute();
	}

	/** The server call; runs off the main thread. Body or null. */
	protected String fetch() {
		// Always a POST using the fields set by post; subclasses that call run directly override
		// this.
		return new HttpUtils().getJson(url, names, values, 1);
	}

	/** The server's answer, on the main thread; by default its "msg" is shown. */
	protected void answer(JSONObject json) {
		// A missing "msg" shows a dialog with an empty message.
		confirm(json.optString("msg"));
	}
}
