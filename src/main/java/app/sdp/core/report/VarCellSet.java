/*
 * Ordered holder of cells with no merge or index tracking. get(String) returns the first cell
 * whose idIndex equals the key, or null, and needs a non-null idIndex on each held cell.
 */
package app.sdp.core.report;

import java.util.ArrayList;

public class VarCellSet {
	private ArrayList<CellParam> arrs;

	public VarCellSet() {
		arrs = new ArrayList();
	}

	public void add(CellParam c) {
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

	public void clear() {
		arrs.clear();
	}

	public int size() {
		return arrs.size();
	}

	public CellParam get(int index) {
		return arrs.get(index);
	}
}
