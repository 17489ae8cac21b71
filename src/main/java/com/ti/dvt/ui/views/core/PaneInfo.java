package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IViewInfo;

/**
 * One pane of a view, holding its properties.
 */
public class PaneInfo implements IViewInfo.IPaneInfo {
	/**
	 * Any object; ViewManager.createView puts a PaneProp here by default.
	 */
	private Object properties;

	public Object getProperties() {
		return properties;
	}

	public void setProperties(Object properties) {
		this.properties = properties;
	}
}
