/* Stand-in for ActiveAndroid's From: the FROM part of a Select or Delete on one model table, with
   where clauses ('?' placeholders bound to the given args) and ordering; execute() runs it. */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This has no join, groupBy, having, limit, offset or count, which ActiveAndroid's From offers.
 */
public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /** Adds a condition (ANDed with earlier ones); each '?' in clause takes the next of args. */
    public From where(String clause, Object... args) {
        if (where.length() > 0) where.append(" AND ");
        where.append('(').append(clause).append(')');
        if (args != null) Collections.addAll(this.args, args);
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    private String toSql(TableInfo info, boolean single) {
        StringBuilder sql = new StringBuilder(delete ? "DELETE FROM " : "SELECT * FROM ")
                .append('"').append(info.getTableName().replace("\"", "\"\"")).append('"');
        if (where.length() > 0) sql.append(" WHERE ").append(where);
        if (!delete) {
            if (orderBy != null && !orderBy.isEmpty()) sql.append(" ORDER BY ").append(orderBy);
            if (single) sql.append(" LIMIT 1");
        }
        return sql.toString();
    }

    /** For a Select, the matching rows as models; for a Delete, deletes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(type);
        if (delete) {
            TableInfo.execute(toSql(info, false), args.toArray());
            return new ArrayList<>();
        }
        return info.query(toSql(info, false), args.toArray());
    }

    /** For a Select, the first matching row (null if none); for a Delete, deletes the rows and returns null. */
    public <T extends Model> T executeSingle() {
        TableInfo info = TableInfo.of(type);
        if (delete) {
            TableInfo.execute(toSql(info, false), args.toArray());
            return null;
        }
        List<T> rows = info.query(toSql(info, true), args.toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }
}
