/*
 * Holds one notice as plain strings: its ids, shop name, comment, send date, status, the type and
 * id of linked content, a push key, title and link. No value is parsed, checked or defaulted.
 * Every field can be set, but shopId, comment and contentsId have setters only, so this class
 * stores them without exposing them.
 */
package com.zenlanex.chain.tac03449.model;

/**
 * お知らせModel
 */
public class InformationModel implements AbstractModel {
	private String id;
	private String shopId;
	private String shopName;
	private String comment;
	private String sendDate;
	/**
	 * The status is kept as raw text, and its meaning is left to whatever code reads it.
	 */
	private String status;
	private String contentsId;
	private String contentsType;
	/**
	 * The push key is stored as given, with no format or uniqueness check.
	 */
	private String pushKey;
	private String title;
	private String link;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setContentsId(String contentsId) {
		this.contentsId = contentsId;
	}

	public String getContentsType() {
		return contentsType;
	}

	public void setContentsType(String contentsType) {
		this.contentsType = contentsType;
	}

	public String getPushKey() {
		return pushKey;
	}

	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
