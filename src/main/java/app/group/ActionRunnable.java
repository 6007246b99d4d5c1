/*
 * Adapts a Kotlin no-argument function to Runnable so it can be posted or scheduled as a plain
 * Java task. run checks that action is non-null, invokes it once and discards the Unit result.
 */
package app.group;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActionRunnable implements Runnable {
    public final Function0<Unit> action;
    public final int kind;

    public ActionRunnable(Function0<Unit> action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void run() {
        // Every case, including default for any other kind value, does the same check and call, so
        // kind does not change what run does.
        switch (this.kind) {
            case 0:
                Function0<Unit> action2 = this.action;
                Intrinsics.checkNotNullParameter(action2, "$tmp0");
                action2.invoke();
                return;
            case 1:
                Function0<Unit> action3 = this.action;
                Intrinsics.checkNotNullParameter(action3, "$tmp0");
                action3.invoke();
                return;
            case 2:
                Function0<Unit> action4 = this.action;
                Intrinsics.checkNotNullParameter(action4, "$tmp0");
                action4.invoke();
                return;
            default:
                Function0<Unit> action5 = this.action;
                Intrinsics.checkNotNullParameter(action5, "$tmp0");
                action5.invoke();
                return;
        }
    }
}
