/*
 * One packet the link service dispatches to the app: its command, sequence number and payload.
 * A payload too large for one broadcast comes as fragmentCount packets of the same sequence
 * number, numbered by fragmentIndex from 0.
 */
package com.kwai.chat.kwailink.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PacketData implements Parcelable {
    private final String command;
    private final long seqNo;
    private final int fragmentIndex;
    private final int fragmentCount;
    private final byte[] data;

    public PacketData(String command, long seqNo, int fragmentIndex, int fragmentCount, byte[] data) {
        this.command = command;
        this.seqNo = seqNo;
        this.fragmentIndex = fragmentIndex;
        this.fragmentCount = fragmentCount;
        this.data = data;
    }

    public String getCommand() {
        return command;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public int getFragmentIndex() {
        return fragmentIndex;
    }

    public int getFragmentCount() {
        return fragmentCount;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(command);
        dest.writeLong(seqNo);
        dest.writeInt(fragmentIndex);
        dest.writeInt(fragmentCount);
        dest.writeByteArray(data);
    }

    public static final Creator<PacketData> CREATOR = new Creator<PacketData>() {
        @Override
        public PacketData createFromParcel(Parcel in) {
            return new PacketData(in.readString(), in.readLong(), in.readInt(), in.readInt(), in.createByteArray());
        }

        @Override
        public PacketData[] newArray(int size) {
            return new PacketData[size];
        }
    };
}
