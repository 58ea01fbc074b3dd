/*
 * Decides whether a server-supplied announcement may be shown, and shows it as a text or picture
 * dialog. Each showing is recorded in a JSON map kept in shared preferences. The entry point is
 * initInGameFirstSceneLoadEnd, which waits for online config if it is not loaded yet.
 * loadAnnouncement then checks the enable flag and requests the announcement. canShowAnnouncement
 * compares the frequency type with the cache, and showAnnouncementDialog picks the dialog kind by
 * announcement type. The cache is re-read from preferences on every check, and saving rewrites the
 * whole map.
 */
package app.provider;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.common.common.AppStateChecker;
import com.common.common.announcement.cache.AnnouncementCacheBean;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.announcement.AnnouncementProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import announcement.AnnouncementRequester;
import announcement.RequestCallback;
import app.listener.ConfigLoadListener;
import config.ConfigStore;
import app.helper.UserAppHelper;
import notice.AnnouncementDialog;
import notice.PictureAnnouncementDialog;
import notice.TextAnnouncementDialog;
import popup.PopupManager;
import app.analytics2.ConfigReader;
import app.analytics2.Logger2;

public class AnnouncementProviderImp implements AnnouncementProvider {
    /**
     * The most recently created dialog, assigned just before it is shown. It is kept so
     * onConfigChanged can re-layout it while it is still on screen.
     */
    private AnnouncementDialog dialog;

    private void log(String msg) {
        Logger2.debug("COM-AnnouncementProvider", msg+"");
    }
    /**
     * Used for "show once" announcements: any cache entry for the id counts as shown, however old
     * its show time is.
     */
    private boolean isAlreadyShown(int id) {
        log("alreadyShow---id:" + id);
        boolean result = getCacheMap().containsKey("" + id);
        log("alreadyShow---result:" + result);
        return result;
    }

    private boolean isTodayShown(int id) {
        log("todayAlreadyShow---id:" + id);
        AnnouncementCacheBean todayShowCacheBean = getCacheMap().get("" + id);
        // A missing entry gives time 0, the epoch, which DateUtils.isToday reports as not today,
        // so a never-shown daily announcement passes the check.
        long lastShowTime = todayShowCacheBean != null ? todayShowCacheBean.getShowTime() : 0;
        boolean result = DateUtils.isToday(lastShowTime);
        log("todayAlreadyShow---result:" + result);
        return result;
    }

    /**
     * Parses the whole cache on each call. An empty or missing preference gives an empty mutable
     * HashMap that saveAnnouncementInfo can add to. Keys are ids as decimal strings, so id 42 is
     * stored under "42".
     */
    private Map<String, AnnouncementCacheBean> getCacheMap() {
        log("getCacheMap");
        Map<String, AnnouncementCacheBean> result = new HashMap<>();
        String cache = SharedPreferencesUtil.getInstance().getString("announcement_cache", "");
        log("getCache---cache" + cache);
        if (!TextUtils.isEmpty(cache)) {
            Type type = new TypeToken<Map<String, AnnouncementCacheBean>>() {
            }.getType();
            result = new Gson().fromJson(cache, type);
        }
        log("getCacheMap---result:" + result);
        return result;
    }

    /**
     * A null response, missing data or missing DTO gives false, and so does any frequency type
     * other than 1, 2 or 3.
     */
    public boolean canShowAnnouncement(AnnouncementGetInfoResponse response) {
        log("canShowAnnouncement---response:" + response);
        boolean result = false;
        if (null != response && null != response.getData() &&
                null != response.getData().getAnnouncementInfoDTO()) {
            int announcementFrequencyType = response.getData().getAnnouncementInfoDTO().getAnnouncementFrequencyType();
            int id = response.getData().getAnnouncementInfoDTO().getId();
            switch (announcementFrequencyType) {
                case 1:
                    //每次都显示
                    result = true;
                    break;
                case 2:
                    //只显示一次
                    result = !isAlreadyShown(id);
                    break;
                case 3:
                    //每天显示一次
                    result = !isTodayShown(id);
                    break;
                default:
                    break;
            }
        }
        log("canShowAnnouncement---result:" + result);
        return result;
    }

    /**
     * Reads data and DTO without null checks; within this class it is only reached after
     * showAnnouncementDialog has checked them. Putting the same id replaces the old entry, so a
     * daily announcement's show time moves to now each time it is shown.
     */
    public void saveAnnouncementInfo(AnnouncementGetInfoResponse response) {
        log("saveAnnouncementInfo---response:" + response);
        AnnouncementCacheBean showCache = new AnnouncementCacheBean();
        int id = response.getData().getAnnouncementInfoDTO().getId();
        showCache.setId(id);
        showCache.setType(response.getData().getAnnouncementInfoDTO().getAnnouncementFrequencyType());
        showCache.setShowTime(System.currentTimeMillis());
        // Read-modify-write of the whole map: entries for other ids are kept and written back
        // along with the new one.
        Map<String, AnnouncementCacheBean> map = getCacheMap();
        map.put("" + id, showCache);
        String cache = new Gson().toJson(map);
        log("saveCache---cache:" + cache);
        SharedPreferencesUtil.getInstance().setString("announcement_cache", cache);
    }

    public void showAnnouncementDialog(AnnouncementGetInfoResponse response) {
        log("showAnnouncementDialog---response:" + response);
        if (null != response && null != response.getData() &&
                null != response.getData().getAnnouncementInfoDTO()) {
            int announcementType = response.getData().getAnnouncementInfoDTO().getAnnouncementType();
            Activity activity = (Activity) UserAppHelper.getActivityTracker().getTopActivity();
            // The dialog style is looked up by name in the top activity's package at runtime
            // rather than through a compile-time resource id.
            int dialogThemeId = activity.getResources().getIdentifier("policy_dialog_style", "style", activity.getPackageName());
            // A text announcement is recorded and shown at once. A picture announcement is
            // recorded only after its image downloads, so a failed download leaves it eligible
            // next time. Any other type is neither shown nor recorded.
            if (announcementType == 1) {
                //纯文字
                saveAnnouncementInfo(response);
                PopupManager.beforeShow();
                dialog = new TextAnnouncementDialog(activity, dialogThemeId);
                dialog.setData(response);
                dialog.show();
            } else if (announcementType == 2) {
                //图文
                String imagePath = getImagePath(activity, response);
                // The announcement id is passed as a string with the image URL; the path returned
                // on success is handed to the picture dialog.
                AnnouncementRequester.downloadImage(activity, imagePath, response.getData().getAnnouncementInfoDTO().getId() + "", new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        log("onSuccess:" + result);
                        saveAnnouncementInfo(response);
                        PopupManager.beforeShow();
                        PictureAnnouncementDialog pictureDialog = new PictureAnnouncementDialog(activity, dialogThemeId);
                        // Assigned before show so a configuration change during display can find
                        // and re-layout this dialog.
                        dialog = pictureDialog;
                        pictureDialog.setData(response);
                        pictureDialog.setImagePath(result);
                        pictureDialog.show();
                    }

                    @Override
                    public void onFailed(String code, String errorMsg) {
                        log("onFailed---code:" + code + ",errorMsg:" + errorMsg);
                    }
                });
            }

        }
    }

    private String getImagePath(Activity activity, AnnouncementGetInfoResponse response) {
        log("getImagePath");
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        String result;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Width not greater than height (portrait or square) picks the vertical picture. For
        // example, 1080x2340 gives the vertical one and 2340x1080 the horizontal one.
        if (screenWidth <= screenHeight) {
            result = response.getData().getAnnouncementInfoDTO().getAnnouncementImgDTO().getVerticalScreenPicture();
        } else {
            result = response.getData().getAnnouncementInfoDTO().getAnnouncementImgDTO().getHorizontalScreenPicture();
        }
        log("getImagePath---result:" + result);
        return result;
    }

    private void loadAnnouncement(final Context context) {
        // Only a parsed value of 1 turns announcements on; any other value leaves them off and
        // makes no request.
        boolean enableAnnouncement = ConfigReader.parseInt(AppStateChecker.getOnlineConfigParams("enable_announcement"),0) == 1;
        log("initInGameFirstSceneLoadEnd enableAnnouncement = " + enableAnnouncement);
        if (enableAnnouncement) {
            AnnouncementRequester.requestAnnouncement(context, new RequestCallback<AnnouncementGetInfoResponse>() {
                @Override
                public void onSuccess(AnnouncementGetInfoResponse response) {
                    log("onSuccess---response:" + response.toString());
                    // The server's answer goes through the frequency check before any dialog is
                    // built.
                    if (canShowAnnouncement(response)) {
                        showAnnouncementDialog(response);
                    }
                }

                @Override
                public void onFailed(String code, String errorMsg) {
                    log("onFailed---code:" + code + ",errorMsg:" + errorMsg);
                }
            });
        }
    }

    @Override
    public void initInGameFirstSceneLoadEnd(final Context context) {
        // loadAnnouncement reads the enable flag from online config, so when no config is present
        // yet the request is deferred until config arrives.
        if (!ConfigStore.hasConfig()) {
            log("onlineConfig is null，add onlineConfig callback");
            waitForOnlineConfig(context);
        } else {
            loadAnnouncement(context);
        }
    }

    private void waitForOnlineConfig(final Context context) {
        ConfigStore.addConfigSuccessListener(new ConfigLoadListener() {
            @Override
            public void onConfigSuccess() {
                log("onlineConfig callback coming, retry show Announcement");
                // The listener removes itself first, so a later config success does not trigger a
                // second request.
                ConfigStore.removeConfigSuccessListener(this);
                loadAnnouncement(context);
            }
        });
    }

    @Override
    public void onConfigChanged() {
        // Only a dialog that is currently showing is re-laid out; a dismissed one is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.refreshLayout(dialog.getContext());
        }
    }
}
