/*
 * Plain data holder for one ATM's cash status, its last-updated time and its place id, with only
 * getters and setters; the boxed fields may be null.
 */
package com.zallelin.atmcash;

public class CashStatusResponse {
	private String cashStatus;
	private Long lastUpdatedTime;
	private String placeId;

	public String getCashStatus() {
		return cashStatus;
	}

	public Long getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setCashStatus(String cashStatus) {
		this.cashStatus = cashStatus;
	}

	public void setLastUpdatedTime(Long lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}
}
