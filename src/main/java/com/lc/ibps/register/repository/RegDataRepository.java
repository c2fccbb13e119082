/*
 * Reads ibps_reg_data rows by mobile or id through one private query, refuses a mobile that
 * already exists, and builds RegData objects that share this JdbcTemplate for their writes.
 */
package com.lc.ibps.register.repository;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.register.domain.RegData;
import com.lc.ibps.register.persistence.entity.RegDataPo;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class RegDataRepository {

    @Resource
    private JdbcTemplate jdbcTemplate;

    public RegDataPo getByMobile(String mobile) {
        return getBy("mobile", mobile);
    }

    public RegDataPo get(String id) {
        return getBy("id", id);
    }

    // Throws when the mobile is already registered.
    public void isExist(String mobile) {
        if (getByMobile(mobile) != null) {
            throw new BaseException("手机号码【" + mobile + "】已注册");
        }
    }

    public RegData newInstance(RegDataPo po) {
        return new RegData(jdbcTemplate, po);
    }

    /**
     * The column is one of the two fixed names from the callers, and the value is bound. No match
     * gives null, and several matches give the first in whatever order the database returns.
     */
    private RegDataPo getBy(String column, String value) {
        List<RegDataPo> list = jdbcTemplate.query("SELECT id, mobile, pass_wd FROM ibps_reg_data WHERE " + column + " = ?",
                BeanPropertyRowMapper.newInstance(RegDataPo.class), value);
        return list.isEmpty() ? null : list.get(0);
    }
}
