// Stand-in for the rule engine: a small replacement written from the runtime's calls.
package org.smartparam.engine.core.parameter;

public interface Level {

    String getName();

    String getType();

    String getMatcher();

    boolean isReverseMatcher();

    String getLevelCreator();

    MatchMode getMatchMode();

    boolean isArray();
}
