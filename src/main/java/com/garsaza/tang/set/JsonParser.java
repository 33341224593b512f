/*
 * Turns the ad service's JSON text into maps with Object keys. A parse error, a missing "err_code"
 * or a non-JSON body gives null.
 */
package com.garsaza.tang.set;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Reads the ad service's answer; null for a null or bad answer. */
public class JsonParser {

	/** {"err_code", "url": the ads' links joined by commas, "content": image addresses} */
	public Map<Object, Object> parserquerypic(String json, int type) {
		try {
			JSONObject o = new JSONObject(json);
			Map<Object, Object> map = new HashMap<Object, Object>();
			map.put("err_code", o.getInt("err_code"));
			// A missing "pic" gives an empty "url" string and an empty list.
			JSONArray pic = o.optJSONArray("pic");
			StringBuilder links = new StringBuilder();
			ArrayList<String> images = new ArrayList<String>();
			for (int i = 0; pic != null && i < pic.length(); i++) {
				JSONObject p = pic.getJSONObject(i);
				if (i > 0)
					links.append(',');
				// A missing link becomes "nullValue" so the comma list stays in step with the
				// images: [{link:"a",img:"x"},{img:"y"}] gives "a,nullValue" and [x, y]. A missing
				// "img" fails the whole parse.
				links.append(p.optString("link", "nullValue"));
				images.add(p.getString("img"));
			}
			map.put("url", links.toString());
			map.put("content", images);
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	/** {"err_code", "text": the news lines, "kefu": the hotline} */
	public Map<Object, Object> parserquerytxt(String json) {
		try {
			JSONObject o = new JSONObject(json);
			Map<Object, Object> map = new HashMap<Object, Object>();
			map.put("err_code", o.getInt("err_code"));
			JSONArray text = o.optJSONArray("text");
			ArrayList<String> lines = new ArrayList<String>();
			for (int i = 0; text != null && i < text.length(); i++)
				lines.add(text.getString(i));
			map.put("text", lines);
			// A missing "kefu" gives "", and a missing "text" gives an empty list.
			map.put("kefu", o.optString("kefu", ""));
			return map;
		} catch (Exception e) {
			return null;
		}
	}
}
