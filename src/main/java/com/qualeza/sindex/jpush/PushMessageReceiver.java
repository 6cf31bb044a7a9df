package com.qualeza.sindex.jpush;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 自定义接收器
 */

public final class PushMessageReceiver extends JPushMessageReceiver {
}
