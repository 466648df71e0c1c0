/*
 * Builds the text frames the client sends: "YXKJ", a four-digit length field, a one-character
 * protocol number, the content and "ED". The length field counts the content plus the protocol
 * number, so an empty heartbeat carries 0001.
 */
package com.galrito.freight.service;

import java.text.NumberFormat;

public class AppProtocol {

    /**
     * 得到心跳包
     */
    public static String getHeard() {
        // Empty content with protocol "0" gives "YXKJ00010ED".
        return getCurrencyAnswer(0, "0", "");
    }

    /**
     * 得到认证包
     *
     * @param mobile     客户端手机号
     * @param secretKey 密钥
     */
    public static String getAuth(String mobile, String secretKey) {
        // Content is mobile and secretKey joined by "&"; for an 11-character mobile and an
        // 8-character key it is 20 characters, so the length field reads 0021.
        StringBuffer str = new StringBuffer(mobile);
        str.append("&").append(secretKey);
        String content = str.toString();
        return getCurrencyAnswer(content.length(), "1", content);
    }


    private static String getCurrencyAnswer(Integer length, String protocolNumber, String content) {
        StringBuffer str = new StringBuffer();
        str.append("YXKJ");
        StringBuffer msg = new StringBuffer();
        msg.append(getPackageLength(length));
        msg.append(protocolNumber);
        msg.append(content);
        str.append(msg.toString());
        str.append("ED");
        return str.toString();
    }

    /**
     * Pads to four digits with leading zeros (20 becomes "0021"). With the maximum also at four,
     * DecimalFormat drops higher digits, so 10000 prints as "0000".
     */
    private static String getPackageLength(int len) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumIntegerDigits(4);
        nf.setMinimumIntegerDigits(4);
        return nf.format(len + 1);
    }

}
