/*
 * Row object for ibps_party_entity, filled by BeanPropertyRowMapper, which needs the setters and
 * maps party_type onto partyType.
 */
package com.lc.ibps.org.party.persistence.entity;

public class PartyEntityPo {
    private String id;
    private String name;
    private String alias;
    /**
     * Lowercase party kind as stored, such as 'org'; compare it with PartyType.getValue(), not the
     * enum name.
     */
    private String partyType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }
}
