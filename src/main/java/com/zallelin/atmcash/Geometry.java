/*
 * Wraps a Coordinates object and forwards lat and lng reads and writes to it; the Coordinates
 * constructor stores the given object without copying, so setters also change the caller's
 * instance.
 */
package com.zallelin.atmcash;

public class Geometry {
	private Coordinates location;

	public Geometry() {
		location = new Coordinates();
	}

	public Geometry(double lat, double lng) {
		location = new Coordinates(lat, lng);
	}

	public Geometry(Coordinates c) {
		location = c;
	}

	public Coordinates getCoordinates() {
		return location;
	}

	public double getLat() {
		return location.getLat();
	}

	public double getLng() {
		return location.getLng();
	}

	public void setLat(double lat) {
		location.setLat(lat);
	}

	public void setLng(double lng) {
		location.setLng(lng);
	}
}
