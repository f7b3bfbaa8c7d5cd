/*
 * The NavApp's API service, written in Java as the AIDL tool generates it from
 * interface IApiService { IApiSession getSession(); }
 */
package com.obsatro.navui.api;

public interface IApiService extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.obsatro.navui.api.IApiService
    {
        /**
         * This interface token is written before each call and checked by enforceInterface on the
         * receiving side, so both ends must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.obsatro.navui.api.IApiService";

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object as the local implementation, so asInterface called on its own
            // binder returns it directly instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.obsatro.navui.api.IApiService interface,
         * generating a proxy if needed.
         */
        public static com.obsatro.navui.api.IApiService asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            // A binder from this process yields its local object. For any other binder the result
            // is null, and a Proxy is built to forward calls across processes.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.obsatro.navui.api.IApiService))) {
                return ((com.obsatro.navui.api.IApiService) iin);
            }
            return new com.obsatro.navui.api.IApiService.Stub.Proxy(obj);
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
                    // Answers the framework's descriptor query without checking an interface
                    // token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getSession:
                {
                    data.enforceInterface(DESCRIPTOR);
                    com.obsatro.navui.api.IApiSession _result = this.getSession();
                    reply.writeNoException();
                    // A null session is written as a null binder, which the Proxy side turns back
                    // into null through IApiSession.Stub.asInterface.
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.obsatro.navui.api.IApiService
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
            public com.obsatro.navui.api.IApiSession getSession() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.obsatro.navui.api.IApiSession _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a synchronous call, so it blocks until the service has
                    // written its reply.
                    mRemote.transact(Stub.TRANSACTION_getSession, _data, _reply, 0);
                    // Rethrows any exception the service wrote in place of writeNoException,
                    // before the session binder is read.
                    _reply.readException();
                    _result = com.obsatro.navui.api.IApiSession.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are counted from FIRST_CALL_TRANSACTION, and Stub and Proxy must agree on this
         * value for getSession to be dispatched.
         */
        static final int TRANSACTION_getSession = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public com.obsatro.navui.api.IApiSession getSession() throws android.os.RemoteException;
}
