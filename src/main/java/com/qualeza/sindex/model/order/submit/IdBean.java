/*
 * Wraps a single integer id and is Serializable so it can be written by Java serialization.
 */
package com.qualeza.sindex.model.order.submit;

import java.io.Serializable;

public class IdBean implements Serializable {
    public int id;
}
