/*
 * Stand-in for the Google Analytics for Android SDK (v1), which no registry serves: one tracker per
 * process that sends nothing and records what it is given. start keeps the account id and dispatch
 * period, trackPageView and trackEvent add to a list, dispatch counts its calls. The app calls it from
 * AsyncTask threads, so it is synchronized.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private String accountId = null;
	private int dispatchPeriod = -1;
	private int dispatchCount = 0;
	private final List<String> tracked = new ArrayList<String>();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void start(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		this.dispatchPeriod = dispatchPeriod;
	}

	public synchronized void trackPageView(String pageUrl) {
		tracked.add(pageUrl);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		tracked.add(category + "/" + action + "/" + label + "/" + value);
	}

	/**
	 * Sends nothing; returns true as if the hits were handed on.
	 */
	public synchronized boolean dispatch() {
		dispatchCount++;
		return true;
	}
}
