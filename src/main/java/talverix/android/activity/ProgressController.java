/*
 * Runs a ProcessTask on a fresh background thread and carries its progress reports to the UI
 * thread. The ProgressListener methods, called from the worker, post numbered messages to
 * ProgressHandler on the main looper, which applies them to the current ProgressView. The first
 * status message creates a DismissDialog through updateMessage unless showInlineProgress has
 * already bound a bar. A run goes startProcess, the task's run, then endProcess, which posts
 * message 1000 so progress is dismissed and onProcessFinished runs on the main thread.
 * cancelProcess, from the back key or the dialog stopping, interrupts and clears the thread.
 */
package talverix.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.progress.ProgressListener;
import talverix.android.progress.ProgressView;

import java.lang.ref.WeakReference;

public class ProgressController implements ProgressListener {

    /**
     * Incremented before use in startProcess, so the first thread is named ProcessActivity-1 and
     * the next ProcessActivity-2.
     */
    protected static int threadCount = 0;
    
    /**
     * Non-null exactly while a run is in progress; endProcess and cancelProcess clear it, and
     * isRunning reads it.
     */
    protected Thread thread;

    protected Throwable error;

    private StringBuffer log;

    private ProgressView progressView;

    private long startTime;

    /**
     * Wall-clock milliseconds from startProcess to endProcess or cancelProcess, and 0 before any
     * run ends. Example: start at 10000 and end at 12500 gives 2500.
     */
    private long elapsedTime;

    /**
     * Set by cancelProcess and polled by the worker through isCancelled, so it is volatile for
     * visibility across threads.
     */
    private volatile boolean cancelled;

    private Activity activity;

    private Handler handler;

    private ProcessTask runnable;

    /**
     * Requires the activity itself to implement ProcessTask; otherwise the cast throws
     * ClassCastException.
     */
    public ProgressController(Activity activity) {
        this(activity, (ProcessTask)activity);
    }

    public ProgressController(Activity activity, ProcessTask runnable) {
        this.activity = activity;
        this.runnable = runnable;
        // Bound to the main looper whatever thread builds the controller, so every posted message
        // is handled on the UI thread.
        handler = new ProgressHandler(Looper.getMainLooper(), this);
    }

    public Handler getHandler() {
        return handler;
    }


    public boolean isRunning() {
        return thread != null;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }


    static class ProgressHandler extends Handler {

        /**
         * Held weakly so that pending messages do not keep the controller, and through it the
         * activity, strongly reachable.
         */
        private WeakReference controllerRef;

        public ProgressHandler(Looper looper, ProgressController controller) {
            super(looper);
            controllerRef = new WeakReference(controller);
        }

        @Override
        public void handleMessage(Message msg) {

            ProgressController controller = (ProgressController)this.controllerRef.get();

            switch (msg.what) {

                // Sent by endProcess: dismisses progress, refreshes the title, then calls
                // onProcessFinished; an exception from it is shown through LogUtils2.showError
                // instead of reaching the looper.
                case 1000: // process finished
                    controller.dismissProgress();

                    ((mainApplication)controller.getActivity().getApplicationContext()).updateTitle(controller.getActivity());

                    try {
                        ((ProgressController)controllerRef.get()).getRunnable().onProcessFinished();
                    }
                    catch (Throwable e) {
                        LogUtils2.showError(controller.getActivity(), "handleMessage", e, true);
                        break;
                    }
                    break;

                case 1001: // status update
                    // Either text may be null, but showStatus never posts when both are.
                    String msg1 = msg.getData().getString("msg1");
                    String msg2 = msg.getData().getString("msg2");
                    // the first status of a process opens its progress dialog
                    if (controller.getProgressView() == null)
                        controller.updateMessage(msg1, msg2);
                    else
                    controller.getProgressView().updateText(msg1, msg2);
                    break;

                // This case and the following ones use the progress view directly. A status
                // message or showInlineProgress must therefore come first, and the handler keeps
                // the order in which messages were posted.
                case 1002: // start determinate
                    int max = msg.getData().getInt("max");
                    controller.getProgressView().startDeterminate(max);
                    break;

                case 1003: // advance
                    int value = msg.getData().getInt("value");
                    controller.getProgressView().advance(value);
                    break;

                case 1004: // set indeterminate
                    boolean indeterminate = msg.getData().getBoolean("indeterminate");
                    controller.getProgressView().setIndeterminate(indeterminate);
                    break;

                // Posted by setIconResource, whose resource id arrives here as the timeout passed
                // to start.
                case 1005: // start with timeout
                    int timeout = msg.getData().getInt("timeout");
                    controller.getProgressView().start(timeout);
                    break;

                case 1006: // stop
                    controller.getProgressView().stop();
                    break;

                case 1007: // blue tint
                    controller.getProgressView().applyBlueTint();
                    break;

                case 1008: // green tint
                    controller.getProgressView().applyGreenTint();
                    break;

                default:
                    LogUtils2.logWarning(this, "handleMessage", "unable to handle message " + msg.what);
                    break;
            }
        }
    }


    public void startProcess() {
        LogUtils2.logDebug(this, "runProcess", "starting thread");
        // Clears the previous run's error so that getError reflects only this run.
        setError((Throwable)null);
        // a new run is not cancelled by the close of the previous run's progress dialog
        cancelled = false;
        startTime = System.currentTimeMillis();
        // The task is the thread body. It must call endProcess when done, since nothing else posts
        // the finish message.
        thread = new Thread(runnable, "ProcessActivity-" + ++threadCount);
        thread.start();
    }


    public void endProcess() {

        // There are three outcomes. A finishing activity gets no callback. A run already
        // cancelled, with a null thread, finishes the activity. Otherwise the thread is cleared,
        // the elapsed time is recorded and message 1000 is posted.
        if (activity.isFinishing()) {
            LogUtils2.logWarning(this, "endProcess", "thread cancelled by user: finishing - end() will not be called");
        }
        else if (isRunning() == false) {
            LogUtils2.logWarning(this, "endProcess", "thread cancelled by user: dialog dismiss - end() will not be called");
            activity.finish();
        }
        else {

            this.thread = null;

            this.elapsedTime = System.currentTimeMillis() - startTime;

            LogUtils2.logDebug(this, "endProcess", "thread finished");

            getHandler().sendEmptyMessage(1000);
        }

    }

    /**
     * cancelled stays true until the next startProcess, showInlineProgress or updateMessage. An interrupt only
     * signals the thread; the task has to check for it or poll isCancelled.
     */
    public void cancelProcess(String comment) {
        // Clearing thread makes isRunning false, so when an interrupted task still calls
        // endProcess it takes the finish-activity branch instead of posting onProcessFinished.
        this.cancelled = true;
        if (thread != null) {
            LogUtils2.logWarning(this, "onStop", "Activity stopped cause: " + comment + " - calling thread interrupt");
            thread.interrupt();
            this.thread = null;
            LogUtils2.logWarning(this, "onStop", "Activity interrupted");
            this.elapsedTime = System.currentTimeMillis() - startTime;
        }
        else {
            LogUtils2.logWarning(this, "onStop", "Activity already stoped or thread is null");
        }
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Sets error in this controller (not in the activity)
     * @param t can be null
     */
    public void setError(Throwable t) {
        this.error = t;
    }

    public Throwable getError() {
        return error;
    }

    public void dismissProgress() {
        if (progressView != null)
            progressView.dismiss();
    }

    public ProgressView getProgressView() {
        return progressView;
    }

    public Activity getActivity() {
        return activity;
    }

    public ProcessTask getRunnable() {
        return runnable;
    }


    public void setLog(StringBuffer sb) {
        log = sb;
    }

    /**
     * Shows progress in an existing bar and text view instead of a dialog; because progressView is
     * then set, the first status message updates this text rather than opening a dialog.
     */
    public void showInlineProgress(ProgressBar pb, TextView tv) {
        cancelled = false;
        progressView = new ProgressView(pb, tv);
        pb.setMax(100);
        pb.setIndeterminate(true);
    }



    @Override
    public void updateMessage(String title, String message) {
        DismissDialog dlg = null;

        cancelled = false;

        // Runs on the main thread from the first status message. Each call builds a new
        // horizontal, indeterminate dialog with range 0 to 100 that outside touches cannot close,
        // and replaces progressView with it.
        dlg = new DismissDialog(this, activity);
        dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dlg.setMax(100);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setIndeterminate(true);
        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.show();

        progressView = new ProgressView(dlg);
    }

    @Override
    public void setIconResource(int resourceId) {
        Message msg = new Message();
        msg.what = 1005;
        msg.getData().putInt("timeout", resourceId);
        handler.sendMessage(msg);
    }

    @Override
    public void dismiss() {
        Message msg = new Message();
        msg.what = 1006;
        handler.sendMessage(msg);
    }

    @Override
    public void showStatus(String msg1, String msg2) {
        // Drops the update when both texts are null; views may only be touched on the main thread,
        // so the text travels through the handler.
        if ((msg1 != null) || (msg2 != null)) {
            Message msg = new Message();
            msg.what = 1001;
            msg.getData().putString("msg1", msg1);
            msg.getData().putString("msg2", msg2);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void setIndeterminate(boolean b) {
        Message msg = new Message();
        msg.what = 1004;
        msg.getData().putBoolean("indeterminate", b);
        handler.sendMessage(msg);
    }

    @Override
    public void setMax(int max) {
        Message msg = new Message();
        msg.what = 1002;
        msg.getData().putInt("max", max);
        handler.sendMessage(msg);
    }

    @Override
    public void setProgress(int current) {
        Message msg = new Message();
        msg.what = 1003;
        msg.getData().putInt("value", current);
        handler.sendMessage(msg);
    }

    @Override
    public void setHint(String hint) {
        // With no buffer set, hints are dropped; otherwise each hint is followed by a newline, so
        // hints a then b give a, newline, b, newline.
        if (log != null) {
            log.append(hint);
            log.append("\n");
        }
    }

    @Override
    public void hide() {
        Message msg = new Message();
        msg.what = 1007;
        handler.sendMessage(msg);
    }

    @Override
    public void reset() {
        Message msg = new Message();
        msg.what = 1008;
        handler.sendMessage(msg);
    }
}
