/*
 * Logs system and process memory figures and reports whether Android considers the device low on
 * memory. isLowMemory queries ActivityManager for total, available and threshold memory and logs
 * each through formatBytes. It then logs this process's PSS and dirty-page breakdown and returns
 * the system's lowMemory flag. The formatting helpers scale raw sizes by powers of 1024 into
 * two-decimal strings.
 */
package app.analytics2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.math.BigDecimal;

/**
 * 内存工具类,可以通过isLowMemory() 方法直接判断内存是否过低，他通过查询以下信息：
 * 系统的可用内存
 * 内存低于某个阈值的时候会认为内存不足，不同机器的阈值是不同的
 * 当前进程的一些内存信息
 */

public class MemoryUtil {
    public static boolean isLowMemory(Context context){
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        String str = formatBytes(memoryInfo.totalMem)+"";
        logMemory(str);
        str= formatBytes(memoryInfo.availMem)+"";
        logMemory(str);
        str= "系统剩余内存低于 "+formatBytes(memoryInfo.threshold)+" 时视为低内存运行";
        logMemory(str);
        str="系统是否处于低内存运行："+memoryInfo.lowMemory;
        logMemory(str);

        logProcessMemory(am);
        // The result is the system's own flag; the threshold is only logged here and never
        // compared.
        return memoryInfo.lowMemory;
    }

    private static void logProcessMemory(ActivityManager am){
        int pid = android.os.Process.myPid();
        int[] pids = new int[] { pid };
        // Querying a single pid returns at most one entry; the length check guards against an
        // empty result.
        Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(pids);
        if(memInfos.length>0){
            String str = "-PSS memoryInfo,totalPss: " + formatKilobytes(memInfos[0].getTotalPss());
            logMemory(str);
            // dalvik memory
            int dalvikPss = memInfos[0].dalvikPss;// KB
            int privateDirty = memInfos[0].dalvikPrivateDirty;
            int sharedDirty = memInfos[0].dalvikSharedDirty;
            str =" dalvikPss: " + formatKilobytes(dalvikPss);
            logMemory(str);
            str =" privateDirty: " + formatKilobytes(privateDirty);
            logMemory(str);
            str =" sharedDirty: " + formatKilobytes(sharedDirty);
            logMemory(str);
            logMemory("\n");
            // native memory
            int nativePss = memInfos[0].nativePss;// KB
            privateDirty = memInfos[0].nativePrivateDirty;
            sharedDirty = memInfos[0].nativeSharedDirty;
            str =" nativePss: " + formatKilobytes(nativePss);
            logMemory(str);
            str =" privateDirty: " + formatKilobytes(privateDirty);
            logMemory(str);
            str =" sharedDirty: " + formatKilobytes(sharedDirty);
            logMemory(str);
            // other memory
            int otherPss = memInfos[0].otherPss;// KB
            privateDirty = memInfos[0].otherPrivateDirty;
            sharedDirty = memInfos[0].otherSharedDirty;
            str =" otherPss: " + formatKilobytes(otherPss);
            logMemory(str);
            str =" privateDirty: " + formatKilobytes(privateDirty);
            logMemory(str);
            str =" sharedDirty: " + formatKilobytes(sharedDirty);
            logMemory(str);
        }
    }

    /**
     * 将KB数换算成字节数后按formatBytes格式化
     */
    public static String formatKilobytes(double kb) {
        // Debug.MemoryInfo sizes are in kilobytes, so they are converted to bytes first. For
        // example, 2048 KB becomes 2097152 bytes and formats as 2.00.
        return formatBytes(kb * 1024);
    }

    /**
     * 将byte数换算为KB、MB、GB或TB并保留两位小数；小于1KB时返回带Byte的字节数
     */
    public static String formatBytes(double bytes) {
        String retStr = "";
        // Each branch divides by 1024 once more until the value is under 1024, then rounds half-up
        // to two places. For example, 1536 bytes gives b = 1.5 and the string 1.50.
        double b = bytes / 1024;// return KB

        if (b < 1) {
            // Below one kilobyte the raw double is returned with its default formatting, so 512
            // bytes gives 512.0Byte.
            return bytes + "Byte";
        }
        if (b < (1024)) {
            // Passing the Double.toString text to BigDecimal makes rounding work on the printed
            // decimal, not the binary value. So 2.675 rounds to 2.68, whereas new
            // BigDecimal(2.675) would round to 2.67.
            BigDecimal bigDecimal = new BigDecimal(Double.toString(b));
            BigDecimal setScale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            retStr += setScale.toPlainString() + "";
        } else {
            b = b / 1024;
            if (b < (1024)) {
                BigDecimal bigDecimal = new BigDecimal(Double.toString(b));
                BigDecimal setScale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                retStr += setScale.toPlainString() + "";
            } else {
                b = b / 1024;
                if (b < (1024)) {
                    BigDecimal bigDecimal = new BigDecimal(Double.toString(b));
                    BigDecimal setScale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    retStr += setScale.toPlainString() + "";
                } else {
                    // The last level has no upper bound, so whatever remains after four divisions
                    // is formatted here.
                    b = b / 1024;
                    BigDecimal bigDecimal = new BigDecimal(b);
                    BigDecimal setScale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    retStr += setScale.toPlainString() + "";
                }
            }
        }
        return retStr;
    }

    private static void logMemory(String msg){
        Logger2.debug("MemoryUtil",msg);
    }
}
