/*
 * Holds share content: title, body text, link URL and image.
 */
package com.qualeza.sindex.model.common;

public class ShareBean {
    public String title;
    public String content;
    public String url;
    public String image;
}
