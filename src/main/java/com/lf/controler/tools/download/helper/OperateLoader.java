package com.lf.controler.tools.download.helper;

/**
 * 对列表的操作（如新加一条）。操作完成后在列表加载器的 action 上广播：
 * extra "method" 是操作名（如 {@link #PARAM_METHOD_ADD}），主键参数名 {@link #getMainKey()}
 * 对应的 extra 是主键值；列表界面据此用 {@link #getData(String)} 取得新条目插到最前面。
 */
public abstract class OperateLoader<T> {
    /** 操作名：添加 */
    public static final String PARAM_METHOD_ADD = "add";

    /** 主键的参数名 */
    public abstract String getMainKey();

    /** 主键值对应的条目 */
    public abstract T getData(String mainValue);
}
