/*
 * Static helpers for device facts, Wi-Fi state, timestamp-history checks and form-encoded HTTP
 * POSTs. The three posting methods build the body by hand from URL-encoded key=value pairs, send
 * it with a fixed desktop-browser User-Agent and read the reply line by line. sendStatusReport and
 * uploadImage return that text and pass IOException on, while reportImage discards both the reply
 * and every error. The history checks take newline-separated epoch-millisecond timestamps, treat
 * the last entry as the one to test, and compare it with the current clock.
 */
package com.evsalin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {
    /**
     * Computed once at class load: true only when the lowercased brand is exactly "generic".
     */
    public static boolean genericDevice = "generic".equals(Build.BRAND.toLowerCase());
    private static String userAgent = "Mozilla/5.0 (Windows NT 4.444; WOW86) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.0.0.7 Safari/537.36";

    /**
     * Counts removed characters, not matches. For example, countOccurrences("abab", "ab") returns
     * 4, not 2 matches; a multi-character needle gives matches times its length.
     */
    public static int countOccurrences(String str, String character) {
		return str.length() - str.replace(character, "").length();
	}

    public static String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Each key and value is URL-encoded as UTF-8, so a device name with a space is sent with a "+"
     * in place of the space. The body looks like status_code=200&app_version=...&lang=..., with
     * the pairs in the order shown.
     */
    public static String sendStatusReport(int statusCode, String addr, String version, String ID, int timesOpened) throws IOException {
        StringBuilder sb = new StringBuilder();
        String data = "";

        String phoneName = getDeviceName();
        String androidVersion = getAndroidVersion();

        data += URLEncoder.encode("status_code", "UTF-8") + "="
                + URLEncoder.encode("" + statusCode, "UTF-8");
        data += "&" + URLEncoder.encode("app_version", "UTF-8") + "="
                + URLEncoder.encode(version, "UTF-8");
        data += "&" + URLEncoder.encode("phone_id", "UTF-8") + "="
                + URLEncoder.encode(ID, "UTF-8");
        data += "&" + URLEncoder.encode("times_opened", "UTF-8") + "="
                + URLEncoder.encode("" + timesOpened, "UTF-8");
        data += "&" + URLEncoder.encode("phone_name", "UTF-8") + "="
                + URLEncoder.encode(phoneName, "UTF-8");
        data += "&" + URLEncoder.encode("android_version", "UTF-8") + "="
                + URLEncoder.encode(androidVersion, "UTF-8");
        data += "&" + URLEncoder.encode("lang", "UTF-8") + "="
                + URLEncoder.encode(Locale.getDefault().toString(), "UTF-8");


        // Create a new URLConnection
        BufferedReader reader = null;
        try {
            URL url = new URL(addr);
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("User-Agent", userAgent);
            // Connecting may take up to 10 s, and each read may wait up to 12.5 s before a
            // SocketTimeoutException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(12500);
            // Enabling output makes an HTTP connection send a POST with the body written below.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(
                    conn.getOutputStream());

            wr.write(data);
            wr.flush();

            // getInputStream sends the request and waits for the reply. On an HTTP connection an
            // error status throws IOException here.
            reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));

            // Read Server Response
            String line;
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line + "\n");
            }
            return sb.toString();
        }catch (IOException e) {
            throw e;
        }
        finally {
            // reader is still null when the failure happened before the reply was opened.
            if (reader != null) {
                reader.close();
            }
        }
	}

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the version code as decimal text, or "" when the package is unknown or any other
     * exception occurs.
     */
    public static String getVersionCode(PackageManager packageManager, String packageName) {
        String versionCode = "";
        try {
            versionCode += "" + packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Fire-and-forget POST of the img and phone_id pairs. Only a 5 s connect timeout is set, and
     * every exception, a malformed URL included, is swallowed.
     */
    public static void reportImage(String reportUrl, String phoneId, String imgId) {
        try {
            String data = "";
            data += URLEncoder.encode("img", "UTF-8") + "="
                    + URLEncoder.encode(imgId, "UTF-8");
            data += "&" + URLEncoder.encode("phone_id", "UTF-8") + "="
                    + URLEncoder.encode(phoneId, "UTF-8");

            // Create a new URLConnection
            BufferedReader reader = null;
            try {
                URL url = new URL(reportUrl);
                URLConnection conn = url.openConnection();
                conn.setRequestProperty("User-Agent", userAgent);
                conn.setConnectTimeout(5000);

                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                        conn.getOutputStream());

                wr.write(data);
                wr.flush();

                reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));

                // Read Server Response
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line + "\n");
                }
                // The reply is read to the end and then dropped.
                sb.toString();
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (Exception e2) {

        }
    }

	/**
	 * 12 * 60 * 60 * 1000 = 43,200,000 ms. A timestamp in the future gives a negative difference
	 * and so returns false.
	 */
	private static boolean isOlderThan12Hours(long serverTime) {
		Date dateTime = new Date();

        if (dateTime.getTime() - serverTime > 12 * 60 * 60 * 1000) {
            return true;
        }
		return false;
	}


    /**
     * The limit is computed in int milliseconds, for example 30 minutes gives 1,800,000 ms. Only a
     * difference strictly greater than this returns true.
     */
    private static boolean isOlderThanMinutes(long serverTime, int minutes) {
        Date dateTime = new Date();

        if (dateTime.getTime() - serverTime > minutes * 60 * 1000) {
            return true;
        }
        return false;
    }


    /**
     * Accepts text that parses as either a JSON object or a JSON array. A bare value such as "42"
     * fails both and returns false.
     */
    public static boolean isValidJson(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty history counts as stale. Otherwise only the last line is tested, so for
     * "1000\n2000" only 2000 is compared. A non-numeric last line throws NumberFormatException,
     * and a string of only newlines splits into zero entries and stays true.
     */
    public static boolean isStaleTimestamp(String historyTimestampsStr, int minutes) {
        boolean result = true;

        if (!historyTimestampsStr.equals("")) {
            String[] timestamps = historyTimestampsStr.split("\n");
            if (timestamps.length != 0) {
                result = isOlderThanMinutes(Long.parseLong(timestamps[timestamps.length - 1]), minutes);
            }

        }

        return result;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " "
                + Build.MODEL;
    }

    /**
     * Sends the same body as reportImage but returns the reply and passes IOException on. No read
     * timeout is set.
     */
    public static String uploadImage(String reportUrl, String phoneId, String imgId) throws IOException {
        StringBuilder sb = new StringBuilder();
        String data = "";
        data += URLEncoder.encode("img", "UTF-8") + "="
                + URLEncoder.encode(imgId, "UTF-8");
        data += "&" + URLEncoder.encode("phone_id", "UTF-8") + "="
                + URLEncoder.encode(phoneId, "UTF-8");

        // Create a new URLConnection
        BufferedReader reader = null;
        try {
            URL url = new URL(reportUrl);
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("User-Agent", userAgent);
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(
                    conn.getOutputStream());

            wr.write(data);
            wr.flush();

            reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));

            // Read Server Response
            String line;
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line + "\n");
            }
            return sb.toString();
        }catch (IOException e) {
            throw e;
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission and returns null with no
        // active network, which gives false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isWiFi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

        return isWiFi;
    }

    /**
     * Returns true for an empty history, or when the last entry is more than 12 hours old. With
     * three or more entries it also returns true when each of the last three is less than
     * 432,000,000 ms (5 days) old.
     */
    public static boolean isRecentHistory(String historyTimestampsStr) {
        boolean result = true;

        if (!historyTimestampsStr.equals("")) {
            String[] historyTimestamps = historyTimestampsStr.split("\n");

            if (historyTimestamps.length != 0) {
                result = isOlderThan12Hours(Long.parseLong(historyTimestamps[historyTimestamps.length - 1]));

                if (historyTimestamps.length >= 3) {
                    long timeStamp1 = Long.parseLong(historyTimestamps[historyTimestamps.length - 3]);
                    long timeStamp2 = Long.parseLong(historyTimestamps[historyTimestamps.length - 2]);
                    long timeStamp3 = Long.parseLong(historyTimestamps[historyTimestamps.length - 1]);
                    long currentTime = new Date().getTime();

                    // Example with now = 500,000,000 and entries 100,000,000, 200,000,000,
                    // 480,000,000: the last entry is 20,000,000 ms old, so the 12-hour test is
                    // false. The three ages of 400M, 300M and 20M are all under 432M, so the
                    // result is true. A first entry of 50,000,000 would be 450M old and give
                    // false.
                    if (((currentTime - timeStamp1 < 432000000) && (currentTime - timeStamp2 < 432000000 ) && (currentTime - timeStamp3 < 432000000)) || result) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    public static String getCpuArch() {
        String arch = System.getProperty("os.arch");
        // Requires os.arch to be at least three characters long, or substring throws
        // StringIndexOutOfBoundsException.
        String arch3 = arch.substring(0, 3).toUpperCase();
        // An ARM name without "8", such as armv7l, maps to armv7; one with "8", or aarch64, to armv8.
        // Other names fall through to the armv7 default.
        if (arch3.equals("ARM") && !arch.contains("8")) return "armv7";
        if (arch3.equals("ARM") || arch3.equals("AAR")) return "armv8";
        if (arch3.equals("X86")) return "x86";
        return "armv7";
    }
}
