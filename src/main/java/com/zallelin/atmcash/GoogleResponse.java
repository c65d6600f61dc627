/*
 * Holds the results of a nearby search, deserialized as a collection of Atm objects.
 */
package com.zallelin.atmcash;

import java.util.Collection;

public class GoogleResponse {

	private Collection<Atm> results;

	public Collection<Atm> getResults() {
		return results;
	}

	public void setResults(Collection<Atm> results) {
		this.results = results;
	}

}
