/*
 * Holds the current GameHost in one process-wide instance made on first use. setHost is
 * package-private, so only code in this package, such as ActivityRegistry, changes it.
 */
package com.obbevel.common.activity;

import com.obbevel.common.GameHost;

/**
 * Holds the current game host.
 */
public class ActivityTracker {

	private static ActivityTracker instance;

	private GameHost host;

	public static ActivityTracker getInstance() {
		if (instance == null) {
			instance = new ActivityTracker();
		}
		return instance;
	}

	public GameHost getHost() {
		return host;
	}

	void setHost(GameHost host) {
		this.host = host;
	}
}
