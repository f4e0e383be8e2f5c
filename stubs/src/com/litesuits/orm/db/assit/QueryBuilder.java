package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for LiteOrm's QueryBuilder: WHERE text with its bound arguments, ORDER BY and LIMIT.
 */
public class QueryBuilder<T> {
    private final Class<T> clazz;
    private String where;
    private final List<Object> whereArgs = new ArrayList<Object>();
    private String orderBy;
    private String limit;

    public QueryBuilder(Class<T> clazz) {
        this.clazz = clazz;
    }

    /** Replaces the condition; each ? in it takes the next of args. */
    public QueryBuilder<T> where(String where, Object... args) {
        this.where = null;
        whereArgs.clear();
        return whereAnd(where, args);
    }

    public QueryBuilder<T> whereAnd(String where, Object... args) {
        this.where = this.where == null ? where : this.where + " AND " + where;
        whereArgs.addAll(Arrays.asList(args));
        return this;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        orderBy = (orderBy == null ? "" : orderBy + ", ") + column + " DESC";
        return this;
    }

    public QueryBuilder<T> limit(String limit) {
        this.limit = limit;
        return this;
    }

    public Class<T> getQueryClass() {
        return clazz;
    }

    public Object[] getWhereArgs() {
        return whereArgs.toArray();
    }

    /** The SQL after "SELECT * FROM table". */
    public String createClauses() {
        return (where == null ? "" : " WHERE " + where) + (orderBy == null ? "" : " ORDER BY " + orderBy)
                + (limit == null ? "" : " LIMIT " + limit);
    }
}
