/*
 * Stand-in for ShareSDK's WeChat platform class (Mob ShareSDK), which no registry here serves: only its name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
