/*
 * Holds one notice as five String fields behind plain getters and setters: creator id and name,
 * creation date, title and remark. Dates stay as text, and nothing is parsed, validated or
 * defaulted here, so unset fields read as null.
 */
package com.zenvivo.convenient.activity.base;

import java.io.Serializable;

public class Message  implements Serializable{

	private String CREBY;
	private String CREBYNAME;
	private String CREDATE;
	private String NOTICETITLE;
	private String REMARK;

	public String getCREBY() {
		return CREBY;
	}

	public String getCREBYNAME() {
		return CREBYNAME;
	}

	public String getCREDATE() {
		return CREDATE;
	}

	public String getNOTICETITLE() {
		return NOTICETITLE;
	}

	public String getREMARK() {
		return REMARK;
	}

	public void setCREBY(String CREBY) {
		this.CREBY = CREBY;
	}

	public void setCREBYNAME(String CREBYNAME) {
		this.CREBYNAME = CREBYNAME;
	}

	public void setCREDATE(String CREDATE) {
		this.CREDATE = CREDATE;
	}

	public void setNOTICETITLE(String NOTICETITLE) {
		this.NOTICETITLE = NOTICETITLE;
	}

	public void setREMARK(String REMARK) {
		this.REMARK = REMARK;
	}
}
