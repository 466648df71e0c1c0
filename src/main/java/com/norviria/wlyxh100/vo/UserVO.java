/*
 * Holds login results as four strings, among them the request key and the push server's host and
 * port. The port is kept as text, so it must be parsed before it is used as a number.
 */
package com.norviria.wlyxh100.vo;

import java.io.Serializable;

/**
 * 登录返回：secret_key请求密钥，url/port推送服务器地址，mobile账号
 */
public class UserVO implements Serializable {

    private String secret_key;
    private String url;
    private String port;
    private String mobile;

    public String getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
