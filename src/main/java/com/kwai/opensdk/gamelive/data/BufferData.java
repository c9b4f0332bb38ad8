/*
 * One raw frame the game hands over for view capture: the pixels and their size.
 */
package com.kwai.opensdk.gamelive.data;

public class BufferData {
    public byte[] data;
    public int width;
    public int height;
}
