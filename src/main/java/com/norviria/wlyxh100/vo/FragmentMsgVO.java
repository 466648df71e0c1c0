/*
 * Holds one message row as three strings, sender name, content and time, with the time kept as
 * text and never parsed here.
 */
package com.norviria.wlyxh100.vo;

/**
 * 消息列表项
 */
public class FragmentMsgVO {

    private String name;
    private String content;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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
}
