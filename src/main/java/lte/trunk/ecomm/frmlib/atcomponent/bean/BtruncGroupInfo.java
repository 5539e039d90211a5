/*
 * Holds a group's number, short number and name as strings. These default to empty strings with
 * the no-argument constructor, while the other constructor and the setters store values as given,
 * null included.
 */
package lte.trunk.ecomm.frmlib.atcomponent.bean;

public class BtruncGroupInfo {
	private String grpNum = "";
	private String grpShortNum = "";
	private String grpName = "";

	public BtruncGroupInfo() {
		
	}
	
	public BtruncGroupInfo(String grpNum, String grpShortNum, String grpName) {
		this.grpNum = grpNum;
		this.grpShortNum = grpShortNum;
		this.grpName = grpName;
	}
	
	public String getGrpNum() {
		return grpNum;
	}

	public void setGrpNum(String grpNum) {
		this.grpNum = grpNum;
	}

	public String getGrpShortNum() {
		return grpShortNum;
	}

	public void setGrpShortNum(String grpShortNum) {
		this.grpShortNum = grpShortNum;
	}
	
	public String getGrpName() {
		return grpName;
	}

	public void setGrpName(String grpName) {
		this.grpName = grpName;
	}
}
