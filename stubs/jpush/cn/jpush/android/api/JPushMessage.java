/*
 * Stand-in for JPush's JPushMessage (cn.jiguang.sdk:jpush): the result of an alias or tag operation handed to
 * JPushMessageReceiver. The stand-in never makes one.
 */
package cn.jpush.android.api;

public class JPushMessage {
}
