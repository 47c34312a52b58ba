/*
 * Maps each slave level to the position of the master level whose name matches ignoring case, so
 * callers can read slave level values from the master's layout. isNotIdentical reports whether
 * that mapping is anything other than position i to position i.
 */
package pl.dormezo.hyperon.runtime.alias;

import java.util.List;

import pl.dormezo.hyperon.runtime.model.Parameter;
import pl.dormezo.hyperon.runtime.model.ParameterLevel;

/** For each level of the slave (inputs, then outputs) the index of the master's level of the same code, or -1. */
public class LevelMapper {

    private final int[] map;
    private final boolean notIdentical;

    public LevelMapper(Parameter master, Parameter slave) {
        List<ParameterLevel> ml = master.getLevels();
        List<ParameterLevel> sl = slave.getLevels();
        map = new int[sl.size()];
        boolean diff = ml.size() != sl.size();
        for (int i = 0; i < map.length; i++) {
            map[i] = -1;
            for (int j = 0; j < ml.size(); j++) {
                // The first matching master level wins. Master levels with a null name are
                // skipped, and a null slave name never matches because equalsIgnoreCase(null) is
                // false, so it stays -1.
                if (ml.get(j).getName() != null && ml.get(j).getName().equalsIgnoreCase(sl.get(i).getName())) {
                    map[i] = j;
                    break;
                }
            }
            // A missing match or a shifted one both set diff: master [a, b] with slave [B, c]
            // gives [1, -1].
            diff |= map[i] != i;
        }
        notIdentical = diff;
    }

    public int size() {
        return map.length;
    }

    public int masterIndex(int slaveIndex) {
        return map[slaveIndex];
    }

    public boolean isNotIdentical() {
        return notIdentical;
    }
}
