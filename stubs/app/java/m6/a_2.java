// Compile-only stand-in for firebase-installations' FirebaseInstallations, used only by InstallationTokenTask's unreached default branch.
package m6;

import java.util.HashSet;
import java.util.Set;

public class a_2 {
    public static final Object m = new Object();
    public m5.d a;
    public Store c;
    public h_2 d;
    public String j;
    public Set<n6.a_2> k = new HashSet<>();

    public interface Store {
        o6.d c();

        void b(o6.d entry);
    }

    public o6.d a(o6.d entry) throws c_2 {
        return entry;
    }

    public o6.d g(o6.d entry) throws c_2 {
        return entry;
    }

    public void h(Exception e) {
    }

    public void i(o6.d entry) {
    }
}
