/*
 * The one scope, "sso", in the form listed in ibps_oauth_client.scope.
 */
package com.lc.ibps.auth.constants;

public enum Scope {
    SSO("sso");

    private final String value;

    Scope(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
