/*
 * Maps a parameter or function code to the identifier the engine looks up.
 */
package pl.dormezo.hyperon.runtime.core.versioninterceptor;

public interface VersionInterceptor {

    String decorateParameterUid(String code);

    String decorateFunctionUid(String code);
}
