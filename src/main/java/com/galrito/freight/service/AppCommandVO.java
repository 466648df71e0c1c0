/*
 * Holds one decoded server frame, built by SimpleDecoder from the one-character protocol number
 * and the text that follows it, and read by the service's message handler.
 */
package com.galrito.freight.service;

import java.io.Serializable;

public class AppCommandVO implements Serializable {

    private static final long serialVersionUID = 1L;


    private String protocolNumber;
    private String content;

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


}
