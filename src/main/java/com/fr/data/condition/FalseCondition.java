package com.fr.data.condition;

import java.io.Serializable;

/**
 * A parent/child relation between two table datas: a field of one refers to a field of the
 * other.
 */
public class FalseCondition implements Serializable {

	private String selfData;
	private String selfField;
	private String fatherData;
	private String fatherField;

	public FalseCondition(String selfData, String selfField, String fatherData, String fatherField) {
		this.selfData = selfData;
		this.selfField = selfField;
		this.fatherData = fatherData;
		this.fatherField = fatherField;
	}

	public String getSelfData() {
		return selfData;
	}

	public String getSelfField() {
		return selfField;
	}

	public String getFatherData() {
		return fatherData;
	}

	public String getFatherField() {
		return fatherField;
	}
}
