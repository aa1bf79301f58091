/*
 * Reads a table's columns from JDBC metadata into ColumnInfo objects for code generation.
 */
package app.sdp.core.util;

import app.sdp.generator.utils.ColumnInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 表结构工具
 */
public class ClassUtil {

	/**
	 * The table's columns, keys and auto-increment marked, read from the JDBC metadata of the
	 * framework's default connection, which is closed again afterwards.
	 */
	public static List<ColumnInfo> getColumnInfo(String table) throws SQLException {
		List<ColumnInfo> columns = new ArrayList<>();
		try {
			Connection conn = MybatisSessionManager.getDefaultConnection();
			DatabaseMetaData meta = conn.getMetaData();
			// Primary keys are collected first, so each column can be marked by name as the
			// columns are read.
			Set<String> keys = new HashSet<>();
			// The connection's catalog narrows the search to the current database. A null schema
			// means the schema is not used to filter.
			try (ResultSet rs = meta.getPrimaryKeys(conn.getCatalog(), null, table)) {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
			}
			try (ResultSet rs = meta.getColumns(conn.getCatalog(), null, table, null)) {
				while (rs.next()) {
					String name = rs.getString("COLUMN_NAME");
					// Per JDBC, IS_AUTOINCREMENT is YES, NO or empty, and only YES counts.
					columns.add(new ColumnInfo(table, name, rs.getString("TYPE_NAME"), rs.getString("REMARKS"),
							keys.contains(name), "YES".equals(rs.getString("IS_AUTOINCREMENT"))));
				}
			}
		} finally {
			// In finally, so closeConn runs even when reading the metadata throws.
			MybatisSessionManager.closeConn();
		}
		return columns;
	}
}
