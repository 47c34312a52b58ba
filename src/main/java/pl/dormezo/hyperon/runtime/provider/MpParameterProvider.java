/*
 * Serves the engine's parameter repository from the database, or from a parameter's external data
 * source. Whole parameters are loaded by a uid parsed from the name, and a semaphore caps how many
 * such loads run at once. A matrix lookup sends the leading string input values as column filters
 * to the DAO, moving level positions through the level mapper when it is not identical. Each
 * returned row is then rebuilt into an entry.
 */
package pl.dormezo.hyperon.runtime.provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.smartparam.engine.core.parameter.ParamRepository;
import org.smartparam.engine.core.parameter.ParameterEntry;

import pl.dormezo.hyperon.runtime.alias.LevelMapper;
import pl.dormezo.hyperon.runtime.core.extdatasource.ExternalDataSourceProvider;
import pl.dormezo.hyperon.runtime.dao.external.ExternalStorageDao;
import pl.dormezo.hyperon.runtime.dao.parameter.ParameterJdbcDao;
import pl.dormezo.hyperon.runtime.dao.util.ConnectionInterceptor;
import pl.dormezo.hyperon.runtime.helper.MpHelper;
import pl.dormezo.hyperon.runtime.helper.uid.Uid;
import pl.dormezo.hyperon.runtime.helper.uid.UidParser;
import pl.dormezo.hyperon.runtime.model.Parameter;
import pl.dormezo.hyperon.runtime.provider.external.ExtSqlExecutor;
import pl.dormezo.hyperon.runtime.sync.Trackable;

public class MpParameterProvider implements ParamRepository {

    /**
     * Number of matrix columns a lookup can filter on; a level mapped outside 0 to 7 is not
     * filtered.
     */
    private static final int MATRIX_COLUMNS = 8;

    private final ParameterJdbcDao paramDao;
    private final Semaphore loads;
    private final ExtSqlExecutor extSqlExecutor;
    private final MpHelper helper = new MpHelper();

    public MpParameterProvider(ParameterJdbcDao paramDao, ExternalStorageDao externalStorageDao, int maxConcurrentLoads,
                               ExternalDataSourceProvider dataSourceProvider, ConnectionInterceptor connectionInterceptor) {
        this.paramDao = paramDao;
        // At least one permit, so a configured zero or negative limit still lets loads run one at
        // a time instead of blocking every caller.
        this.loads = new Semaphore(Math.max(1, maxConcurrentLoads));
        this.extSqlExecutor = new ExtSqlExecutor(dataSourceProvider, connectionInterceptor);
    }

    @Override
    public Parameter load(String name) {
        Uid uid = UidParser.parseUid(name);
        // Waits for a permit without reacting to interrupts; the finally block returns the permit
        // even when the DAO throws.
        loads.acquireUninterruptibly();
        try {
            return paramDao.getParameter(uid.getCode(), uid.getVersion(), uid.getSid(), uid.getMid());
        } finally {
            loads.release();
        }
    }

    /**
     * Pre-filters the matrix on the leading input levels (in the matrix owner's column order) that have a value,
     * no matcher and a text that normalising leaves as stored; the engine matches the rows it gets again.
     */
    @Override
    public Collection<ParameterEntry> findEntries(org.smartparam.engine.core.parameter.Parameter parameter, String[] values) {
        Parameter p = (Parameter) parameter;
        // External parameters skip the matrix tables and pass all raw values to the external
        // non-memory query.
        if (p.isExternalSource()) {
            return extSqlExecutor.findEntries(p, values);
        }
        LevelMapper mapper = p.getLevelMapper();
        // Remapping is used only when a mapper exists and reports that its order differs.
        boolean remap = mapper != null && mapper.isNotIdentical();
        String[] byColumn = new String[MATRIX_COLUMNS];
        for (int i = 0; i < Math.min(p.getInputLevels(), values.length); i++) {
            String matcher = p.getLevels().get(i).getMatcher();
            String type = p.getLevels().get(i).getType();
            // With remapping, input level i fills the column the mapper gives for i; a negative or
            // too large index fails the range check below, and that value is dropped.
            int col = remap ? mapper.masterIndex(i) : i;
            // Only a level with no matcher and a null or string type becomes a filter; other slots
            // stay null.
            if (col >= 0 && col < MATRIX_COLUMNS && (matcher == null || matcher.isEmpty())
                    && (type == null || "string".equals(type))) {
                byColumn[col] = values[i];
            }
        }
        // Only the unbroken run of filled columns from column 0 is sent. For example, with columns
        // 0 and 1 set, 2 empty and 3 set, k is 2 and column 3 is not filtered; a null value
        // likewise ends the run.
        int k = 0;
        while (k < MATRIX_COLUMNS && byColumn[k] != null) {
            k++;
        }
        // Each filtered column gets a one-element array holding its single wanted value; with k =
        // 0 no column is filtered.
        String[][] columns = new String[k][];
        for (int i = 0; i < k; i++) {
            columns[i] = new String[] {byColumn[i]};
        }
        // A parameter with a positive mid reads the matrix stored under that id, otherwise under
        // its own id.
        Collection<ParameterEntry> rows = paramDao.findEntries(p.getMid() > 0 ? p.getMid() : p.getId(), columns);
        List<ParameterEntry> result = new ArrayList<>(rows.size());
        for (ParameterEntry e : rows) {
            // Each row is rebuilt through the mapper when remapping, otherwise through the
            // parameter itself.
            result.add(remap ? helper.createEntry(mapper, e.getLevels()) : helper.createEntry(p, e.getLevels()));
        }
        return result;
    }

    public Date getLastUpdate() {
        return paramDao.getMaxLastUpdate();
    }

    public List<Trackable> getAllLastUpdates() {
        return paramDao.getAllLastUpdates();
    }
}
