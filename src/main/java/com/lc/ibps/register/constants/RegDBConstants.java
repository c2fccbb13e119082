/*
 * Copies register.enabled, false when unset, into a static flag when Spring creates this bean;
 * until then, and in code run outside Spring, the flag reads false.
 */
package com.lc.ibps.register.constants;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RegDBConstants {
    // 注册开关, set from register.enabled at start.
    public static boolean REGISTER_ENABLED;

    @Value("${register.enabled:false}")
    public void setRegisterEnabled(boolean registerEnabled) {
        REGISTER_ENABLED = registerEnabled;
    }
}
