/*
 * Downloads a file from the URL in params[0] to the local path in params[1] on a background
 * thread. It sends the stored session id as a SESSION cookie and records the path in shared
 * preferences once the copy finishes.
 */
package com.lanvazo.studentliaison.async;

import android.os.AsyncTask;
import android.util.Log;

import com.lanvazo.studentliaison.StudentLiasion;
import com.lanvazo.studentliaison.preferences.MySharedPreference;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadCollegeVideo extends AsyncTask<String, Void, Void> {

	private static final String TAG = DownloadCollegeVideo.class.getCanonicalName();

	@Override
	protected Void doInBackground(String... params) {
		String urlToDownload = params[0];
		String filePath = params[1];
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlToDownload);
			connection = (HttpURLConnection) url.openConnection();
			String sessionId = MySharedPreference.readString(StudentLiasion.getInstance(), "session_id", null);
			connection.setRequestProperty("Cookie", "SESSION=" + sessionId);
			// 60000 ms is a 60-second limit on connecting only.
			connection.setConnectTimeout(60000);
			connection.connect();
			// log any response other than HTTP 200 OK
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "Error on downloading the file : " + connection.getResponseCode() + " " + connection.getResponseMessage());
			}
			// download the file
			input = connection.getInputStream();
			output = new FileOutputStream(filePath);
			byte data[] = new byte[4096];
			int count;
			// Copies in 4096-byte chunks; read returns -1 at end of stream and may fill less than
			// the buffer, so only count bytes are written.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			// Reached only after the whole body is written, so a failed download leaves the stored
			// path unchanged, though a partial file may remain at filePath.
			MySharedPreference.writeString(StudentLiasion.getInstance(), "video_file_path", filePath);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException ignored) {
			}
			// The connection is released after the streams close, whether or not the download
			// succeeded.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return null;
	}
}
