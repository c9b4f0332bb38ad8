/*
 * A gift received during the live: who sent which gift, and how many in a row.
 */
package com.kwai.opensdk.gamelive.data;

public class GiftMessage {
    public String userName;
    public int giftId;
    public int count;
}
