// Compile-only stand-in for firebase-installations' Utils (see m6.a_2): clock in seconds and the token refresh margin.
package m6;

public class h_2 {
    public static long b = 3600;

    public long b() {
        return System.currentTimeMillis() / 1000;
    }
}
