package pay;

import com.common.common.AppStateChecker;

import legacypay.LegacyPayApi;

import app.payment.OrderPayModule;

import app.helper.PayConfigReader;

import app.analytics2.ConfigReader;

import payapi.PayApi;

/**
 * 支付 API 工厂类。
 * 由在线参数 enable_pay_api_v3 与本地 enablePayApiV3 得出的值为 1 时返回 OrderPayModule，
 * 否则返回 LegacyPayApi。
 */
public class PayApiFactory {
    public static boolean usePayApiV3 = ConfigReader.toInt(
            AppStateChecker.getOnlineConfigParams("enable_pay_api_v3"),
            PayConfigReader.readInt("enablePayApiV3", 0)) == 1;

    /**
     * 根据当前配置创建支付 API 实例。
     *
     * @return PayApi 实例：v3 或旧版 Legacy
     */
    public static PayApi createPayApi() {
        if (usePayApiV3) {
            return new OrderPayModule();
        } else {
            return new LegacyPayApi();
        }
    }
}
