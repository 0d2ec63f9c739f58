package com.evsalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class splash extends Activity {



	TextView messageView;
	ProgressBar progressBar;
	LinearLayout buttonHolder;
	Button okButton;
	Button playStoreButton;
	Button webButton;
	Button tryAgainButton;

	Context appContext;
	SharedPreferences readPrefs;
	SharedPreferences writePrefs;
	UpdateNotice config;
	String fullConfig;
	String response;

	private Tracker tracker;

	String noInternetMessage = "Nuk ka qasje n\u00eb Internet.";
	String errorMessage = "Di\u00e7ka nuk \u00ebsht\u00eb n\u00eb rregull. Provoni p\u00ebrs\u00ebri m\u00eb von\u00eb.\nN\u00ebse problemi vazhdon na informoni n\u00eb support@mail.example";

	String configUrl = System.getProperty("configUrl", "http://203.0.113.10/img/3/s180.php");
	String retryUrl = "https://link.example/redirect";

	AsyncTask configTask;
	AsyncTask retryTask;
	android.os.Handler openAnywayHandler = new android.os.Handler();

	private class ErrorReportTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			NetUtils.reportImage(params[0], NetUtils.getAndroidId(appContext), params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * AsyncTask for fetching config from server. First parameter is url of
	 * server. Second is "0" if the config may be fetched again via redirect
	 * url when the current server doesn't respond properly, "1" otherwise.
	 */
	private class ConfigFetchTask extends AsyncTask<String, Void, Void> {

		Boolean failed = false;
		Boolean retryAllowed;

		@Override
		protected Void doInBackground(String... params) {
			// Only "0" allows the redirect retry. The redirect path passes "1", so a failed fetch
			// is retried at most once and never loops.
			retryAllowed = params[1].charAt(0) == '0';
			try {
				response = NetUtils.sendStatusReport(getConfigVersion(), params[0],
						NetUtils.getVersionCode(getPackageManager(), getPackageName()), NetUtils.getAndroidId(appContext),
						getTimesOpened());
			} catch (Exception e) {
				failed = true;
				response = "";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A failed request leaves response as "", so the failed flag and the JSON check lead
			// to the same branches.
			boolean jsonInvalid = !NetUtils.isValidJson(response);

			// connection failed, or response is not ok
			if ((failed || jsonInvalid) && retryAllowed) {
				// The task is kept so that onBackPressed can cancel it.
				retryTask = new RedirectResolveTask().execute();
				progressBar.setVisibility(View.VISIBLE);
				tryAgainButton.setEnabled(false);
			} else if (failed || jsonInvalid) { // retry not allowed
				showJsonError();
				tryAgainButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);

			} else { // everything ok, response good.
				// On success the retry button is hidden for good, since a config is now being
				// applied.
				tryAgainButton.setVisibility(View.GONE);
				handleConfigResponse(response);
			}
		}
	}

	private class RedirectResolveTask extends AsyncTask<Void, Void, Void> {

		String redirectUrl;
		HttpsURLConnection con;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				con = (HttpsURLConnection) new URL(retryUrl).openConnection();
				con.setConnectTimeout(15000);
				con.setReadTimeout(25000);
				con.connect();
				// redirectUrl stays null if the request throws or the header is absent.
				// onPostExecute then throws on contains() and falls into its catch.
				redirectUrl = con.getHeaderField("Location");
			} catch (Exception e) {
				showJsonError();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (redirectUrl.contains("isip/")) {
					redirectUrl = "http://" + redirectUrl.split("isip/")[1];
				}

				// "1" stops this fetch from starting another redirect lookup.
				new ConfigFetchTask().execute(redirectUrl, "1");
			} catch (Exception e) {
				showJsonError();
				tryAgainButton.setEnabled(true);
			}
		}

	}

	/**
	 * Report error back to server, that this specific user did not load JSON
	 * for some reason, then show the error message and the 'retry' button.
	 */
	private void reportError(boolean json) {

		// Get tracker.
		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		// The screen name tells the JSON failure apart from the offline failure in analytics.
		tracker.setScreenName("ERROR LOADING " + (json ? "JSON" : "NO INTERNET"));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		String url = "http://reports.example/errrep/e.php";
		String param = isNetworkAvailable() ? "Internet" : "No Internet";

		// response is "" after a failed fetch. It is null if no fetch has run yet, and
		// concatenation then writes "null".
		new ErrorReportTask().execute(url, param + " " + response);

		// The view changes go through runOnUiThread because this method is also reached from a
		// background thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (json)
					messageView.setText(errorMessage);
				else
					messageView.setText(noInternetMessage);
				messageView.setVisibility(View.VISIBLE);
				tryAgainButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		});

	}

	private void incrementTimesOpened() {
		readPrefs = getSharedPreferences("CONFIG", MODE_PRIVATE);
		int timesOpened = readPrefs.getInt("timesOpened", 0);
		timesOpened++;
		// writePrefs must already be set, which is why onCreate assigns it before calling this.
		SharedPreferences.Editor e = writePrefs.edit();
		e.putInt("timesOpened", timesOpened);
		e.commit();
	}

	private int getTimesOpened() {
		readPrefs = getSharedPreferences("CONFIG", MODE_PRIVATE);
		return readPrefs.getInt("timesOpened", 0);
	}

	private boolean shouldAskRate() {
		readPrefs = getSharedPreferences("CONFIG", MODE_PRIVATE);
		String askrate = readPrefs.getString("AskRate", "-");
		// Only the stored value "NoMore" stops the rate prompt. A missing key reads as "-".
		return !askrate.equals("NoMore");
	}

	/**
	 * Get loaded config's version which is saved locally in SharedPrefs.
	 * 
	 * @return Saved config's version .
	 */
	private int getConfigVersion() {
		readPrefs = getSharedPreferences("CONFIG", MODE_PRIVATE);
		return readPrefs.getInt("configVersion", 0);
	}

	/**
	 * Simply returns true if network is available, false if it isn't.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Shows loading icon and disables the 'retry' button.
	 */
	public void showLoading() {
		tryAgainButton.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Got response from server. If response status==ok, nothing has changed,
	 * then apply the saved config. Otherwise (change in config), save config
	 * and apply.
	 */
	public void handleConfigResponse(String response) {
		readPrefs = getSharedPreferences("CONFIG", MODE_PRIVATE);
		try {
			JSONObject o = new JSONObject(response);
			int newVersion = 0;
			// A missing status counts as a changed config, so "version" and "visit_id" are then
			// required. If either is missing, the JSONException below skips saving, and the
			// previously saved config is applied.
			String status = o.has("status") ? o.getString("status") : "NOT OK";
			if (status.equals("OK")) {
				applyConfig();
				return;
			} else {

				newVersion = Integer.parseInt(o.getString("version"));
				String visit_id = o.getString("visit_id");

				SharedPreferences.Editor e = writePrefs.edit();
				e.putString("FULLCONFIG", response);
				e.putInt("configVersion", newVersion);
				// An empty visit_id leaves the earlier saved visitId in place.
				if (visit_id.length() > 0)
					e.putString("visitId", visit_id);
				// commit() writes synchronously, so the applyConfig call below reads the new
				// FULLCONFIG.
				e.commit();
			}
		} catch (JSONException e1) {
		}

		// we're here if status wasn't ok (new config saved),
		// or if the json couldn't be parsed.

		applyConfig();

	}

	/**
	 * Alert config fetch failed. Show 'retry' button and error.
	 */
	public void showNoInternetError() {
		reportError(false);
	}

	/**
	 * Alert that loaded JSON was faulty. Show 'retry' button and error.
	 */
	public void showJsonError() {
		reportError(true);
	}

	/**
	 * This function yanks saved config from storage and then apply it to the
	 * activity. If config says 'open instantly' then we just call
	 * openMainActivity(), which launches MainActivity.
	 */
	public void applyConfig() {

		readPrefs = getSharedPreferences("CONFIG", MODE_PRIVATE);
		// This is null if no config has ever been saved.
		fullConfig = readPrefs.getString("FULLCONFIG", null);
		config = new UpdateNotice(fullConfig);
		if (config.openInstantly) {
			openMainActivity();
		} else {
			// if message is missing or empty, don't touch.
			if (config.message != null && !"".equals(config.message)) {
				messageView.setText(Html.fromHtml(config.message));
				messageView.setVisibility(View.VISIBLE);
			}

			// if text is given, change it from 'ok' to whatever is in
			// config.
			if (config.buttonToContinueText != null) {
				okButton.setText(config.buttonToContinueText);
			}

			// if button to continue should be shown, then show, and set setOnClick.
			if (config.buttonToContinue) {
				okButton.setVisibility(View.VISIBLE);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openMainActivity();
					}
				});
			}

			// if button to store should be shown, then show, and set setOnClick.
			if (config.buttonToStore) {
				playStoreButton.setVisibility(View.VISIBLE);
				playStoreButton.setText(config.buttonToStoreText);
				playStoreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openStorePage(splash.this, config.buttonToStorePackageId);
					}
				});
			}

			if (config.buttonToWeb) {
				webButton.setVisibility(View.VISIBLE);
				webButton.setText(config.buttonToWebText);
				webButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// The expected format is "title,,url". Without ",," the index 1 lookup
							// throws, the catch swallows it, and the click does nothing.
							String title = config.buttonToWebUrl.split(",,")[0];
							String url = config.buttonToWebUrl.split(",,")[1];
							if (title.equals("BROWSER")) {

								// The url is a format string, and its first specifier receives the
								// CPU architecture.
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(url,
										NetUtils.getCpuArch())));
								startActivity(i);
							} else {
								Intent in = new Intent(getBaseContext(), AboutActivity.class);
								in.putExtra(
										"HTML",
										"<html><head><style>*{padding:0;margin:0; width: 100%; height: 100%}</style></head><body><iframe src='"
												+ url + "'></iframe></body></html>");
								in.putExtra("TITLE", title);
								startActivity(in);
							}

						} catch (Exception e) {
						}

					}
				});
			}

			// The delay is in milliseconds, and zero or a negative value turns off the automatic
			// open. The callback is removed in openMainActivity and onBackPressed.
			if (config.openAnywayAfter > 0) {
				openAnywayHandler.postDelayed(new Runnable() {
					public void run() {
						openMainActivity();
					}
				}, config.openAnywayAfter);
			}

			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Launches the main activity. This method is called when config says 'open
	 * instantly', when user clicks ok, or when the configured delay has passed.
	 * It launches MainActivity intent and finishes this activity.
	 */
	public void openMainActivity() {

		Intent mainIntent = new Intent(this, MainActivity.class);
		// NEW_TASK is required because the start goes through the application context, which is
		// not an Activity.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The count was already incremented in onCreate, so the first launch is 1. The prompt
		// shows on launch 5 and on launches 8, 16, 24 and so on.
		if (shouldAskRate() && (getTimesOpened() == 5 || getTimesOpened() % 8 == 0)) {
			mainIntent.putExtra("showRateUs", true);	
		} else {
			mainIntent.putExtra("showRateUs", false);
		}

		// The cache is cleared on every 10th launch.
		if (getTimesOpened() % 10 == 0) {
			mainIntent.putExtra("clearCache", true);
		} else {
			mainIntent.putExtra("clearCache", false);
		}

		// This drops any pending delayed open, so a button click and the timer cannot both launch
		// MainActivity.
		openAnywayHandler.removeCallbacksAndMessages(null);
		appContext.startActivity(mainIntent);
		finish();
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

	/**
	 * Opens a package's page in the store app, or on the store's web site where there is no
	 * store app.
	 */
	static void openStorePage(Context context, String packageId) {
		try {
			// The market: scheme needs a store app. Without one, ActivityNotFoundException sends
			// the user to the web page.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ packageId)));
		} catch (android.content.ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ packageId)));
		}
	}

	/**
	 * Fetches config from server and shows loading icon, or shows the no
	 * internet error if network isn't available.
	 */
	public void fetchConfig() {
		// Without a network, no request is made and only the offline error is shown.
		if (isNetworkAvailable()) {
			showLoading();
			configTask = new ConfigFetchTask().execute(configUrl, "0");
		} else {
			showNoInternetError();
		}
	}

	public void onBackPressed() {
		// A cancelled AsyncTask skips onPostExecute, so no config is applied after the user
		// leaves.
		if (configTask != null)
			configTask.cancel(true);
		if (retryTask != null)
			retryTask.cancel(true);
		openAnywayHandler.removeCallbacksAndMessages(null);
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		appContext = getApplicationContext();

		messageView = (TextView) findViewById(R.id.textPre);
		progressBar = (ProgressBar) findViewById(R.id.pbHeaderProgress);
		buttonHolder = (LinearLayout) findViewById(R.id.buttonHolder);
		okButton = (Button) findViewById(R.id.OK);
		playStoreButton = (Button) findViewById(R.id.PlayStore);
		webButton = (Button) findViewById(R.id.Web);
		tryAgainButton = (Button) findViewById(R.id.TryAgain);
		writePrefs = getSharedPreferences("CONFIG", MODE_PRIVATE);

		incrementTimesOpened();

		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fetchConfig();
			}
		});

		fetchConfig();

	}
}
