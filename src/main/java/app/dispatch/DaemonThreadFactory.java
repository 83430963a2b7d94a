/*
 * Creates threads named dispx-store and marks them daemon, so work still running on them does not
 * keep the JVM from exiting.
 */
package app.dispatch;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "dispx-store");
        thread.setDaemon(true);
        return thread;
    }
}
