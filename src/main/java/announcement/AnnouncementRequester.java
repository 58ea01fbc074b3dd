/*
 * Fetches the app's announcement and its pictures through Volley's shared request queue.
 * requestAnnouncement POSTs the package name, parses the JSON answer with Gson and passes it on
 * only when its code is "0000". Any other code, an empty or unparsable body, or a network error
 * goes to onFailed. downloadImage writes the raw body of a GET into the cache dir and hands back
 * the file's path. Both send Volley errors through code, so a failure code is either the HTTP
 * status or "-1".
 */
package announcement;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.analytics2.Logger2;

/**
 * Asks the announcement server for the app's announcement and downloads its pictures.
 */
public class AnnouncementRequester {
    private static final String TAG = "COM-AnnouncementRequester";
    private static final String GET_INFO_URL = "https://announce.example:8620/announcement/getInfo";

    public static void requestAnnouncement(final Context context, final RequestCallback<AnnouncementGetInfoResponse> callback) {
        StringRequest request = new StringRequest(Request.Method.POST, GET_INFO_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.debug(TAG, "requestAnnouncement---response:" + response);
                AnnouncementGetInfoResponse result;
                // Gson throws an unchecked exception on malformed JSON; catching it turns a bad
                // body into onFailed with code "-1" instead of a crash in the listener.
                try {
                    result = new Gson().fromJson(response, AnnouncementGetInfoResponse.class);
                } catch (RuntimeException e) {
                    callback.onFailed("-1", "bad answer: " + e);
                    return;
                }
                // Gson returns null for an empty body, so result is null-checked; TextUtils.equals
                // also accepts a null code, which then counts as a failure.
                if (result != null && TextUtils.equals("0000", result.getCode())) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(result != null ? result.getCode() : "-1", result != null ? result.getMsg() : "empty answer");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailed(code(error), error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these params into the POST body; pkg is the only field sent.
                Map<String, String> params = new HashMap<>();
                params.put("pkg", context.getPackageName());
                return params;
            }
        };
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    /** Downloads the picture at url into the app's cache dir; the callback gets the file's path. */
    public static void downloadImage(final Activity activity, String url, String id, final RequestCallback<String> callback) {
        // The file is named by id, so downloading the same id again overwrites the earlier file
        // instead of adding a new one.
        final File file = new File(activity.getCacheDir(), "announcement_" + id);
        Request<String> request = new Request<String>(Request.Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailed(code(error), error.getMessage());
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's worker thread, so the disk write stays off the main thread; an
                // IOException becomes a VolleyError and reaches the error listener above.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.data);
                } catch (IOException e) {
                    return Response.error(new VolleyError(e));
                }
                // The path is the parsed result; deliverResponse below hands it to the callback on
                // Volley's delivery thread.
                return Response.success(file.getAbsolutePath(), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String path) {
                callback.onSuccess(path);
            }
        };
        VolleySingleton.getInstance(activity).getRequestQueue().add(request);
    }

    /**
     * Example: a 404 answer gives "404", while a timeout or no connection has no networkResponse
     * and gives "-1".
     */
    private static String code(VolleyError error) {
        return error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : "-1";
    }
}
