/*
 * Acts as the process-wide entry point for app-level services, reached through a lazily created
 * singleton. init wires up storage, logging, thread sampling, channels, service lookup, push and
 * request encryption, then registers a Volley interceptor that forwards network outcomes to
 * NetStatsReporter. Startup tasks are tracked in taskStatus, and one-time tasks are persisted to
 * shared preferences so a completion survives relaunches. Static flags such as appStarted, exiting
 * and initialized are shared process-wide. Most static methods are deprecated one-line delegates,
 * and those that pass getApplication() depend on init having run first.
 */
package app.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.AppStateChecker;
import com.common.common.AppType;
import com.common.common.store.CMStore;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.analytics2.ActivityTracker;
import app.analytics2.AnalyticsEvents;
import app.analytics2.ChannelHolder;
import app.analytics2.ChannelManager;
import app.analytics2.ChannelUtil;
import app.analytics2.ConfigReader;
import app.analytics2.FileUriHelper;
import app.analytics2.Logger2;
import app.analytics2.MessageDialogs;
import app.analytics2.ScreenUtil;
import app.analytics2.ToastUtils;
import app.analytics2.UniqueIdProvider;
import app.analytics2.AppInfoStore;
import app.sampling.SamplingListener;
import app.stats.EventReporter2;
import app.stats.NetStatsReporter;
import app.scheduler.TaskScheduler;
import app.push.PushInitializer;
import app.store.LogCallback;
import config.ConfigStore;
import app.service.ServiceLocator;
import app.codec.ByteStringDecoder;

public class UserAppHelper {

    /**
     * Set by init. Until then isAppUnavailable reports true and getApplication returns null.
     */
    private Application application = null;
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile UserAppHelper instance;
    public static boolean appStarted;
    public boolean inBackground;
    /**
     * Private and never reassigned in this class, so isReady always returns true.
     */
    private boolean ready = true;
    private boolean stateFlag = false;
    /**
     * A one-way static flag: markInitialized sets it and isInitialized reads it. Nothing in this
     * class clears it.
     */
    private static boolean initialized;
    /**
     * Replaced on every onAppStart call and returned by getAppContext; it can differ from the
     * Application passed to init.
     */
    public Context appContext = null;

    public interface ExitTask {
        void run();
    }

    private List<ExitTask> exitTasks;

    // 启动任务是否完成
    private Map<String, Boolean> taskStatus = new HashMap<>();

    // 应用信息是否已还原
    public boolean appInfoRestored = false;

    public static String appName;
    /**
     * exitApp sets this just before killing processes, and clearExiting resets it. Once
     * application is set, isAppUnavailable returns this value.
     */
    public static boolean exiting;
    /**
     * recordActivity overwrites this with the fully qualified class name of each non-null activity
     * it receives.
     */
    public static String currentActivityName = "";


    /**
     * The outer check skips locking after the first call. The inner check stops two threads that
     * both saw null from each creating an instance.
     */
    public static UserAppHelper getInstance() {
        if (instance == null) {
            synchronized (UserAppHelper.class) {
                if (instance == null) {
                    instance = new UserAppHelper();
                }
            }
        }
        return instance;
    }

    public void recordActivity(Activity activity) {
        if (activity != null) {
            UserAppHelper.currentActivityName = activity.getClass().getName();
        }
    }

    /**
     * CMStore and Logger2 are set up first. initSampling, which follows, logs through Logger2 and
     * reads its rate from ConfigStore. initApisixEncryption reads its keys through
     * PayConfigReader, so PayConfigReader.configClassName must already name the config class;
     * otherwise the defaults are passed.
     */
    public void init(final Application app) {
        application = app;
        initCmStore(application);

        Logger2.init(application);

        initSampling();

        // Re-initialises ChannelHolder with the channel name it already holds, read before this
        // call.
        ChannelHolder.init(application, ChannelHolder.getInstance().getChannelName());

        ChannelUtil.getInstance().init(application);

        ServiceLocator.init();

        PushInitializer.init(application);

        initApisixEncryption();

        // isRequestOnIntercept decides which requests are tracked. Each networkOn callback
        // forwards one outcome to NetStatsReporter, with a null or empty message replaced by an
        // empty string.
        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            @Override
            public boolean isNetworkReachable() {
                // Returns true unconditionally; connectivity is not checked here.
                return true;
            }

            @Override
            public boolean isRequestOnIntercept(String url, String tag) {
                // Nothing is tracked while NetStatsReporter is disabled, and the whitelist is
                // fetched only after this check.
                if (!NetStatsReporter.getInstance().isEnabled()) {
                    return false;
                }
                List<String> whitelist = NetStatsReporter.getInstance().getWhitelist();
                // Remote-config requests are logged, and any whose URL contains appUpgrade is
                // never tracked, even when its tag is whitelisted. For example, tag remotecfg with
                // an appUpgrade URL returns false. Tag remotecfg with any other URL is tracked
                // only if remotecfg is in the whitelist.
                if (tag != null && tag.equals("remotecfg")) {
                    logWithTag("COM-UserAppHelper", "CONFIG URL = " + url);
                    if (url.contains("appUpgrade")) {
                        return false;
                    }
                }
                // Tracking needs a non-null tag that appears in the whitelist; a null tag always
                // returns false.
                return tag != null && whitelist.contains(tag);
            }

            @Override
            public void networkOnStart(String url, String tag, String message) {
                // TextUtils.isEmpty treats null and zero length alike, so the reporter never
                // receives a null message.
                String safeMessage = TextUtils.isEmpty(message) ? "" : message;
                NetStatsReporter.getInstance().reportStart(url, safeMessage, tag);
            }

            @Override
            public void networkOnTimeoutFail(String url, String tag, String error, int code, String message) {
                String safeMessage = TextUtils.isEmpty(message) ? "" : message;
                // Unlike the other report calls, the timeout report is not passed the tag.
                NetStatsReporter.getInstance().reportTimeout(url, safeMessage, error, code);
            }

            @Override
            public void networkOnSuccess(String url, String tag, int code, String message) {
                String safeMessage = TextUtils.isEmpty(message) ? "" : message;
                NetStatsReporter.getInstance().reportSuccess(url, safeMessage, tag, code);
            }

            @Override
            public void networkOnFail(String url, String tag, String error, int code, String message) {
                String safeMessage = TextUtils.isEmpty(message) ? "" : message;
                NetStatsReporter.getInstance().reportFail(url, safeMessage, tag, error, code);
            }

            @Override
            public void networkOnCodeFail(String url, String tag, String error, String detail, int code, String message) {
                String safeMessage = TextUtils.isEmpty(message) ? "" : message;
                NetStatsReporter.getInstance().reportCodeFail(url, safeMessage, tag, error, detail, code);
            }
        });
    }

    private void initApisixEncryption() {
        // Only a parsed value of exactly 1 enables encryption; any other integer, such as 0 or 2,
        // skips the whole block.
        boolean isEnableApisixEncryption = ConfigReader.parseInt(AppStateChecker.getOnlineConfigParams("enable_apisix_encrypt"), 1) == 1;

        if (isEnableApisixEncryption) {
            // Each of the three keys comes from the class named by
            // PayConfigReader.configClassName. A missing field yields its default, which is still
            // passed to initEncryptionData.
            String appId = PayConfigReader.readString("APISIX_APPID", "");
            String appkey = PayConfigReader.readString("APISIX_KEY", "");
            String publicKey = PayConfigReader.readString("APISIX_PUBLIC_KEY", "");
            VolleySingleton.initEncryptionData(appId, appkey, publicKey);
        }
    }

    public static void markInitialized() {
        initialized = true;
    }

    /**
     * 启动线程监控定时器
     */
    private void initSampling() {

        // The rate is passed as an unparsed string, together with the debug flag, to
        // TaskScheduler.
        String samplingRate = ConfigStore.getString("cmwm_samplingrate");

        TaskScheduler.startSampling(isDebug(), samplingRate, new SamplingListener() {

            @Override
            public void log(String tag, String msg) {
                Logger2.log(tag, msg);
            }

            @Override
            public void report(HashMap<String, Object> data) {
                // Each sampling report is sent as a cmwm_thread_info event.
                EventReporter2.onEvent("cmwm_thread_info", data);
            }
        });
    }

    /**
     * 初始化CMStore
     */
    private void initCmStore(final Context app) {
        // The callback hands CMStore the same context and answers isDebug from
        // AppConfig.debugEnabled.
        CMStore.init(app, new LogCallback() {
            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public boolean isDebug() {
                return UserAppHelper.isDebug();
            }

            @Override
            public void log(String tag, String msg) {
                // This calls the callback's own isDebug, which delegates to UserAppHelper.isDebug,
                // so logs go to Logcat at info level only in debug mode.
                if (isDebug()) {
                    Log.i(tag, msg);
                }
            }
        });
    }

    @Deprecated
    public static void setLogEnabled(boolean enabled) {
        EventReporter2.setEnabled(enabled);
    }

    @Deprecated
    public static boolean isLogEnabled() {
        return Logger2.isEnabled();
    }

    @Deprecated
    public static void showSimpleDialog(Context context, String title, String msg) {
        MessageDialogs.getInstance().showSimpleDialog(context, title, msg);
    }

    /**
     * 渠道相关信息
     */
    public static String getChannel() {
        return ChannelHolder.getInstance().getChannelName();
    }

    public static boolean isChannelFlagEnabled() {
        String channelName = ChannelUtil.getInstance().resolveChannel();
        if (channelName.contains("")) {
            return PayConfigReader.readBoolean("", false);
        }
        return false;
    }

    public static String getAppType() {
        // Returns the name of whichever AppType setAppType last stored in AppConfig; the change
        // applies to the whole process.
        return AppConfig.appType.name;
    }

    public static void setAppType(AppType appType) {
        AppConfig.appType = appType;
    }

    @Deprecated
    public static String getDeviceId(Context context) {
        return DevicesUtils.getDeviceId(context);
    }

    @Deprecated
    public static boolean isRooted() {
        return DevicesUtils.isRooted();
    }

    @Deprecated
    public static String getDeviceInfo(boolean all) {
        return DevicesUtils.getDeviceInfo(all);
    }

    public static String getNetworkType(Context context) {
        return DevicesUtils.getNetworkType(context);
    }

    public static Application getApplication() {
        // Returns null until init has run on the singleton, so every helper passing this as a
        // context depends on init.
        return getInstance().application;
    }

    @Deprecated
    public static String getOsVersion() {
        return DevicesUtils.getOsVersion();
    }

    @Deprecated
    public static String getDeviceBrand() {
        return DevicesUtils.getDeviceBrand();
    }

    @Deprecated
    public static String getSerial() {
        return DevicesUtils.getSerial();
    }

    @Deprecated
    public static String getResolvedChannel() {
        return ChannelUtil.getInstance().resolveChannel();
    }

    @Deprecated
    public static String getChannelWithLocal() {
        return ChannelUtil.getInstance().getChannelWithLocal();
    }

    @Deprecated
    public static String getUserToken() {
        return ChannelUtil.getInstance().resolveChannel();
    }


    @Deprecated
    public static String getAppInfo() {
        return AppInfoStore.getInstance().getAppInfo();
    }

    @Deprecated
    public static Map<String, Object> getInfoMap(String key) {
        return AppInfoStore.getInstance().getInfoMap(key);
    }

    @Deprecated
    public static void showToastShortDefault(String text) {
        ToastUtils.getInstance().showToastShortDefault(text);
    }

    @Deprecated
    public static void showToastShort(final Context context, final String text) {
        ToastUtils.getInstance().showToastShort(context, text);
    }

    @Deprecated
    public static void showToastLong(final Context context, final String text) {
        ToastUtils.getInstance().showToastLong(context, text);
    }

    @Deprecated
    public static void showToast(Context context, String message, boolean flag) {
        ToastUtils.getInstance().showToast(context, message, flag);
    }


    @Deprecated
    public static void putString(String key, String value) {
        SharedPreferencesUtil.getInstance().setString(getApplication(), key, value);
    }

    @Deprecated
    public static String getString(String key, String defaultValue) {
        return SharedPreferencesUtil.getInstance().getString(getApplication(), key, defaultValue);
    }


    @Deprecated
    public static void putInt(String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(getApplication(), key, value);
    }

    @Deprecated
    public static int getInt(String key, int defaultValue) {
        return SharedPreferencesUtil.getInstance().getInt(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static void setBoolean(String key, boolean value) {
        SharedPreferencesUtil.getInstance().setBoolean(getApplication(), key, value);
    }

    @Deprecated
    public static boolean getBoolean(String key, boolean defaultValue) {
        return SharedPreferencesUtil.getInstance().getBoolean(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static String getUniqueId(Context context) {
        return UniqueIdProvider.getInstance().resolveUniqueId(context);
    }


    /**
     * This preference key holds the level written by setAppDebugLevel and read by
     * resolveDebugLevel.
     */
    private static final String KEY_APP_DEBUG = "COM-game-debug";

    public static boolean isDebug() {
        return AppConfig.debugEnabled;
    }

    /**
     * 当前应用是否退出了
     *
     * @return 是否退出
     */
    public static boolean isAppUnavailable() {
        // Returns true before init sets application; after that, the exiting flag decides. For
        // example, after exitApp sets exiting, this returns true until clearExiting runs.
        if (getApplication() == null) {
            return true;
        } else {
            return exiting;
        }

    }

    /**
     * The value is stored under a decoded key, and -2 is returned when nothing has been stored
     * there.
     */
    public static int getDebugStatus() {
        return getInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), -2);
    }

    public static void setDebugStatus(int status) {
        putInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), status);
    }



    public static void setAppDebugLevel(int debug) {
        Logger2.log("COM-UserAppHelper", "setAppDebugStatic---debug:" + debug);
        // The level is persisted, so it survives relaunches and is seen by every later
        // resolveDebugLevel call.
        putInt(KEY_APP_DEBUG, debug);
    }

    /**
     * Maps a requested mode to an effective level. Mode 1 returns the stored level as it is, or 0
     * if none is stored. Mode 3 returns 1 only when the stored level is 1 and Logger2 is enabled.
     * Any other mode, including 2, returns 0. For example, with a stored level of 1 and logging
     * off, mode 3 gives 0.
     */
    public static int resolveDebugLevel(int debug) {

        int result;
        switch (debug) {
            case 1:
                result = getInt(KEY_APP_DEBUG, 0);
                break;
            case 3:
                result = getInt(KEY_APP_DEBUG, 0) == 1 && Logger2.isEnabled() ? 1 : 0;
                break;
            default:
                result = 0;
                break;
        }
        Logger2.log("COM-UserAppHelper", "getAppDebugStatic---debugLevel:" + debug + ",result:" + result);
        return result;

    }


    // 应用启动时调用
    public void onAppStart(Context context) {
        // appStarted is static, so the start message is logged at most once per process. The
        // context below is still replaced on every call.
        if (!appStarted) {
            logMessage("app started...");
            appStarted = true;
        }

        // 记录当前 context
        appContext = context;

    }


    /**
     * Acts only when a task goes from unknown or false to true; repeat calls do nothing. A name
     * that was never registered is added as already done. For one-time tasks (runEveryTime false),
     * completion is also persisted under a decoded prefix plus the task name, which registerTask
     * reads on the next launch.
     */
    public void onTaskCompleted(String taskName, boolean runEveryTime) {
        if (!taskStatus.containsKey(taskName) || !taskStatus.get(taskName)) {
            taskStatus.put(taskName, true);
            if (!runEveryTime) {
                SharedPreferencesUtil.getInstance().setBoolean(getApplication(), ByteStringDecoder.decode(new byte[]{}, new byte[]{}) + taskName, true);
            }
            logWithTag("COM-UserAppHelper", "启动任务通知完成(任务名称:" + taskName
                    + ",是否每次启动任务:" + runEveryTime + ")");
        }
    }

    public boolean areAllTasksDone() {
        // With no registered tasks, startup counts as complete.
        if (taskStatus.size() == 0) {
            logWithTag("COM-UserAppHelper", "没有注册启动任务");
            return true;
        }
        for (Map.Entry<String, Boolean> entry : taskStatus.entrySet()) {
            // The first null or false entry makes the result false. HashMap iteration order
            // decides which pending task gets logged.
            if (entry.getValue() == null || !entry.getValue()) {
                if (entry.getKey() != null) {
                    logWithTag("COM-UserAppHelper", "启动任务未完成(taskName:" + entry.getKey() + ")");
                }
                return false;
            }
        }
        // 所有任务都已完成
        return true;
    }


    /**
     * A one-time task starts from its persisted completion, so a task finished on an earlier
     * launch is already true here. A task that runs every time always starts false. Registering a
     * name again overwrites any completion recorded in this session.
     */
    public void registerTask(String taskName, boolean runEveryTime) {
        boolean result = false;
        if (!runEveryTime) {
            result = SharedPreferencesUtil.getInstance().getBoolean(getApplication(), ByteStringDecoder.decode(new byte[]{}, new byte[]{}) + taskName, false);
        }

        taskStatus.put(taskName, result);
        logWithTag("COM-UserAppHelper", "" + taskName
                + ",是否每次启动任务:" + runEveryTime + "" + result + ")");
    }


    public boolean isAppInfoRestored() {
        return appInfoRestored;
    }

    // 保存应用信息
    public void saveAppInfo() {
        // Skipped when the application is unset or an exit is under way.
        if (!isAppUnavailable()) {
            AppInfoStore.getInstance().saveAppInfo(getApplication());
            logMessage("保存应用信息了");
        }
    }

    // 还原应用信息
    public void restoreAppInfo() {
        // The flag limits restoring to once per instance; because appInfoRestored is public,
        // resetting it allows another restore.
        if (!appInfoRestored) {
            AppInfoStore.getInstance().restoreAppInfo(getApplication());
            appInfoRestored = true;
            logMessage("还原应用信息了");
        }
    }


    // 清除保存的应用信息
    public void clearAppInfo() {
        // Unlike saveAppInfo, this is not guarded by isAppUnavailable; exitApp calls it before
        // setting exiting.
        AppInfoStore.getInstance().clearAppInfo(getApplication());
    }

    public void clearExiting() {
        exiting = false;
    }


    @Deprecated
    public static String getPackageChannel() {
        return ScreenUtil.getPackageChannel(getApplication());
    }

    @Deprecated
    public static String getProviderAuthority(Context context) {
        return FileUriHelper.getAuthority(context);
    }

    @Deprecated
    public static long getInstallTime() {
        return ChannelManager.getInstance().getInstallTime(getApplication());
    }


    @Deprecated
    public static void logMessage(String logMessage) {
        Logger2.log("COM-UserAppHelper", logMessage);
    }

    @Deprecated
    public static void logWarning(String warningMessage) {
        Logger2.warn("COM-UserAppHelper", warningMessage);
    }

    @Deprecated
    public static void logWithTag(String tag, String logMsg) {
        Logger2.log(tag, logMsg);
    }

    /**
     * Collects the pids of running processes whose name exactly equals the package name, then
     * kills each non-zero pid. A process named with a suffix, such as package:remote, does not
     * match. A null context does nothing, and any exception is printed and swallowed.
     */
    public static void killAppProcesses(Context context) {
        if (context != null) {
            try {
                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
                if (processInfos != null && !processInfos.isEmpty()) {
                    List<Integer> pidList = new ArrayList<Integer>();
                    String packageName = context.getPackageName();

                    for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                        if (processInfo.processName.equals(packageName)) {
                            pidList.add(processInfo.pid);
                        }
                    }
                    for (int pid : pidList) {
                        if (pid != 0) {
                            logWithTag("COM-BaseActivity", "killProcess：" + pid);
                            android.os.Process.killProcess(pid);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }


    /**
     * Saved app info is cleared and close events are sent before exiting is set and processes are
     * killed. System.exit(0) then ends this process if killProcess has not already done so, so
     * code after the kill may never run.
     */
    public void exitApp() {
        logMessage("app exit..");

        // 清空保存的应用信息
        getInstance().clearAppInfo();
        AppStateChecker.onEvent("app", "app_close");
        AppStateChecker.onNewEvent("app_close");

        AnalyticsEvents.noopInit(getApplication());

        exiting = true;
        killAppProcesses(getApplication());
        System.exit(0);
    }

    public static ActivityTracker getActivityTracker() {
        return ActivityTracker.getInstance(getApplication());
    }

    @Deprecated
    public static Activity getTopActivity() {
        return ActivityTracker.getInstance(getApplication()).getTopActivity();
    }

    @Deprecated
    public static List<Activity> getActivities() {
        return ActivityTracker.getInstance(getApplication()).getActivities();
    }

    @Deprecated
    public static boolean isForeground() {
        return ActivityTracker.getInstance(getApplication()).isForeground();
    }

    @Deprecated
    public static int installApk(Context context, File file) {
        return ChannelManager.getInstance().installApk(context, file);
    }

    @Deprecated
    public static Uri getFileUri(Context context, File file) {
        return FileUriHelper.getUri(context, file);
    }

    @Deprecated
    public static  String getProcessInfo(Context context) {
        return ScreenUtil.getProcessInfo(context);
    }

    @Deprecated
    public static void setKeepScreenOn(boolean keepOn) {
        ScreenUtil.setKeepScreenOn(keepOn);
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public boolean isReady() {
        return ready;
    }

    public void setInBackground(boolean isInBackground) {
        inBackground = isInBackground;
    }

    @Deprecated
    public static void handleIntent(Intent intent) {
        AppInfoStore.getInstance().handleIntent(intent);
    }

    @Deprecated
    public static ExecutorService getExecutor() {
        return TaskScheduler.getExecutor();
    }


    @Deprecated
    public static void setUserTag(String userTag) {
        AppInfoStore.getInstance().setUserTag(userTag);
    }


    @Deprecated
    public static String getBrandName() {
        return ScreenUtil.getBrandName();
    }


    public static boolean isInitialized() {
        return initialized;
    }


    /**
     * Runs tasks in list order on the caller's thread, skipping a null list and null entries. An
     * exception from one task propagates and stops the rest.
     */
    public void runExitTasks() {
        List<ExitTask> tasks = this.exitTasks;
        if (tasks != null) {
            for (ExitTask task : tasks) {
                if (task != null) {
                    task.run();
                }
            }
        }
    }


    public Context getAppContext() {
        return appContext;
    }

    /**
     * 上传错误日志
     */
    @Deprecated
    public static void reportError(String msg){
        AppStateChecker.reportError(getApplication(), msg);
    }

    @Deprecated
    public static String getImsi(Context context) {
        return DevicesUtils.getImsi(context);
    }
}
