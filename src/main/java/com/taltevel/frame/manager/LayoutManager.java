/*
 * Process-wide static holders for a current layout number, starting at 1, and two string-keyed
 * maps. The getters return the live maps, so changes made through them are shared everywhere. The
 * setters replace the map reference outright.
 */
package com.taltevel.frame.manager;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class LayoutManager extends Application {
	private static int currentLayout = 1;
	private static Map<String, Object> menuMap = new HashMap<String, Object>();
	private static Map<String, Object> teamMap = new HashMap<String, Object>();

	public static int getCurrentLayout() {
		return currentLayout;
	}

	public static void setCurrentLayout(int currentLayout) {
		LayoutManager.currentLayout = currentLayout;
	}
	public static Map<String, Object> getMenuMap() {
		return menuMap;
	}

	public static void setMenuMap(Map<String, Object> menuMap) {
		LayoutManager.menuMap = menuMap;
	}

	public static Map<String, Object> getTeamMap() {
		return teamMap;
	}

	public static void setTeamMap(Map<String, Object> teamMap) {
		LayoutManager.teamMap = teamMap;
	}
}
