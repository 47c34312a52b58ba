package pl.dormezo.hyperon.runtime.core.domain;

public interface MpUserSessionProvider {

    /** The current user's name, or null when there is none. */
    String getUsername();
}
