/*
 * Serves the engine's function repository from the database: a function name is parsed into a uid
 * whose code, version and sid select the function. The DAO's last-update readings are passed
 * through unchanged.
 */
package pl.dormezo.hyperon.runtime.provider;

import java.util.Date;
import java.util.List;

import org.smartparam.engine.core.function.FunctionRepository;

import pl.dormezo.hyperon.runtime.dao.FunctionJdbcDao;
import pl.dormezo.hyperon.runtime.helper.uid.Uid;
import pl.dormezo.hyperon.runtime.helper.uid.UidParser;
import pl.dormezo.hyperon.runtime.model.Function;
import pl.dormezo.hyperon.runtime.sync.Trackable;

public class MpFunctionProvider implements FunctionRepository {

    private final FunctionJdbcDao functionDao;

    public MpFunctionProvider(FunctionJdbcDao functionDao) {
        this.functionDao = functionDao;
    }

    @Override
    public Function loadFunction(String name) {
        Uid uid = UidParser.parseUid(name);
        return functionDao.getFunction(uid.getCode(), uid.getVersion(), uid.getSid());
    }

    public Date getLastUpdate() {
        return functionDao.getMaxLastUpdate();
    }

    /**
     * One Trackable per row the DAO reports, carrying id, code and last-update time.
     */
    public List<Trackable> getAllLastUpdates() {
        return functionDao.getAllLastUpdates();
    }
}
