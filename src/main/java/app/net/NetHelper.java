/*
 * Sends an encrypted Volley request and turns the encrypted reply into a typed BaseResponse.
 * postRequest builds a StringRequest. Its getParams turns the parameter map into JSON, passes it
 * through a native call and an encoder, and sends it as the single field ENCODE_DATA.
 * parseNetworkResponse decodes the body as UTF-8, and the response listener decrypts it, parses it
 * with Gson into the caller's type and reports success only for the codes "0" or "0000". Every
 * failure reports code -100, except a parsed response with another code, which passes on its own
 * code and message.
 */
package app.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.givengift.net.NetCallback;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import app.helper.UserAppHelper;

import app.analytics2.CipherUtils;
import app.analytics2.ConfigReader;
import app.analytics2.Logger2;

import app.codec.ByteStringDecoder;

import app.response.BaseResponse;

public class NetHelper {
    private static final String encryptKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static String TAG = "NetHelper";

    public static void logMessage(String msg) {
        Logger2.log(TAG, msg);
    }

    /**
     * 发送请求,返回的数据解密后按type解析并回调给listener
     */
    public static <T extends BaseResponse> void postRequest(Map<String, Object> params, String url, int method, final Type type, final NetCallback<T> listener) {
        logMessage("" + url + "" + params);
        // The queue holder is obtained with the application context rather than a caller's
        // context.
        VolleySingleton volleySingleton = VolleySingleton.getInstance(UserAppHelper.getApplication());
        //新建一个请求 StringRequest
        StringRequest stringRequest = new StringRequest(method, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        logMessage(" 出参response:" + response);
                        // An empty or null body fails before decryption is attempted.
                        if (TextUtils.isEmpty(response)) {
                            listener.onFailed("-100", "empty response");
                            return;
                        }
                        try {
                            //  加密方式一：返回的数据进行解密
                            String result = CipherUtils.decrypt(response, ByteStringDecoder.decode(new byte[]{}, new byte[]{}), "0000000000000000");
                            logMessage("" + result);//解密后的字符串
                            Gson gson = new Gson();
                            T resultModel = gson.fromJson(result, type);
                            // Two success codes are accepted: a parsed code "0000" calls
                            // onSuccess, while "1" calls onFailed with that code and the server's
                            // message.
                            if (resultModel != null && (TextUtils.equals("0", resultModel.getCode()) || TextUtils.equals("0000", resultModel.getCode()))) {
                                listener.onSuccess(resultModel);
                            } else {
                                // A null model, as Gson returns for empty decrypted text, is
                                // reported as a generic network failure.
                                if (resultModel != null) {
                                    listener.onFailed(resultModel.getCode(), resultModel.getMsg());
                                } else {
                                    listener.onFailed("-100", "request net fail!");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onFailed("-100", "bad response: " + e);
                        }
                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logMessage("upload cloud archive fail...>" + error.getMessage());
                        // Transport errors never reach decryption and always report code -100 with
                        // Volley's message.
                        listener.onFailed("-100", "request net fail! " + error.getMessage());
                    }
                }) {

            @Override
            public String getBizName() {
                return HostConstants.PAY.getBizName();
            }

            // 加密方式二：对传输参数进行加密
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The order matters: JSON first, then the native transform selected by "3", then
                // the encoder; the request body carries only the resulting ENCODE_DATA value,
                // never the raw keys.
                Map<String, String> map = new HashMap<String, String>();
                Gson gson = new Gson();
                String encodeData = gson.toJson(params);
                encodeData = UserAppEnv.getAppEnv().jniCall("3", encodeData);
                encodeData = ConfigReader.encode(encodeData);
                map.put("ENCODE_DATA", encodeData);
                return map;
            }

            @Override
            public boolean useFrameworkEncryption() {
                return true;
            }

            /**
             * 重写该方法，手动指定编码格式为utf-8的编码
             */

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                // If decoding fails, the null result is still delivered as a success, and
                // onResponse then treats it as an empty response.
                String result = null;
                try {
                    result = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(result,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

        };
        //将请求加入全局队列中
        volleySingleton.getRequestQueue().add(stringRequest);
    }
}
