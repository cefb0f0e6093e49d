/*
 * Static entry points that forward job creation and context cancellation, with their arguments
 * unchanged, to JobsImpl.
 */
package app.coroutines;

import java.util.concurrent.CancellationException;

import execution.ExecutionContext;

public final class ScopeUtilsKt {
    public static final CompletableJobHandle toJob(JobHandle parent) {
        return JobsImpl.toJob(parent);
    }

    public static CompletableJobHandle toJobWithDefaults(JobHandle parent, int mask, Object marker) {
        return JobsImpl.toJobWithDefaults(parent, mask, marker);
    }

    /**
     * The cause is passed as given, including null.
     */
    public static final void cancel(ExecutionContext context, CancellationException cause) {
        JobsImpl.cancel(context, cause);
    }
}
