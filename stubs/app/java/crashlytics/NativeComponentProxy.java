// Compile-only stand-in for firebase-crashlytics' CrashlyticsNativeComponentDeferredProxy, used only by app.device.data.ResultCallbacks (no caller).
package crashlytics;

import java.util.concurrent.atomic.AtomicReference;

public class NativeComponentProxy {
    public final AtomicReference<NativeComponent> availableComponent = new AtomicReference<>();
}
