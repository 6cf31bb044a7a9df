/*
 * Serializable size option with an isCheck flag.
 */
package com.qualeza.sindex.model.secondHand.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SizesBean  implements Serializable{

    public String id;
    /**
     * Gson reads this field from the key size or the key name, and writes it out as size.
     */
    @SerializedName(value = "size", alternate = "name")
    public String name;//name -> size
    public boolean isCheck;
}
