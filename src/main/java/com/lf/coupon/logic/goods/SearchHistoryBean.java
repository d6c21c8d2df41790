/*
 * Plain holder for one search record, with all three values kept as the strings received. Nothing
 * here checks from_where against the two listed values.
 */
package com.lf.coupon.logic.goods;

/**
 * 查券助手（剪切板查券、自动查券）替用户做过的一次搜索，由后台记录
 */
public class SearchHistoryBean {

    /** 搜索的词 */
    private String word;
    /** 哪个查券入口：clipboard_search 剪切板，plug_self 自动查券 */
    private String from_where;
    /** 搜索时间 */
    private String time;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getFrom_where() {
        return from_where;
    }

    public void setFrom_where(String from_where) {
        this.from_where = from_where;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
