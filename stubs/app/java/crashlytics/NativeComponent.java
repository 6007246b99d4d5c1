// Compile-only stand-in for firebase-crashlytics' CrashlyticsNativeComponent, used only by app.device.data.ResultCallbacks (no caller).
package crashlytics;

public interface NativeComponent {
}
