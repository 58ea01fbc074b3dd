/*
 * Keeps the gift order list as one JSON string under a single key in the store
 * SharedPreferencesUtil reaches without a Context. saveGifts replaces the whole list. removeOrders
 * reads the list back, drops the acknowledged orders and saves the rest, a read-modify-write done
 * without locking.
 */
package gift;

import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The given-gift orders handed to the game and not yet acknowledged to the pay server, kept across launches.
 */
public class GivenGiftCache {
    private static final String KEY = "given_gift_orders";

    /** Keeps the orders of the latest query (the pay server answers all it still owes). */
    public static void saveGifts(List<Map<String, String>> gifts) {
        SharedPreferencesUtil.getInstance().setString(KEY, new Gson().toJson(gifts));
    }

    /** Drops the acknowledged orders, numbers separated by commas. */
    public static void removeOrders(String orderNos) {
        // Splitting "o1,o2" gives ["o1","o2"]; spaces are kept, so in "o1, o2" the second number
        // is " o2", which matches no stored orderNo.
        List<String> acknowledged = Arrays.asList(orderNos.split(","));
        // "[]" is used when nothing is saved yet; it parses to an empty list, so nothing is
        // removed and "[]" is saved back.
        List<Map<String, String>> gifts = new Gson().fromJson(SharedPreferencesUtil.getInstance().getString(KEY, "[]"),
                new TypeToken<List<Map<String, String>>>() {
                }.getType());
        // Matches on each map's orderNo entry; orders not named in the argument stay.
        gifts.removeIf(gift -> acknowledged.contains(gift.get("orderNo")));
        saveGifts(gifts);
    }
}
