// Replacement for the TOP SDK (served by no registry): only what RegisterProvider calls.
package com.taobao.api.response;

public class AlibabaAliqinFcSmsNumSendResponse {
    private final String body;

    public AlibabaAliqinFcSmsNumSendResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
