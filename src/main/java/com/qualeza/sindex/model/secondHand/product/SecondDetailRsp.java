/*
 * Detail response: the listing, its share data and an is_creator flag.
 */
package com.qualeza.sindex.model.secondHand.product;

import com.qualeza.sindex.model.common.ShareBean;

public class SecondDetailRsp {

    public SecondDetailBean request;
    public ShareBean share_data;
    public boolean is_creator;
}
