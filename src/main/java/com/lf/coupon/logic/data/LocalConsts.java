package com.lf.coupon.logic.data;

import com.lf.app.App;

/**
 * 常量。
 */
public class LocalConsts {
    /** 服务器地址，来自字符串资源 server_host（需在应用启动后读取） */
    public static final String HOST = App.string("server_host");
}
