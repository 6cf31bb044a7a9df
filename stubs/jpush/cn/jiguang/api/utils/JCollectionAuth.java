/*
 * Stand-in for JCore's JCollectionAuth (cn.jiguang.sdk:jcore): the user's consent to data collection. The stand-in
 * collects nothing, so the consent changes nothing.
 */
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void setAuth(Context context, boolean auth) {
    }
}
