/*
 * Returns the sindex.host system property if it is set, and otherwise the host given.
 */
package com.qualeza.sindex.net;

/**
 * 服务器地址：系统属性 sindex.host 设置时（测试和启动命令指向本机的替身服务器），代码中的各个主机都换成它
 */
public class ApiHost {

    public static final String PROPERTY = "sindex.host";

    public static String of(String host) {
        return System.getProperty(PROPERTY, host);
    }
}
