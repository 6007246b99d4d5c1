// Compile-only stand-in for firebase-installations' FidListener (see m6.a_2).
package n6;

public interface a_2 {
    void a();
}
