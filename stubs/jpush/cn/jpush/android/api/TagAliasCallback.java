/*
 * Stand-in for JPush's TagAliasCallback (cn.jiguang.sdk:jpush): the callback type of setAlias/setTags. The app
 * passes none and the stand-in sets no alias or tags, so it has no members.
 */
package cn.jpush.android.api;

public interface TagAliasCallback {
}
