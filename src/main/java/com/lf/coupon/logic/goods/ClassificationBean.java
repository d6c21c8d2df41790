/*
 * Two-field holder filled by GoodsManager's loader. There name comes from a required key, and icon
 * is "" when its key is absent.
 */
package com.lf.coupon.logic.goods;

/**
 * 一个商品分类（分类页的一格），来自 classes.json。
 */
public class ClassificationBean {

    /** 分类名，也是点进去后搜索的词 */
    private String name;
    /** 图标地址 */
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
