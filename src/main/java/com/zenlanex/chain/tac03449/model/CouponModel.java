/*
 * Exposes only a coupon's group shop name; nothing in this class sets it, so it stays null here.
 */
package com.zenlanex.chain.tac03449.model;

/**
 * クーポン情報Model
 */
public class CouponModel implements AbstractModel {
	private String groupShopName;

	public String getGroupShopName() {
		return groupShopName;
	}
}
