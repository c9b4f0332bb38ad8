/*
 * Stand-in for Fast Android Networking's Priority (AAR only): the queue priority a request asks for.
 */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
