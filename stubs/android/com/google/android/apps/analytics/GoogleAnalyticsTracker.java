/*
 * Stand-in for the Google Analytics for Android SDK (v1), which no registry serves: one tracker per
 * process that takes what it is given, keeps nothing and sends nothing.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
	}

	public void trackPageView(String pageUrl) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	/**
	 * Sends nothing; returns true as if the hits were handed on.
	 */
	public boolean dispatch() {
		return true;
	}
}
