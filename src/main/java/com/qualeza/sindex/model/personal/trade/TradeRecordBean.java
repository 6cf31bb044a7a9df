/*
 * Plain data holder with three public, mutable String fields and no methods; time is kept as text.
 */
package com.qualeza.sindex.model.personal.trade;

public class TradeRecordBean {
        public String title;
        public String brief;
        public String time;

}
