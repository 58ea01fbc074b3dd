/*
 * Queries the pay server for gifts owed to this device and reports delivered gift orders back to
 * it. getBaseUrl picks one of two servers from an online switch, falling back to a local pay
 * config value. getQryGivenGift queries only when the given_gift switch is 1 and no earlier query
 * has succeeded with a callback. It turns the server's gifts into maps with orderNo, prodId and
 * quantity, caches them and passes them to the callback; every other path answers with an empty
 * list. upSendGivenGiftResult removes the comma-separated order numbers from the cache, then posts
 * them to the server.
 */
package app.provider;

import android.text.TextUtils;

import com.common.common.AppStateChecker;
import com.common.common.AppType;
import com.common.common.givengift.bean.GivenGift;
import com.common.common.givengift.bean.GivenGiftData;
import com.common.common.givengift.bean.PayQryGivenGiftOut;
import com.common.common.givengift.bean.UpGivenGiftResult;
import com.common.common.givengift.net.NetCallback;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.givengift.callback.GetGivenGiftCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.ByteStringDecoder;
import gift.GivenGiftCache;
import app.helper.PayConfigReader;
import app.helper.UserAppHelper;
import app.net.NetHelper;
import app.response.BaseResponse;
import util.AppKeyUtil;
import app.analytics2.ConfigReader;
import app.analytics2.Logger2;

public class GivenGiftProviderImp implements GivenGiftProvider {

    private static String upSendResultPath = "/PayServer/givenGift/upSendGivenGiftResult";
    private static String qryGivenGiftPath = "/PayServer/givenGift/qryGivenGift";
    /**
     * Online config key whose value must parse to 1 for gift queries to run.
     */
    private static String configKey = "given_gift";
    private String TAG = "GivenGiftProviderImp";

    /**
     * Set to true after a successful query that reached a non-null callback; after that,
     * getQryGivenGift answers with an empty list and sends no request.
     */
    private boolean queryGivenGift = false;

    // 根据配置选择支付服务器地址
    private String getBaseUrl() {
        // The online value is parsed with the local pay config reading as the second argument, and
        // only a result of 1 selects the first server.
        boolean enableRemoveNewOrder = ConfigReader.parseInt(AppStateChecker.getOnlineConfigParams("enable_remove_new_order"),
                PayConfigReader.readInt("enableRemoveNewOrder",0)) == 1;
        return enableRemoveNewOrder ? "https://payverify.example:8640" : "https://pay.example:8609";
    }

    @Override
    public void getQryGivenGift(final GetGivenGiftCallback givenGiftCallback) {

        boolean enable = ConfigReader.parseInt(AppStateChecker.getOnlineConfigParams(configKey),0) == 1;
        Logger2.debug(TAG, "getQryGivenGift: haveGivenGift = " + enable + ", queryGivenGift = " + queryGivenGift);
        if (enable && !queryGivenGift) {
            Map<String, Object> params = new HashMap<>();
            // One identifying parameter is sent under the same key in both branches: the app key
            // for SDK-type apps, the channel otherwise. The device info follows.
            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), AppKeyUtil.getAppKey(UserAppHelper.getApplication()));
            } else {
                params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getChannel());
            }
            params.put("deviceId", UserAppHelper.getDeviceInfo(false));
            NetHelper.postRequest(params, getBaseUrl() + qryGivenGiftPath, 1, new TypeToken<PayQryGivenGiftOut>() {
            }.getType(), new NetCallback<PayQryGivenGiftOut>() {
                @Override
                public void onSuccess(PayQryGivenGiftOut response) {
                    Logger2.debug(TAG, "getQryGivenGift---onSuccess---code:" + response.getCode() + ",msg:" + response.getMsg());
                    // The list is built even when data or the gift list is null, so an empty list
                    // is then cached and passed on.
                    List<Map<String, String>> result = new ArrayList<>();
                    GivenGiftData data = response.getData();
                    if (null != data && null != data.getGiftList()) {
                        for (GivenGift gift : data.getGiftList()) {
                            Map<String, String> giftMap = new HashMap<>();
                            giftMap.put("orderNo", gift.getId());
                            giftMap.put("prodId", gift.getProdId());
                            // Quantity is sent as a decimal string, for example 3 becomes "3".
                            giftMap.put("quantity", gift.getProdNum() + "");
                            result.add(giftMap);
                        }
                    }
                    GivenGiftCache.saveGifts(result);
                    if (null != givenGiftCallback) {
                        queryGivenGift = true;
                        Logger2.debug(TAG, "getQryGivenGift result = " + result);
                        givenGiftCallback.onGivenGiftCallback(result);
                    }
                }

                @Override
                public void onFailed(String code, String errorMsg) {
                    Logger2.debug(TAG, "getQryGivenGift---onFailed---code:" + code + ",errorMsg:" + errorMsg);
                    if (null != givenGiftCallback) {
                        // On failure the flag stays false, so the next call queries again.
                        givenGiftCallback.onGivenGiftCallback(new ArrayList<>());
                    }
                }
            });
        } else {
            // Disabled or already-queried calls still answer the callback, with an empty list.
            if (null != givenGiftCallback) {
                givenGiftCallback.onGivenGiftCallback(new ArrayList<>());
            }
        }
    }

    @Override
    public void upSendGivenGiftResult(String orderNO) {
        Logger2.debug(TAG, "upSendGivenGiftResult: orderNO:" + orderNO);
        // Null or empty input returns before the cache or the server is touched.
        if (TextUtils.isEmpty(orderNO)) {
            Logger2.error(TAG, "upSendGivenGiftResult: empty orderNo !");
            return;
        }

        //清除补赠订单
        GivenGiftCache.removeOrders(orderNO);

        Map<String, Object> params = new HashMap<>();
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), AppKeyUtil.getAppKey(UserAppHelper.getApplication()));
        } else {
            params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getChannel());
        }
        params.put("deviceId", UserAppHelper.getDeviceInfo(false));

        List<UpGivenGiftResult> upSendGiftResList = new ArrayList<>();
        // "a,b" gives two entries with ids "a" and "b". String.split drops trailing empty pieces,
        // so "a,b," also gives two, but "a,,b" gives an empty middle id.
        String[] split = orderNO.split(",");
        for (String item : split) {
            UpGivenGiftResult result = new UpGivenGiftResult();
            result.setId(item);
            upSendGiftResList.add(result);
        }
        params.put("upSendGiftResList", upSendGiftResList);

        // The response is only logged; a failed report is not retried here.
        NetHelper.postRequest(params, getBaseUrl() + upSendResultPath, 1, new TypeToken<BaseResponse>() {
        }.getType(), new NetCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                Logger2.debug(TAG, "upSendGivenGiftResult---onSuccess---code:" + response.getCode() + ",msg:" + response.getMsg());
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                Logger2.debug(TAG, "upSendGivenGiftResult---onFailed---code:" + code + ",errorMsg:" + errorMsg);
            }
        });
    }


}
