/*
 * Paging result wrapped around a request DTO. It carries the page settings in and the page's rows
 * and totals out, and TAction returns it as the JSON response. Every field except the DTO has a
 * setter, so any of them can change after construction.
 */
package app.sdp.core.dto;

import java.util.List;

/**
 * @Description 分页对象：包装请求DTO，保存分页设置与分页结果
 * @param <T>
 */
public class BaseDTO<T extends DTO> {
	/**
	 * The request this page was built from. It must not be null, because the constructor reads its
	 * page and limit at once.
	 */
	private T targetDTO;
	private boolean autoPagesize;
	private int pageSize;
	/**
	 * Only the current page's rows, for example ids 4, 5 and 6 for page 2 of 7 rows at 3 a page.
	 */
	private List<T> records;
	/**
	 * The number of pages needed for all records, rounded up: 7 records at 3 a page give 3.
	 */
	private int totalPage;
	private int totalRecord;
	private boolean hasNextPage;
	/**
	 * Set false on the first page, as PagingTest expects on page 2 of 3 to see both flags true.
	 */
	private boolean hasPreviousPage;
	private int currentPage;
	private int limit;

	/**
	 * The page and limit start as the request DTO's own, so a fresh object pages with them.
	 */
	public BaseDTO(T targetDTO) {
		this.targetDTO = targetDTO;
		this.currentPage = targetDTO.getCurrentPage();
		this.limit = targetDTO.getLimit();
	}

	public T getTargetDTO() {
		return targetDTO;
	}

	public boolean isAutoPagesize() {
		return autoPagesize;
	}

	public void setAutoPagesize(boolean autoPagesize) {
		this.autoPagesize = autoPagesize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<T> getRecords() {
		return records;
	}

	public void setRecords(List<T> records) {
		this.records = records;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public boolean isHasPreviousPage() {
		return hasPreviousPage;
	}

	public void setHasPreviousPage(boolean hasPreviousPage) {
		this.hasPreviousPage = hasPreviousPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
