/*
 * Wraps a single title string that is read and written through its getter and setter.
 */
package com.zenlanex.chain.tac03449.model;

/**
 * シンプルModel
 */
public class SimpleModel implements AbstractModel {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
