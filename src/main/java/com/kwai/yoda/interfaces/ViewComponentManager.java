/*
 * Marks the manager of native views placed over the page.
 */
package com.kwai.yoda.interfaces;

public interface ViewComponentManager {
}
