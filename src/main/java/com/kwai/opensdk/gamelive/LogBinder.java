/*
 * The log service's binder interface (as AIDL would generate it): log a serialized event, and
 * track which client pages are alive. Stub is the service side.
 */
package com.kwai.opensdk.gamelive;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method is a cross-process call and can throw RemoteException; isLastPage is the only one
 * that returns a value.
 */
public interface LogBinder extends IInterface {

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
            throws RemoteException;

    void log(boolean realTime, byte[] logContent) throws RemoteException;

    void onPageCreate(String packageName) throws RemoteException;

    void onPageDestroy(String packageName) throws RemoteException;

    boolean isLastPage() throws RemoteException;

    void beforePageCreate() throws RemoteException;

    /**
     * A service subclasses this and implements the six methods; onTransact turns each incoming
     * transaction code back into one of those calls.
     */
    abstract class Stub extends Binder implements LogBinder {
        private static final String DESCRIPTOR = "com.kwai.opensdk.gamelive.LogBinder";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, for example log is
         * FIRST_CALL_TRANSACTION + 1. The calling side must use the same numbers, so reordering
         * them breaks calls.
         */
        static final int TRANSACTION_basicTypes = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_log = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPageCreate = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPageDestroy = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isLastPage = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_beforePageCreate = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registering the descriptor lets a caller in the same process get this object back
            // directly through queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor, so a caller can check which
            // interface it reached.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the six known ones fall back to Binder's default handling.
            if (code < TRANSACTION_basicTypes || code > TRANSACTION_beforePageCreate) {
                return super.onTransact(code, data, reply, flags);
            }
            // This throws SecurityException unless the caller wrote the same descriptor first.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_basicTypes:
                    // Arguments must be read in the exact order they were written: int, long, a
                    // boolean sent as an int (nonzero means true), float, double, string.
                    basicTypes(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(),
                            data.readDouble(), data.readString());
                    break;
                case TRANSACTION_log:
                    // realTime arrives as an int, and createByteArray reads a length-prefixed byte
                    // array.
                    log(data.readInt() != 0, data.createByteArray());
                    break;
                case TRANSACTION_onPageCreate:
                    onPageCreate(data.readString());
                    break;
                case TRANSACTION_onPageDestroy:
                    onPageDestroy(data.readString());
                    break;
                case TRANSACTION_isLastPage:
                    // The reply carries the no-exception marker, then 1 for true or 0 for false.
                    boolean last = isLastPage();
                    reply.writeNoException();
                    reply.writeInt(last ? 1 : 0);
                    return true;
                // Only TRANSACTION_beforePageCreate can reach this branch, because the range check
                // above leaves no other code.
                default:
                    beforePageCreate();
                    break;
            }
            // Methods without a result reply with the no-exception marker alone.
            reply.writeNoException();
            return true;
        }
    }
}
