/*
 * Mapper over the single-column table t_ds whose SQL is carried in annotations. Methods marked @DB
 * name a pool key, such as druid.second or c3p0.default, for that call; the others run on the
 * default source.
 */
package app.dao;

import app.sdp.core.annotations.DB;
import app.sdp.core.service.DAO;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;

public interface DsDao extends DAO {
	@Select("select name from t_ds")
	String name();

	@DB("druid.second")
	@Select("select name from t_ds")
	String nameOnSecond();

	@DB("c3p0.default")
	@Select("select name from t_ds")
	String nameOnC3p0();

	@Insert("insert into t_ds(name) values(#{name})")
	void insert(String name);

	@DB("mysql.default")
	@Insert("insert into t_ds(name) values(#{name})")
	void insertOnMysql(String name);
}
