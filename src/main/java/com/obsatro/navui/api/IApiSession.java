/*
 * A session with the NavApp's API service, written in Java as the AIDL tool generates it from
 * interface IApiSession { void request(in ApiMessage message); void addCallback(IApiServiceCallback callback); void close(); }
 */
package com.obsatro.navui.api;

public interface IApiSession extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.obsatro.navui.api.IApiSession
    {
        /**
         * Interface token that every Proxy call writes first and that onTransact checks with
         * enforceInterface. Both processes must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.obsatro.navui.api.IApiSession";

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object as the local implementation so that asInterface on its own
            // binder returns it without a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.obsatro.navui.api.IApiSession interface,
         * generating a proxy if needed.
         */
        public static com.obsatro.navui.api.IApiSession asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            // A session binder from this process yields the local object. A binder from another
            // process gives null here and is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.obsatro.navui.api.IApiSession))) {
                return ((com.obsatro.navui.api.IApiSession) iin);
            }
            return new com.obsatro.navui.api.IApiSession.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the descriptor query without an interface token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_request:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.obsatro.navui.api.ApiMessage _arg0;
                    // A leading int flags presence: 0 stands for a null message, and any other
                    // value means an ApiMessage follows, read by its CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = com.obsatro.navui.api.ApiMessage.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    // A request sent as null reaches the implementation as null.
                    this.request(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.obsatro.navui.api.IApiServiceCallback _arg0;
                    // The binder is turned into an IApiServiceCallback. A binder from another
                    // process becomes a Proxy, so later calls on it travel back to that process.
                    _arg0 = com.obsatro.navui.api.IApiServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.addCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_close:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // close carries no arguments, only the checked interface token.
                    this.close();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Forwards each call through the remote binder. Arguments go into a pooled Parcel, the
         * call is synchronous, and any exception written by the service is rethrown.
         */
        private static class Proxy implements com.obsatro.navui.api.IApiSession
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void request(com.obsatro.navui.api.ApiMessage message) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the message, or 0 for null, matching the read in
                    // onTransact.
                    if ((message != null)) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_request, _data, _reply, 0);
                    // Throws if the service side reported an exception while handling the request.
                    _reply.readException();
                }
                finally {
                    // Both parcels are returned to the pool even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addCallback(com.obsatro.navui.api.IApiServiceCallback callback) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder crosses the call. A null callback is sent as a
                    // null binder and arrives as null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_addCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void close() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Synchronous, so this returns once the service's close has run, or throws
                    // that side's exception through readException.
                    mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order. Stub and Proxy must
         * use the same values, or a call is dispatched to the wrong method.
         */
        static final int TRANSACTION_request = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_addCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_close = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /**
     * Sends one request message. A null message is carried as a null marker.
     */
    public void request(com.obsatro.navui.api.ApiMessage message) throws android.os.RemoteException;

    /**
     * Hands the service a callback binder that it can call back into this process.
     */
    public void addCallback(com.obsatro.navui.api.IApiServiceCallback callback) throws android.os.RemoteException;

    /**
     * Closes the session on the service side. The call carries no arguments.
     */
    public void close() throws android.os.RemoteException;
}
