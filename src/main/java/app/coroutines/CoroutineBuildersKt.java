/*
 * Static entry points that pass every argument unchanged to BuildersImpl to start a deferred
 * computation in the given scope and context.
 */
package app.coroutines;

import execution.ExecutionContext;
import execution.Resumable;
import function.BinaryFunction;

public final class CoroutineBuildersKt {
    public static final <T> DeferredValue<T> async(ScopeHandle scope, ExecutionContext context, StartMode start,
            BinaryFunction<? super ScopeHandle, ? super Resumable<? super T>, ? extends Object> block) {
        return BuildersImpl.async(scope, context, start, block);
    }

    /**
     * mask and marker are handed on unchanged; BuildersImpl decides which defaults apply.
     */
    public static DeferredValue asyncWithDefaults(ScopeHandle scope, ExecutionContext context, StartMode start,
            BinaryFunction block, int mask, Object marker) {
        return BuildersImpl.asyncWithDefaults(scope, context, start, block, mask, marker);
    }
}
