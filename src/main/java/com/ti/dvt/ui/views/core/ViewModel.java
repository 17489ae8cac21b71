/*
 * Holds a solution's views in insertion order, together with their ConnectionMgr. A lookup by id
 * scans the list and returns the first view with that id.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IViewInfo;

import java.util.ArrayList;

/**
 * The views of a solution and their connections.
 */
public class ViewModel {
	private ArrayList<ViewInfo> views = new ArrayList<ViewInfo>();
	private ConnectionMgr connectionMgr = new ConnectionMgr();

	public void addView(ViewInfo viewInfo) {
		views.add(viewInfo);
	}

	public void removeView(String id) {
		// For an unknown id getViewInfo gives null, and removing null leaves the list unchanged.
		views.remove(getViewInfo(id));
	}

	public String[] getViewIDs() {
		String[] ids = new String[views.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = views.get(i).getId();
		return ids;
	}

	public IViewInfo getViewInfo(String id) {
		for (int i = 0; i < views.size(); i++)
			if (views.get(i).getId().equals(id))
				return views.get(i);
		return null;
	}

	public ConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}
}
