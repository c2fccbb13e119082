// Replacement for the TOP SDK (served by no registry): only what RegisterProvider calls.
package com.taobao.api;

public class ApiException extends Exception {

    public ApiException(Throwable cause) {
        super(cause);
    }
}
