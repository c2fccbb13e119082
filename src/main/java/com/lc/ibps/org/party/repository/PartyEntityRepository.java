/*
 * Loads every ibps_party_entity row on each call, with no filter or caching, mapping the columns
 * onto PartyEntityPo properties.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class PartyEntityRepository {

    @Resource
    private JdbcTemplate jdbcTemplate;

    public List<PartyEntityPo> findAll() {
        // An empty table yields an empty list, never null.
        return jdbcTemplate.query("SELECT id, name, alias, party_type FROM ibps_party_entity", BeanPropertyRowMapper.newInstance(PartyEntityPo.class));
    }
}
