/*
 * A read-only model name and end flag; with no setters here, the flag defaults to false and the
 * name to null.
 */
package com.zenlanex.chain.tac03449.model;

/**
 * 機種情報Model
 */
public class MachineInformationModel implements AbstractModel {
	private String name;
	private boolean endFlg;

	public String getName() {
		return name;
	}

	public boolean isEndFlg() {
		return endFlg;
	}
}
