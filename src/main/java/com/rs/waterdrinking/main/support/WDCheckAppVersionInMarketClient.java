/*
 * Checks the app's store page for its listed version in the background. onPreExecute shows a
 * blocking spinner, doInBackground posts params[0] through the inner HttpHandler and scans the
 * returned page, and onPostExecute dismisses the spinner and hands the result to the WDCallback
 * given at construction. The result is the text after the version marker, an empty string when the
 * not-found page marker appears, or "0" when no marker is seen or an exception occurs. The context
 * supplies both the dialog and the package name appended to the store URL.
 */
package com.rs.waterdrinking.main.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;

public class WDCheckAppVersionInMarketClient extends AsyncTask<String, Void, String> {
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created here rather than in the constructor, so it exists only once
		// execute has been called; onPostExecute relies on it being set.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Checking update...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
 
	
	
	@Override
	protected String doInBackground(String... params) {

		HttpHandler httpHandler = new HttpHandler();
		return httpHandler.postJsonStringToServer(params[0]);
	}

	@Override
	protected void onPostExecute(String returnJsonString) {
		// This runs on the UI thread, so the callback may touch views directly.
		mProgressDialog.dismiss();
		callback.run(returnJsonString);

	}

	private Context context;
	private ProgressDialog mProgressDialog;
	private WDCallback callback;

	public WDCheckAppVersionInMarketClient(Context newContext, WDCallback newCallback) {
		this.context = newContext;
		callback = newCallback;
	}

	private class HttpHandler {
		public HttpHandler() {
		}

		public String postJsonStringToServer(String jsonString) {
			String confirmString = "0";

			// The system property "waterdrinking.store.url" points the check at another store page
			// server.
			String urlString = System.getProperty("waterdrinking.store.url", "https://play.google.com/store/apps/details?id=") + context.getPackageName();
			try {

				URL url;
				HttpURLConnection connection = null;
				// Create connection
				url = new URL(urlString);

				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(5000);

				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setUseCaches(false);

				// Send request
				connection.setRequestProperty("Accept", "application/json");
				connection.setRequestProperty("Content-Length", "" + jsonString.length());
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("X-API-KEY", "");
				connection.setRequestProperty("X-CLIENT-TIMEZONE", TimeZone.getDefault().getID());

				// Headers must be set before connect; after it, the body is written, and only then
				// is the response read.
				connection.connect();

				OutputStream outputStream = connection.getOutputStream();

				OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");

				writer.write(jsonString);

				writer.flush();
				writer.close();

				outputStream.close();

				InputStream in = new BufferedInputStream(connection.getInputStream());
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				while (true) {
					String line = br.readLine();
					
					if (line != null) {
						// For a line ending in itemprop="softwareVersion"> 1.2.3  </div> </div>,
						// the text after the last marker is 1.2.3  </div> </div>, and splitting on
						// the closing-tag run leaves 1.2.3; a later matching line overwrites an
						// earlier one.
						if (line.contains(PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION)) {
							line = line.substring(line.lastIndexOf(PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION) + PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION.length());
							line = line.split(PLAY_STORE_HTML_TAGS_TO_REMOVE_USELESS_CONTENT)[0];

							confirmString = line;
						} else if (line.contains(PLAY_STORE_PACKAGE_NOT_PUBLISHED_IDENTIFIER)) {
							// Reading stops at once and returns an empty string, which the
							// callback can tell apart from "0".
							connection.disconnect();
							return "";
						}

					} else {
						break;
					}
				}

				Log.v("json", "The return value is " + confirmString);
				connection.disconnect();

				return confirmString;

			} catch (Exception e) {
				// Errors are only printed; the method then falls through with whatever
				// confirmString held, which is "0" unless a version line was already parsed.
				e.printStackTrace();
			}

			return confirmString;
		}
	}

	private static final String PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION = "itemprop=\"softwareVersion\"> ";
	private static final String PLAY_STORE_HTML_TAGS_TO_REMOVE_USELESS_CONTENT = "  </div> </div>";
	private static final String PLAY_STORE_PACKAGE_NOT_PUBLISHED_IDENTIFIER = "We're sorry, the requested URL was not found on this server.";
	private static final int VERSION_DOWNLOADABLE_FOUND = 0;
	private static final int MULTIPLE_APKS_PUBLISHED = 1;
	private static final int NETWORK_ERROR = 2;
	private static final int PACKAGE_NOT_PUBLISHED = 3;
	private static final int STORE_ERROR = 4;

}
