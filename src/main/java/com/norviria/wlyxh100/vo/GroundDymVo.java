/*
 * Holds a square post's text, time string and list of image addresses. The list is kept as the
 * same object passed to setUrls, so later changes through either reference are shared.
 */
package com.norviria.wlyxh100.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 广场动态：内容、时间、图片地址（最多3张）
 */
public class GroundDymVo implements Serializable {

    private String content;
    private String time;
    private List<String> urls;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
