/*
 * MyBatis mapper over t_order, t_stock and t_order_line with its SQL carried in annotations.
 * Single-row methods bind DTO properties by name, and the two script methods expand a list into
 * one statement.
 */
package app.dao;

import app.dto.OrderDto;
import app.sdp.core.service.DAO;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface OrderDao extends DAO {
	/**
	 * useGeneratedKeys writes the key the database generates back into the passed DTO's id after
	 * the insert.
	 */
	@Insert("insert into t_order(item, qty) values(#{item}, #{qty})")
	@Options(useGeneratedKeys = true, keyProperty = "id")
	void addOrder(OrderDto dto);

	@Update("update t_order set qty = #{qty} where id = #{id}")
	void updateOrder(OrderDto dto);

	@Delete("delete from t_order where id = #{id}")
	void deleteOrder(Long id);

	@Insert("insert into t_stock(item, qty) values(#{item}, #{qty})")
	void addStock(OrderDto dto);

	/**
	 * Only stock rows whose qty is below the DTO's qty change; each is renamed to the DTO's item
	 * and raised by one.
	 */
	@Update("update t_stock set item = #{item}, qty = qty + 1 where qty < #{qty}")
	void restock(OrderDto dto);

	@Delete("delete from t_stock where item = #{item}")
	void deleteStock(String item);

	@Select("select count(*) from t_order where deleted = 0")
	int countOrders();

	@Delete("delete from t_order_line where item = #{item}")
	void deleteOrderLines(String item);

	/**
	 * A null item is stored as 'NONE'. For example, two DTOs expand to one insert with two value
	 * groups, (..),(..).
	 */
	@Insert("<script>insert into t_order(item, qty) values <foreach collection='list' item='o' separator=','>"
			+ "(ifnull(#{o.item}, 'NONE'), #{o.qty})</foreach></script>")
	void addOrders(List<OrderDto> orders);

	/**
	 * The foreach wraps the items in brackets; for example, a and b give "item in (?,?)".
	 */
	@Delete("<script>delete from t_order where item in <foreach collection='list' item='i' open='(' separator=',' close=')'>#{i}</foreach></script>")
	void deleteOrders(List<String> items);
}
