/*
 * The client's callback of the NavApp's API service, written in Java as the AIDL tool generates
 * it from interface IApiServiceCallback { void reply(in ApiMessage response);
 * void onError(int requestId, int errorCode); void onException(int requestId, in ApiException e); }
 */
package com.obsatro.navui.api;

public interface IApiServiceCallback extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.obsatro.navui.api.IApiServiceCallback
    {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact, so a caller using another string is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.obsatro.navui.api.IApiServiceCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object as the local implementation so that asInterface on its own
            // binder skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.obsatro.navui.api.IApiServiceCallback interface,
         * generating a proxy if needed.
         */
        public static com.obsatro.navui.api.IApiServiceCallback asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            // A callback binder from this process yields the local object. A binder from another
            // process gives null here and is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.obsatro.navui.api.IApiServiceCallback))) {
                return ((com.obsatro.navui.api.IApiServiceCallback) iin);
            }
            return new com.obsatro.navui.api.IApiServiceCallback.Stub.Proxy(obj);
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
                case TRANSACTION_reply:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.obsatro.navui.api.ApiMessage _arg0;
                    // A leading int flags presence: 0 means the sender passed null, and anything
                    // else means an ApiMessage follows, read by its CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = com.obsatro.navui.api.ApiMessage.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.reply(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Arguments are read in the order the Proxy wrote them: the request id first,
                    // then the error code.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    // errorCode arrives as a raw int. NavAppErrorCode.getErrorCode maps values it
                    // does not know to UNKNOWN_ERROR.
                    this.onError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onException:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    com.obsatro.navui.api.ApiException _arg1;
                    // The same presence flag as for reply, so an exception sent as null reaches
                    // onException as null.
                    if ((0 != data.readInt())) {
                        // ApiException's CREATOR deserializes the wrapped exception, so its class
                        // must be loadable in this process.
                        _arg1 = com.obsatro.navui.api.ApiException.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    this.onException(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Wraps a remote binder. Each call packs its arguments into a pooled Parcel, sends it
         * synchronously and rethrows any exception the other side reported.
         */
        private static class Proxy implements com.obsatro.navui.api.IApiServiceCallback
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
            public void reply(com.obsatro.navui.api.ApiMessage response) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the message, or 0 for null, matching the read in
                    // onTransact.
                    if ((response != null)) {
                        _data.writeInt(1);
                        response.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous, so the caller waits until the
                    // implementation has run on the other side.
                    mRemote.transact(Stub.TRANSACTION_reply, _data, _reply, 0);
                    // Throws here if the implementation's side reported an exception instead of
                    // writeNoException.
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
            public void onError(int requestId, int errorCode) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order, request id then error code, must match the read order in
                    // onTransact.
                    _data.writeInt(requestId);
                    _data.writeInt(errorCode);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onException(int requestId, com.obsatro.navui.api.ApiException e) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(requestId);
                    // Presence flag as in reply: 1 followed by the exception, or 0 for null.
                    if ((e != null)) {
                        _data.writeInt(1);
                        e.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onException, _data, _reply, 0);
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
         * agree, so reordering these changes which method a code reaches.
         */
        static final int TRANSACTION_reply = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onException = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /**
     * Delivers one reply message. The Proxy accepts null and sends it as a null marker.
     */
    public void reply(com.obsatro.navui.api.ApiMessage response) throws android.os.RemoteException;

    /**
     * Reports a failed request by its id and an error code in NavAppErrorCode's numbering.
     */
    public void onError(int requestId, int errorCode) throws android.os.RemoteException;

    /**
     * Reports an exception raised while serving the request with the given id. e may be null.
     */
    public void onException(int requestId, com.obsatro.navui.api.ApiException e) throws android.os.RemoteException;
}
