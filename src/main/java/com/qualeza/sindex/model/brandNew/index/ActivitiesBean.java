/*
 * Serializable holder of three public strings naming an activity resource's image, id and type.
 */
package com.qualeza.sindex.model.brandNew.index;

import java.io.Serializable;

public class ActivitiesBean implements Serializable {
    public String resource_image;
    public String resource_id;
    public String resource_type;
}
