/*
 * Reports the outcome of network requests as net_stats events, but only for the services named in
 * the online parameter net_stats_whitelist. The list is read from OnlineConfigManager through
 * AppStateChecker on every call, so a config change takes effect without a restart. Each report
 * method fixes a request_status and passes its fields to report, which builds the event map and
 * hands it to EventReporter2.
 */
package app.stats;

import android.text.TextUtils;

import com.common.common.AppStateChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Network statistics: the outcome of each request of the services named in the online list
 * {@code net_stats_whitelist} (comma separated) is reported as event {@code net_stats}.
 */
public class NetStatsReporter {
    /**
     * Eager singleton, made when the class loads.
     */
    private static final NetStatsReporter instance = new NetStatsReporter();

    public static NetStatsReporter getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        // Reporting counts as enabled only while the whitelist has at least one entry.
        return !getWhitelist().isEmpty();
    }

    public List<String> getWhitelist() {
        String list = AppStateChecker.getOnlineConfigParams("net_stats_whitelist");
        // Example: "remotecfg,pay" gives [remotecfg, pay]; entries are not trimmed, so "remotecfg,
        // pay" gives " pay" with its space. A null or empty value gives an empty list.
        return TextUtils.isEmpty(list) ? new ArrayList<String>() : Arrays.asList(list.split(","));
    }

    public void reportStart(String url, String msg, String tag) {
        // A start carries code 0 and no error.
        report("start", url, msg, tag, null, null, 0);
    }

    public void reportTimeout(String url, String msg, String error, int code) {
        // A timeout carries no tag, so its event has no bizid.
        report("timeout", url, msg, null, error, null, code);
    }

    public void reportSuccess(String url, String msg, String tag, int code) {
        report("success", url, msg, tag, null, null, code);
    }

    public void reportFail(String url, String msg, String tag, String error, int code) {
        report("fail", url, msg, tag, error, null, code);
    }

    public void reportCodeFail(String url, String msg, String tag, String error, String detail, int code) {
        report("code_fail", url, msg, tag, error, detail, code);
    }

    /**
     * url, msg and code are always put, even when null or 0; bizid, error and detail appear only
     * when their arguments are non-null.
     */
    private void report(String status, String url, String msg, String tag, String error, String detail, int code) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("request_status", status);
        data.put("url", url);
        data.put("msg", msg);
        data.put("code", code);
        if (tag != null) {
            data.put("bizid", tag);
        }
        if (error != null) {
            data.put("error", error);
        }
        if (detail != null) {
            data.put("detail", detail);
        }
        // Sent with no levels, through EventReporter2, which drops it while reporting is switched
        // off.
        EventReporter2.onEvent("net_stats", data);
    }
}
