/*
 * Maps an app id to a position, as an index lookup.
 */
package net.zensaro.appmanager.tab;

public interface Indexer {
    public int indexOf(int appId);
}
