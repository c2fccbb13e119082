/*
 * Row object for ibps_party_group; BeanPropertyRowMapper fills it through the setters and maps
 * group_alias onto groupAlias.
 */
package com.lc.ibps.org.party.persistence.entity;

public class PartyGroupPo {
    private String id;
    private String name;
    /**
     * A second name beside id; the test expects cache keys under both.
     */
    private String groupAlias;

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

    public String getGroupAlias() {
        return groupAlias;
    }

    public void setGroupAlias(String groupAlias) {
        this.groupAlias = groupAlias;
    }
}
