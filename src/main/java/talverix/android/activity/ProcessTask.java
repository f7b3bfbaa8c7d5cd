/*
 * One object serving as both the worker thread's body and its process host.
 */
package talverix.android.activity;

public interface ProcessTask extends ProcessHost, Runnable {

}
