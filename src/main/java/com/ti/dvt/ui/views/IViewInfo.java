package com.ti.dvt.ui.views;

/**
 * A view of a solution: its title and its panes.
 */
public interface IViewInfo {
	public String getTitle();

	public int getPaneCount();

	/**
	 * Returns null when i is out of range.
	 */
	public IPaneInfo getPaneInfo(int i);

	/**
	 * getProperties returns Object; callers cast it, usually to PaneProp.
	 */
	public interface IPaneInfo {
		public Object getProperties();
	}
}
