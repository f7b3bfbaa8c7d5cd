/*
 * Binds to a remote service, obtains an IApiSession from it, and forwards ApiMessage requests to
 * that session on a single background thread, handing replies to the registered
 * ClientRequestCallback on the main thread. init() starts the asynchronous bind.
 * onServiceConnected fetches the session, registers mIApiServiceCallback and signals
 * mIsBoundCondition, which each Dispatcher waits on for up to ten seconds before sending its
 * request. Replies, service-side errors and exceptions come back through mIApiServiceCallback;
 * errors are posted to the main thread for both callbacks and the client then shuts down. mClosed
 * lets teardown run at most once, and afterwards new requests and late replies are dropped with a
 * log entry.
 */
package com.obsatro.navapp.internals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navui.api.ApiException;
import com.obsatro.navui.api.ApiMessage;
import com.obsatro.navui.api.IApiService;
import com.obsatro.navui.api.IApiServiceCallback;
import com.obsatro.navui.api.IApiSession;
import com.obsatro.navui.api.NavAppErrorCode;
import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implementation is a client stub to the NavApp Service. It sends
 * the messages marshalled into {@link ApiMessage} instances to the Service and notifies
 * the client of the results.
 */
public abstract class ServiceClient implements RequestClient {

    /**
     * Upper bound, in milliseconds, that a Dispatcher waits for onServiceConnected before it
     * reports a timeout and closes the client; 10000 ms is ten seconds.
     */
    private static final int MAX_WAIT_FOR_BIND_MSECS = 10000;

    /**
     * One worker thread, so requests reach the session one at a time in submission order, and the
     * wait for binding blocks this worker rather than the caller of serviceRequest.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guards mIsBound; onServiceConnected signals the condition and Dispatcher.call awaits it
     * while holding this lock.
     */
    final Lock mIsBoundLock = new ReentrantLock();
    final Condition mIsBoundCondition = mIsBoundLock.newCondition();
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, always under mIsBoundLock.
     */
    boolean mIsBound = false;
    /**
     * Flipped with getAndSet by close or closeWithoutClosingSession, so only the first of them
     * shuts the executor down and unbinds.
     */
    protected final AtomicBoolean mClosed = new AtomicBoolean(false);
    /**
     * Null until onServiceConnected stores the session, and reset to null when the service
     * disconnects.
     */
    IApiSession mApiSession = null;
    /**
     * At most one is allowed: registerClientRequestCallback throws if this is already set, and
     * closing clears it.
     */
    RequestClient.ClientRequestCallback mClientRequestCallback = null;
    final Handler mUIHandler;
    final ErrorCallback mErrorCallback;
    protected final Context mContext;
    protected final String TAG;

    /**
     * @param _context context used to bind to the service
     * @param _errorCallback callback notified of errors
     * @param tag tag for logging purposes
     */
    public ServiceClient(Context _context, ErrorCallback _errorCallback, String tag) {

        mContext = _context;
        // Bound to the main looper so both callbacks run on the UI thread, whether the event came
        // from a binder thread or the executor.
        mUIHandler = new Handler(Looper.getMainLooper());
        mErrorCallback = _errorCallback;
        TAG = tag;
    }

    /**
     * @return the intent used to bind to the service
     */
    protected abstract Intent getServiceIntent();

    @Override
    public void init() {
        // Binding completes later; requests submitted before the connection arrives sit in the
        // executor and wait inside Dispatcher.
        bindService(getServiceIntent());
    }

    @Override
    public void close() {

        if (Log.ENTRY) {
            Log.entry(TAG, "close()");
        }

        // A second close finds the flag already true and only logs at debug level.
        if (!mClosed.getAndSet(true)) {
            // Drops queued Dispatchers and interrupts one waiting for the bind, which then takes
            // its InterruptedException path; its own close call is then a no-op.
            mExecutor.shutdownNow();

            mClientRequestCallback = null;

            try {

                // Still null if the service never connected.
                if (null != mApiSession) {
                    mApiSession.close();
                }

            } catch (RemoteException e) {
                if (Log.W) {
                    Log.w(TAG, "Failed to remove callback on session with Service", e);
                }
            }

            unbindService();

        } else {
            if (Log.D) {
                Log.d(TAG, "close() - already closed");
            }
        }
        if (Log.EXIT) {
            Log.exit(TAG, "close()");
        }
    }

    /**
     * Used when the session can no longer be used (disconnect, a service-side error or a failed
     * call): the same teardown as close, but the session is not told to close.
     */
    final void closeWithoutClosingSession() {

        if (Log.ENTRY) {
            Log.entry(TAG, "closeWithoutClosingSession()");
        }

        if (!mClosed.getAndSet(true)) {
            mExecutor.shutdownNow();

            mClientRequestCallback = null;

            unbindService();

        } else {
            if (Log.D) {
                Log.d(TAG, "closeWithoutClosingSession() - already closed");
            }
        }
        if (Log.EXIT) {
            Log.exit(TAG, "closeWithoutClosingSession()");
        }
    }

    private void unbindService() {
        // The platform throws IllegalArgumentException when this connection is not currently
        // registered, e.g. on a repeated unbind; that case is ignored.
        try {
            mContext.unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            // we were already unbound, ignore
        }
    }

    private void bindService(Intent _serviceIntent) {

        if (Log.ENTRY) {
            Log.entry(TAG, "bindService() [" + _serviceIntent.toString() + "]");
        }

        // BIND_AUTO_CREATE creates the service if it is not running; a false result is thrown to
        // the caller of init.
        boolean isBound = mContext.bindService(_serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        if (!isBound) {
            throw new NavAppErrorImpl("ServiceClient cannot bind to remote NavApp Service");
        }
    }

    final void notifyErrorCallbackListeners(final Exception e) {

        // Captured before posting because a close that follows clears the field before the
        // runnable runs, and the request callback must still get onError.
        final ClientRequestCallback cb = mClientRequestCallback;

        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                if (null != cb) {
                    cb.onError();
                }

                // The original exception reaches the error callback wrapped in NavAppErrorImpl.
                mErrorCallback.onError(new NavAppErrorImpl(e));
            }
        });

    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        @com.obsatro.navui.api.util.SuppressWarnings("NO_NOTIFY_NOT_NOTIFYALL")
        public void onServiceConnected(ComponentName className, IBinder service) {

            if (Log.D) {
                Log.d(TAG, "onServiceConnected()");
            }

            // Wraps the raw binder in the generated AIDL proxy for calls into the service.
            IApiService apiService = IApiService.Stub.asInterface(service);

            try {

                mApiSession = apiService.getSession();

                // Without this registration, replies and service-side errors would never reach
                // mIApiServiceCallback.
                mApiSession.addCallback(mIApiServiceCallback);

            } catch (RemoteException e) {

                if (Log.E) {
                    Log.e(TAG, "Failed to create session with Service", e);
                }
                // After a failure the client is closed, yet mIsBound is still set below, so
                // waiting Dispatchers wake, find mClosed set and skip their call.
                notifyErrorCallbackListeners(e);
                close();

            }

            mIsBoundLock.lock();
            try {
                mIsBound = true;
                // Wakes every Dispatcher currently blocked in await.
                mIsBoundCondition.signalAll();
            } finally {
                mIsBoundLock.unlock();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (Log.W) {
                Log.w(TAG, "onServiceDisconnected()");
            }

            // The binder is gone, so the session is dropped and the later teardown skips closing
            // it.
            mApiSession = null;

            mIsBoundLock.lock();
            try {
                mIsBound = false;
            } finally {
                mIsBoundLock.unlock();
            }
            notifyErrorCallbackListeners(new NavAppErrorImpl("Disconnected from NavApp"));

            closeWithoutClosingSession();
        }
    };

    IApiServiceCallback mIApiServiceCallback = new IApiServiceCallback.Stub() {

        // Called on a binder thread; only logging happens here, and delivery is moved to the main
        // thread.
        @Override
        public void reply(final ApiMessage _response) {

            if (Log.ENTRY) {

                JSONObject json = _response.getObject();
                Log.entry(TAG, "reply   << [" + ReflectionUtils.getRequestId(json) + "]["
                        + ReflectionUtils.getInterfaceName(json) + "#" + ReflectionUtils.getMethodName(json) + "]");
            }

            if (Log.JSON && Log.V) {
                Log.v(TAG, "reply << dumping JSON reply object");

                try {
                    Log.v(TAG, _response.getObject().toString(2));
                } catch (JSONException e) {
                    Log.v(TAG, "Failed formatting JSON reply object");
                    e.printStackTrace();
                }
            }

            mUIHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Tested when the runnable runs, so a reply that arrives just before close but
                    // runs after it is dropped.
                    if (!mClosed.get()) {
                        if (mClientRequestCallback != null) {
                            mClientRequestCallback.onReply(_response);
                        } else {
                            if (Log.E) {
                                Log.e(TAG, "received reply without a ClientRequestCallback registered");
                            }
                        }
                    } else {
                        if (Log.D) {
                            Log.d(TAG, "received reply after being closed");
                        }
                    }
                }
            });
        }

        @Override
        public void onError(int _requestId, int _errorCode) {
            if (Log.E) {
                Log.e(TAG, "Error detected Service side requestId[" + _requestId + "] errorCode["
                        + NavAppErrorCode.getErrorCode(_errorCode) + "]");
            }

            notifyErrorCallbackListeners(new NavAppErrorImpl("Service side error["
                    + NavAppErrorCode.getErrorCode(_errorCode) + "]"));

            // A service-side error ends this client; further requests are logged and discarded.
            closeWithoutClosingSession();

        }

        @Override
        public void onException(int _requestId, ApiException e) {
            // The service delivers the exception inside ApiException; it is passed to listeners
            // unchanged apart from the wrapping in notifyErrorCallbackListeners.
            Exception exception = e.getException();
            if (Log.E) {
                Log.e(TAG, "Exception detected Service side requestId[" + _requestId + "] [" + exception.getMessage()
                        + "]");
            }

            notifyErrorCallbackListeners(exception);

            closeWithoutClosingSession();
        }
    };

    @Override
    public void registerClientRequestCallback(ClientRequestCallback _callback) {
        // Guards the single-callback rule stated in the exception message.
        if (mClientRequestCallback != null) {
            throw new NavAppInternalException(
                    "Only one callback allowed - check that there's only one ClientInvocationHandler.");
        }


        if (Log.V) {
            Log.v(TAG, "registerClientRequestCallback");
        }

        this.mClientRequestCallback = _callback;


    }

    @Override
    @com.obsatro.navui.api.util.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    public void serviceRequest(final ApiMessage _request) {

        // On a closed client the request is only logged; no callback is notified.
        if (!mClosed.get()) {
            if (Log.ENTRY) {
                JSONObject json = _request.getObject();
                Log.entry(TAG, "request >> [" + ReflectionUtils.getRequestId(json) + "]["
                        + ReflectionUtils.getInterfaceName(json) + "#" + ReflectionUtils.getMethodName(json) + "]");
            }

            if (Log.JSON && Log.V) {
                Log.v(TAG, "request >> dumping JSON request object");

                try {
                    Log.v(TAG, _request.getObject().toString(2));
                } catch (JSONException e) {
                    Log.v(TAG, "Failed formatting JSON request object");
                    e.printStackTrace();
                }
            }

            // The Future is not kept; success or failure is reported only through the callbacks.
            mExecutor.submit(new Dispatcher(_request));
        } else {
            if (Log.E) {
                JSONObject json = _request.getObject();
                Log.e(TAG, "Attempted request on dead ServiceClient >> [" + ReflectionUtils.getRequestId(json) + "]["
                        + ReflectionUtils.getInterfaceName(json) + "#" + ReflectionUtils.getMethodName(json) + "]");
            }
        }
    }

    /**
     * One per request: waits for the binding if needed, then sends the message to the session on
     * the executor thread.
     */
    private class Dispatcher implements Callable<Integer> {

        private final ApiMessage mRequest;
        private final int mReqId;

        Dispatcher(ApiMessage _request) {
            mRequest = _request;
            // The request id is read once and used only in log messages.
            mReqId = ReflectionUtils.getRequestId(mRequest.getObject());
        }

        @Override
        @com.obsatro.navui.api.util.SuppressWarnings("WA_NOT_IN_LOOP")
        public Integer call() throws RemoteException {

            mIsBoundLock.lock();
            try {
                // Checked under the lock before awaiting, so a signal sent before this point is
                // not missed; when already bound there is no wait at all.
                if (!mIsBound) {
                    try {

                        if (Log.D) {
                            Log.d(TAG, "Dispatcher: not bound yet, waiting...");
                        }

                        // await returns false on timeout: if no connection arrives within 10000
                        // ms, both callbacks get a timeout error, the client closes and this
                        // request is dropped.
                        if (!mIsBoundCondition.await(MAX_WAIT_FOR_BIND_MSECS, TimeUnit.MILLISECONDS)) {
                            if (Log.E) {
                                Log.e(TAG, "Dispatcher: Timed out when binding to NavApp requestId[" + mReqId + "]");
                            }
                            notifyErrorCallbackListeners(new NavAppErrorImpl("Timed out when connecting to NavApp"));
                            close();
                            return null;
                        }
                    } catch (InterruptedException e) {

                        if (Log.E) {
                            Log.e(TAG, "Dispatcher: Interrupted when binding to NavApp requestId[" + mReqId + "]", e);
                        }
                        notifyErrorCallbackListeners(new NavAppErrorImpl("Interrupted when connecting to NavApp", e));
                        close();
                        // Restores the interrupt flag that catching InterruptedException cleared.
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
            } finally {
                mIsBoundLock.unlock();
            }

            if (Log.V) {
                Log.v(TAG, "Dispatcher: making call for requestId[" + mReqId + "]");
            }

            // Checked again after the wait, because close may have run meanwhile, e.g. when
            // onServiceConnected failed to obtain a session.
            if (!mClosed.get()) {
                try {
                    mApiSession.request(mRequest);
                } catch (RemoteException e) {
                    if (Log.E) {
                        Log.e(TAG, "Dispatcher: request failed requestId[" + mReqId + "]", e);
                    }
                    notifyErrorCallbackListeners(e);
                    // The binder call failed, so teardown skips closing the session.
                    closeWithoutClosingSession();
                } catch (RuntimeException e) {
                    if (Log.E) {
                        Log.e(TAG, "Dispatcher: request failed requestId[" + mReqId + "]", e);
                    }
                    notifyErrorCallbackListeners(e);
                    closeWithoutClosingSession();
                }
            } else {
                if (Log.E) {
                    Log.e(TAG, "Dispatcher: client dead...");
                }
            }

            return null;
        }

    }
}
