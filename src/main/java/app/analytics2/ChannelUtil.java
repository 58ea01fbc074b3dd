/*
 * Works out which distribution channel the installed app belongs to and keeps that answer stable
 * across launches. readChannelMeta reads the channel meta value from the manifest. resolveChannel
 * turns it into one concrete channel: a single name, a random pick among '|'-separated names, or a
 * weighted random pick among 'name:weight' entries. saveChannel then stores the name, index and ad
 * index in shared preferences, so later calls return the stored name. Preference calls that pass
 * the context field depend on init(Context) having set it, and init may also pin a channel or
 * region when matching marker files exist. The group, region, channel-name and id getters each
 * compute a value once, persist it and keep it in a field.
 */
package app.analytics2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.helper.AppConfig;
import app.helper.PayConfigReader;
import app.helper.UserAppHelper;
import app.codec.ByteStringDecoder;

import com.common.common.AppStateChecker;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Lazily created singleton whose state is per-instance caches, plus static key strings that the
 * constructor may replace.
 */
public class ChannelUtil {

    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile ChannelUtil instance = null;
    private static final String keyMetaChannel = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String keyAppChannel = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Cache for the manifest channel meta. readChannelMeta refills it while it is empty, so an
     * empty result is read again on every call.
     */
    @Nullable
    private String channelMeta = "";

    private static final String keyChannelFallback = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Filled by readAppChannelMeta and, like channelMeta, read again while empty.
     */
    private String appChannelCache = "";

    private static final String keyChannelCache = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Filled by readPublishLocalMeta and read again while empty.
     */
    private String publishLocalCache = "";

    private static String channelGroupKey = "CHANNEL_GROUP";
    private Context context;

    /**
     * These keys are not final because the constructor replaces four of them for the SDK app type.
     * That happens while the single instance is built, so every read through the instance already
     * sees the replaced values.
     */
    private static String umengChannelKey = "UMENG_CHANNEL";
    private static String appChannelKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static String umengChannelIdKey = "UMENG_CHANNEL_ID";
    private static String umengChannelAdIdKey = "UMENG_CHANNEL_AD_ID";
    private String channelGroup;

    /**
     * -1 means no marker file chose a channel. init sets it to the marker's position, and
     * getChannelId then returns it without reading preferences.
     */
    private int channelIndex = -1;
    /**
     * Set by init from a PUBLISH_LOCAL marker file. When it is non-empty, getRegionCode returns it
     * ahead of every other source.
     */
    private String localChannel;
    private static final Pattern emptyPattern = Pattern.compile("");
    private String regionCache;

    /**
     * Lazy string caches where null means not loaded yet, unlike the empty-string convention of
     * the meta caches above.
     */
    private String rawChannelId;
    private String cachedChannelId;
    private String channelNameCache;
    private String channelGroupCache;
    /**
     * Channel forced by a multi-channel marker file in init. resolveChannel returns it first
     * whenever it is non-empty.
     */
    private String cachedChannel;

    /**
     * Only for AppType.SDK are the four channel keys replaced; otherwise the defaults declared
     * above stay in use.
     */
    private ChannelUtil() {
        String appType = UserAppHelper.getAppType();
        if (AppType.SDK.equals(appType)) {
            umengChannelKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
            appChannelKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
            umengChannelIdKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
            umengChannelAdIdKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
        }
    }

    /**
     * Derives the adjusted channel id from the stored channel id and ad id and persists both.
     * getRawChannelId and getAdjustedChannelId call it when preferences hold no value yet.
     */
    private void saveChannelIds() {
        int id = ChannelUtil.getInstance().getChannelId();
        int aid = ChannelUtil.getInstance().getChannelAdId();
        // An ad id of -1 can mean nothing has been resolved yet (getChannelAdId also returns -1
        // when its install check fails), so resolveChannel runs once to store ids, and both values
        // are read again.
        if (aid == -1) { // 尝试重新解析一次
            ChannelUtil.getInstance().resolveChannel();

            id = ChannelUtil.getInstance().getChannelId();
            aid = ChannelUtil.getInstance().getChannelAdId();

        }

        // An id of 0 or -1 becomes 9 when the ad id is 1 and 0 otherwise; any other id is kept.
        // Examples: id -1 with ad id 1 gives 9, id 0 with ad id 0 gives 0, id 3 gives 3.
        int adjustedId = (id == 0 || (id == -1)) ?
                (aid == 1 ? 9 : 0) : id;
        cachedChannelId = "" + adjustedId;
        rawChannelId = "" + id;
        // Both values are persisted so that later calls to the id getters find them and skip this
        // method.
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "", adjustedId);
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "", id);
    }

    /**
     * With the A/B flag on, abc1 and abc both become abc9. With the flag off the name comes back
     * unchanged.
     */
    private String applyAdsAbSuffix(String channel) {
        if (AppStateChecker.isAdsABTest()) { //广告要进行ab测试时，把channel末尾的1换成9
            if (channel.endsWith("1")) {
                channel = channel.substring(0, channel.length() - 1) + "9";
            } else { //如果并非以1结尾的则在后面追加9
                channel = channel + "9";
            }
        }
        return channel;
    }

    /**
     * One entry of a 'name:weight' channel list. resolveChannel fills rangeStart and rangeEnd as
     * fractions of the total weight so that a random number can be matched to an entry.
     */
    static class ChannelWeight {
        private int weight; //权重
        private double rangeStart;  //用于权重选择的。
        private double rangeEnd;
        private int index; //下标。用来表示该渠道是集合中的第几个
        private String name; //渠道名称

        public ChannelWeight(int index, int weight, String name) {
            this.index = index;
            this.weight = weight;
            this.name = name;
        }

        public int getWeight() {
            return weight;
        }


        public void setRangeStart(double rangeStart) {
            this.rangeStart = rangeStart;
        }

        public double getRangeEnd() {
            return rangeEnd;
        }

        public void setRangeEnd(double rangeEnd) {
            this.rangeEnd = rangeEnd;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public double getRangeStart() {
            return rangeStart;
        }
    }

    /**
     * Double-checked locking creates the single instance on first use.
     */
    public static ChannelUtil getInstance() {
        if (instance == null) {
            synchronized (ChannelUtil.class) {
                if (instance == null) {
                    instance = new ChannelUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the group saved in preferences. On the first call without a saved value, it reads
     * the manifest group meta (empty when absent), saves it, and then keeps it in memory for the
     * rest of the process.
     */
    public String getStoredChannelGroup() {
        if (channelGroupCache == null) {
            String value = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (value == null) {
                value = ChannelUtil.getInstance().readChannelGroupMeta();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", value);
            }
            channelGroupCache = value;
        }
        return channelGroupCache;

    }

    /**
     * -9999 marks a missing preference. In that case saveChannelIds computes and stores both ids,
     * which also fills rawChannelId.
     */
    public String getRawChannelId() {
        if (rawChannelId == null) {
            int id = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
            if ((-9999) == id) {
                saveChannelIds();
            } else {
                rawChannelId = "" + id;
            }
        }
        return rawChannelId;
    }

    /**
     * Persists the chosen name, index and ad index and returns the stored name. The name gains '-'
     * plus getRegionCode() when it contains the checked substring or when channelEndWithLocal is
     * true; for example, channel x with the flag on and region US is stored as x-US.
     */
    public String saveChannel(String channel, int index, int adIndex) {
        boolean channelEndWithLocal = PayConfigReader.readBoolean("channelEndWithLocal", false);
        String channelName = channel;
        if (channel.contains("google") || channelEndWithLocal) {
            channelName = channel + "-" + getRegionCode();
        }
        SharedPreferencesUtil.getInstance().setString(context, umengChannelKey, channelName);
        SharedPreferencesUtil.getInstance().setInt(context, umengChannelIdKey, index);
        SharedPreferencesUtil.getInstance().setInt(context, umengChannelAdIdKey, adIndex);
        Logger2.log("COM-ChannelUtil", "渠道," + "channel=" + channelName + ", channel id = " + index + adIndex);
        return channelName;
    }

    /**
     * 获取保存的地区，首次调用时计算并保存
     *
     * @return
     */
    public String getStoredRegion() {
        // Same load-once pattern as getStoredChannelGroup, falling back to getRegionCode, which
        // also stores its own result under APPLocal.
        if (regionCache == null) {
            String value = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (value == null) {
                value = ChannelUtil.getInstance().getRegionCode();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", value);
            }
            regionCache = value;
        }
        return regionCache;

    }

    /**
     * A marker index set by init wins. Otherwise the stored index is read as an int, and if that
     * throws, the same key is read as a string and parsed, with -1 as the default at each step.
     */
    public int getChannelId() {
        int index = channelIndex;
        if (index != -1) {
            return index;
        }
        try {
            index = SharedPreferencesUtil.getInstance().getInt(context, umengChannelIdKey, -1);
        } catch (Exception e) {
            Logger2.warn("获取渠道ID出错:" + e.getMessage());
            try {
                index = ConfigReader.parseInt(SharedPreferencesUtil.getInstance().getString(context, umengChannelIdKey, "-1"), -1);
            } catch (Exception e2) {
                Logger2.warn("获取渠道ID出错2:" + e2.getMessage());
            }
        }
        return index;
    }

    /**
     * Uses the same -9999 sentinel as getRawChannelId but returns the adjusted id, for example '9'
     * for a raw id of -1 with ad id 1.
     */
    public String getAdjustedChannelId() {
        if (cachedChannelId == null) {
            int id = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
            if ((-9999) == id) {
                saveChannelIds();
            } else {
                cachedChannelId = "" + id;
            }
        }
        return cachedChannelId;
    }

    /**
     * Checks, in order, the marker channel from init, the name already stored, and a fresh pick
     * from the manifest meta. A fresh pick goes through saveChannel, so the same name comes back
     * on later calls. Any exception is logged and shown as a toast, and the method returns an
     * empty string.
     */
    public String resolveChannel() {
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        String channelName = SharedPreferencesUtil.getInstance().getString(context, umengChannelKey, "");
        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }
        try {
            String channel = readChannelMeta();
            if (TextUtils.isEmpty(channel)) {
                Logger2.log("COM-ChannelUtil", "");
                return "";
            }
            // Example: 'a|b|c' draws an index between 0 and 2. Only index 0 also draws an ad index
            // of 0 or 1, and 1 applies the A/B suffix; the other indexes store ad index -1.
            if (channel.contains("|") && (!channel.contains(":"))) { //多渠道。没有比例
                Logger2.log("COM-ChannelUtil", "多渠道。没有比例" + channel);
                String[] channelGroups = channel.split("\\|");
                int index = ScreenUtil.randomInt(0, channelGroups.length - 1);
                channelName = channelGroups[index];
                if (index == 0) {
                    int adIndex = ScreenUtil.randomInt(0, 1);
                    if (adIndex == 0) {
                        return saveChannel(channelName, index, adIndex);
                    } else {
                        return saveChannel(applyAdsAbSuffix(channelName), index, adIndex);
                    }
                } else {
                    return saveChannel(channelName, index, -1);
                }
            } else if (!channel.contains("|") || !channel.contains(":")) { // 只有一个渠道
                Logger2.log("COM-ChannelUtil", "只有单一渠道：" + channel);
                int adIndex = ScreenUtil.randomInt(0, 1);
                if (adIndex == 0) {
                    return saveChannel(channel, -1, adIndex);
                } else {
                    return saveChannel(applyAdsAbSuffix(channel), -1, adIndex);
                }
            } else {               //多渠道。有比例
                // Example: 'a:1|b:3' gives a total of 4 and the ranges a [0, 0.25] and b [0.25,
                // 1]. A rate of 0.6 picks b at index 1, and a rate on a shared boundary picks the
                // earlier entry.
                Logger2.log("COM-ChannelUtil", "多渠道。有比例：" + channel);
                ArrayList<ChannelWeight> channelWeightArrayList = new ArrayList<>();
                String[] channelGroups = channel.split("\\|");

                int totalWeight = 0;
                int index = 0;
                for (String channelGroup : channelGroups) {
                    String channelNames = channelGroup.split(":")[0];
                    int weightIndex =
                            Integer.parseInt(channelGroup.split(":")[1]);  //自定义的权重值。
                    totalWeight += weightIndex;
                    channelWeightArrayList.add(new ChannelWeight(index, weightIndex,
                            channelNames));
                    index++;
                }

                // The thrown exception is caught by the outer catch, which shows the toast and
                // leads to the empty return.
                if (totalWeight == 0) { //不允许权重全部配置成0
                    throw new IllegalArgumentException("当前渠道配置有误，请检查渠道比例配置是否都为0");
                }

                double rate = Math.random();
                Logger2.log("COM-ChannelUtil", "渠道随机数：" + rate);
                int rangeStart = 0;
                for (int i = 0; i < channelWeightArrayList.size(); i++) {
                    ChannelWeight weightItem = channelWeightArrayList.get(i);

                    weightItem.setRangeStart(rangeStart / (totalWeight * 1.0));  //区间为0-1
                    rangeStart += weightItem.getWeight();
                    weightItem.setRangeEnd(rangeStart / (totalWeight * 1.0));
                    // rangeStart > 0 keeps leading zero-weight entries, whose range is [0, 0],
                    // from matching a rate of exactly 0.
                    if (rangeStart > 0 && rate >= weightItem.getRangeStart() && rate <=
                            weightItem.getRangeEnd()) {
                        Logger2.log("COM-ChannelUtil",
                                "渠道随机数匹配到的区间：" + weightItem.getRangeStart() + "" + weightItem.getRangeEnd());
                        index = weightItem.getIndex();
                        Logger2.log("COM-ChannelUtil", index + "");
                        channelName = weightItem.getName();
                        Logger2.log("COM-ChannelUtil", "渠道随机数匹配到的渠道：" + channelName);
                        if (index == 0) {
                            int adIndex = ScreenUtil.randomInt(0, 1);
                            if (adIndex == 0) {
                                return saveChannel(channelName, index, adIndex);
                            } else {
                                return saveChannel(applyAdsAbSuffix(channelName), index, adIndex);
                            }
                        } else {
                            return saveChannel(channelName, index, -1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.log("COM-ChannelUtil", "渠道读取异常：" + e.getMessage());
            ToastUtils.getInstance().showToastOnUiThread(context, "渠道读取异常:" + e.getMessage(), true);
        }


        return "";
    }

    /**
     * 是否是海外渠道
     *
     * @return
     */
    public boolean isOverseasChannel() {
        // True only when getChannelWithLocal's result, including any region suffix, equals one of
        // the three Channel constants exactly.
        String channel = getChannelWithLocal();
        return Channel.GOOGLE.equals(channel) || Channel.SAMSUNG.equals(channel) || Channel.AMAZON.equals(channel);
    }


    /**
     * 读取AndroidManifest中的应用渠道meta
     *
     * @return
     */
    public String readAppChannelMeta() {
        // Reads the app-channel key from manifest meta-data. Failures, including absent metaData,
        // are swallowed and the cache stays empty, so the read is tried again on the next call.
        if (TextUtils.isEmpty(appChannelCache)) {
            try {
                appChannelCache = ConfigReader.toStringValue(UserAppHelper.getApplication().getPackageManager()
                        .getApplicationInfo(UserAppHelper.getApplication().getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.get(appChannelKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appChannelCache;
    }


    /**
     * 读取AndroidManifest中的PUBLISH_LOCAL
     *
     * @return
     */
    public String readPublishLocalMeta() {
        // Reads PUBLISH_LOCAL with the same retry-while-empty behaviour; init uses it to look for
        // region marker files.
        if (TextUtils.isEmpty(publishLocalCache)) {
            try {
                publishLocalCache = ConfigReader.toStringValue(UserAppHelper.getApplication().getPackageManager()
                        .getApplicationInfo(UserAppHelper.getApplication().getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.get("PUBLISH_LOCAL"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return publishLocalCache;
    }

    /**
     * 是否是多渠道合版
     *
     * @return
     */
    public boolean isMultiChannel() {
        // Multi-channel means the manifest channel meta contains a '|'. A null meta counts as
        // false.
        String flavorChannel = readChannelMeta();
        if (flavorChannel != null) {
            return flavorChannel.contains("|");
        }
        return false;
    }


    /**
     * 读取渠道标识
     *
     * @return
     */
    public String getFirstChannelName() {
        // Returns the first '|' entry with any ':weight' part cut off; for example, 'a:1|b:3'
        // gives a. Empty meta gives an empty string.
        String flavorChannel = "";
        try {
            String metaChannel = ChannelUtil.getInstance().readChannelMeta();
            if (metaChannel == null || metaChannel.isEmpty()) {
                Logger2.debug("渠道标识为空");
            } else {
                String[] channels = metaChannel.split("\\|");
                flavorChannel = channels[0];
                if (flavorChannel.contains(":")) {
                    flavorChannel = flavorChannel.substring(0, flavorChannel.indexOf(":"));
                }
                Logger2.debug("" + flavorChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flavorChannel;
    }

    /**
     * Does nothing until init has set the context. It overwrites the stored index that
     * getChannelId reads, although an index set by an init marker still takes precedence.
     */
    public void setExternalChannelId(int id) {
        if (context != null) {
            SharedPreferencesUtil.getInstance().setInt(context, umengChannelIdKey, id);
            Logger2.debug("外部设置渠道ID为:" + id);
        }
    }

    public int getChannelAdId() {
        // Non-install versions report -1 whatever is stored.
        if (!AppStateChecker.isInstallVersion(context)) {
            return -1;
        }
        int index = -1;
        try {
            index = SharedPreferencesUtil.getInstance().getInt(context, umengChannelAdIdKey, -1);
        } catch (Exception e) {
            Logger2.warn("获取渠道ID出错:" + e.getMessage());
            try {
                index = ConfigReader.parseInt(SharedPreferencesUtil.getInstance().getString(context, umengChannelAdIdKey, "-1"), -1);
            } catch (Exception e2) {
                Logger2.warn("获取渠道ID出错2:" + e2.getMessage());
            }
        }
        return index;
    }

    public String getAppChannel() {
        // Stored value first, then the manifest meta, which is copied into preferences so later
        // calls skip the manifest.
        String channel = SharedPreferencesUtil.getInstance().getString(context, appChannelKey, "");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        try {
            channel = readAppChannelMeta();
            Logger2.log("COM-ChannelUtil", "getAppChannel2---channel2:" + channel);
            if (!TextUtils.isEmpty(channel)) { //写进去
                SharedPreferencesUtil.getInstance().setString(context, appChannelKey, channel);
                return channel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.log("COM-ChannelUtil", ByteStringDecoder.decode(new byte[]{}, new byte[]{}));
        return "";
    }

    /**
     * 读取渠道组
     *
     * @return
     */
    public String readChannelGroupMeta() {
        // A null-checked cache that becomes empty on failure, so unlike the other meta readers a
        // missing group is read only once.
        if (channelGroup == null) {
            try {
                channelGroup = ConfigReader.toStringValue(UserAppHelper.getApplication().getPackageManager()
                        .getApplicationInfo(UserAppHelper.getApplication().getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.get(channelGroupKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (channelGroup == null) {
                channelGroup = "";
            }
        }
        return channelGroup;
    }

    /**
     * Stores the context used by the preference calls. The marker-file checks below run only when
     * Logger2 reports that it is enabled.
     */
    public void init(Context context) {
        this.context = context;
        if (!Logger2.isEnabled()) {
            return;
        }
        String channel = readChannelMeta();
        String logDir = Logger2.logDirectory;
        // With no configured log directory, the marker prefix becomes a path under external
        // storage built from the package key.
        if (TextUtils.isEmpty(logDir)) {
            String keyForAppInfo = ScreenUtil.getPackageKey(AppConfig.appType.name, context);
            logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "APP_TOOLS" + File.separator + keyForAppInfo + "_" + "CommonTestModel";
        }
        //多渠道合版，检查测试渠道文件
        if (!TextUtils.isEmpty(channel) && channel.contains("|")) {
            String[] channels = channel.split("\\|");
            for (int i = 0; i < channels.length; i++) {
                String channelAlias = channels[i].split(":")[0];
                File channelLogFile = new File(logDir + "_" + channelAlias);
                if (channelLogFile.exists()) {
                    cachedChannel = channelAlias;
                    channelIndex = i;
                    break;
                }
            }
        }
        //多版本合版，检查测试版本文件
        channel = readPublishLocalMeta();
        // PUBLISH_LOCAL is split into comma-separated 'x:y' pairs. The part after ':' names the
        // marker file and becomes localChannel, which getRegionCode then returns.
        if (!TextUtils.isEmpty(channel) && channel.contains(",")) {
            String[] channels = channel.split(",");
            for (int i = 0; i < channels.length; i++) {
                String channelAlias = channels[i].split(":")[1];
                Log.e("COM-ChannelUtil", "init: " + channelAlias);
                File channelLogFile = new File(logDir + "_" + channelAlias);
                if (channelLogFile.exists()) {
                    localChannel = channelAlias;
                    return;
                }
            }
        }


    }

    /**
     * 获取首个渠道名称，google渠道或配置了channelEndWithLocal时追加地区
     *
     * @return
     */
    public String getChannelWithLocal() {
        // Same first-entry extraction as getFirstChannelName plus the same region-suffix rule as
        // saveChannel, computed fresh on every call without storing anything.
        String flavorChannel = "";
        try {
            String metaChannel = readChannelMeta();
            if (metaChannel == null || metaChannel.isEmpty()) {
                Logger2.log("COM-ChannelUtil", "友盟渠道为空");
            } else {
                String[] channels = metaChannel.split("\\|");
                flavorChannel = channels[0];
                if (flavorChannel.contains(":")) {
                    flavorChannel = flavorChannel.substring(0, flavorChannel.indexOf(":"));
                }
                boolean channelEndWithLocal = PayConfigReader.readBoolean("channelEndWithLocal", false);
                if (flavorChannel.contains("google") || channelEndWithLocal) {
                    flavorChannel = flavorChannel + "-" + getRegionCode();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flavorChannel;
    }

    /**
     * 读取AndroidManifest的渠道meta标识
     *
     * @return
     */
    public String readChannelMeta() {
        // resolveChannel, init, isMultiChannel and both first-name helpers read the manifest
        // channel through this method.
        if (TextUtils.isEmpty(channelMeta)) {
            try {
                channelMeta = ConfigReader.toStringValue(UserAppHelper.getApplication().getPackageManager()
                        .getApplicationInfo(UserAppHelper.getApplication().getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.get(umengChannelKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channelMeta;
    }

    /**
     * 获取编译时配置的首个渠道名称，首次调用时保存
     *
     * @return
     */
    public String getChannelName() {
        // Loads from preferences, otherwise takes getFirstChannelName and saves it. While the
        // stored value exists, later manifest changes do not affect the result.
        if (channelNameCache == null) {
            String value = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (value == null) {
                value = ChannelUtil.getInstance().getFirstChannelName();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", value);
            }
            channelNameCache = value;
        }
        return channelNameCache;
    }

    /**
     * 返回当前地区
     *
     * @return
     */
    public String getRegionCode() {
        // Priority order: the marker region from init, then the value stored under APPLocal, then
        // a lookup of the device country in the PublishLocal pay config.
        if (!TextUtils.isEmpty(localChannel)) {
            return localChannel;
        }
        String countryCode = SharedPreferencesUtil.getInstance().getString(context, "APPLocal", "");
        if (!TextUtils.isEmpty(countryCode)) {
            Logger2.log("COM-ChannelUtil", "" + countryCode);
            return countryCode;
        }
        String localCache = "";
        String countryCodeDevice = DevicesUtils.getDeviceCountry(context);
        String countryCodeLang = LocaleUtils.getInstance().getLocaleCountry(context);
        String operatorDevice = DevicesUtils.getOperatorCountry(context);
        String availableLocals = PayConfigReader.readString("PublishLocal", "");
        // A config without ':' is treated as empty, so the loop finds nothing and the region
        // becomes empty.
        if (availableLocals == null || availableLocals.length() == 0 || (!availableLocals.contains(":"))) {
            availableLocals = "";
        }
        Logger2.log("COM-ChannelUtil", "" + countryCodeLang + "" + operatorDevice + "" + countryCodeDevice + "" + availableLocals);
        String[] localeArray = availableLocals.split(",");
        if (localeArray != null && localeArray.length > 0) {
            // Each 'X:Y' pair whose X ends the device country sets the result to Y, and later
            // matches overwrite earlier ones. Example: 'AA:p,US:q' with device country US gives q.
            // The locale and operator countries are only logged.
            for (String locale : localeArray) {
                String[] values = locale.split(":");
                if (values.length == 2) {
                    if (countryCodeDevice.endsWith(values[0])) {
                        localCache = values[1];
                    }
                }
            }
        }
        Logger2.log("COM-ChannelUtil", "首次获取地区:" + localCache);
        // An empty result is saved too, but the isEmpty check above ignores it, so the lookup runs
        // again on later calls.
        SharedPreferencesUtil.getInstance().setString(context, "APPLocal", localCache);
        return localCache;
    }
}
