/*
 * Declares one callback method that receives a single currency string argument.
 */
package payment.billing;

public interface CurrencyCallback {
    void onGetCurrency(String allowCurrency);
}
