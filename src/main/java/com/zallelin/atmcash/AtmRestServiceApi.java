package com.zallelin.atmcash;

import c.b.a_2;
import c.b.p;
import c.b.t;
import c.b_2;

import java.util.Collection;

public interface AtmRestServiceApi {
	public static final String CASH_STATUS_PARAMETER = "cashStatus";
	public static final String ATM_ID_PARAMETER = "atmId";
	public static final String VERSION_PARAMETER = "ver";
	public static final String ATM_SVC_PATH = "atm";
	public static final String ATM_STATUS_SVC_PATH = "atm/status";
	public static final String PINCODE_PARAMETER = "pincode";
	public static final String ATM_STATUSES_SVC_PATH = "atm/statuses";

	/**
	 * The ATM id and status are sent as separate parameters along with the version.
	 */
	@p(a = ATM_STATUS_SVC_PATH)
	b_2<Response> updateCashStatus(
			@t(a = VERSION_PARAMETER) Integer version,
			@t(a = ATM_ID_PARAMETER) String atmId,
			@t(a = CASH_STATUS_PARAMETER) String cashStatus);

	/**
	 * Same literal value as ATM_STATUSES_SVC_PATH. Both must change together.
	 */
	@p(a = "atm/statuses")
	b_2<Response> getCashStatuses(
			@t(a = VERSION_PARAMETER) Integer version,
			@t(a = PINCODE_PARAMETER) String pincode,
			@a_2 Collection<String> atmIds);
}
