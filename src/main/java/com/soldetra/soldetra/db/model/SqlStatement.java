/*
 * Holds a SQL string with its placeholder arguments; args stays null with the empty or
 * one-argument constructor and can be replaced through setArgs.
 */
package com.soldetra.soldetra.db.model;

/**
 * 预编译 SQL 语句及其占位参数
 */
public final class SqlStatement {
    private String sql;
    private Object[] args;

    public SqlStatement() {

    }

    public SqlStatement(final String sql) {
        this.sql = sql;
    }

    public SqlStatement(final String sql, final Object[] args) {
        this.sql = sql;
        this.args = args;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(final Object[] args) {
        this.args = args;
    }

}
