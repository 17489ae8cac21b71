/*
 * Describes one view by its id, title and panes, starting with exactly the one pane given to the
 * constructor. getPaneInfo returns null for an index outside the list instead of throwing.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IViewInfo;

import java.util.ArrayList;

public class ViewInfo implements IViewInfo {
	private String id;
	private String title;
	private ArrayList<PaneInfo> panes = new ArrayList<PaneInfo>();

	public ViewInfo(String id, String title, PaneInfo pane) {
		this.id = id;
		this.title = title;
		panes.add(pane);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getPaneCount() {
		return panes.size();
	}

	public IPaneInfo getPaneInfo(int i) {
		if (i < 0 || i >= panes.size())
			return null;
		return panes.get(i);
	}
}
