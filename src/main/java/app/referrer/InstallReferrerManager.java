/*
 * Fetches the install referrer once per installation and turns it into stored attribution values
 * and an analytics event. initInstallReferrer runs on a background task, stops early when an
 * earlier fetch succeeded or the app is not an install version, then connects an
 * InstallReferrerClient whose listener, on OK, queries the referrer and disconnects.
 * queryInstallReferrer parses the referrer string, saves attribution values, reports the
 * google_install_referrer event and only then sets the install_referrer_result flag.
 * getAdsUtmSource serves the saved utm_source|utm_source_package pair.
 */
package app.referrer;

import app.stats.AdsParamStore;
import app.stats.EventReporter2;

import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.common.common.UserApp;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.installreferrer.InstallReferrerProvider;

import java.util.HashMap;
import java.util.Map;

import app.helper.UserAppHelper;

import com.common.common.AppStateChecker;
import app.analytics2.Logger2;

import task.AsyncTask;
import app.scheduler.TaskScheduler;

/**
 * 安装来源管理器
 * 谷歌Install referrer获取
 */
public class InstallReferrerManager implements InstallReferrerProvider {

    /**
     * Built fresh by each run that passes the checks; the listener's query and disconnect both
     * read this field.
     */
    private InstallReferrerClient installReferrerClient;

    /**
     * In-memory copy of the ADS_MEDIA_SOURCE_ID preference; null until saveUtmSource sets it or
     * getAdsUtmSource loads it.
     */
    private String adsMediaSourceId;


    /**
     * Both values must be non-empty and an app context must exist, otherwise nothing is stored and
     * any earlier value stays. Example: utm_source=ads and utm_source_package=com.example.store
     * give ads|com.example.store, kept in the field and in preferences.
     */
    private void saveUtmSource(Map<String, String> referrerData) {
        String utmSource = referrerData.get("utm_source");
        String utmSourcePackage = referrerData.get("utm_source_package");
        if (!TextUtils.isEmpty(utmSource) && !TextUtils.isEmpty(utmSourcePackage)) {
            if (UserAppHelper.getInstance().getAppContext() != null) {
                adsMediaSourceId = utmSource + "|" + utmSourcePackage;
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getInstance().getAppContext(), "ADS_MEDIA_SOURCE_ID", adsMediaSourceId);
            }
        }

    }

    @Override
    public String getAdsUtmSource() {
        if (UserAppHelper.getInstance().getAppContext() == null)
            return "";
        // Preferences are read only while the cache is null; after that the cached value is
        // returned until saveUtmSource replaces it.
        if (adsMediaSourceId == null){
            adsMediaSourceId = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getInstance().getAppContext(), "ADS_MEDIA_SOURCE_ID", "");
        }
        return adsMediaSourceId;
    }

    @Override
    public void initInstallReferrer() {
        // The work is scheduled, so this call returns before the referrer is fetched, and the
        // listener callbacks arrive later still.
        TaskScheduler.submit(new AsyncTask("google_install_referrer") {
            @Override
            public void execute() {
                // The flag is set only at the end of a successful query, so a failed or
                // unsupported attempt leaves it false and the next call tries again.
                if (SharedPreferencesUtil.getInstance().getBoolean("install_referrer_result", false)) {
                    Logger2.debug("GoogleInstallReferrerManager", "已获取安装来源！");
                    return;
                }
                if (!AppStateChecker.isInstallVersion(UserApp.curApp())) {
                    Logger2.debug("GoogleInstallReferrerManager", "非安装版本，不统计归因来源！");
                    return;
                }
                Logger2.debug("GoogleInstallReferrerManager", "");
                installReferrerClient = InstallReferrerClient.newBuilder(UserApp.curApp()).build();
                installReferrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        Logger2.debug("GoogleInstallReferrerManager", "Connect result：" + responseCode);
                        // Only OK leads to a query; codes other than the three listed fall through
                        // with no action.
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                queryInstallReferrer();
                                // queryInstallReferrer catches all its own exceptions, so on the
                                // OK path this disconnect always runs, after the query finishes.
                                disconnectClient();
                                break;

                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                Logger2.debug("GoogleInstallReferrerManager", "Connect result： API not available");
                                break;

                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                Logger2.debug("GoogleInstallReferrerManager", "Connect result： Connection couldn't be established");
                                break;
                        }

                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        Logger2.debug("GoogleInstallReferrerManager", "referrer_service_disconnected");
                    }
                });
                Logger2.debug("GoogleInstallReferrerManager", "");
            }
        });

    }

    private void disconnectClient() {
        if (installReferrerClient != null) {
            installReferrerClient.endConnection();
        }
    }

    /**
     * Steps run in a fixed order inside one try: read details, parse, save, report, then set the
     * flag last. An exception anywhere before that line leaves the flag unset, so the next run
     * repeats the saves and the report.
     */
    private void queryInstallReferrer() {
        try {
            ReferrerDetails response = installReferrerClient.getInstallReferrer();
            String referrerUrl = response.getInstallReferrer();

            long referrerClickTime = response.getReferrerClickTimestampSeconds();
            long appInstallTime = response.getInstallBeginTimestampSeconds();


            //返回应用安装点击应用商店链接的时间戳。
            long referrerClickTimeServer = response.getReferrerClickTimestampServerSeconds();
            //返回应用安装启动的时间戳
            long installBeginServerTime = response.getInstallBeginTimestampServerSeconds();
            //返回用户首次安装应用时的应用版本。
            String installVersion = response.getInstallVersion();

            // 如果引用信息的google_play_instant包含“ 1”，则表明用户参加了即时应用体验。
            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
            Map<String, String> referrerData = parseReferrer(referrerUrl);
            Logger2.debug("GoogleInstallReferrerManager", "referrerUrl = " + referrerUrl);
            Logger2.debug("GoogleInstallReferrerManager", "referrerData = " + referrerData);
            Logger2.debug("GoogleInstallReferrerManager", "installVersion = " + installVersion);
            Logger2.debug("GoogleInstallReferrerManager", "appInstallTime = " + appInstallTime);
            Logger2.debug("GoogleInstallReferrerManager", "referrerClickTime = " + referrerClickTime);
            Logger2.debug("GoogleInstallReferrerManager","referrerClickServerTime = " + referrerClickTimeServer);
            Logger2.debug("GoogleInstallReferrerManager","installBeginServerTime = " + installBeginServerTime);
            Logger2.debug("GoogleInstallReferrerManager", "instantExperienceLaunched = " + instantExperienceLaunched);
            saveUtmSource(referrerData);
            saveGoogleUtmSource(referrerData);
            reportInstallReferrer(referrerUrl, referrerClickTime, appInstallTime, referrerClickTimeServer, installBeginServerTime, installVersion, instantExperienceLaunched, referrerData);
            SharedPreferencesUtil.getInstance().setBoolean("install_referrer_result", true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("GoogleInstallReferrerManager", "getInstallReferrerInfo exception " + e.getMessage());
        }
    }

    /**
     * Splits on & and then each piece on =, keeping only pieces with exactly two parts; values are
     * not URL-decoded and a repeated key keeps its last value. Example:
     * utm_source=ads&utm_medium=cpc&x=1=2&flag&k= gives {utm_source=ads, utm_medium=cpc}: x=1=2
     * has three parts, flag has one, and k= has one because split drops a trailing empty string. A
     * null or empty referrer gives an empty map.
     */
    private Map<String, String> parseReferrer(String referrerUrl) {
        Map<String, String> result = new HashMap<>();
        if (!TextUtils.isEmpty(referrerUrl)) {
            try {
                String[] params = referrerUrl.split("&");
                for (String param : params) {
                    String[] data = param.split("=");
                    if (data.length == 2) {
                        result.put(data[0], data[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Needs only utm_source, so this copy reaches AdsParamStore even when saveUtmSource stored
     * nothing for lack of utm_source_package.
     */
    private void saveGoogleUtmSource(Map<String, String> referrerData) {
        if (referrerData.containsKey("utm_source")) {
            AdsParamStore.setParam("google_utm_source", referrerData.get("utm_source"));
        }
    }

    /**
     * Referrer keys are copied under google_ prefixed names, except utm_source_device_id and
     * utm_source_inline_install, which keep their own names; absent keys are left out, while the
     * raw URL, the four second-based timestamps, the install version and the instant flag are
     * always included.
     */
    private void reportInstallReferrer(String referrerUrl, long referrerClickTime, long appInstallTime, long referrerClickTimeServer,
                                       long installBeginServerTime, String installVersion, boolean instantExperienceLaunched,
                                       Map<String, String> referrerData) {
        HashMap<String, Object> params = new HashMap<>();

        //Google Play Store的来源标识
        if (referrerData.containsKey("utm_source")) {
            params.put("google_utm_source", referrerData.get("utm_source"));
        }

        //Google Play Store的形式标识
        if (referrerData.containsKey("utm_medium")) {
            params.put("google_utm_medium", referrerData.get("utm_medium"));
        }

        //付费关键字
        if (referrerData.containsKey("")) {
            params.put("google_utm_term", referrerData.get(""));
        }

        //广告内容标识
        if (referrerData.containsKey("utm_content")) {
            params.put("google_utm_content", referrerData.get("utm_content"));
        }

        //广告系列标识符
        if (referrerData.containsKey("utm_campaign")) {
            params.put("google_utm_campaign", referrerData.get("utm_campaign"));
        }

        if (referrerData.containsKey("gclid")) {
            params.put("google_gclid", referrerData.get("gclid"));
        }

        //发送referrer Intent 的应用包名
        if (referrerData.containsKey("utm_source_package")) {
            params.put("google_utm_source_package", referrerData.get("utm_source_package"));
        }

        if (referrerData.containsKey("utm_source_package_version")) {
            params.put("google_utm_source_package_version", referrerData.get("utm_source_package_version"));
        }

        if (referrerData.containsKey("utm_source_device_id")) {
            params.put("utm_source_device_id", TextUtils.isEmpty(referrerData.get("utm_source_device_id")) ? "" : referrerData.get("utm_source_device_id"));
        }

        if (referrerData.containsKey("utm_source_inline_install")) {
            params.put("utm_source_inline_install", TextUtils.isEmpty(referrerData.get("utm_source_inline_install")) ? "" : referrerData.get("utm_source_inline_install"));
        }

        //referrerUrl
        params.put("google_referrer_url", referrerUrl);

        //返回用户首次安装应用时的时间戳
        params.put("google_app_install_time", appInstallTime);
        params.put("google_install_version", installVersion);

        //返回应用安装点击应用商店链接的时间戳。
        params.put("google_referrer_click_time", referrerClickTime);
        params.put("google_referrer_click_server_time", referrerClickTimeServer);

        //返回应用安装启动的时间戳
        params.put("google_install_begin_server_time", installBeginServerTime);
        params.put("google_instant_experience_launched", instantExperienceLaunched);

        // Sent on each query run that reaches this point; the flag set right after in
        // queryInstallReferrer keeps later runs from sending it again.
        EventReporter2.onEvent("google_install_referrer", params, 1);
    }

    @Override
    public void onEvent(Context context, int event, HashMap<String, Object> dataSource) {
    }
}
