// Compile-only stand-in for firebase-installations' FirebaseInstallationsException (see m6.a_2).
package m6;

public class c_2 extends Exception {
}
