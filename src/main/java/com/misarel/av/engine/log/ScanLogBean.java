/*
 * Holds one scan record as four strings (id, time, type, virus count) and gives the AInitable base
 * its table name and column mapping, which DBHelper uses to insert, query, update and delete these
 * beans in the ScanLog table.
 */
package com.misarel.av.engine.log;

/**
 * 一次扫描的记录
 */
public class ScanLogBean extends AInitable {

	String id;
	String scanTime;
	String scanType;
	String virusCount;

	public ScanLogBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScanTime() {
		return scanTime;
	}

	public void setScanTime(String scanTime) {
		this.scanTime = scanTime;
	}

	public String getScanType() {
		return scanType;
	}

	public void setScanType(String scanType) {
		this.scanType = scanType;
	}

	public String getVirusCount() {
		return virusCount;
	}

	public void setVirusCount(String virusCount) {
		this.virusCount = virusCount;
	}

	@Override
	public String getTableName() {
		return "ScanLog";
	}

	@Override
	public Object[] getFieldColumnClassMap() {
		// Read in groups of three: field name, column name, then a third entry left null here;
		// only id is renamed, to the _id column.
		return new Object[]{"id", "_id", null,
				"scanTime", "scanTime", null,
				"scanType", "scanType", null,
				"virusCount", "virusCount", null};
	}
}
