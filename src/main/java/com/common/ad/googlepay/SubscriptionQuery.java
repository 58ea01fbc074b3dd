/*
 * Builds a subscription status query for a list of purchased items and posts it to the pay server,
 * using one of two request formats. querySubscriptions is the entry point. When
 * PayApiFactory.usePayApiV3 is set, it sends a map body to the v3 endpoint. Otherwise it sends a
 * QuerySubsRequest object to the older querySubStatus endpoint. Both paths choose the app id by
 * app type, post to ServerConfig.getServerUrl(), and pass the caller's NetCallback to NetClient
 * along with the response type to parse into. No state is kept between calls.
 */
package com.common.ad.googlepay;

import android.os.Build;

import com.common.ad.googlepay.bean.QuerySubsResponseV3;
import com.common.common.AppType;
import com.common.common.AppStateChecker;
import com.common.pay.PayManagerCom;
import com.google.gson.reflect.TypeToken;

import core.PayLog;
import core.ServerConfig;

import util.AppIdProvider;

import app.helper.UserAppHelper;

import codec.ByteStringDecoder;

import grouping.GroupManager;

import net.NetCallback;
import net.NetClient;

import pay.PayApiFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionQuery {
    /**
     * The flag is read on every call, so changing it at runtime switches which endpoint and
     * response type later queries use.
     */
    public static void querySubscriptions(List<QuerySubsRequest.QueryItem> subList,
                                          NetCallback callback) {
        if (PayApiFactory.usePayApiV3) {
            querySubscriptionsV3(subList, callback);
        }else {
            querySubStatus(subList, callback);
        }
    }

    public static void querySubStatus(List<QuerySubsRequest.QueryItem> subList,
                                      NetCallback callback){
        QuerySubsRequest request = new QuerySubsRequest();
        request.setPkg(UserAppHelper.getApplication().getPackageName());
        request.setSpList(subList);
        // SDK builds take the app id from AppIdProvider. Every other app type sends the channel in
        // the same field.
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            request.setAppId(AppIdProvider.getAppId(UserAppHelper.getApplication()));
        }else {
            request.setAppId(UserAppHelper.getChannel());
        }
        request.setGameId(ServerConfig.getGameId());
        // Values pair with setters as written here, for example setAppVer receives the unique id,
        // setChnl the user token and setModel the OS version string, so a field's content cannot
        // be read from its setter name.
        request.setAppVer(UserAppHelper.getUniqueId(UserAppHelper.getApplication()));
        request.setChnl(UserAppHelper.getUserToken());
        request.setModel(UserAppHelper.getOsVersion());
        // The integer API level is sent as a string, for example 33 becomes "33".
        request.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        request.setDeviceId(UserAppHelper.getDeviceInfo(false));
        request.setInstVer(AppStateChecker.getInstallVersion(UserAppHelper.getApplication()));
        // The anonymous TypeToken subclass captures the full generic type, so NetClient can
        // deserialize the reply into QuerySubsResponse.
        Type responseModel = new TypeToken<QuerySubsResponse>(){}.getType();
        NetClient.post(request, ServerConfig.getServerUrl(),
                "/PayServer/publish/querySubStatus.do",
                responseModel,
                callback);
    }

    public static void querySubscriptionsV3(List<QuerySubsRequest.QueryItem> subList,
                                            NetCallback callback) {
        Map<String, Object> params = new HashMap<>();
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), AppIdProvider.getAppId(UserAppHelper.getApplication()));
        }else {
            params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getChannel());
        }
        params.put("pkg", UserAppHelper.getApplication().getPackageName());
        params.put("", PayManagerCom.getInstance().getPayChannel(""));
        params.put("group", GroupManager.getInstance().getGroup());

        List<Map<String, Object>> param_list = new ArrayList<>();
        // Each item becomes a two-key map, with prodId filled from getSubscriptionId. An empty
        // list sends an empty subscribeList, and a null list throws NullPointerException here.
        for (QuerySubsRequest.QueryItem queryItem : subList) {
            Map<String, Object> param_item = new HashMap<>();
            param_item.put("purchaseToken", queryItem.getPurchaseToken());
            param_item.put("prodId", queryItem.getSubscriptionId());
            param_list.add(param_item);
        }
        params.put("subscribeList", param_list);
        // The logged text includes every purchase token in the request.
        PayLog.logWithTag("PayModule-PayManagerCom", "querySubsStatus params : " + params.toString());
        Type responseModel = new TypeToken<QuerySubsResponseV3>() {
        }.getType();
        // The raw map is posted, so turning it into the request body is left to NetClient. The
        // caller receives a QuerySubsResponseV3 rather than a QuerySubsResponse.
        NetClient.post(params, ServerConfig.getServerUrl(),
                "/PayServer/api/v3/order/querySubscriptions",
                responseModel,
                callback);
    }
}
