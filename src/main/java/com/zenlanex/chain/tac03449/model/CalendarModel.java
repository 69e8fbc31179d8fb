/*
 * Carries one calendar entry of a shop as plain strings: identifiers, shop name and URL, a display
 * date, title, comment, link and two image paths. Only shopId, shopName, title and link can be
 * read back through this class, while every field can be set. Nothing is parsed or checked on the
 * way in.
 */
package com.zenlanex.chain.tac03449.model;

/**
 * カレンダーModel
 */
public class CalendarModel implements AbstractModel {
	private String id;
	private String shopId;
	private String shopName;
	private String shopUrl;
	/**
	 * The date is kept as text, and no format is enforced here.
	 */
	private String viewDate;
	private String title;
	private String comment;
	private String link;
	private String imagePath;
	private String thumbnailImagePath;

	public void setId(String id) {
		this.id = id;
	}

	public String getShopId() {
		return shopId;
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

	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}

	public void setViewDate(String viewDate) {
		this.viewDate = viewDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setThumbnailImagePath(String thumbnailImagePath) {
		this.thumbnailImagePath = thumbnailImagePath;
	}
}
