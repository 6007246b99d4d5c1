// Compile-only stand-in for firebase-common's FirebaseApp (see m6.a_2).
package m5;

import android.content.Context;

public class d {
    public Context a;

    public void a() {
    }
}
