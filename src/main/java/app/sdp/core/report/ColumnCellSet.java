/*
 * Groups the cells of one column and decides whether that column should merge. add records the
 * column index and counts cells whose results is non-null, and analyseMerge sets the merge flag
 * from that count.
 */
package app.sdp.core.report;

import java.util.ArrayList;

public class ColumnCellSet {
	private ArrayList<CellParam> arrs;
	private boolean isMerge = false;
	private int columnIndex;

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
		// Unlike the row set, changing the index here also moves every held cell to the new
		// column.
		for (CellParam c : arrs) {
			c.setColumn(columnIndex);
		}
	}

	public boolean isMerge() {
		return isMerge;
	}

	public void setMerge(boolean isMerge) {
		this.isMerge = isMerge;
	}

	public ColumnCellSet() {
		arrs = new ArrayList();
	}

	public void add(CellParam c) {
		// Each add overwrites columnIndex with the added cell's column, so the last cell added
		// wins.
		columnIndex = c.getColumn();
		if (c.getResults() != null)
			resultsNum++;
		arrs.add(c);
	}

	public CellParam get(String idIndex) {
		CellParam cp = null;
		for (CellParam c : arrs) {
			if (c.getIdIndex().equals(idIndex)) {
				cp = c;
				break;
			}
		}
		return cp;
	}

	/**
	 * Resets the count but leaves isMerge and columnIndex as they were.
	 */
	public void clear() {
		arrs.clear();
		resultsNum = 0;
	}

	public int size() {
		return arrs.size();
	}

	public CellParam get(int index) {
		return arrs.get(index);
	}

	/**
	 * With 3 cells and 1 result, 1 < 3 and 1 != 0, so the column merges; with 0 or 3 results
	 * nothing changes, and a true flag is never reset here.
	 */
	public void analyseMerge() {
		if (resultsNum < arrs.size() && resultsNum != 0) {
			isMerge = true;
		}
	}

	private int resultsNum = 0;
}
