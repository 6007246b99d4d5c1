// Compile-only stand-in for firebase-installations' CrossProcessLock (see m6.a_2), named as InstallationTokenTask imports it.
package androidx.appcompat.widget;

import android.content.Context;

public class k_2 {
    public static k_2 a(Context context) {
        return null;
    }

    public void h() {
    }
}
