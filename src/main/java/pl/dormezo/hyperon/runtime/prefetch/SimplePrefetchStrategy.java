/*
 * Prefetches a fixed list of codes, passing each to the initializer in list order on the calling
 * thread; a repeated code is initialized again.
 */
package pl.dormezo.hyperon.runtime.prefetch;

import java.util.List;

public class SimplePrefetchStrategy implements PrefetchStrategy {

    private final Initializer initializer;
    private final List<String> codes;

    public SimplePrefetchStrategy(Initializer initializer, List<String> codes) {
        this.initializer = initializer;
        this.codes = codes;
    }

    @Override
    public void prefetch() {
        codes.forEach(initializer::initialize);
    }
}
