/*
 * The contract for one banner slot that AdRotator wires, loads, shows for getTimeoutMs and
 * destroys.
 */
package com.obbevel.common.ads.provider;

public interface AdItem {
	void attachListener(AdRotator adRotator);
	void markShown();
	boolean isShown();
	long getTimeoutMs();
	void load();
	void destroy();
	Object getView();
}
