/*
 * One feed message of the live (a comment or a notice), as queued for the barrage.
 */
package com.kwai.opensdk.gamelive.data;

public class QLiveMessageWrapper {
    public String userName;
    public String content;
}
