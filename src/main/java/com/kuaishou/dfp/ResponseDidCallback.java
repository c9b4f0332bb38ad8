/*
 * The caller's handle on a device-id request; the response handlers keep it for the request they
 * answer.
 */
package com.kuaishou.dfp;

public interface ResponseDidCallback {
}
