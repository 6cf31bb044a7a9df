/*
 * Stand-in for ShareSDK's WeChat Moments platform class (Mob ShareSDK), which no registry here serves: only its name.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
