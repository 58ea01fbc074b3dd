/*
 * Reads and sets the current window's brightness as a whole-number percentage.
 * setBrightnessPercent clamps its input to 1–100 and hands a 0.01–1.0 fraction to applyBrightness,
 * which overrides the brightness of this activity's window only and leaves the system setting
 * alone. getBrightnessPercent reads the window override and, when there is none, falls back to the
 * system brightness scaled by the device's maximum. When neither gives a positive value, it
 * reports 50.
 */
package app.analytics2;

import android.app.Activity;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度工具类
 *
 */

public class BrightnessUtil {
    /**
     * 设置屏幕亮度百分比，范围 1 到 100
     */
    public static void setBrightnessPercent(Activity activity, int changeBrightness) {

        // Out-of-range input is clamped rather than rejected: 0 becomes 1 and 150 becomes 100, so
        // the window never receives 0 or a value above full.
        if (changeBrightness < 1) {
            changeBrightness = 1;
        }
        if (changeBrightness > 100) {
            changeBrightness = 100;
        }
        applyBrightness(activity, (float) changeBrightness / 100f);
    }

    /**
     * Looks up the platform's maximum brightness resource by name in the android package. It falls
     * back to 255 when the resource is absent (id 0) or the lookup throws.
     */
    private static int getMaxBrightness() {
        int result = DEFAULT_MAX_BRIGHTNESS;
        try {
            Resources system = Resources.getSystem();
            int resId = system.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            if (resId != 0) {
                result = system.getInteger(resId);
            } else {
                result = DEFAULT_MAX_BRIGHTNESS;
            }
        } catch (Exception ex) {
            result = DEFAULT_MAX_BRIGHTNESS;
        }
        return result;
    }

    private static final int DEFAULT_MAX_BRIGHTNESS = 255;

    private static void applyBrightness(Activity activity, float changeBrightness) {
        Logger2.debug("COMBrightnessUtil", "changeBrightness:" + changeBrightness);

        // Clamped again because this method receives a raw fraction; the 0.01 floor matches 1
        // percent.
        if (changeBrightness < 0.01f) {
            changeBrightness = 0.01f;
        }
        if (changeBrightness > 1) {
            changeBrightness = 1;
        }
        // The change takes effect only once the modified attributes are written back with
        // setAttributes.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = changeBrightness;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 获取屏幕亮度百分比
     */
    public static int getBrightnessPercent(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        float fl = lp.screenBrightness;
        if (fl == -1) {
            // 窗口未单独设置亮度时，读取系统亮度
            try {
                int brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                // A system value above the maximum is ignored, which leaves fl at -1 so it falls
                // through to the 50 default. For example, 128 with a maximum of 255 gives about
                // 0.502, reported as 50.
                if (brightness <= getMaxBrightness()) {
                    fl = 1.0f * brightness / getMaxBrightness();
                }
            } catch (Exception ex) {

            }
        }
        if (fl == -1 || fl <= 0) {
            fl = 0.5f;
        }
        // Truncates rather than rounds, so 0.999 reports 99.
        return (int) (fl * 100);
    }

}
