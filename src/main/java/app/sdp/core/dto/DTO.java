/*
 * Base class for requests, carrying the page number and the per-page count that paging reads.
 */
package app.sdp.core.dto;

/**
 * @Description 请求DTO基类，携带分页参数：当前页与每页条数
 */
public class DTO {
	/**
	 * Defaults to 1, so a JSON body without currentPage asks for the first page.
	 */
	private int currentPage = 1;
	private int limit;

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
