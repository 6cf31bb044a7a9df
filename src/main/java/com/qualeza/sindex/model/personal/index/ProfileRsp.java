/*
 * Personal-page data: the user account, the ixlelor_data block, an ad resource, the service user,
 * frozen and remaining amounts as strings, a reissue flag, and message counts.
 */
package com.qualeza.sindex.model.personal.index;

import com.qualeza.sindex.model.common.ResourceBean;
import com.qualeza.sindex.model.user.UserAccountBean;

public class ProfileRsp {

    public UserAccountBean user;
    public LekaBean ixlelor_data;
    public ResourceBean ad_data;
    public ServiceUserBean service_user;

    public String freeze_amount;
    public String remain_amount;
    public boolean need_reissue;
    public int message_count;
    public int sale_message_count;
    public int buy_message_count;
}
