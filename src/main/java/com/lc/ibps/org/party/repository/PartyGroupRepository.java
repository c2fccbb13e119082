/*
 * Loads every ibps_party_group row on each call, with no filter or caching, mapping the columns
 * onto PartyGroupPo properties.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class PartyGroupRepository {

    @Resource
    private JdbcTemplate jdbcTemplate;

    public List<PartyGroupPo> findAll() {
        // An empty table yields an empty list, never null.
        return jdbcTemplate.query("SELECT id, name, group_alias FROM ibps_party_group", BeanPropertyRowMapper.newInstance(PartyGroupPo.class));
    }
}
