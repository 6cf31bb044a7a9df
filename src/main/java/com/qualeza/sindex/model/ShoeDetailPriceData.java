/*
 * Serializable holder pairing a float price with a date string.
 */
package com.qualeza.sindex.model;

import java.io.Serializable;

public class ShoeDetailPriceData implements Serializable {
    public float price;
    public String date;
}
