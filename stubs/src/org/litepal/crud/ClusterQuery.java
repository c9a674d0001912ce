// Stand-in for LitePal 1.x (org.litepal): crud.ClusterQuery, the chained where/order/limit query.
// Written from this app's call sites; not the library's source.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private String mWhere;
    private String[] mArgs;
    private String mOrderBy;
    private String mLimit;

    ClusterQuery() {
    }

    /**
     * @param conditions a WHERE clause with ? placeholders, followed by their values
     */
    public ClusterQuery where(String... conditions) {
        mWhere = conditions == null || conditions.length == 0 ? null : conditions[0];
        mArgs = DataSupport.arguments(conditions);
        return this;
    }

    /**
     * @param column an ORDER BY clause, e.g. "date desc"
     */
    public ClusterQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        mLimit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, mWhere, mArgs, mOrderBy, mLimit);
    }
}
