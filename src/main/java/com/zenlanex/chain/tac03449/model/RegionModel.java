/*
 * One region master entry: a state code with its display name, plus a count held as text that can
 * be set but not read here.
 */
package com.zenlanex.chain.tac03449.model;

/**
 * 地域マスターModel
 */
public class RegionModel implements AbstractModel {
	private String state;
	private String stateName;
	private String count;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
