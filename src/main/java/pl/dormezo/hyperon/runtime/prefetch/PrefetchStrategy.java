/*
 * One prefetch run; PrefetchStrategyAsyncExecutor can run it in the background.
 */
package pl.dormezo.hyperon.runtime.prefetch;

public interface PrefetchStrategy {

    void prefetch();
}
