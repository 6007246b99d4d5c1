/*
 * Runs one of two deferred jobs chosen by kind: kind 0 passes the stored flag to a
 * FirmwareUpdateFragment's result callback, and any other kind refreshes the entry kept by an
 * m6.a_2 target. The refresh reads the entry under the static m6.a_2.m monitor and a file lock,
 * and then chooses between a() and g() outside the lock. It writes the result back under the same
 * lock, then notifies listeners, updates j and reports through h() or i().
 */
package app.firmware;

import android.text.TextUtils;

import androidx.appcompat.widget.k_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;

public final class InstallationTokenTask implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * For kind 0 this is the callback argument; for any other kind, true skips the expiry check
     * below.
     */
    public final boolean force;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FirmwareUpdateFragment this$0 = (FirmwareUpdateFragment) this.target;
                boolean z = this.force;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Function1<Boolean, Unit> callback = this$0.resultCallback;
                if (callback != null) {
                    callback.invoke(z);
                }
                break;
            default:
                m6.a_2 this$02 = (m6.a_2) this.target;
                boolean z2 = this.force;
                Object obj = m6.a_2.m;
                Objects.requireNonNull(this$02);
                o6.d inProgressEntry;
                // The shared static monitor orders this read against the write-back below. h() is
                // called on the lock object in finally, so it runs even if c.c() throws.
                synchronized (obj) {
                    m5.d app = this$02.a;
                    app.a();
                    k_2 fileLock = k_2.a(app.a);
                    try {
                        inProgressEntry = this$02.c.c();
                    } finally {
                        if (fileLock != null) {
                            fileLock.h();
                        }
                    }
                }
                o6.d unregisteredEntry;
                try {
                    // Entries that report h() or carry status 3 go to g(). All others go to a(),
                    // unless they are still valid and force is false.
                    if (!inProgressEntry.h() && ((o6.a_2) inProgressEntry).c != 3) {
                        if (!z2) {
                            m6.h_2 utils = this$02.d;
                            Objects.requireNonNull(utils);
                            boolean expired;
                            if (!TextUtils.isEmpty(((o6.a_2) inProgressEntry).d)) {
                                long createdAt = ((o6.a_2) inProgressEntry).g;
                                // Example: g = 1000 and f = 3600 sum to 4600, which is below
                                // utils.b() + m6.h_2.b = 5000, so the entry is expired. An empty d
                                // always counts as expired.
                                expired = ((o6.a_2) inProgressEntry).f + createdAt < utils.b() + m6.h_2.b;
                            } else {
                                expired = true;
                            }
                            if (!expired) {
                                // A still-valid entry ends the task here: nothing is written, no
                                // listener fires, and neither h() nor i() runs.
                                return;
                            }
                        }
                        unregisteredEntry = this$02.a(inProgressEntry);
                    } else {
                        unregisteredEntry = this$02.g(inProgressEntry);
                    }
                } catch (m6.c_2 e) {
                    this$02.h(e);
                    return;
                }
                synchronized (obj) {
                    m5.d app2 = this$02.a;
                    app2.a();
                    k_2 fileLock2 = k_2.a(app2.a);
                    try {
                        this$02.c.b(unregisteredEntry);
                    } finally {
                        if (fileLock2 != null) {
                            fileLock2.h();
                        }
                    }
                }
                synchronized (this$02) {
                    // Listeners fire only when field b differs between the entry that was read and
                    // the one that was written.
                    if (this$02.k.size() != 0 && !TextUtils.equals(((o6.a_2) inProgressEntry).b, ((o6.a_2) unregisteredEntry).b)) {
                        for (n6.a_2 listener : (HashSet<n6.a_2>) this$02.k) {
                            listener.a();
                        }
                    }
                }
                o6.a_2 registeredEntry = (o6.a_2) unregisteredEntry;
                if (registeredEntry.c == 4) {
                    String str = registeredEntry.b;
                    synchronized (this$02) {
                        this$02.j = str;
                    }
                }
                if (unregisteredEntry.h()) {
                    this$02.h(new m6.c_2());
                } else if (unregisteredEntry.i()) {
                    this$02.h(new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
                } else {
                    this$02.i(unregisteredEntry);
                }
                break;
        }
    }

    public InstallationTokenTask(Object obj, boolean z, int i) {
        this.kind = i;
        this.target = obj;
        this.force = z;
    }
}
