/*
 * Entry with a string id, a string kind, a name and an image URL.
 */
package com.qualeza.sindex.model.secondHand.index;

/**
 * 二手首页-品牌和系列
 */
public class BrandBean {

    public String id;//":"brands-1","
    public String kind;//":1,
    public String name;//":"Jordan",
    public String image_url;//":"/images/series/000/000/001/original/"
}
