/*
 * Posted 50 ms after an editor action to re-arm the owning field's barcode watcher.
 */
package talverix.android.apps.hardware.scanner;

class ResetRunnable implements Runnable {
    final EditorActionHandler parent;

    ResetRunnable(EditorActionHandler parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.armWatcher();
    }
}
