package app.firmware;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Forwards the stored result to resultCallback when run. If no callback is set, running it does
 * nothing.
 */
public final class ResultNotifier
implements Runnable {
    public final FirmwareUpdateDialog fragment;
    public final boolean result;

    public ResultNotifier(FirmwareUpdateDialog fragment, boolean result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public final void run() {
        Function1<Boolean, Unit> callback = this.fragment.resultCallback;
        if (callback != null) {
            callback.invoke(this.result);
        }
    }
}
