/*
 * Opens a bare WebView that fills the screen and loads the "url" extra, with no settings changed.
 */
package com.garsaza;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the web page of an ad, a service icon or the official site ("url" extra). */
public class WebViewofguanggao extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
