/*
 * Holds a guide hint text and its highlight rectangle as public fields; toString prints every
 * field on one line.
 */
package com.norviria.wlyxh100.vo;

/**
 * 引导页提示：内容及高亮区域
 */
public class GuideData {

    public String conent;
    public int x;
    public int y;
    public int width;
    public int height;

    @Override
    public String toString() {
        return "GuideData [conent=" + conent + ", x=" + x + ", y=" + y
                + ", width=" + width + ", height=" + height + "]";
    }
}
