/*
 * Builds MpParameterEntry rows from raw cells, either as given or reordered from a master's
 * levels. It also trims cell values and widens lookup values with the "*" wildcard for database
 * matching.
 */
package pl.dormezo.hyperon.runtime.helper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import pl.dormezo.hyperon.runtime.alias.LevelMapper;
import pl.dormezo.hyperon.runtime.model.MpParameterEntry;
import pl.dormezo.hyperon.runtime.model.Parameter;

public class MpHelper {

    private static final String ANY = "*";

    public MpParameterEntry createEntry(Parameter p, String[] cells) {
        // copyOf pads with null or truncates to the number of levels, so 3 cells and 5 levels
        // leave two trailing nulls.
        return new MpParameterEntry(Arrays.copyOf(cells, p.getLevels().size()));
    }

    /** Reorders a row of the master's matrix into the slave's level order. */
    public MpParameterEntry createEntry(LevelMapper mapper, String[] masterCells) {
        String[] cells = new String[mapper.size()];
        for (int i = 0; i < cells.length; i++) {
            int m = mapper.masterIndex(i);
            // A negative or out-of-range master index gives a null cell rather than an exception.
            cells[i] = m >= 0 && m < masterCells.length ? masterCells[m] : null;
        }
        return new MpParameterEntry(cells);
    }

    public MpParameterEntry createEntry(String[] cells) {
        return new MpParameterEntry(cells);
    }

    public String unify(String cell) {
        // Only trims; null stays null.
        return cell == null ? null : cell.trim();
    }

    /** Per level the cell values a row may hold to match: the value itself and "*". */
    public String[][] toDatabaseColumns(String[][] inputLevels) {
        String[][] columns = new String[inputLevels.length][];
        for (int i = 0; i < columns.length; i++) {
            // Duplicates are removed in order, then "*" is appended unless already present, so
            // ["a", "a"] becomes ["a", "*"].
            Set<String> values = new LinkedHashSet<>(Arrays.asList(inputLevels[i]));
            values.add(ANY);
            columns[i] = values.toArray(new String[0]);
        }
        return columns;
    }
}
