/*
 * Holds the update endpoint's answer as three values, which only parse fills. The fields are
 * package-private, so code in this package reads them directly, and toString gives one line for
 * logging.
 */
package com.obbevel.common.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update endpoint's answer: {"available":true,"market":"amazon","product":"B00X"}.
 */
public class UpdateInfo {

	boolean available;
	String market;
	String productId;

	/**
	 * A missing key or a malformed answer throws JSONException, which the caller catches.
	 */
	public static UpdateInfo parse(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		UpdateInfo info = new UpdateInfo();
		// All three keys are required; none of them has a default.
		info.available = object.getBoolean("available");
		info.market = object.getString("market");
		info.productId = object.getString("product");
		return info;
	}

	public boolean isAvailable() {
		return available;
	}

	public String getMarket() {
		return market;
	}

	public String getProductId() {
		return productId;
	}

	@Override
	public String toString() {
		return "available=" + available + " market=" + market + " product=" + productId;
	}

}
