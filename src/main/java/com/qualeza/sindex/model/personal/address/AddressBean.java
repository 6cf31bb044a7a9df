/*
 * Address record that can travel between Android components as a Parcel: writeToParcel writes the
 * fields in a fixed order, and CREATOR rebuilds an instance through the protected constructor,
 * which reads them back in the same order.
 */
package com.qualeza.sindex.model.personal.address;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地址实体项
 */
public class AddressBean implements Parcelable {

    public String address;
    public String cellphone;
    public String receiver_address;
    public boolean is_default;

    public int id;
    public String receiver_name;
    public String receiver_first_name;
    public String receiver_last_name;
    public String province;
    public String city;
    public String district;

    public AddressBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, which is not the order the fields are
     * declared in (address comes last), so changing one side alone shifts every later field.
     */
    protected AddressBean(Parcel in) {
        this.id = in.readInt();
        this.cellphone = in.readString();
        this.receiver_name = in.readString();
        this.receiver_address = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false, and any nonzero byte reads
        // back as true.
        this.is_default = in.readByte() != 0;
        this.receiver_first_name = in.readString();
        this.receiver_last_name = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.address = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.cellphone);
        dest.writeString(this.receiver_name);
        dest.writeString(this.receiver_address);
        dest.writeByte(this.is_default ? (byte) 1 : 0);
        dest.writeString(this.receiver_first_name);
        dest.writeString(this.receiver_last_name);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.address);
    }

    /**
     * newArray only allocates, so every slot starts as null.
     */
    public static final Creator<AddressBean> CREATOR = new Creator<AddressBean>() {
        @Override
        public AddressBean createFromParcel(Parcel source) {
            return new AddressBean(source);
        }

        @Override
        public AddressBean[] newArray(int size) {
            return new AddressBean[size];
        }
    };
}
