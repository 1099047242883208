// Stand-in for the platform's SqlBuilder: SQL pieces joined by spaces, with their bound values.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String part, Object... values) {
        sql.append(' ').append(part);
        params.addAll(Arrays.asList(values));
        return this;
    }

    public SqlBuilder appendIn(String field, List<Object> values) {
        return appendIn(field, values.toArray());
    }

    public SqlBuilder appendIn(String field, Object[] values) {
        return append(field + " in (" + String.join(",", Collections.nCopies(values.length, "?")) + ")", values);
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
