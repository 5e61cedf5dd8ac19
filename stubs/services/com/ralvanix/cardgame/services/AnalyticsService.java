/*
 * Stand-in for the analytics service (event logging), which cannot be had here. It keeps the
 * events in memory.
 */
package com.ralvanix.cardgame.services;

import com.ralvanix.cardgame.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalyticsService {
	private static AnalyticsService _instance = null;
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static AnalyticsService getInstance() {
		if (_instance == null) _instance = new AnalyticsService();
		return _instance;
	}

	public static void dispose() {
		_instance = null;
	}

	public void logEvent(String name, Object value) {
		events.add(name + " " + value);
		LogUtils.out("[analytics] " + name + " " + value);
	}

	public List<String> getEvents() {
		return events;
	}
}
