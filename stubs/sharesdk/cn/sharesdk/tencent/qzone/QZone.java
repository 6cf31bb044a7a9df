/*
 * Stand-in for ShareSDK's QQ Zone platform class (Mob ShareSDK), which no registry here serves: only its name.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
