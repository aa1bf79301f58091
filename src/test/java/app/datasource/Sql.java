package app.datasource;

import com.mysql.cj.jdbc.Driver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Plain JDBC on the local MariaDB, outside the framework, to set up and read back test rows. */
final class Sql {
	static final String ROOT = "jdbc:mysql://127.0.0.1:3306/";

	/** The driver itself, not DriverManager: a closed context deregisters every driver (FrameDataFactory.destroyDriver). */
	private static Connection connect(String database) throws SQLException {
		Properties login = new Properties();
		login.put("user", "root");
		return new Driver().connect(ROOT + database, login);
	}

	static void run(String database, String... statements) throws SQLException {
		try (Connection c = connect(database); Statement st = c.createStatement()) {
			for (String sql : statements) {
				st.execute(sql);
			}
		}
	}

	/** A database of its own holding table t_ds with the one row given. */
	static void database(String database, String row) throws SQLException {
		run("test", "create database if not exists " + database);
		run(database, "drop table if exists t_ds", "create table t_ds(name varchar(20))", "insert into t_ds values ('" + row + "')");
	}

	static List<String> names(String database) throws SQLException {
		List<String> names = new ArrayList<>();
		try (Connection c = connect(database); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select name from t_ds order by name")) {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		}
		return names;
	}
}
