/*
 * Builds SQLite DDL strings by plain concatenation: CREATE TABLE IF NOT EXISTS from a
 * column-name-to-type map, with or without a trailing table constraint, and DROP TABLE IF EXISTS.
 * Names and types go in unquoted.
 */
package app.raldelin.io.DB;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SqlHelper {

	/**
	 * Every column ends with a comma and the constraint follows it, as in ( a text, b text,primary
	 * key(b)); column order follows the map's iteration order.
	 */
	public static String formCreateTableSqlString(String tableName, HashMap<String, String> columns, String primaryKey) {
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS " + tableName + " (");
		Set<Map.Entry<String, String>> columnSet = columns.entrySet();
		Iterator<Map.Entry<String, String>> iterator = columnSet.iterator();
		while (iterator.hasNext()) {
			sql.append(" ");
			Map.Entry<String, String> mapEntry = iterator.next();
			sql.append(mapEntry.getKey());
			sql.append(" ");
			sql.append(mapEntry.getValue());
			sql.append(",");
		}

		sql.append(primaryKey).append(");");
		return sql.toString();
	}

	/**
	 * Same layout with no constraint, so the final comma is removed; an empty map makes
	 * lastIndexOf return -1 and deleteCharAt throw StringIndexOutOfBoundsException.
	 */
	public static String formCreateTableSqlString(String tableName, HashMap<String, String> columns) {
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS " + tableName + " (");
		Set<Map.Entry<String, String>> columnSet = columns.entrySet();
		Iterator<Map.Entry<String, String>> iterator = columnSet.iterator();
		while (iterator.hasNext()) {
			sql.append(" ");
			Map.Entry<String, String> mapEntry = iterator.next();
			sql.append(mapEntry.getKey());
			sql.append(" ");
			sql.append(mapEntry.getValue());
			sql.append(",");
		}
		// delete last ','
		sql.deleteCharAt(sql.lastIndexOf(","));
		sql.append(");");
		return sql.toString();
	}

	public static String formDeleteTableSqlString(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("DROP TABLE IF EXISTS " + tableName);
		return sb.toString();
	}
}
