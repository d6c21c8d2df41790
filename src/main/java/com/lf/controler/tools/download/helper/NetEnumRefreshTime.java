package com.lf.controler.tools.download.helper;

/**
 * 加载结果什么时候过期（过期后重新联网，否则直接用已有结果）。
 */
public enum NetEnumRefreshTime {
    /** 不复用：每次加载都联网 */
    None,
    /** 由服务器决定：按回复的过期时间（HTTP Expires / Cache-Control max-age），没给就一直有效 */
    Server,
    /** 跟随界面：setContext 给的 Activity 结束前一直有效；没给 Activity 则到 release 为止 */
    Activity
}
