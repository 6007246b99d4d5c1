package app.firmware;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Forwards the stored flag to onConnectionChanged when run. If no callback is set, running it does
 * nothing.
 */
public final class ButtonEnableNotifier
implements Runnable {
    public final FirmwareUpdateDialog fragment;
    public final boolean enabled;

    public ButtonEnableNotifier(FirmwareUpdateDialog fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        Function1<Boolean, Unit> callback = this.fragment.onConnectionChanged;
        if (callback != null) {
            callback.invoke(this.enabled);
        }
    }
}
