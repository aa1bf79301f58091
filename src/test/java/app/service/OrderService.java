/*
 * Test service that passes order and stock writes straight to OrderDao, mostly one DAO call per
 * method. TriggerTest drives the trigger machinery through these calls. addOrderThenLookUp places
 * a call into TService after the insert. addOrderAndCount runs a count query after the insert
 * within the same call.
 */
package app.service;

import app.dao.OrderDao;
import app.dto.OrderDto;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderService {
	@Autowired
	private OrderDao dao;
	@Autowired
	private TService tService;

	public void addOrder(OrderDto dto) {
		dao.addOrder(dto);
	}

	/** Adds an order, then calls another service before it returns. */
	public void addOrderThenLookUp(OrderDto dto) {
		dao.addOrder(dto);
		// The nested service call comes after the insert but before this call returns; TriggerTest
		// expects the insert's AFTER trigger to fire exactly once.
		tService.lookUpDao();
	}

	public void updateOrder(OrderDto dto) {
		dao.updateOrder(dto);
	}

	public void deleteOrder(Long id) {
		dao.deleteOrder(id);
	}

	public void addStock(OrderDto dto) {
		dao.addStock(dto);
	}

	public void restock(OrderDto dto) {
		dao.restock(dto);
	}

	public void deleteStock(String item) {
		dao.deleteStock(item);
	}

	public int addOrderAndCount(OrderDto dto) {
		dao.addOrder(dto);
		// The count runs in the same call as the insert, so it includes the new row.
		return dao.countOrders();
	}

	public void deleteOrderLines(String item) {
		dao.deleteOrderLines(item);
	}

	public void addOrders(List<OrderDto> orders) {
		dao.addOrders(orders);
	}

	public void deleteOrders(List<String> items) {
		dao.deleteOrders(items);
	}
}
