/*
 * Caches each user's work session as loaded from the DAO. getSessionId loads a user on first
 * request, and refresh reloads every user already cached. A user with no session is cached too, as
 * id 0 with empty sets.
 */
package pl.dormezo.hyperon.runtime.dev;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import pl.dormezo.hyperon.runtime.dao.DevModeJdbcDao;
import pl.dormezo.hyperon.runtime.model.ElementType;
import pl.dormezo.hyperon.runtime.provider.MpScheduleProvider;

/** Each user's open work session and the codes edited in it. */
public class DevModeProvider {

    private record Session(int id, Set<String> parameters, Set<String> functions) {
    }

    private final DevModeJdbcDao dao;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public DevModeProvider(DevModeJdbcDao dao, MpScheduleProvider scheduleProvider) {
        this.dao = dao;
    }

    /** The id of the user's session when it edits this code, else 0. */
    public int getSessionId(String username, String code, ElementType type) {
        // A null username returns 0 before the map is touched; ConcurrentHashMap rejects null
        // keys.
        if (username == null) {
            return 0;
        }
        // A user found without a session is cached as id 0, so a session opened later is only seen
        // after refresh.
        Session s = sessions.computeIfAbsent(username, this::load);
        return (type == ElementType.PARAMETER ? s.parameters : s.functions).contains(code) ? s.id : 0;
    }

    public void refresh() {
        // Only users already in the map are reloaded; new users still load lazily.
        sessions.replaceAll((username, s) -> load(username));
    }

    private Session load(String username) {
        int id = dao.getSessionId(username);
        // Id 0 stands for no session, and no edited names are queried for it.
        return id == 0 ? new Session(0, Collections.emptySet(), Collections.emptySet())
                : new Session(id, dao.getEditedNames("parameter", id), dao.getEditedNames("function", id));
    }
}
