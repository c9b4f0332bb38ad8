/*
 * Holds two shared Gson instances. gson writes NaN and infinite values without HTML escaping,
 * while defaultGson keeps Gson's defaults and parses responses.
 */
package com.kwai.gzone.live.opensdk.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonHolder {
  public static final Gson gson = new GsonBuilder()
      .serializeSpecialFloatingPointValues()
      .disableHtmlEscaping()
      .serializeSpecialFloatingPointValues()
      .create();

  public static final Gson defaultGson = new GsonBuilder().create();
}
