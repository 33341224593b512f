/*
 * Fills one text view with recharge records or call records, chosen by the "type" argument. Call
 * records are read synchronously from CallsLogDB while the view is built. Recharge records come
 * from RecordTask, which fetches JSON off the main thread and writes into the content field once
 * the answer arrives.
 */
package com.garsaza.tang.set.source;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsaza.R;
import com.garsaza.tang.db.CallsLogDB;
import com.garsaza.tang.set.HttpUtils;
import com.garsaza.tang.set.UserConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** "type" 1: the recharge records from the server; 2: the call records kept in CallsLogDB. */
public class SettingQuery extends Fragment {
	/**
	 * Kept as a field because RecordTask writes to it after onCreateView has returned.
	 */
	private TextView content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting_text, null);
		TextView title = (TextView) v.findViewById(R.id.setting_text_title);
		content = (TextView) v.findViewById(R.id.setting_text_content);
		// Only 1 selects recharge records; every other value, not just 2, shows the call log.
		if (getArguments().getInt("type") == 1) {
			title.setText("充值记录");
			new RecordTask().execute(UserConfig.getInstance().uid);
		} else {
			title.setText("通话记录");
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			StringBuilder s = new StringBuilder();
			// Each entry becomes one line: name, number, formatted date and duration, so a
			// duration of 30 ends the line in 30秒. The date is parsed as epoch milliseconds, and a
			// non-numeric value throws NumberFormatException.
			for (Map<String, String> m : new CallsLogDB(getActivity())
					.getAllCallsLog())
				s.append(m.get("name")).append(' ').append(m.get("number"))
						.append(' ')
						.append(f.format(new Date(Long.parseLong(m.get("date")))))
						.append(' ').append(m.get("duration")).append("秒\n");
			content.setText(s.length() == 0 ? "暂无通话记录" : s);
		}
		return v;
	}

	class RecordTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... uid) {
			// Blocking HTTP call on the AsyncTask worker thread; the string it returns is handed
			// unchanged to onPostExecute.
			return new HttpUtils().getJson(
					"http://mob.voip-provider.example:8899/recharge_records",
					new String[] { "uid" }, uid, 1);
		}

		@Override
		protected void onPostExecute(String body) {
			StringBuilder s = new StringBuilder();
			// A null body, malformed JSON or a missing records array all throw here and end in the
			// network-failure message instead of any partial lines.
			try {
				JSONArray a = new JSONObject(body).getJSONArray("records");
				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.getJSONObject(i);
					s.append(o.optString("time")).append("  卡号")
							.append(o.optString("cardno")).append("  ")
							.append(o.optString("value")).append("元\n");
				}
			} catch (Exception e) {
				content.setText("网络连接失败,请检查你的网络设置!");
				return;
			}
			// An empty records array gives the no-records text rather than a blank view.
			content.setText(s.length() == 0 ? "暂无充值记录" : s);
		}
	}
}
