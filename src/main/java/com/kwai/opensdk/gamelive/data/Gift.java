/*
 * A gift a viewer can send: its id, name and icon address.
 */
package com.kwai.opensdk.gamelive.data;

public class Gift {
    public int id;
    public String name;
    public String imageUrl;
}
