/*
 * Holds a pushed alarm as four strings: device imei, alarm type code, content and title. The type
 * codes are the ones WarnningDialog.show uses to pick an icon and text, and any value it does not
 * match is shown as a collision.
 */
package com.norviria.wlyxh100.vo;

import java.io.Serializable;

/**
 * 推送的报警：type为pzbj/tlbj/dlbz/lkzl
 */
public class MsgPromptVO implements Serializable {

    private String imei;
    private String type;
    private String content;
    private String title;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
