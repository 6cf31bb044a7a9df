package com.qualeza.sindex.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * 自定义Service
 */

public final class PushService extends JCommonService {
}
