package app.group;

import app.functions.Action;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind never changes behaviour: every branch invokes the action exactly once. A null action throws
 * before any call.
 */
public final class ActionRunnable implements Runnable {
    public final Action action;
    public final int kind;

    public ActionRunnable(Action action2, int i) {
        this.kind = i;
        this.action = action2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Action action2 = this.action;
                Intrinsics.checkNotNullParameter(action2, "$tmp0");
                action2.invoke();
                return;
            case 1:
                Action action3 = this.action;
                Intrinsics.checkNotNullParameter(action3, "$tmp0");
                action3.invoke();
                return;
            case 2:
                Action action4 = this.action;
                Intrinsics.checkNotNullParameter(action4, "$tmp0");
                action4.invoke();
                return;
            default:
                Action action5 = this.action;
                Intrinsics.checkNotNullParameter(action5, "$tmp0");
                action5.invoke();
                return;
        }
    }
}
