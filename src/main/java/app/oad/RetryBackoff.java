/*
 * Gates requests on a failure counter and an earliest next-request time. recordResponse updates
 * both from each HTTP status, and isRequestAllowed reads them, both under the instance lock. A
 * success-like status resets the counter and reopens requests at once.
 */
package app.oad;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import timing.TimeSource;

/**
 * Spaces out requests after failures: retryable errors back off exponentially
 * with jitter, any other failure waits a full day.
 */
public final class RetryBackoff {
    public static final long DAY_MILLIS = TimeUnit.HOURS.toMillis(24L);
    public static final long HALF_HOUR_MILLIS = TimeUnit.MINUTES.toMillis(30L);

    public final TimeSource timeSource = TimeSource.getInstance();
    public long nextRequestTime;
    public int failureCount;

    public final void recordResponse(int statusCode) {
        // 200 to 299, 401 and 404 all count as success; e.g. 404 clears failures but 503 does not.
        boolean success = (statusCode >= 200 && statusCode < 300) || statusCode == 401 || statusCode == 404;

        synchronized (this) {
            if (success) {
                failureCount = 0;
                return;
            }

            failureCount++;
            long backoffMillis;
            synchronized (this) {
                // 429 and 500 to 599 are retryable and wait 2^failureCount ms plus 0 to 999 ms
                // jitter, capped at 30 minutes; e.g. the third failure waits 8 ms plus jitter.
                final boolean notRetryable = statusCode != 429 && (statusCode < 500 || statusCode >= 600);
                if (notRetryable) {
                    backoffMillis = DAY_MILLIS;
                } else {
                    long jitter = (long) (Math.random() * 1000.0);
                    double backoff = Math.pow(2.0, failureCount);
                    Objects.requireNonNull(timeSource);
                    backoffMillis = (long) Math.min(backoff + jitter, HALF_HOUR_MILLIS);
                }
            }

            nextRequestTime = timeSource.currentTimeMillis() + backoffMillis;
        }
    }

    public final synchronized boolean isRequestAllowed() {
        // Strictly after nextRequestTime; while failureCount is 0, a stale timestamp is ignored.
        return failureCount == 0 || timeSource.currentTimeMillis() > nextRequestTime;
    }
}
