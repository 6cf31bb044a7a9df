package com.qualeza.sindex.model.brandNew.sale;

import java.util.List;

/**
 * Per-size sale form state that derives the deposit and technical service fee for a price. Both
 * methods read fields that must be filled first: depositRule and isVip for the deposit, and the
 * rate and bounds for the fee.
 */
public class SaleInfoBean {

    public final static int DEFAULT_VALUES = 0;// 初始值
    public final static int MIN_VALUES = 1;// 最小值
    public final static int MAX_DAY = 100;// 最大天数

    public int sizeId;
    public String size;
    public int price;
    public int quantity;
    public int day;
    public float deposit;
    public int lowestPrice;
    public List<DepositRuleBean> depositRule;// 保证金

    public boolean isEnable = true;// size 是否可用
    public int minPrice;
    public int maxPrice;
    public int maxQuantity;

    public float appraisal_fee;
    public float package_fee;
    public float check_fee;
    public float serviceFee;// 技术服务费
    public float serviceFeeRate;// 技术服务费 率
    public float minServiceFee;// 技术服务费 最小
    public float maxServiceFee;// 技术服务费 最大

    public boolean isVip;// 是否是会员

    public float getDepositPrice() {
        return getDepositPrice(price);
    }

    /**
     * Returns the deposit of the first tier whose amount covers price or is 0, so list order
     * matters. With tiers (500,50),(0,100), a price of 400 gives 50 and 800 gives 100. VIPs and
     * unmatched prices get 0.
     */
    public float getDepositPrice(float price) {
        if (isVip) {
            return 0f;
        }
        for (DepositRuleBean rule : depositRule) {
            if (price <= rule.amount || rule.amount == 0) {
                return rule.deposit;
            }
        }
        return 0f;
    }

    /**
     * Clamps price times rate to the bounds. For example, price 1000 at rate 0.05 with min 10 and
     * max 30 gives 50, which is clamped to 30.
     */
    public float getServiceFee() {
        float fee = price * serviceFeeRate;
        if (fee < minServiceFee) {
            return minServiceFee;
        } else if (fee > maxServiceFee) {
            return maxServiceFee;
        } else {
            return fee;
        }
    }

}
