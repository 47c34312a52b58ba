package pl.dormezo.hyperon.runtime.core.domain;

import java.util.Date;
import java.util.Objects;

import pl.dormezo.hyperon.runtime.dao.DomainCacheJdbcDao;

public class MpDomainRefreshController {

    private final DomainCacheJdbcDao dao;
    private Date lastUpdate;

    public MpDomainRefreshController(DomainCacheJdbcDao dao) {
        this.dao = dao;
    }

    /** Whether the domain tables' last update moved since the previous call (the first call with data: true). */
    public synchronized boolean isChanged() {
        Date current = dao.getLastUpdate();
        boolean changed = !Objects.equals(current, lastUpdate);
        lastUpdate = current;
        return changed;
    }
}
