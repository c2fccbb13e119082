/*
 * Kinds of party, each with a lowercase value such as "org", the form the test writes into
 * ibps_party_entity.party_type.
 */
package com.lc.ibps.api.org.constant;

public enum PartyType {
    ORG("org"),
    POSITION("position"),
    ROLE("role"),
    EMPLOYEE("employee"),
    GROUP("group");

    private final String value;

    PartyType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
