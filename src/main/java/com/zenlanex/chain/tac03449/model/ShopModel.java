/*
 * Holds one shop record as strings: id, name, a check value, address, state, distance,
 * coordinates, two URLs, business hours, holiday, phone and app icon. Because the coordinates stay
 * text, callers must parse lat and lng before doing any arithmetic. locationDistance, url2 and
 * appIcon can only be set, and tel can only be read through this class.
 */
package com.zenlanex.chain.tac03449.model;

/**
 * 店舗Model
 */
public class ShopModel implements AbstractModel {
	private String id;
	private String name;
	/**
	 * The check value is raw text, and nothing here limits it to particular values.
	 */
	private String check;
	private String address;
	private String state;
	private String locationDistance;
	/**
	 * Longitude is a string, so a null or non-numeric value only shows up where a caller parses
	 * it.
	 */
	private String lng;
	private String lat;
	private String url;
	private String url2;
	/**
	 * The opening and closing hours are free text, with no structure imposed.
	 */
	private String business_hours;
	private String holiday;
	private String tel;
	private String appIcon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setLocationDistance(String locationDistance) {
		this.locationDistance = locationDistance;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

	public String getBusiness_hours() {
		return business_hours;
	}

	public void setBusiness_hours(String business_hours) {
		this.business_hours = business_hours;
	}

	public String getHoliday() {
		return holiday;
	}

	public void setHoliday(String holiday) {
		this.holiday = holiday;
	}

	public String getTel() {
		return tel;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}
}
