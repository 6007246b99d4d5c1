// Compile-only stand-in for firebase-installations' AutoValue entry: fid b, status c, auth token d, expiresIn f, created g.
package o6;

public class a_2 extends d {
    public String b;
    public int c;
    public String d;
    public long f;
    public long g;

    public boolean h() {
        return c == 5;
    }

    public boolean i() {
        return c == 1 || c == 2;
    }
}
