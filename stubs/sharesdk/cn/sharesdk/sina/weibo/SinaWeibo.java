/*
 * Stand-in for ShareSDK's Sina Weibo platform class (Mob ShareSDK), which no registry here serves: only its name.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
