/*
 * Rewrites and buffers analytics events so that an ad-show source event can be reported as a
 * video_play event that carries parameters saved earlier. handleEvent stores the parameters of the
 * video-params and video_play events in static maps and tells the caller whether the event was
 * consumed. convertEvent later reads those maps: it merges cached play parameters into a matching
 * source event and renames it, or merges cached video or ad parameters into video_success. The
 * maps are shared static state, so results depend on arrival order, since a cache must be filled
 * before the event that consumes it. When SDK_PROJECT is set, both entry points pass events
 * through unchanged.
 */
package app.analytics;

import android.text.TextUtils;

import java.util.HashMap;

import app.helper.PayConfigReader;

import app.analytics2.AnalyticsEvents;
import app.analytics2.Logger2;

import app.codec.ByteStringDecoder;

public class AdEventFilter {
    private static String apiAdEvent = "api_ad";
    private static String TAG = "AdShowEventFilter";
    private static String sourceEventId = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static String videoPlayEvent = "video_play";
    private static String videoParamsEventId = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static String videoSuccessEvent = "video_success";
    /**
     * A parameter of the source event must equal 4, compared after unboxing, for that event to be
     * renamed to video_play.
     */
    private static int modeValue = 4;
    /**
     * Parameters of the last video_play event, held until a matching source event absorbs them and
     * emptied once merged.
     */
    private static HashMap<String, Object> playEventParams = new HashMap<>();
    /**
     * The source event's parameters saved at conversion time; video_success falls back to these
     * when no video parameters are cached.
     */
    private static HashMap<String, Object> adEventParams = new HashMap<>();
    /**
     * Parameters of the last video-params event, merged into the next video_success.
     */
    private static HashMap<String, Object> videoEventParams = new HashMap<>();

    /**
     * Read once at class load, so the flag is fixed for the life of the process.
     */
    private static boolean sdkProject = PayConfigReader.readBoolean("SDK_PROJECT", false);


    /**
     * 啥也不做,就只是把事件告诉我下
     * 参数是标识,有些参数只是需要暂存等待另一个事件,等另一个事件触发后才会使用
     */
    public static boolean handleEvent(String event_id, HashMap<String, Object> params) {
        // In SDK builds nothing is consumed, so the caller reports every event itself.
        if (sdkProject) {
            Logger2.log(TAG, "curr project is sdk ");
            return false;
        }
        // True tells the caller not to report the event now; api_ad is consumed without saving
        // anything, while the other two refill their caches.
        boolean handle = false;
        if (TextUtils.equals(apiAdEvent, event_id)) {
            handle = true;
        } else if (TextUtils.equals(videoParamsEventId, event_id)) {
            saveVideoParams(params);
            handle = true;
        } else if (TextUtils.equals(videoPlayEvent, event_id)) {
            savePlayParams(params);
            handle = true;
        }
        return handle;
    }

    /**
     * 有一个事件,它的参数可能很多,我们只使用了其中一部分作为参数,还有另一个事件告诉我们不要使用它
     * 这种情况返回一个其他的事件,让你去使用另一个事件进行上报
     * 参数是标识,有些参数只是需要暂存等待另一个事件,等另一个事件触发后才会使用
     * <p>
     * 带来的问题:
     * 1.埋点的复杂度变高了,
     */
    public static String convertEvent(String event_id, HashMap<String, Object> params) {
        // SDK builds always keep the original event id.
        if (sdkProject) {
            Logger2.log(TAG, "curr project is sdk ");
            return event_id;
        }
        if (TextUtils.equals(sourceEventId, event_id)) {
            if (params != null) {
                // A value that is not an Integer throws ClassCastException here; a missing value
                // skips the conversion.
                Integer eventValue = (Integer) params.get("");
                if (eventValue != null && eventValue == modeValue) {
                    if (params.containsKey("")) {
                        params.remove("");
                    }
                    if (params.containsKey("")) {
                        params.remove("");
                    }
                    // Saved after the two removals and before the play parameters are merged in,
                    // so adEventParams holds only the source event's own values.
                    saveAdParams(params);
                    // The caller's map is changed in place: cached play values override same-named
                    // keys, and the cache is emptied so each play is merged only once.
                    params.putAll(playEventParams);
                    playEventParams.clear();
                    Logger2.log(TAG, "convert event_id form " + event_id + "" + videoPlayEvent);
                    return videoPlayEvent;
                }
            }
        } else if (TextUtils.equals(videoSuccessEvent, event_id)) {
            if (params != null) {
                if (videoEventParams.containsKey("")) {
                    videoEventParams.remove("");
                }
                videoEventParams.remove("mode_level");//防止video事件携带mode_level
                // Video parameters win over ad parameters; the ad cache is used, and emptied, only
                // when nothing remains after the removals, e.g. a cache holding only mode_level
                // becomes empty and the ad parameters are merged instead.
                if (videoEventParams.isEmpty()) {
                    params.putAll(adEventParams);
                    adEventParams.clear();
                } else {
                    params.putAll(videoEventParams);
                    videoEventParams.clear();
                }
            }
            //video_play缓存的参数还没被使用时,补报一次转换前的事件
            if (!playEventParams.isEmpty()) {
                // The extra event carries only the mode value, not the cached play parameters, and
                // playEventParams is left as it is.
                HashMap<String, Object> sourceEventParams = new HashMap<>();
                sourceEventParams.put("", modeValue);
                AnalyticsEvents.logEventParamsWithValues(sourceEventId, sourceEventParams, 1);
            }
        }
        return event_id;
    }

    /**
     * Each save replaces the whole cache rather than adding to it; a null map leaves the previous
     * cache intact.
     */
    private static void saveVideoParams(HashMap<String, Object> params) {
        if (params != null) {
            videoEventParams.clear();
            videoEventParams.putAll(params);
        }
    }


    private static void saveAdParams(HashMap<String, Object> params) {
        if (params != null) {
            adEventParams.clear();
            adEventParams.putAll(params);
        }
    }

    private static void savePlayParams(HashMap<String, Object> params) {
        if (params != null) {
            playEventParams.clear();
            playEventParams.putAll(params);
        }
    }

}
