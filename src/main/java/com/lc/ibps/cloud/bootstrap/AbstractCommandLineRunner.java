/*
 * Spring Boot calls run once after startup; it ignores the arguments and hands over to the
 * subclass's ext().
 */
package com.lc.ibps.cloud.bootstrap;

import org.springframework.boot.CommandLineRunner;

public abstract class AbstractCommandLineRunner implements CommandLineRunner {

    @Override
    public void run(String... args) {
        ext();
    }

    protected abstract void ext();
}
