/*
 * Represents a coupon with amount, threshold, status and texts, and is Parcelable so it can travel
 * in an Android Parcel; CREATOR rebuilds instances by calling the private Parcel constructor.
 */
package com.qualeza.sindex.model.personal;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponBean implements Parcelable {
    public static final int STATE_UNUSED = 0;
    public static final int STATE_USED = 1;
    public static final int STATE_INVALID = 2;

    public int id;                                  //ID
    public String amount;                           //所含金额
    public float need_amount;                       //满减条件
    public String status_name;                   //状态名
    public String expire_info;                      //过期时间
    public String use_condition;                        //使用说明
    public int status;                              //0:未使用；1:已使用；2:已失效

    /**
     * Reads the seven fields in exactly the order and types writeToParcel writes them; adding a
     * field means adding it at the same position in both, or the values after it are misread.
     */
    private CouponBean(Parcel in) {
        id = in.readInt();
        amount = in.readString();
        need_amount = in.readFloat();
        status_name = in.readString();
        expire_info = in.readString();
        use_condition = in.readString();
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(amount);
        dest.writeFloat(need_amount);
        dest.writeString(status_name);
        dest.writeString(expire_info);
        dest.writeString(use_condition);
        dest.writeInt(status);
    }

    public static final Creator<CouponBean> CREATOR = new Creator<CouponBean>() {
        @Override
        public CouponBean createFromParcel(Parcel in) {
            return new CouponBean(in);
        }

        @Override
        public CouponBean[] newArray(int size) {
            return new CouponBean[size];
        }
    };
}
