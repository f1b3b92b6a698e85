/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: only what the app uses.
 * A small annotation ORM on android.database.sqlite.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Entities map to tables this way:
 * <ul>
 * <li>the table is {@link Table#name()} (else the class name with '.' as '_');</li>
 * <li>the id is the field named "id" (or "_id"), searched up the class hierarchy; an int/long id is
 * INTEGER PRIMARY KEY AUTOINCREMENT, left out of INSERT and set on the entity after it; 0 counts as
 * unset;</li>
 * <li>every other non-static, non-{@link Transient} field of the class and its superclasses whose type
 * is a primitive, a boxed primitive, String, Date or byte[] is a column, named by {@link Column} or
 * else by the field (other types, enums included, are not stored);</li>
 * <li>a {@link Foreign} field is stored as the referenced entity's column "foreign" in the column
 * "column"; saving the owner first saves a referenced entity whose id is unset; reading it loads the
 * referenced row (null when there is none);</li>
 * <li>{@link Unique} makes the column UNIQUE.</li>
 * </ul>
 * Values always reach SQLite as bound parameters.
 */
public class DbUtils {

	/** Called from create when the stored version differs from the asked one and is not 0. */
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();
	private static final HashMap<Class<?>, TableInfo> tableMap = new HashMap<Class<?>, TableInfo>();

	private SQLiteDatabase database;
	private boolean allowTransaction = false;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Opens (creating it if needed) the database dbDir/dbName. One instance per database file is kept
	 * and handed out again.
	 */
	public static synchronized DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
			DbUpgradeListener dbUpgradeListener) {
		File dbFile = dbDir != null ? new File(dbDir, dbName) : context.getDatabasePath(dbName);
		String key = dbFile.getAbsolutePath();
		DbUtils dao = daoMap.get(key);
		if (dao == null || !dao.database.isOpen()) {
			dbFile.getParentFile().mkdirs();
			dao = new DbUtils(SQLiteDatabase.openOrCreateDatabase(dbFile, null));
			daoMap.put(key, dao);
		}
		int oldVersion = dao.database.getVersion();
		if (oldVersion != dbVersion) {
			if (oldVersion != 0 && dbUpgradeListener != null) {
				dbUpgradeListener.onUpgrade(dao, oldVersion, dbVersion);
			}
			dao.database.setVersion(dbVersion);
		}
		return dao;
	}

	/** With transactions on, save/saveAll/delete run in one transaction each: one failure undoes all. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public void save(Object entity) throws DbException {
		try {
			beginTransaction();
			insert(entity);
			setTransactionSuccessful();
		} catch (Throwable e) {
			throw dbException(e);
		} finally {
			endTransaction();
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			beginTransaction();
			for (Object entity : entities) {
				insert(entity);
			}
			setTransactionSuccessful();
		} catch (Throwable e) {
			throw dbException(e);
		} finally {
			endTransaction();
		}
	}

	/** Deletes the entity's row, found by its id. */
	public void delete(Object entity) throws DbException {
		TableInfo table = table(entity.getClass());
		try {
			delete(entity.getClass(), WhereBuilder.b(table.idName, "=", table.id.get(entity)));
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Deletes the rows the condition selects; nothing when the table does not exist. */
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		TableInfo table = table(entityType);
		String sql = "DELETE FROM \"" + table.name + "\"";
		Object[] bindArgs = new Object[0];
		if (whereBuilder != null) {
			sql += " WHERE " + whereBuilder.getSql();
			bindArgs = whereBuilder.getBindArgs();
		}
		try {
			beginTransaction();
			if (tableIsExist(table)) {
				database.execSQL(sql, bindArgs);
			}
			setTransactionSuccessful();
		} catch (Throwable e) {
			throw dbException(e);
		} finally {
			endTransaction();
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	/** All rows as entities, or null when the table does not exist. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, null);
	}

	/** The first row the selector selects, or null when there is none or no table. */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<?> result = query(selector.getEntityType(), selector.getWhereBuilder(), "1");
		return result == null || result.isEmpty() ? null : (T) result.get(0);
	}

	public void dropTable(Class<?> entityType) throws DbException {
		try {
			database.execSQL("DROP TABLE IF EXISTS \"" + table(entityType).name + "\"");
		} catch (Throwable e) {
			throw dbException(e);
		}
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		try {
			createTable(table(entityType));
		} catch (Throwable e) {
			throw dbException(e);
		}
	}

	// ---------------------------------------------------------------------------------------------

	private void beginTransaction() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void setTransactionSuccessful() {
		if (allowTransaction) {
			database.setTransactionSuccessful();
		}
	}

	private void endTransaction() {
		if (allowTransaction) {
			database.endTransaction();
		}
	}

	private static DbException dbException(Throwable e) {
		return e instanceof DbException ? (DbException) e : new DbException(e);
	}

	private boolean tableIsExist(TableInfo table) {
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table.name });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	private void createTable(TableInfo table) {
		if (tableIsExist(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (\"")
				.append(table.idName).append("\" ").append(table.idAutoIncrement ? "INTEGER PRIMARY KEY AUTOINCREMENT" : dbType(table.id.getType()) + " PRIMARY KEY");
		for (ColumnInfo column : table.columns) {
			sql.append(", \"").append(column.name).append("\" ").append(column.dbType);
			if (column.unique) {
				sql.append(" UNIQUE");
			}
		}
		sql.append(')');
		database.execSQL(sql.toString());
		if (table.execAfterTableCreated.length() > 0) {
			database.execSQL(table.execAfterTableCreated);
		}
	}

	/** Inserts the entity (creating its table if needed) and sets its id to the new row's. */
	private void insert(Object entity) throws Exception {
		TableInfo table = table(entity.getClass());
		createTable(table);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> bindArgs = new ArrayList<Object>();
		if (!table.idAutoIncrement) {
			names.append('"').append(table.idName).append('"');
			marks.append('?');
			bindArgs.add(table.id.get(entity));
		}
		for (ColumnInfo column : table.columns) {
			if (names.length() > 0) {
				names.append(", ");
				marks.append(", ");
			}
			names.append('"').append(column.name).append('"');
			marks.append('?');
			bindArgs.add(columnValue(entity, column));
		}
		String sql = names.length() == 0 ? "INSERT INTO \"" + table.name + "\" DEFAULT VALUES"
				: "INSERT INTO \"" + table.name + "\" (" + names + ") VALUES (" + marks + ")";
		SQLiteStatement statement = database.compileStatement(sql);
		try {
			for (int i = 0; i < bindArgs.size(); i++) {
				bind(statement, i + 1, bindArgs.get(i));
			}
			long rowId = statement.executeInsert();
			if (rowId == -1) {
				throw new DbException("insert failed: " + table.name);
			}
			if (table.idAutoIncrement) {
				table.id.set(entity, table.id.getType() == int.class || table.id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
			}
		} finally {
			statement.close();
		}
	}

	private static void bind(SQLiteStatement statement, int index, Object value) {
		value = WhereBuilder.toDbValue(value);
		if (value == null) {
			statement.bindNull(index);
		} else if (value instanceof byte[]) {
			statement.bindBlob(index, (byte[]) value);
		} else if (value instanceof Float || value instanceof Double) {
			statement.bindDouble(index, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			statement.bindLong(index, ((Number) value).longValue());
		} else {
			statement.bindString(index, value.toString());
		}
	}

	/** The value stored for a column: for a foreign entity its referenced column, saving it first if new. */
	private Object columnValue(Object entity, ColumnInfo column) throws Exception {
		Object value = column.field.get(entity);
		if (column.foreignType == null) {
			return value == null && column.defaultValue.length() > 0 ? column.defaultValue : value;
		}
		if (value == null) {
			return null;
		}
		TableInfo foreignTable = table(value.getClass());
		if (column.foreignColumn.equals(foreignTable.idName)) {
			if (idValue(foreignTable, value) == null) {
				insert(value);
			}
			return idValue(foreignTable, value);
		}
		for (ColumnInfo foreignColumn : foreignTable.columns) {
			if (foreignColumn.name.equals(column.foreignColumn)) {
				return foreignColumn.field.get(value);
			}
		}
		throw new DbException("no column " + column.foreignColumn + " in " + foreignTable.name);
	}

	private static Object idValue(TableInfo table, Object entity) throws IllegalAccessException {
		Object id = table.id.get(entity);
		return id instanceof Number && ((Number) id).longValue() == 0 ? null : id;
	}

	private <T> List<T> query(Class<T> entityType, WhereBuilder whereBuilder, String limit) throws DbException {
		TableInfo table = table(entityType);
		try {
			if (!tableIsExist(table)) {
				return null;
			}
			String sql = "SELECT * FROM \"" + table.name + "\"";
			String[] args = null;
			if (whereBuilder != null) {
				sql += " WHERE " + whereBuilder.getSql();
				args = whereBuilder.getBindArgsAsStrings();
			}
			if (limit != null) {
				sql += " LIMIT " + limit;
			}
			List<T> result = new ArrayList<T>();
			Cursor cursor = database.rawQuery(sql, args);
			try {
				while (cursor.moveToNext()) {
					result.add(entityType.cast(fromCursor(table, cursor)));
				}
			} finally {
				cursor.close();
			}
			return result;
		} catch (Throwable e) {
			throw dbException(e);
		}
	}

	private Object fromCursor(TableInfo table, Cursor cursor) throws Exception {
		Constructor<?> constructor = table.type.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object entity = constructor.newInstance();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if (cursor.isNull(i)) {
				continue;
			}
			String name = cursor.getColumnName(i);
			if (name.equals(table.idName)) {
				table.id.set(entity, readValue(cursor, i, table.id.getType()));
				continue;
			}
			for (ColumnInfo column : table.columns) {
				if (!column.name.equals(name)) {
					continue;
				}
				if (column.foreignType != null) {
					column.field.set(entity, findFirst(Selector.from(column.foreignType).where(column.foreignColumn, "=",
							cursor.getString(i))));
				} else {
					column.field.set(entity, readValue(cursor, i, column.field.getType()));
				}
				break;
			}
		}
		return entity;
	}

	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) == 1;
		} else if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		} else if (type == byte.class || type == Byte.class) {
			return (byte) cursor.getInt(index);
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		} else if (type == byte[].class) {
			return cursor.getBlob(index);
		} else if (Date.class.isAssignableFrom(type)) {
			return new Date(cursor.getLong(index));
		}
		return cursor.getString(index);
	}

	/** The SQLite type of a stored field type, or null when the type is not stored. */
	private static String dbType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class || type == short.class || type == Short.class
				|| type == byte.class || type == Byte.class || Date.class.isAssignableFrom(type)) {
			return "INTEGER";
		} else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		} else if (type == String.class) {
			return "TEXT";
		} else if (type == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	private static final class ColumnInfo {
		Field field;
		String name;
		String dbType;
		boolean unique;
		String defaultValue = "";
		Class<?> foreignType;
		String foreignColumn;
	}

	private static final class TableInfo {
		Class<?> type;
		String name;
		String execAfterTableCreated = "";
		Field id;
		String idName;
		boolean idAutoIncrement;
		final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
	}

	private static synchronized TableInfo table(Class<?> type) throws DbException {
		TableInfo table = tableMap.get(type);
		if (table != null) {
			return table;
		}
		table = new TableInfo();
		table.type = type;
		Table annotation = type.getAnnotation(Table.class);
		table.name = annotation != null && annotation.name().length() > 0 ? annotation.name() : type.getName().replace('.', '_');
		if (annotation != null) {
			table.execAfterTableCreated = annotation.execAfterTableCreated();
		}
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (table.id == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
					field.setAccessible(true);
					table.id = field;
					table.idName = field.getName();
					Class<?> t = field.getType();
					table.idAutoIncrement = t == int.class || t == Integer.class || t == long.class || t == Long.class;
				}
			}
		}
		if (table.id == null) {
			throw new DbException(type.getName() + " has no id field");
		}
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.equals(table.id) || Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
						|| field.getAnnotation(Transient.class) != null) {
					continue;
				}
				ColumnInfo column = new ColumnInfo();
				column.field = field;
				column.name = field.getName();
				Foreign foreign = field.getAnnotation(Foreign.class);
				if (foreign != null) {
					column.name = foreign.column().length() > 0 ? foreign.column() : field.getName();
					column.foreignType = field.getType();
					column.foreignColumn = foreign.foreign();
					column.dbType = "INTEGER";
				} else {
					column.dbType = dbType(field.getType());
					if (column.dbType == null) {
						continue;
					}
					Column col = field.getAnnotation(Column.class);
					if (col != null) {
						if (col.column().length() > 0) {
							column.name = col.column();
						}
						column.defaultValue = col.defaultValue();
					}
				}
				column.unique = field.getAnnotation(Unique.class) != null;
				field.setAccessible(true);
				table.columns.add(column);
			}
		}
		tableMap.put(type, table);
		return table;
	}
}
