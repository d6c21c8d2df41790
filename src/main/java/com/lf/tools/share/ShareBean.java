/*
 * Mutable holder for what one share sends: title, body text, link and an optional image.
 * getShareText joins the parts of text that are not empty.
 */
package com.lf.tools.share;

/**
 * 一次分享的内容
 */
public class ShareBean {
    private String mTitle;
    private String mContent;
    private String mUrl;
    private ShareImage mImage;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public ShareImage getImage() {
        return mImage;
    }

    /**
     * @param image 可为 null（只分享文字）
     */
    public void setImage(ShareImage image) {
        mImage = image;
    }

    /**
     * @return 分享出去的文字：标题、内容、链接各占一行，空的省略
     */
    public String getShareText() {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{mTitle, mContent, mUrl}) {
            // Null and empty parts are skipped, e.g. title "A", content null and url "u" give
            // "A\nu"; if all are empty the result is "".
            if (s != null && s.length() > 0) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }
}
