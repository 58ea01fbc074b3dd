/*
 * Fixed catalogue of the in-app purchase products as enum constants. Each constant holds a type,
 * the product id stored as payId, a title, a description, a price string and the store SKU. Two
 * static lookups search values() linearly: one maps a payId to its constant, the other maps a SKU
 * to its payId. In every entry payId and sku are the same string.
 */
package com.common.ad.googlepay;

public class PayConstant {
    /**
     * Constant names are declared in alphabetical order, not by price, and values() returns them
     * in that order.
     */
    public enum PayItem {
        /**
         * The only entry with type 2; every other entry has type 1. Its title and des are empty.
         */
        a_ads(2,
        /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.ads",
        /*商品Id*/
        "",
        /*商品名字*/
        "",
        /*商品描述*/
        "5.99",
        /*价格*/
          "closet.puzzle.sort.match.pair.connect.ads"
        /*SKU*/


      ),
        /**
         * The bag entries have empty title and des; only price differs between them.
         */
        a_bag1(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.bag1",
          /*商品Id*/
          "",
          /*商品名字*/
          "",
          /*商品描述*/
          "2.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.bag1"
          /*SKU*/
        ),
        a_bag2(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.bag2",
          /*商品Id*/
          "",
          /*商品名字*/
          "",
          /*商品描述*/
          "6.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.bag2"
          /*SKU*/
        ),
        /**
         * Same price string as bag2; the price is kept as text, not as a number.
         */
        a_bag3(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.bag3",
          /*商品Id*/
          "",
          /*商品名字*/
          "",
          /*商品描述*/
          "6.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.bag3"
          /*SKU*/
        ),
        a_bag4(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.bag4",
          /*商品Id*/
          "",
          /*商品名字*/
          "",
          /*商品描述*/
          "12.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.bag4"
          /*SKU*/
        ),
        a_bag5(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.bag5",
          /*商品Id*/
          "",
          /*商品名字*/
          "",
          /*商品描述*/
          "24.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.bag5"
          /*SKU*/
        ),
        a_bag6(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.bag6",
          /*商品Id*/
          "",
          /*商品名字*/
          "",
          /*商品描述*/
          "49.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.bag6"
          /*SKU*/
        ),
        a_bag7(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.bag7",
          /*商品Id*/
          "",
          /*商品名字*/
          "",
          /*商品描述*/
          "99.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.bag7"
          /*SKU*/
        ),
        a_bag8(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.bag8",
          /*商品Id*/
          "",
          /*商品名字*/
          "",
          /*商品描述*/
          "199.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.bag8"
          /*SKU*/
        ),
        /**
         * The gold entries carry a short title and a description text in the title and des fields.
         */
        a_gold10000(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.gold10000",
          /*商品Id*/
          "gold10000",
          /*商品名字*/
          "Get 10000 gold",
          /*商品描述*/
          "9.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.gold10000"
          /*SKU*/
        ),
        a_gold1500(1,
        /*商品类型*/
        "closet.puzzle.sort.match.pair.connect.gold1500",
        /*商品Id*/
        "gold1500",
        /*商品名字*/
        "Get 1500 gold",
        /*商品描述*/
        "1.99",
        /*价格*/
          "closet.puzzle.sort.match.pair.connect.gold1500"
        /*SKU*/
      ),
        a_gold20000(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.gold20000",
          /*商品Id*/
          "gold20000",
          /*商品名字*/
          "Get 20000 gold",
          /*商品描述*/
          "19.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.gold20000"
          /*SKU*/
        ),
        a_gold4000(1,
        /*商品类型*/
        "closet.puzzle.sort.match.pair.connect.gold4000",
        /*商品Id*/
        "gold40000",
        /*商品名字*/
        "Get 40000 gold",
        /*商品描述*/
        "39.99",
        /*价格*/
          "closet.puzzle.sort.match.pair.connect.gold4000"
        /*SKU*/
      ),
        a_gold5000(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.gold5000",
          /*商品Id*/
          "gold5000",
          /*商品名字*/
          "Get 5000 gold",
          /*商品描述*/
          "4.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.gold5000"
          /*SKU*/
        ),
        a_gold70000(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.gold70000",
          /*商品Id*/
          "gold70000",
          /*商品名字*/
          "Get 70000 gold",
          /*商品描述*/
          "69.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.gold70000"
          /*SKU*/
        ),
        /**
         * Its title contains a space and capitals, so code matching on title must use it exactly
         * as written.
         */
        a_piggybank(1,
          /*商品类型*/
          "closet.puzzle.sort.match.pair.connect.piggybank",
          /*商品Id*/
          "Piggy Bank",
          /*商品名字*/
          "Get Piggy Bank",
          /*商品描述*/
          "2.99",
          /*价格*/
          "closet.puzzle.sort.match.pair.connect.piggybank"
          /*SKU*/
        );
        /**
         * Fields are public and final, set once by the constructor.
         */
        public final int type;
        public final String payId;
        public final String title;
        public final String des;
        public final String price;
        public final String sku;
        /**
         * The second argument, named productId, is stored as payId.
         */
        PayItem(int type,String productId,String title, String des,String price,String sku) {
            this.type = type;
            this.payId = productId;
            this.title = title;
            this.des = des;
            this.price = price;
            this.sku = sku;
        }
      
      /**
       * Example: getItemByPayId("closet.puzzle.sort.match.pair.connect.bag3") returns a_bag3; an
       * unknown id or null returns null, since equals(null) is false.
       */
      public static PayItem getItemByPayId(String payId) {
 		for (PayItem itemData : PayItem.values()) {
 			if (itemData.payId.equals(payId)) {
 				return itemData;
 			}
 		}
 		return null;
 	}
	/**
	 * Because payId equals sku in every entry, a known SKU returns the same string; an unknown SKU
	 * or null returns an empty string, not null.
	 */
	public static String getProductIdBySku(String sku) {
		for (PayItem itemData : PayItem.values()) {
			if (itemData.sku.equals(sku)) {
				return itemData.payId;
			}
		}
		return "";
	}
    }
}
