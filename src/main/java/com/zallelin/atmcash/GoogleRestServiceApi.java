/*
 * Declares one Retrofit GET to the Google Places nearby search JSON path, passing the location
 * string, rank order, place type and API key as query parameters. The reply maps to
 * GoogleResponse, whose results become Atm objects.
 */
package com.zallelin.atmcash;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Call;

public interface GoogleRestServiceApi {
  public static final String LOCATION_PARAMETER = "location";
  public static final String RANKBY_PARAMETER = "rankby";
  public static final String TYPE_PARAMETER = "type";
  public static final String KEY_PARAMETER = "key";
  public static final String PARENT_SVC_PATH = "maps/api/place/nearbysearch/json";

  @GET(value = PARENT_SVC_PATH)
  Call<GoogleResponse> getAtms(
          @Query(value = LOCATION_PARAMETER) String commaSeparatedLocations,
          @Query(value = RANKBY_PARAMETER) String distanceBy,
          @Query(value = TYPE_PARAMETER) String type,
          @Query(value = KEY_PARAMETER) String key);
}
