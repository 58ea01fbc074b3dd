/*
 * Sends a one-time report marking this install as a test device, when logging is enabled and the
 * OS is not API 21 or 22. reportTestDevice returns early if a stored SharedPreferences boolean is
 * true. Otherwise it builds a map of channel, device and package identifiers and posts it through
 * postTestRequest, and its success callback stores a true boolean. postTestRequest queues a Volley
 * POST whose body is the parameters joined as key=value pairs, passed through the app
 * environment's jniCall and then encoded. The response is decrypted, parsed with Gson and
 * dispatched to the callback according to its value code.
 */
package app.analytics2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppType;
import com.common.common.UserAppEnv;
import com.common.common.net.NetCallback;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import decoder.ByteStringDecoder;
import app.helper.UserAppHelper;
import app.model.KeyValue;

public class TestDeviceReporter {

    private final static String testDevicePath = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    private final static String testDeviceSecondaryPath = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * 测试设备上报
     * 仅在开启日志且不是 API 21、22 的设备上生效
     */
    public static void reportTestDevice(){
        // API 21 and 22 devices are excluded whatever the logging setting is.
        boolean errorDevice = Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22;
        boolean check = Logger2.isShowLog() && !errorDevice;
        Logger2.debug("TestDevice","COMLogger.isShowLog():"+ Logger2.isShowLog()+",errorDevice:"+errorDevice
                +",check:"+check);
        if(check){
            Logger2.debug("TestDevice","test device");
            // 判断是否需要上报,false需要上报
            boolean isReport = SharedPreferencesUtil.getInstance().getBoolean(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), false);
            if (isReport) {
                Logger2.debug("TestDevice","test device already report");
                return;
            }
            //拼装请求参数
            Map<String, Object> param = new HashMap<>();
            // SDK-type apps take the channel from SdkChannelUtil for the application; other app
            // types use UserAppHelper's channel.
            if(AppType.SDK.equals(UserAppHelper.getAppType())){
                param.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), SdkChannelUtil.getChannel(UserAppHelper.getApplication()));
            }else{
                param.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getChannel());
            }
            param.put("deviceId", UserAppHelper.getDeviceInfo(false));
            param.put("", UserAppHelper.getUniqueId(UserAppHelper.getApplication()));
            param.put("pkg",UserAppHelper.getApplication().getPackageName());
            param.put("oaid", DevicesUtils.getOaid());
            // The request is asynchronous, so this method returns before any callback runs.
            // Nothing is stored on failure, so the report is tried again on a later call.
            postTestRequest(param, getTestBaseUrl() + testDevicePath, 1,
                    new TypeToken<KeyValue>() {
                    }.getType(),
                    new NetCallback<KeyValue>() {
                        @Override
                        public void onSuccess(KeyValue data) {
                            Logger2.debug("TestDevice","onSuccess");
                            //上报成功后，存入sharedPref为true，标志不再上报
                            SharedPreferencesUtil.getInstance().setBoolean(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), true);
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            Logger2.debug("TestDevice","onFailed");
                        }
                    });
        }
    }
    /**
     * Rebuilds the base address on every call through decodeBase64, which logs the error and
     * returns null when decoding throws.
     */
    private static String getTestBaseUrl(){
        String str = decodeBase64("");
        Logger2.debug("TestDevice","COMPayUtil---getTestBaseUrl:"+str);
        return str;    }
    private static String decodeBase64(String str){
        try {
            // Converts the string with ScreenUtil.toBytes, Base64-decodes it with CipherUtils and
            // reads the bytes as UTF-8.
            return new String(CipherUtils.base64Decode(ScreenUtil.toBytes(str)), "UTF-8");
        } catch (Exception e) {
            Logger2.error("TestDevice", "Base64 decode failed", e);
            return null;
        }
    }

    private static  <T extends KeyValue> void  postTestRequest(final Map<String, Object> params, String url, final int retryCount,
                                                               final Type type, final NetCallback<T> callback) {
        Logger2.debug("TestDevice", "" + url + "" + params);
        // The request goes onto the shared Volley queue obtained from the application context;
        // results arrive later on Volley's listeners, which report to callback.
        final Context context = UserAppHelper.getApplication();
        VolleySingleton.getInstance(context).getRequestQueue().add(new StringRequest(Request.Method.POST, getTestBaseUrl() + testDevicePath,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger2.log(" 出参response:" + response);
                        // An empty response body calls neither callback method.
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                String dataStr = CipherUtils.decrypt(response, ByteStringDecoder.decode(new byte[]{}, new byte[]{}), "0000000000000000");
                                Logger2.log("" + dataStr);
                                T rsp = new Gson().fromJson(dataStr, type);
                                // A value code of 0 or 0000 counts as success. Any other code goes
                                // to onFailed with the value as the code and the key as the
                                // message, and a null parse result fails with -100.
                                if (rsp != null && (TextUtils.equals("0", rsp.getValue()) || TextUtils.equals("0000", rsp.getValue()))) {
                                    callback.onSuccess(rsp);
                                } else {
                                    if (rsp != null) {
                                        callback.onFailed(rsp.getValue(), rsp.getKey());
                                    } else {
                                        callback.onFailed("-100", "request net fail!");
                                    }
                                }
                            } catch (Exception e) {
                                // A decryption or parse exception is only printed, so callback
                                // receives neither onSuccess nor onFailed.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; callback is not invoked.
                Logger2.log("request fail...>" + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> urlParams = new HashMap<String, String>();
                StringBuilder sb = new StringBuilder();
                // Keys are joined in the map's iteration order, so {pkg=a, oaid=b} may join as
                // oaid=b&pkg=a.
                Object[] keys = params.keySet().toArray();
                for (Object key : keys) {
                    sb.append(key).append("=").append(params.get(key)).append("&");
                }
                String data = sb.toString();
                // The trailing separator is dropped, so an empty map yields an empty string.
                if (data.endsWith("&")) {
                    data = data.substring(0, data.length() - 1);
                }
                // The joined string passes through jniCall with pver 3 and then
                // ConfigReader.encode. Only that result is sent, as ENCODE_DATA beside a pver
                // field of 2.1; the raw parameters are not sent as separate fields.
                String pver = "3";
                String sign = UserAppEnv.getAppEnv().jniCall(pver, data);
                String encodeData = ConfigReader.encode(sign);
                urlParams.put("pver", "2.1");
                urlParams.put("ENCODE_DATA", encodeData);
                return urlParams;
            }

            @Override
            public String getBizName() {
                return "";
            }
        });
    }
}
