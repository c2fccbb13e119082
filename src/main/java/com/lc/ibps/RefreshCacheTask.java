/*
 * A timer task that rebuilds a cache mapping party ids and aliases to display names. Each run
 * first deletes the keys under "constants:cache:" followed by each PartyType value. It then
 * reloads every party entity under its own party type and every group under the GROUP type. For
 * each record it writes two keys, one ending in the id and one in the alias, and both hold the
 * name. Any exception in a run is logged and swallowed, and the next timed run starts again with
 * the removal step.
 */
package com.lc.ibps;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.party.repository.PartyEntityRepository;
import com.lc.ibps.org.party.repository.PartyGroupRepository;

import java.util.List;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 刷新缓存数据.
 */
class RefreshCacheTask extends TimerTask {
    private final static Logger LOGGER = LoggerFactory.getLogger(RefreshCacheTask.class);

    private ICache<String> cacheManager;
    private PartyEntityRepository partyEntityRepository;
    private PartyGroupRepository partyGroupRepository;

    public RefreshCacheTask(ICache<String> cacheManager, PartyEntityRepository partyEntityRepository, PartyGroupRepository partyGroupRepository) {
        this.cacheManager = cacheManager;
        this.partyEntityRepository = partyEntityRepository;
        this.partyGroupRepository = partyGroupRepository;
    }

    @Override
    public void run() {
        refreshCache();
    }

    private void refreshCache() {
        try {
            // Removal runs before loading so that records deleted from the repositories lose their
            // keys. Between the two steps, readers find no entry.
            removeCache();
            loadCache();
        } catch (Exception e) {
            // Catching here stops the exception from leaving run(); an exception thrown by a
            // TimerTask would end the Timer thread and cancel every later run.
            LOGGER.error("{}", e);
        }
    }

    private void loadCache() {

        // 加载机构相关常量.
        loadPartyEntity();

        // 加载组相关常量.
        loadPartyGroup();
    }

    private void removeCache() {
        LOGGER.debug("Removing constants cache...");
        for (PartyType partyType : PartyType.values()) {
            // The loaders write keys that begin with this prefix followed by ":" and an id or
            // alias, so each PartyType value clears its own namespace.
            String prefix = "constants:cache:" + partyType.getValue();
            cacheManager.delKeysLike(prefix);
        }
    }

    /**
     * 加载机构相关常量.
     */
    private void loadPartyEntity() {
        LOGGER.debug("Loading constants cache of party entity...");
        List<PartyEntityPo> entitys = partyEntityRepository.findAll();
        LOGGER.debug("Loading constants cache of party entity size ==> {}.", entitys.size());
        for (PartyEntityPo entity : entitys) {
            // Example: an entity of type T with id 12, alias hq and name N gives the keys
            // constants:cache:T:12 and constants:cache:T:hq, both mapped to N. By string
            // concatenation, a null alias gives a key ending in ":null".
            cacheManager.add("constants:cache:" + entity.getPartyType() + ":" + entity.getId(), entity.getName());
            cacheManager.add("constants:cache:" + entity.getPartyType() + ":" + entity.getAlias(), entity.getName());
        }
    }

    /**
     * 加载用户组相关.
     */
    private  void loadPartyGroup() {
        LOGGER.debug("Loading constants cache of party group...");
        List<PartyGroupPo> groups = partyGroupRepository.findAll();
        LOGGER.debug("Loading constants cache of party group size ==> {}.", groups.size());
        for (PartyGroupPo group : groups) {
            // Every group is keyed under PartyType.GROUP's value, whatever the record holds, so
            // groups share one namespace.
            cacheManager.add("constants:cache:" + PartyType.GROUP.getValue() + ":" + group.getId(), group.getName());
            cacheManager.add("constants:cache:" + PartyType.GROUP.getValue() + ":" + group.getGroupAlias(), group.getName());
        }

    }

}
