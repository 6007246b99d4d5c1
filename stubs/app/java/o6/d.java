// Compile-only stand-in for firebase-installations' PersistedInstallationEntry (see m6.a_2).
package o6;

public abstract class d {
    public abstract boolean h();

    public abstract boolean i();
}
