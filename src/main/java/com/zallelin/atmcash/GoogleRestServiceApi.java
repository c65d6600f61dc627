package com.zallelin.atmcash;

import c.b.f;
import c.b.t;
import c.b_2;

public interface GoogleRestServiceApi {
  public static final String LOCATION_PARAMETER = "location";
  public static final String RANKBY_PARAMETER = "rankby";
  public static final String TYPE_PARAMETER = "type";
  public static final String KEY_PARAMETER = "key";
  public static final String PARENT_SVC_PATH = "maps/api/place/nearbysearch/json";

  /**
   * All four values are sent as parameters. Any passed as null is left out of the request.
   */
  @f(a = PARENT_SVC_PATH)
  b_2<GoogleResponse> getAtms(
          @t(a = LOCATION_PARAMETER) String commaSeparatedLocations,
          @t(a = RANKBY_PARAMETER) String distanceBy,
          @t(a = TYPE_PARAMETER) String type,
          @t(a = KEY_PARAMETER) String key);
}
