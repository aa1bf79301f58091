/*
 * Implementations check one row's values, may fill results and errMsg, and return the outcome.
 */
package app.sdp.core.report;

import java.util.Map;

//数据检验 用户需实现此函数
public interface ExcelImportI {

	public boolean checkAndImport(Map<String, Object> rowValues, Map<String, Object> results, String userId,
								  Map<String, String> errMsg);
}
