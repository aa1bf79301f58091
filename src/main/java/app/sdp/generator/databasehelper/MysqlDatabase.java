/*
 * Lists a MySQL schema's base tables and one table's columns by querying information_schema with
 * bound parameters, over the framework's default connection. Each method prepares its own
 * statement and calls closeConn in finally, so each call stands alone. GeneralBuilder calls
 * getTables once and getColumns once per table.
 */
package app.sdp.generator.databasehelper;

import app.sdp.core.util.MybatisSessionManager;
import app.sdp.generator.utils.ColumnInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 从MySQL的information_schema读取库中的表与表字段，连接取自框架的默认数据源
 */
public class MysqlDatabase {

    /**
     * Returns base tables only, so views are left out, sorted by name. An unknown schema gives an
     * empty list.
     */
    public List<String> getTables(String schema) throws SQLException {
        List<String> tables = new ArrayList<>();
        // Try-with-resources closes the statement before the finally block runs closeConn.
        try (PreparedStatement pstmt = MybatisSessionManager.getDefaultConnection().prepareStatement(
                "select table_name from information_schema.tables where table_schema = ? and table_type = 'BASE TABLE' order by table_name")) {
            pstmt.setString(1, schema);
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
        } finally {
            MybatisSessionManager.closeConn();
        }
        return tables;
    }

    /**
     * Columns in table order; an unknown table gives an empty list.
     */
    public List<ColumnInfo> getColumns(String schema, String table) throws SQLException {
        List<ColumnInfo> columns = new ArrayList<>();
        try (PreparedStatement pstmt = MybatisSessionManager.getDefaultConnection().prepareStatement(
                "select column_name, data_type, column_comment, column_key, extra from information_schema.columns"
                        + " where table_schema = ? and table_name = ? order by ordinal_position")) {
            // Both values are bound as parameters, so a table name is never spliced into the SQL
            // text.
            pstmt.setString(1, schema);
            pstmt.setString(2, table);
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    // A column_key of PRI marks a primary key column, and every column of a
                    // composite key shows PRI too. An extra value containing auto_increment marks
                    // the auto-increment column.
                    columns.add(new ColumnInfo(table, rs.getString(1), rs.getString(2), rs.getString(3),
                            "PRI".equals(rs.getString(4)), rs.getString(5).contains("auto_increment")));
                }
            }
        } finally {
            MybatisSessionManager.closeConn();
        }
        return columns;
    }
}
