/*
 * Turns the current result-set row into one object; JdbcTemplate numbers rows from zero.
 */
package pl.dormezo.hyperon.runtime.dao.util;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowMapper<T> {

    T mapRow(ResultSet rs, int rowNum) throws SQLException;
}
