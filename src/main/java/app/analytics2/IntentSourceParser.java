/*
 * Classifies how the app was opened from a launch Intent and keeps the last path segment of the
 * launch data. getOpenSourceInfo tests the intent in a fixed priority order and returns an
 * open_source/open_uri map for the first match, or null. The order is Firebase push extras, then
 * the static oneSignalPushPending flag, then the Umeng and local push markers in CM_TYPE, then the
 * widget_open scheme, https, and finally any other scheme. parseIntentData separately stores the
 * last path segment in static state, which getOpenAppUserInfo returns until clearOpenAppUserInfo
 * resets it to empty. The push flag is public and is reset to false once getOpenSourceInfo
 * consumes it.
 */
package app.analytics2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IntentSourceParser {
    /**
     * Other code can raise this public flag. getOpenSourceInfo consumes it only when no Firebase
     * push extras are present, because the Firebase check comes first.
     */
    public static boolean oneSignalPushPending = false;
    /**
     * Starts empty and keeps the last parsed value across calls until it is cleared or
     * overwritten. A path that splits into no segments leaves the previous value in place.
     */
    private static String openAppUserInfo ="";

    //判断是否是widget跳转
    private static boolean isWidgetIntent(Intent intent) {
        if(intent == null){
            return  false;
        }
        if ("widget_open".equals(intent.getScheme())) {
            return true;
        }
        return false;
    }

    private static boolean isFirebasePush(Bundle extras) {
        if (extras == null) {
            return false;
        }
        Set<String> keys = extras.keySet();
        return keys.contains("google.message_id");
    }

    //判断是否是本地推送
    private static boolean isLocalPush(Bundle extras) {
        if (extras == null) {
            return false;
        }
        Set<String> keys = extras.keySet();
        String cmType = "";
        // A missing key leaves cmType empty, so the final equals call cannot hit null and returns
        // false.
        if (keys.contains("CM_TYPE")) {
            cmType = extras.getString("CM_TYPE", "");
        }
        return cmType.equals("LOCAL_PUSH");
    }

    private static boolean isHttpsIntent(Intent intent) {
        if(intent==null){
            return false;
        }
        if ("https".equals(intent.getScheme())) {
            return true;
        }
        return false;
    }

    private static boolean isCustomSchemeIntent(Intent intent) {
        if(intent ==null){
            return false;
        }
        // Accepts any non-empty scheme, so it also matches widget_open and https;
        // getOpenSourceInfo depends on testing those two first.
        return !TextUtils.isEmpty(intent.getScheme());
    }

    public static String getOpenAppUserInfo(){
        return openAppUserInfo;
    }

    /**
     * 处理外部跳转入口携带的数据
     */
    public static void parseIntentData(Intent intent){
        try {
            if (intent == null) {
                Logger2.log("parseIntentData: Intent is null");
                return;
            }

            Uri data = intent.getData();
            String action = intent.getAction();
            String dataStr = data != null ? data.getPath() : null;
            Logger2.log("parseIntentData: Data exists, action: " + (action != null ? action : "null"));
            if (!TextUtils.isEmpty(dataStr)) {
                // The path /share/abc splits into an empty first element, share and abc, so abc is
                // stored. A path of just / splits into no elements and takes the else branch.
                String[] pathSegments = data.getPath().split("/");
                if (pathSegments.length > 0) {
                    openAppUserInfo = pathSegments[pathSegments.length - 1];
                    Logger2.log("parseIntentData: openAppUserInfo=" + openAppUserInfo);
                } else {
                    Logger2.log("parseIntentData: Path does not contain any segments");
                }
            } else {
                Logger2.log("parseIntentData: Path is empty or null");
            }
        }catch (Exception e){
            Logger2.debug("parseIntentData: Exception occurred",e.getMessage());
        }
    }

    /**
     * 清空跳转数据
     */
    public static void clearOpenAppUserInfo(){
        openAppUserInfo = "";
    }

    /**
     * 识别出APP启动的入口
     */
    public static Map<String,String> getOpenSourceInfo(Intent intent) {
        Map<String,String> map = new HashMap<>();
        if (intent != null) {
            if (isFirebasePush(intent.getExtras())) {
                map.put("open_source","push");
                map.put("open_uri","firebase_push");
            }else if(oneSignalPushPending){
                map.put("open_source","push");
                map.put("open_uri","onesignal_push");
                //把flag 清除，否则在每次打开App的时候，该flag都是true
                oneSignalPushPending = false;
            }else if(isUmengPush(intent.getExtras())){
                map.put("open_source","push");
                map.put("open_uri","umeng_push");
            }else if(isLocalPush(intent.getExtras())){
                map.put("open_source","push");
                map.put("open_uri","local_push");
            }else if (isWidgetIntent(intent)) {
                map.put("open_source","widget_open");
                // For non-push sources, open_uri carries the full data URI string rather than just
                // its path.
                Uri data = intent.getData();
                if(data != null){
                    map.put("open_uri", data.toString());
                }
            } else if (isHttpsIntent(intent)) {
                map.put("open_source","deep_link");
                Uri data = intent.getData();
                if(data != null){
                    map.put("open_uri",data.toString());
                }
            } else if (isCustomSchemeIntent(intent)) {
                map.put("open_source","other_protocal");
                Uri data = intent.getData();
                if(data != null){
                    map.put("open_uri",data.toString());
                }
            }else {
                // An intent with no push marker and no scheme, such as a plain launcher tap,
                // yields null rather than an empty map, as a null intent does.
                return null;
            }
            return map;
        }
        return null;
    }

    /**
     * Same CM_TYPE lookup as isLocalPush; only the expected value differs.
     */
    private static boolean isUmengPush(Bundle extras) {
        if (extras == null) {
            return false;
        }
        Set<String> keys = extras.keySet();
        String cmType = "";
        if (keys.contains("CM_TYPE")) {
            cmType = extras.getString("CM_TYPE", "");
        }
        return cmType.equals("UM_PUSH_REMOTE");
    }


}
