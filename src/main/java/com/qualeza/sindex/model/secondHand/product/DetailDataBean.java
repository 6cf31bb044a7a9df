/*
 * Serializable pair of strings, a key and a value.
 */
package com.qualeza.sindex.model.secondHand.product;

import java.io.Serializable;

public class DetailDataBean  implements Serializable{
    public String key;
    public String value;
}
