/*
 * Binder contract with one call, isEmulator, in the shape AIDL generates. Stub is the receiving
 * side: it unpacks an incoming transaction, runs its own isEmulator and writes the boolean back.
 * Proxy is the calling side: it packs the call and reads the reply. asInterface chooses between
 * them, returning the Stub itself when the binder lives in this process and a Proxy otherwise.
 * Both sides must agree on DESCRIPTOR and the transaction code.
 */
package com.jx.android.elephant;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 模拟器检测服务的 binder 接口（AIDL 形式）
 */
public interface IEmulatorCheck extends IInterface {

    boolean isEmulator() throws RemoteException;

    abstract class Stub extends Binder implements IEmulatorCheck {
        private static final String DESCRIPTOR = "com.jx.android.elephant.IEmulatorCheck";
        /**
         * The single call code; Proxy sends it and onTransact dispatches on it, so both rely on
         * this one constant.
         */
        static final int TRANSACTION_isEmulator = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IEmulatorCheck asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process answers with the Stub attached in the constructor, so
            // calls skip parceling entirely; a binder from another process answers null and is
            // wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IEmulatorCheck) {
                return (IEmulatorCheck) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isEmulator:
                    // Checks the interface token that Proxy wrote with writeInterfaceToken; a
                    // parcel carrying a different descriptor is refused before isEmulator runs.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isEmulator();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and Proxy reads any non-zero value as
                    // true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IEmulatorCheck {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isEmulator() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isEmulator, data, reply, 0);
                    // Rethrows on this side any exception the other side recorded with
                    // writeNoException's counterpart, and must come before readInt because reads
                    // follow the order of writes in onTransact.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Both parcels come from Parcel.obtain's pool and go back in finally, so a
                    // transact that throws still returns them.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
