package payment.billing;

/**
 * Three outcomes: a success flag, a failure with code and message, or a skip.
 */
public interface ValidateCallback {
    /**
     * @param isSuccess 是否成功
     */
    void onSuccess(boolean isSuccess);

    /**
     * @param errorCode 错误码
     * @param errorMsg  错误描述
     */
    void onFailed(int errorCode, String errorMsg);

    /**
     * @param skipType 跳过类型
     */
    void onSkip(int skipType);
}
