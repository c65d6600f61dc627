/*
 * Declares two Retrofit POST calls to the ATM status service, each carrying a version query
 * parameter. updateCashStatus sends the ATM id and cash status as query parameters, while
 * getCashStatuses sends an optional pincode as a query parameter and the ATM ids as the request
 * body. Retrofit omits query parameters whose value is null.
 */
package com.zallelin.atmcash;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Call;

import java.util.Collection;

public interface AtmRestServiceApi {
	public static final String CASH_STATUS_PARAMETER = "cashStatus";
	public static final String ATM_ID_PARAMETER = "atmId";
	public static final String VERSION_PARAMETER = "ver";
	public static final String ATM_SVC_PATH = "atm";
	public static final String ATM_STATUS_SVC_PATH = "atm/status";
	public static final String PINCODE_PARAMETER = "pincode";
	public static final String ATM_STATUSES_SVC_PATH = "atm/statuses";

	@POST(value = ATM_STATUS_SVC_PATH)
	Call<Response> updateCashStatus(
			@Query(value = VERSION_PARAMETER) Integer version,
			@Query(value = ATM_ID_PARAMETER) String atmId,
			@Query(value = CASH_STATUS_PARAMETER) String cashStatus);

	/**
	 * A null pincode is left out of the query, so statuses are requested by ATM ids alone.
	 */
	@POST(value = ATM_STATUSES_SVC_PATH)
	Call<Response> getCashStatuses(
			@Query(value = VERSION_PARAMETER) Integer version,
			@Query(value = PINCODE_PARAMETER) String pincode,
			@Body Collection<String> atmIds);
}
