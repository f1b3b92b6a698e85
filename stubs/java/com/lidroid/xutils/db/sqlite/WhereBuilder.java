/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: only what the app uses.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A WHERE condition "column op value". The value is never put into the SQL: it is a "?" bound to
 * one of getBindArgs().
 */
public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> bindArgs = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.sql.append('"').append(columnName).append('"');
		if (value == null) {
			// "= null" matches nothing in SQL; xUtils turns it into IS NULL / IS NOT NULL.
			builder.sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		} else {
			builder.sql.append(' ').append(op).append(" ?");
			builder.bindArgs.add(toDbValue(value));
		}
		return builder;
	}

	/** The condition, with a "?" for each value. */
	public String getSql() {
		return sql.toString();
	}

	public Object[] getBindArgs() {
		return bindArgs.toArray();
	}

	/** The values as strings, for a query. SQLite compares them to INTEGER columns as numbers. */
	public String[] getBindArgsAsStrings() {
		String[] args = new String[bindArgs.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(bindArgs.get(i));
		}
		return args;
	}

	/** A Java value as SQLite stores it: booleans as 1/0, dates as milliseconds. */
	public static Object toDbValue(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		return value;
	}
}
