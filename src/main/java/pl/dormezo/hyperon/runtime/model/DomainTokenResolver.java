/*
 * Builds the child lookup key: collection "COVER" with code "C1" gives "COVER[C1]".
 */
package pl.dormezo.hyperon.runtime.model;

public final class DomainTokenResolver {

    private DomainTokenResolver() {
    }

    public static String resolveFullToken(String collection, String code) {
        return collection + "[" + code + "]";
    }
}
