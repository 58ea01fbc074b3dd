/*
 * Handles a device's cloud save archives over Volley: fetching the entry stored under a key,
 * uploading one and deleting one, each as a form POST. Each request's parameter map is turned into
 * JSON, passed through UserAppEnv's jniCall and ConfigReader.read, and sent as ENCODE_DATA.
 * Replies arrive as text, are decrypted with the shared cryptoKey and parsed as JSON, and a "code"
 * of "0000" counts as success. A fetch that returns a download URL starts a second GET to the CDN
 * host, whose body is URL-decoded and handed to the caller. Outcomes reach the caller
 * asynchronously through callbacks, with 1 for success and 0 for failure.
 */
package fenrirex;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.utils.DevicesUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.analytics2.ConfigReader;
import app.analytics2.CipherUtils;
import app.analytics2.Logger2;

import app.helper.UserAppHelper;

import codec.ByteStringDecoder;

/**
 * Holds no instance state; cryptoKey is the only shared field, and all three POST listeners read
 * it to decrypt replies.
 */
public class FenriRexHelper {

    // Key used to decrypt the server's responses.
    private static final String cryptoKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Reports code 1 with empty content when nothing is stored, either "0000" with no downloadUrl
     * or "-10". Any other code, a missing code, a decrypt or parse failure, an empty body or a
     * network error gives code 0. A "0000" reply with a URL reports nothing here and hands off to
     * downloadFile, whose listener calls back later.
     */
    public static void queryData(String key,DownloadCallback callback){

        // getParams reads this map when Volley builds the body, after add has returned, so every
        // entry must be put before the request is queued.
        Map<String,String> map = new HashMap<>();
        map.put("dataKey",key);
        map.put("", UserAppHelper.getChannel());
        map.put("deviceId", DevicesUtils.cTyst());

        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue()
        .add(new StringRequest(Request.Method.POST, "https://archive.savehost.example:8637/FenriRexServ/device/getData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // An empty body gets the same "server interface fail" message as a network error.
                if(!TextUtils.isEmpty(response)){
                    try{
                        // A decrypt failure throws into the catch below and is reported as an
                        // unknown failure with code 0.
                        response = CipherUtils.decrypt(response,cryptoKey,"0000000000000000");
                        log("get cloud archive："+response);

                        JSONObject json = new JSONObject(response);
                        if(json.has("code")){
                            if(TextUtils.equals("0000",json.optString("code"))){

                                // If the reply has no "data" object, optJSONObject returns null
                                // and the next line throws, which the catch reports as an unknown
                                // failure.
                                JSONObject data = json.optJSONObject("data");
                                String downloadUrl = data.optString("downloadUrl");
                                if(TextUtils.isEmpty(downloadUrl)){
                                    callback.onResult(1,"get cloud archive success,data empty",key,"");
                                }else{
                                    // Success is not reported yet; the download request's own
                                    // listener calls the same callback with the file content.
                                    downloadFile(key,downloadUrl,callback);
                                }

                            }else if(TextUtils.equals("-10",json.optString("code"))){
                                // "-10" is treated like a successful fetch of an empty archive, so
                                // the caller gets code 1 and empty content.
                                callback.onResult(1,"get cloud archive success,data empty",key,"");
                            }else{
                                callback.onResult(0,"get cloud archive fail, reason：unknow",key,"");
                            }
                        }else{
                            callback.onResult(0,"get cloud archive fail, reason：unknow",key,"");
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                        callback.onResult(0,"get cloud archive fail, reason：unknow",key,"");
                    }
                }else{
                    callback.onResult(0,"get cloud archive fail, reason：server interface fail",key,"");
                }

            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(0,"get cloud archive fail, reason：server interface fail",key,"");
                log("get cloud archive fail ："+error.getMessage());
            }
        }){
            @Override
            public String getBizName() {
                // Returns the FENRIREX entry's biz name; uploadData and deleteData use the same
                // entry.
                return HostConstants.FENRIREX.getBizName();
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> params = new HashMap<>();
                Gson gson = new Gson();
                // Gson turns the map into one JSON object string; with key "slot1", the text
                // includes "dataKey":"slot1" along with the other entries.
                String param = gson.toJson(map);

                params.put("","1.1");
                // Only the transformed text goes on the wire; the plain JSON appears only in the
                // log line below.
                params.put("ENCODE_DATA", ConfigReader.read(UserAppEnv.getAppEnv().jniCall("3", param)));

                log("get cloud archive params = ："+param);

                return params;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {

                // If decoding throws, result stays null and success is still delivered, and
                // onResponse treats the null as an empty body.
                String result = null;

                try {
                    result = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public boolean useFrameworkEncryption() {
                return true;
            }
        });

    }

    /**
     * All logging funnels through here to Logger2 under the "FenriRexHelper" tag; log is the
     * public wrapper around it.
     */
    private static void writeLog(String msg){
        Logger2.log("FenriRexHelper",msg);
    }

    /**
     * The path is appended unchanged after the CDN base address, with no encoding or slash
     * handling, so the caller passes what goes after it.
     */
    private static void requestFileDownload(String key,String path, DownloadCallback callback){

        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue()
                .add(new Request<byte[]>(Request.Method.GET,"https://cdn-archive.savehost.example/" + path,new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stays 0 when the error carries no network response, such as a timeout or
                        // a lost connection.
                        int statusCode = 0;
                        if(error != null && error.networkResponse != null){
                            statusCode = error.networkResponse.statusCode;
                        }

                        callback.onResult(0,"get cloud archive fail, reason：download file fail",key,"");
                        log("download file fail ："+"status code ："+statusCode);
                    }
                }){
                    @Override
                    public String getBizName() {
                        return HostConstants.CDN_ARCHIVE.getBizName();
                    }

                    @Override
                    public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                        // Keeps the raw bytes; text decoding happens in deliverResponse, which is
                        // overridden directly because this request has no Listener.
                        return Response.success(response.data,HttpHeaderParser.parseCacheHeaders(response));
                    }

                    @Override
                    public void deliverResponse(byte[] response) {
                        try{
                            String result = new String(response,"utf-8");
                            try{
                                // Reverses the URLEncoder step in uploadData: "a+b%26c" becomes "a
                                // b&c". A malformed percent sequence makes URLDecoder throw, and
                                // then the undecoded UTF-8 text is passed on.
                                result = URLDecoder.decode(result, "UTF-8");
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            log("download file content："+result);

                            // Code 1 with the decoded text as content; the queryData path for an
                            // empty archive also uses code 1, but its content is empty.
                            callback.onResult(1,"get cloud archive success",key,result);
                        }catch(UnsupportedEncodingException e){
                            e.printStackTrace();
                            callback.onResult(0,"get cloud archive fail, reason：download file fail",key,"");
                        }
                    }
                });

    }

    /**
     * Reports code 1 only when the decrypted reply has code "0000". Any other code, an empty body,
     * a decrypt or parse failure or a network error gives code 0 with the same message.
     */
    public static void uploadData(String key,String data,ResultCallback callback){

        Map<String,String> map = new HashMap<>();

        try{
            // Encodes the payload so download can reverse it: "a b&c" is sent as "a+b%26c". If
            // encoding throws, the raw string is sent instead.
            data = URLEncoder.encode(data, "UTF-8");
        }catch(Exception e){
            e.printStackTrace();
        }

        map.put("dataKey",key);
        map.put("",data);
        map.put("", UserAppHelper.getChannel());
        map.put("deviceId", DevicesUtils.cTyst());

        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue()
                .add(new StringRequest(Request.Method.POST, "https://archive.savehost.example:8637/FenriRexServ/device/reportData", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(!TextUtils.isEmpty(response)){
                            try{
                                response = CipherUtils.decrypt(response,cryptoKey,"0000000000000000");
                                log("upload cloud archive result ："+response);

                                JSONObject json = new JSONObject(response);
                                // Unlike queryData, "-10" has no special case here and counts as a
                                // failure.
                                if(json.has("code") && TextUtils.equals("0000",json.optString("code"))){
                                    callback.onResult(1,"upload cloud archive success",key);
                                }else{
                                    callback.onResult(0,"upload cloud archive fail",key);
                                }

                            }catch(Exception e){
                                e.printStackTrace();
                                callback.onResult(0,"upload cloud archive fail",key);
                            }
                        }else{
                            callback.onResult(0,"upload cloud archive fail",key);
                        }

                    }
                },new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("upload cloud archive fail...>"+error.getMessage());
                        callback.onResult(0,"upload cloud archive fail",key);
                    }
                }){
                    @Override
                    public String getBizName() {
                        return HostConstants.FENRIREX.getBizName();
                    }

                    @Override
                    public Map<String, String> getParams() throws AuthFailureError {

                        Map<String,String> params = new HashMap<>();
                        Gson gson = new Gson();
                        String param = gson.toJson(map);

                        params.put("","1.1");
                        params.put("ENCODE_DATA", ConfigReader.read(UserAppEnv.getAppEnv().jniCall("3", param)));
                        log("upload cloud archive params = ："+param);

                        return params;
                    }

                    @Override
                    public Response<String> parseNetworkResponse(NetworkResponse response) {

                        String result = null;

                        try {
                            result = new String(response.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    @Override
                    public boolean useFrameworkEncryption() {
                        return true;
                    }
                });

    }

    /**
     * The public entry for fetching archive content directly from a CDN path; queryData also calls
     * it once the server has returned a downloadUrl.
     */
    public static void downloadFile(String key,String path, DownloadCallback callback) {
        requestFileDownload(key,path,callback);
    }

    public static void log(String msg){
        writeLog(msg);
    }

    /**
     * A null or empty key leaves "dataKeys" out of the payload entirely, and the callback still
     * echoes the key exactly as passed. Success needs code "0000" in the decrypted reply.
     */
    public static void deleteData(String key, ResultCallback callback) {

        Map<String,String> map = new HashMap<>();
        if(!TextUtils.isEmpty(key)){
            map.put("dataKeys",key);
        }
        map.put("", UserAppHelper.getChannel());
        map.put("deviceId", DevicesUtils.cTyst());

        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue()
                .add(new StringRequest(Request.Method.POST, "https://archive.savehost.example:8637/FenriRexServ/device/delData", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(!TextUtils.isEmpty(response)){
                            try{

                                response = CipherUtils.decrypt(response, cryptoKey,"0000000000000000");
                                log("delete cloud archive result ："+response);

                                JSONObject json = new JSONObject(response);
                                if(json.has("code") && TextUtils.equals("0000",json.optString("code"))){
                                    callback.onResult(1,"delete cloud archive success",key);
                                }else{
                                    callback.onResult(0,"delete cloud archive fail",key);
                                }

                            }catch(Exception e){
                                e.printStackTrace();
                                callback.onResult(0,"delete cloud archive fail",key);
                            }
                        }else{
                            callback.onResult(0,"delete cloud archive fail",key);
                        }

                    }
                },new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("delete cloud archive fail...>"+error.getMessage());
                        callback.onResult(0,"delete cloud archive fail",key);
                    }
                }){
                    @Override
                    public String getBizName() {
                        return HostConstants.FENRIREX.getBizName();
                    }

                    @Override
                    public Map<String, String> getParams() throws AuthFailureError {

                        Map<String,String> params = new HashMap<>();
                        Gson gson = new Gson();
                        String param = gson.toJson(map);

                        params.put("","1.1");
                        params.put("ENCODE_DATA",ConfigReader.read(UserAppEnv.getAppEnv().jniCall("3",param)) );
                        log("delete cloud archive params = ："+param);

                        return params;
                    }

                    @Override
                    public Response<String> parseNetworkResponse(NetworkResponse response) {

                        String result = null;

                        try {
                            result = new String(response.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    @Override
                    public boolean useFrameworkEncryption() {
                        return true;
                    }
                });

    }

    /**
     * code is 1 on success and 0 on failure, msg is readable text for logging, and key echoes the
     * key given to uploadData or deleteData.
     */
    public interface ResultCallback{
        void onResult(int code, String msg,String key);
    }

    /**
     * content holds the decoded file text after a successful download; it is an empty string on
     * failure and when the server reports nothing stored.
     */
    public interface DownloadCallback{
        void onResult(int code, String msg, String key, String content);
    }

}
