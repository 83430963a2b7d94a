package app.dispatch;

/** The activity that hosts the page; NativeBridge reaches it through this type. */
public interface BridgeHost {
}
