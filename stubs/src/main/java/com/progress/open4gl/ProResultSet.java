/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** A temp-table result: named columns and rows, read with a cursor. */
public class ProResultSet {
    private final List<String> columns;
    private final List<Object[]> rows = new ArrayList<>();
    private int cursor = -1;
    private boolean closed;

    public ProResultSet(List<String> columns) {
        this.columns = columns;
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    public boolean first() throws SQLException {
        check();
        cursor = 0;
        return !rows.isEmpty();
    }

    public boolean next() throws SQLException {
        check();
        return ++cursor < rows.size();
    }

    public Object getObject(int column) throws SQLException {
        check();
        if (cursor < 0 || cursor >= rows.size()) {
            throw new SQLException("No current row");
        }
        return rows.get(cursor)[column - 1];
    }

    public Object getObject(String column) throws SQLException {
        int index = columns.indexOf(column);
        if (index < 0) {
            throw new SQLException("No column " + column);
        }
        return getObject(index + 1);
    }

    public String getString(String column) throws SQLException {
        Object value = getObject(column);
        return value == null ? null : value.toString();
    }

    public void close() {
        closed = true;
    }

    private void check() throws SQLException {
        if (closed) {
            throw new SQLException("Result set is closed");
        }
    }
}
