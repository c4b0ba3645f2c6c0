/*
 * Stand-in for the Google Analytics for Android SDK (v1), which no registry serves: one tracker per
 * process that sends nothing and records what it is given. start keeps the account id and dispatch
 * period, trackPageView and trackEvent add to lists, dispatch counts its calls; the getters read them
 * back and clear() empties them. The app calls it from AsyncTask threads, so it is synchronized.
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
	private final List<String> pageViews = new ArrayList<String>();
	private final List<Event> events = new ArrayList<Event>();

	/**
	 * One tracked event, as given to trackEvent.
	 */
	public static class Event {
		public final String category;
		public final String action;
		public final String label;
		public final int value;

		Event(String category, String action, String label, int value) {
			this.category = category;
			this.action = action;
			this.label = label;
			this.value = value;
		}

		@Override
		public String toString() {
			return category + "/" + action + "/" + label + "/" + value;
		}
	}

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
		pageViews.add(pageUrl);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		events.add(new Event(category, action, label, value));
	}

	/**
	 * Sends nothing; returns true as if the hits were handed on.
	 */
	public synchronized boolean dispatch() {
		dispatchCount++;
		return true;
	}

	/**
	 * The account id given to start, or null before start.
	 */
	public synchronized String getAccountId() {
		return accountId;
	}

	/**
	 * The dispatch period given to start, in seconds, or -1 before start.
	 */
	public synchronized int getDispatchPeriod() {
		return dispatchPeriod;
	}

	public synchronized int getDispatchCount() {
		return dispatchCount;
	}

	public synchronized List<String> getPageViews() {
		return new ArrayList<String>(pageViews);
	}

	public synchronized List<Event> getEvents() {
		return new ArrayList<Event>(events);
	}

	/**
	 * Forgets everything recorded, as in a new process.
	 */
	public synchronized void clear() {
		accountId = null;
		dispatchPeriod = -1;
		dispatchCount = 0;
		pageViews.clear();
		events.clear();
	}
}
