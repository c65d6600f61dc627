/*
 * Represents one ATM with an id, name, address text, status string, geometry and timestamp.
 * Equality and hashCode depend only on place_id, so Atm objects with the same id match in sets and
 * maps whatever their name or status. Status falls back to the no-cash resource string both when
 * the field is initialized and when it is read back as null.
 */
package com.zallelin.atmcash;

public class Atm {
	String name;
	String vicinity;
	private String place_id;
	/**
	 * This initializer runs before every constructor body. The constructors that take a status
	 * overwrite it, possibly with null.
	 */
	private String status = Utils.getStringFromResId(R.string.status_no_cash);
	private Geometry geometry;
	private Long timestamp;

	public Atm() {
	}

	public Atm(String place_id, String status) {
		this.place_id = place_id;
		this.status = status;
	}

	public Atm(String place_id, String name, String vicinity, String status) {
		this.place_id = place_id;
		this.name = name;
		this.vicinity = vicinity;
		this.status = status;
	}

	@Override
	public boolean equals(Object otherAtm) {
		if (otherAtm instanceof Atm) {
			Atm other = (Atm) otherAtm;
			// Two Atm objects whose ids are both null count as equal.
			return this.place_id == null ? other.place_id == null : this.place_id.equals(other.place_id);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which stays consistent with equals treating null ids as equal.
		return this.place_id == null ? 0 : this.place_id.hashCode();
	}

	public String getAddress() {
		return this.vicinity;
	}

	public Coordinates getCoordinates() {
		// Requires geometry to have been set, otherwise this throws NullPointerException.
		return this.geometry.getCoordinates();
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public String getName() {
		return this.name;
	}

	public String getPlace_id() {
		return this.place_id;
	}

	public String getStatus() {
		// This also covers a null passed to setStatus or to a constructor.
		return this.status != null ? this.status : Utils.getStringFromResId(R.string.status_no_cash);
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public String getVicinity() {
		return this.vicinity;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}
}
