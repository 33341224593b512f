/*
 * Streams the file into update.apk in the cache directory, publishing whole percentages to the bar
 * and the label. A new download starts each time the view is created. On completion it either
 * opens the file as an Android package or toasts a failure, and it dismisses the dialog if the
 * fragment is still attached.
 */
package com.garsaza.tang.set.source;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.R;
import com.garsaza.tang.db.MSG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads MSG.update_addr with a progress bar, then asks to install it. */
public class Updatefragment extends DialogFragment {
	private TextView text;
	private ProgressBar bar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.update, null);
		text = (TextView) v.findViewById(R.id.update_text);
		bar = (ProgressBar) v.findViewById(R.id.update_progress);
		// The fixed file name means each download overwrites the previous one.
		new DownTask(new File(getActivity().getCacheDir(), "update.apk"))
				.execute(MSG.update_addr);
		return v;
	}

	class DownTask extends AsyncTask<String, Integer, Boolean> {
		private File file;

		DownTask(File file) {
			this.file = file;
		}

		@Override
		protected Boolean doInBackground(String... url) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url[0])
						.openConnection();
				InputStream in = c.getInputStream();
				// getContentLength returns -1 when the server sends no length, and then no
				// progress is ever published.
				long len = c.getContentLength(), done = 0;
				OutputStream out = new FileOutputStream(file);
				byte[] b = new byte[8192];
				// Ends when read returns -1 at the end of the stream.
				for (int n; (n = in.read(b)) > 0;) {
					out.write(b, 0, n);
					done += n;
					// Computed in long so that done*100 cannot overflow; for example, 512000 of
					// 2048000 bytes gives 25.
					if (len > 0)
						publishProgress((int) (done * 100 / len));
				}
				out.close();
				in.close();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... p) {
			bar.setProgress(p[0]);
			text.setText("正在下载 " + p[0] + "%");
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// The fragment may have been removed while the download ran; without this check,
			// startActivity and dismiss would act on a detached fragment.
			if (!isAdded())
				return;
			if (ok) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else
				Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}
}
