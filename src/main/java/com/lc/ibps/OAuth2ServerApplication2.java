/*
 * Starts the Spring Boot application with JDBC, transaction-manager and Mongo auto-configuration
 * excluded, and with extra beans loaded from conf/ibps-context.xml. When the cache switch is on,
 * ext() also keeps a cache of party names fresh. It builds one RefreshCacheTask from the injected
 * cache and the two repositories, runs it once on the calling thread, and then hands the same task
 * to a Timer that repeats it. The switch and the repeat interval both come from properties that
 * have defaults.
 */
package com.lc.ibps;

import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.cloud.bootstrap.AbstractCommandLineRunner;
import com.lc.ibps.org.party.repository.PartyEntityRepository;
import com.lc.ibps.org.party.repository.PartyGroupRepository;

import java.io.IOException;
import java.util.Timer;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.netflix.hystrix.EnableHystrix;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ImportResource;

@EnableDiscoveryClient
@EnableFeignClients
@EnableHystrix
@ServletComponentScan
@EnableAutoConfiguration(exclude = {
    DataSourceAutoConfiguration.class,
    DataSourceTransactionManagerAutoConfiguration.class,
    MongoAutoConfiguration.class,
    MongoDataAutoConfiguration.class
})
@ImportResource(locations = {"classpath:conf/ibps-context.xml"})
@SpringBootApplication
public class OAuth2ServerApplication2 extends AbstractCommandLineRunner {
    private final static Logger LOGGER = LoggerFactory.getLogger(OAuth2ServerApplication2.class);

    @Resource(name = "iCache")
    private ICache<String> cacheManager;

    @Resource
    private PartyEntityRepository partyEntityRepository;
    @Resource
    private PartyGroupRepository partyGroupRepository;

    // Interval in milliseconds between timed refreshes, used as the Timer period; the placeholder
    // falls back to 60000, which is one minute.
    @Value("${constants.cache.interval: 60000}")
    private long period;
    // Setting this to false skips both the first fill and the timer, so the cache keys are never
    // written from here.
    @Value("${constants.cache.open: true}")
    private boolean isOpen;

    public static void main(String[] args) throws IOException {
        // Any exception from startup is caught and logged here instead of being thrown out of
        // main.
        try {
            SpringApplication.run(OAuth2ServerApplication2.class, args);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    protected void ext() {
        if (isOpen) {
            RefreshCacheTask task = new RefreshCacheTask(cacheManager, partyEntityRepository, partyGroupRepository);
            // This direct call fills the cache before ext returns. Calling run() directly does not
            // count as scheduling, so the same TimerTask can still be passed to schedule below.
            task.run();

            //刷新缓存并定时刷新.
            Timer timer = new Timer();
            // Fixed-delay scheduling: the first timed run comes 1000 ms later, and each later run
            // is timed from the start of the previous one.
            timer.schedule(task, 1000, period);
        }
    }


}
