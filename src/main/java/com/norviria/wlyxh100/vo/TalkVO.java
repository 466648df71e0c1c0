/*
 * Holds one talk message: a device id, whether this side sent it, an image reference, a voice file
 * path and a name.
 */
package com.norviria.wlyxh100.vo;

/**
 * 对讲消息：uid设备id，issend是否自己发送，videoPath录音文件
 */
public class TalkVO {

    /**
     * An int, so an unset id reads as 0; issend starts false, so a new message counts as received
     * until it is set.
     */
    private int uid;
    private boolean issend;
    private String img;
    private String videoPath;
    private String name;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isIssend() {
        return issend;
    }

    public void setIssend(boolean issend) {
        this.issend = issend;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
