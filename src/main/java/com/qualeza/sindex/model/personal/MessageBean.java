/*
 * Describes one message: id, resource type and id, content, URL and an integer time; Serializable.
 */
package com.qualeza.sindex.model.personal;

import java.io.Serializable;

public class MessageBean implements Serializable {
    public int id;
    public String resource_type;
    public int resource_id;
    public String content;
    public String url;
    public int time;
}
