package com.zallelin.atmcash;

public class Coordinates {
	/**
	 * Named as in the nearby-search answer's geometry.location, which Gson maps onto them.
	 */
	private double lat;
	private double lng;

	public Coordinates() {
	}

	public Coordinates(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
