/*
 * Describes one template cell: its row and column position, a property name, an optional results
 * value, an idIndex key and a ParameterType. The cell sets treat a non-null results as a filled
 * cell and find cells by equality on idIndex.
 */
package app.sdp.core.report;

public class CellParam {
	private int row;
	private int column;
	private String propName;
	private String results;
	/**
	 * Must be non-null for any cell placed in a cell set, because their get(String) lookups call
	 * equals on it.
	 */
	private String idIndex;
	private ParameterType parameterType;

	public String getIdIndex() {
		return idIndex;
	}

	public void setIdIndex(String idIndex) {
		this.idIndex = idIndex;
	}

	public String getResults() {
		return results;
	}

	public void setResults(String results) {
		this.results = results;
	}

	public ParameterType getParameterType() {
		return parameterType;
	}

	public void setParameterType(ParameterType parameterType) {
		this.parameterType = parameterType;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}
}
