/*
 * Writes one registration row through the JdbcTemplate and RegDataPo it is built with, as handed
 * out by RegDataRepository.newInstance.
 */
package com.lc.ibps.register.domain;

import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.register.persistence.entity.RegDataPo;

import java.util.UUID;

import org.springframework.jdbc.core.JdbcTemplate;

// Both writes store the SHA-256 of the plain password held by the Po.
public class RegData {
    private final JdbcTemplate jdbcTemplate;
    private final RegDataPo regDataPo;

    public RegData(JdbcTemplate jdbcTemplate, RegDataPo regDataPo) {
        this.jdbcTemplate = jdbcTemplate;
        this.regDataPo = regDataPo;
    }

    /**
     * Ignores any id on the Po and inserts a fresh 32-character hex id; the method returns
     * nothing, so callers find the row again by mobile.
     */
    public void create() {
        jdbcTemplate.update("INSERT INTO ibps_reg_data (id, mobile, pass_wd) VALUES (?, ?, ?)",
                UUID.randomUUID().toString().replace("-", ""), regDataPo.getMobile(), EncryptUtil.encryptSha256(regDataPo.getPassWd()));
    }

    /**
     * Matches on the Po's id; a null or unknown id updates no row and raises no error.
     */
    public void updatePasswd() {
        jdbcTemplate.update("UPDATE ibps_reg_data SET pass_wd = ? WHERE id = ?", EncryptUtil.encryptSha256(regDataPo.getPassWd()), regDataPo.getId());
    }
}
