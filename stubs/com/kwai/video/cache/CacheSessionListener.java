/*
 * Stand-in for AwesomeCache's (native download cache) session listener type; nothing in the tree
 * calls its methods.
 */
package com.kwai.video.cache;

public interface CacheSessionListener {
}
