// Compile-only stand-in for firebase-crashlytics' CrashlyticsReportWithSessionId, used only by app.dispatch.TaskDispatcher (no caller).
package crashlytics;

public final class ReportWithSessionId {
}
