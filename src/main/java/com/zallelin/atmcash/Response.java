package com.zallelin.atmcash;

import java.util.List;

public class Response {
	/**
	 * The status server's answer: one entry for each ATM it knows a status of.
	 */
	private List<CashStatusResponse> statuses;

	public List<CashStatusResponse> getStatuses() {
		return statuses;
	}
}
