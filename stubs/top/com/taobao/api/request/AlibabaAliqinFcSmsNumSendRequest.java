// Replacement for the TOP SDK (served by no registry): only what RegisterProvider calls.
package com.taobao.api.request;

import java.util.HashMap;
import java.util.Map;

public class AlibabaAliqinFcSmsNumSendRequest {
    private final Map<String, String> textParams = new HashMap<>();

    public void setSmsType(String smsType) {
        textParams.put("sms_type", smsType);
    }

    public void setSmsFreeSignName(String smsFreeSignName) {
        textParams.put("sms_free_sign_name", smsFreeSignName);
    }

    public void setSmsParamString(String smsParam) {
        textParams.put("sms_param", smsParam);
    }

    public void setRecNum(String recNum) {
        textParams.put("rec_num", recNum);
    }

    public void setSmsTemplateCode(String smsTemplateCode) {
        textParams.put("sms_template_code", smsTemplateCode);
    }

    /**
     * Returns the same map the setters fill, whereas the TOP SDK builds a fresh map on each call.
     */
    public Map<String, String> getTextParams() {
        return textParams;
    }
}
