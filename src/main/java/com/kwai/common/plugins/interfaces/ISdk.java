/*
 * Marks the channel SDK module (the maker's account SDK or its mock) among the plugins.
 */
package com.kwai.common.plugins.interfaces;

public interface ISdk {
}
