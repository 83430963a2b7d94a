/*
 * Runnable whose taskId selects an EncryptedStore operation: 0 flushes, 1 reloads, and any other
 * value reloads and then flushes, in that order.
 */
package app.dispatch;

public final class SchedulerTask implements Runnable {
    public final int taskId;

    public SchedulerTask(int taskId) {
        this.taskId = taskId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case 0:
                EncryptedStore.flush();
                break;
            case 1:
                EncryptedStore.reload();
                break;
            default:
                EncryptedStore.reload();
                EncryptedStore.flush();
                break;
        }
    }
}
