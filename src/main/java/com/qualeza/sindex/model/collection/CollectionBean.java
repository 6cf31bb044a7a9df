/*
 * Holds one collected item: SKU id, image and name, the chosen size and its id, price as text and
 * an integer price difference.
 */
package com.qualeza.sindex.model.collection;

public class CollectionBean {
    public String id;
    public String sku_id;
    public String sku_image_url;
    public String sku_name;
    public String size;
    public int size_id;
    public String price;
    public int price_diff;
}
