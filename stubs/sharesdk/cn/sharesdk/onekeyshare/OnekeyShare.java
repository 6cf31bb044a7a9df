/*
 * Stand-in for Mob ShareSDK's OnekeyShare (the share sheet). The share services cannot be had: a share goes
 * nowhere and shows nothing.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
    public void disableSSOWhenAuthorize() {
    }

    /**
     * Each setter drops its argument, unlike OnekeyShare, which keeps it for show.
     */
    public void setPlatform(String platform) {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setSilent(boolean silent) {
    }

    public void show(Context context) {
    }
}
