package app.startup;

/**
 * Thrown when startup components cannot be discovered or created.
 */
public final class InstallInfo extends RuntimeException {
    public InstallInfo(Throwable cause) {
        super(cause);
    }
}
