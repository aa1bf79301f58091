/*
 * Groups the cells of one row and decides whether that row should merge. add records the row index
 * and counts cells whose results is non-null, and analyseMerge sets the merge flag from that
 * count.
 */
package app.sdp.core.report;

import java.util.ArrayList;

public class RowCellSet {
	private ArrayList<CellParam> arrs;
	private boolean isMerge = false;

	public boolean isMerge() {
		return isMerge;
	}

	public void setMerge(boolean isMerge) {
		this.isMerge = isMerge;
	}

	public RowCellSet() {
		arrs = new ArrayList();
	}

	public void add(CellParam c) {
		// The last cell added sets rowIndex; setRowIndex, unlike the column set, leaves the held
		// cells' rows untouched.
		rowIndex = c.getRow();
		if (c.getResults() != null)
			resultsNum++;
		arrs.add(c);
	}

	/**
	 * Linear search returning the first match or null; a held cell with null idIndex throws
	 * NullPointerException.
	 */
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

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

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
	 * With 4 cells and 2 results the row merges; with none or all filled it stays as it was.
	 */
	public void analyseMerge() {
		if (resultsNum < arrs.size() && resultsNum != 0) {
			isMerge = true;
		}
	}

	private int resultsNum = 0;
	private int rowIndex = 0;
}
