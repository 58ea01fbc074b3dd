/*
 * Picks the ad configuration JSON for this device from bundled assets, keeps a copy in the app's
 * files directory and returns it decrypted. Asset choice tries a low-memory file, then a device-id
 * file, then the OTHER and CN fallbacks, and the decrypted result is cached in the singleton.
 * getConfigContant serves assets on the first launch and the local file afterwards. It falls back
 * to assets when the local appId differs from the package name or "country" is absent.
 * modifyNetConfig replaces the local file by writing a temp file and renaming it over the live
 * one, keeping the previous file as a backup.
 */
package config.adz;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import gson.config.bean.local.AdzConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import adutil.DeviceMemoryUtil;

import app.analytics2.ScreenUtil;

import codec.ByteStringDecoder;

import app.helper.UserAppHelper;

import sdk.AdzSdkConfig;

import app.analytics2.CipherUtils;

import adutil.AdPolicy;

import com.common.common.AppStateChecker;

public class AdzConfigManager {
    /**
     * Prefix of per-device asset names: device id "ab" becomes "AdzConfig_AB.json".
     */
    public static final String ADZ_CONFIG = "AdzConfig_";
    public static final String ADZ_CONFIG_FILE = "AdzConfig.json";
    public static final String ADZ_CONFIG_FILE_BK = "AdzConfigbk.json";
    public static final String ADZ_CONFIG_FILE_TEMP = "AdzConfigtemp.json";
    public static final String ADZ_CONFIG_FILE_CN = "AdzConfig_CN.json";
    public static final String ADZ_CONFIG_FILE_OTHER = "AdzConfig_OTHER.json";

    public static final String ADZ_CONFIG_FILE_LOW_MEMORY = "AdzConfig_OTHER_MEMORY.json";
    public static final String JSON_NAME = ".json";
    private static final String ADZ_CONFIG_FILE_MD5KEY = "ADZ_CONFIG_FILE_MD5";

    /**
     * Decrypted assets config; once non-empty, readAssest returns it without touching assets or
     * files again for the life of the singleton.
     */
    private String mAssetsData;
    private static AdzConfigManager instance;
    /**
     * Set by getConfigContant on the first-launch path; while false and the launch count is zero
     * or below, readAssest overwrites the local file from assets.
     */
    private boolean firstLuncherAssest = false;
    private static String API_KEY = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    private AdzConfigManager() {
    }

    private boolean copyAssets(Context context, String fileName, File destFile) {
        AssetManager assetManager = context.getAssets();
        // Resources open in order, so a missing asset throws before the output file is created or
        // truncated, and the method returns false.
        try (InputStream inputStream = assetManager.open(fileName);
             OutputStream outputStream = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Result is the SDK appId when set, "" when no asset config is found, and null when the asset
     * config parses but has no appId.
     */
    public static String getAdzConfigAppId(Context context) {
        String appid = "";
        if (!TextUtils.isEmpty(AdzSdkConfig.getInstance().appId)) {
            appid = AdzSdkConfig.getInstance().appId;
        } else {
            String conf = getInstance().readAssest(context);
            if (!TextUtils.isEmpty(conf)) {
                appid = getInstance().getAppid(conf);
            }
        }
        return appid;
    }

    private String getAppid(String config) {
        if (config == null || config.length() == 0) {
            return null;
        }
        AdzConfig instance = null;
        try {
            // Any parse failure is swallowed and leaves instance null, which gives a null appId.
            instance = new Gson().fromJson(config, AdzConfig.class);
        } catch (Exception e) {
        }
        if (instance != null && !TextUtils.isEmpty(instance.getAppId())) {
            return instance.getAppId();
        }
        return null;
    }

    private String getCountryAsset(Context context, String countryName) {
        StringBuilder result = new StringBuilder();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(context.getAssets().open(countryName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            // Lines are joined with no separator, and a missing asset yields "" because the
            // IOException is swallowed.
            while ((line = bufReader.readLine()) != null)
                result.append(line);
            bufReader.close();
            inputReader.close();
        } catch (IOException e) {
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                }
            }
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                }
            }
        }
        return result.toString();
    }

    public static AdzConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdzConfigManager.class) {
                if (instance == null) {
                    instance = new AdzConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * A plain substring test: "country" anywhere in the text, even inside a value, passes.
     */
    private boolean hasCountry(String config) {
        if (config == null) {
            return false;
        }
        return config.contains("country");
    }

    /**
     * read json data form assest folder
     *
     * @param context
     */
    private String readAssest(Context context) {
        if (!TextUtils.isEmpty(mAssetsData)) {
            return mAssetsData;
        }

        String sourcefile = "";
        String conf = "";
        long deviceMemory = DeviceMemoryUtil.getDevMemory();
        // Devices reporting at most 2 * 1024 = 2048 from getDevMemory try the low-memory asset
        // first.
        if (deviceMemory <= 2 * 1024L) {
            //低内存config
            sourcefile = ADZ_CONFIG_FILE_LOW_MEMORY;
            if (!TextUtils.isEmpty(sourcefile)) {
                conf = getCountryAsset(context, sourcefile);
            }
        }
        // 获取国家代码
        String deviceId = UserAppHelper.getDeviceId(context);
        // 开启屏蔽国内配置获取
        if (AdPolicy.getInstance().getAdNoCN(context) && !TextUtils.isEmpty(deviceId) && deviceId.equalsIgnoreCase("")) {
            deviceId = "";
        }
        // The device-id asset is tried only when the low-memory step was skipped or gave nothing.
        if (TextUtils.isEmpty(conf) && !TextUtils.isEmpty(deviceId)) {
            // 拼接国家名称
            sourcefile = ADZ_CONFIG + deviceId.toUpperCase() + JSON_NAME;
            conf = getCountryAsset(context, sourcefile);
        }
        if (TextUtils.isEmpty(conf)) {
            // 获取其他国家配置
            sourcefile = ADZ_CONFIG_FILE_OTHER;
            conf = getCountryAsset(context, sourcefile);
        }
        if (TextUtils.isEmpty(conf)) {
            sourcefile = ADZ_CONFIG_FILE_CN;
            conf = getCountryAsset(context, sourcefile);
        }
        // sourcefile holds the last name tried, so when every lookup is empty it is the CN name.
        File file = new File(context.getFilesDir(), ADZ_CONFIG_FILE);
        int launcherCount = AppStateChecker.getUserLauncherCount();
        if (!file.exists() || (launcherCount <= 0 && !firstLuncherAssest)) {
            // The raw asset, possibly encrypted, is copied; only the in-memory cache holds the
            // decrypted text.
            copyAssets(context, sourcefile, file);
        }
        mAssetsData = getDecryptConfig(conf);
        return mAssetsData;
    }

    /**
     * read conf from mFile
     *
     * @param mFile
     * @return
     */
    private String readConfigContant(File mFile) {
        String line = null;
        StringBuffer sb = null;
        String splitRegex = "\r|\n";
        String replaceWith = "";
        String charset = "UTF-8";
        try (BufferedReader mInputStream = new BufferedReader(new InputStreamReader(new FileInputStream(mFile), charset))) {
            sb = new StringBuffer();
            while ((line = mInputStream.readLine()) != null) {
                // Each line is trimmed and concatenated with no separator; any failure, including
                // a missing file, returns null.
                sb.append(line.trim().replaceAll(splitRegex, replaceWith));
            }
        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }

    public String getConfigContant(Context context) {

        String conf = null;
        int launcherCount = AppStateChecker.getUserLauncherCount();
        // 初次进入同步
        if (launcherCount <= 0 && !firstLuncherAssest) {
            // The flag is set before reading, so later calls in the same process take the
            // local-file branch even while the launch count is still zero.
            firstLuncherAssest = true;
            conf = readAssest(context);
        } else {
            conf = readConfigContant(new File(context.getFilesDir(), ADZ_CONFIG_FILE));
            // A missing file gives null here, getAppid then gives null, and unless the package
            // name is also null the check below falls back to assets.
            conf = getDecryptConfig(conf);
            String packageName = ScreenUtil.getPackageName();
            String appId = getAppid(conf);
            // 本地文件的 appId 不匹配或缺少国家字段时，改用 assets 中的配置
            if (!TextUtils.equals(packageName, appId) || !hasCountry(conf)) {
                conf = readAssest(context);
            }
        }
        return conf;
    }

    public String getDecryptConfig(String conf) {
        //解密
        if (!TextUtils.isEmpty(conf) && !conf.contains("\"appId\"")) {
            try {
                conf = CipherUtils.decrypt(conf, API_KEY, null);
            } catch (Exception e) {
            }

        }
        return conf;
    }


    /**
     * modify the conf
     *
     * @param context
     * @param conf
     * @return
     */
    public boolean modifyNetConfig(Context context, String conf) {
        File file = new File(context.getFilesDir(), ADZ_CONFIG_FILE);
        File tempConfig = new File(context.getFilesDir(), ADZ_CONFIG_FILE_TEMP);
        // The swap runs only after the temp write succeeds: the live file becomes the backup, then
        // the temp file becomes live. The rename results are not checked, so true is returned once
        // writing succeeds.
        boolean success = writeConfigContant(context, tempConfig, conf);
        if (success) {
            File bk = new File(context.getFilesDir(), ADZ_CONFIG_FILE_BK);
            file.renameTo(bk);
            tempConfig.renameTo(file);
            return true;
        }
        return false;
    }

    /**
     * append the conf to mFile
     *
     * @param context
     * @param mFile
     * @return
     */
    public boolean writeConfigContant(Context context, File mFile, String rpl) {
        if (rpl == null) {
            // A null config writes nothing and counts as success.
            return true;
        }
        // The writer appends to any existing content and adds a newline; readConfigContant strips
        // line breaks when reading back.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(mFile, true))) {
            bw.write(rpl);
            bw.newLine();
            bw.flush();
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
