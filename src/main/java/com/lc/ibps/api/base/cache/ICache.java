/*
 * Stores a value under a key, or drops every key that shares a prefix.
 */
package com.lc.ibps.api.base.cache;

public interface ICache<T> {

    void add(String key, T value);

    void delKeysLike(String prefix);
}
