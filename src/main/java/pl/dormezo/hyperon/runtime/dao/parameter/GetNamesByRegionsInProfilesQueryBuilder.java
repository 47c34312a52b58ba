/*
 * Builds the SQL and positional arguments that select the distinct names of head, non-archived
 * parameters in the given regions of the given profiles, and returns both as a MutablePair.
 */
package pl.dormezo.hyperon.runtime.dao.parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.lang3.tuple.MutablePair;

public class GetNamesByRegionsInProfilesQueryBuilder {

    public MutablePair<String, List<Object>> build(Map<String, List<String>> profileToRegions) {
        List<Object> args = new ArrayList<>();
        // With no usable entry the joiner yields " and 1 = 0", so the query matches nothing. For
        // example {A: [r1, r2]} gives " and ((rv.profile = ? and rv.region in (?, ?)))" with args
        // [A, r1, r2].
        StringJoiner where = new StringJoiner(" or ", " and (", ")").setEmptyValue(" and 1 = 0");
        profileToRegions.forEach((profile, regions) -> {
            // Null or empty region lists are skipped, so the args list stays aligned with the ?
            // markers that were added.
            if (regions != null && !regions.isEmpty()) {
                where.add("(rv.profile = ? and rv.region in (" + String.join(", ", Collections.nCopies(regions.size(), "?")) + "))");
                args.add(profile);
                args.addAll(regions);
            }
        });
        String sql = "select distinct p.$name as paramName from @parameter p"
                + " inner join @regionversion rv on p.regionversion_id = rv.id"
                + " where p.head = 1 and p.$archive = 0" + where;
        return new MutablePair<>(sql, args);
    }
}
