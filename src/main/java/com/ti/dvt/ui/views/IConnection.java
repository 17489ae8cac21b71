package com.ti.dvt.ui.views;

/**
 * A connection from a data source (a processor name) to a view.
 */
public interface IConnection {
	/**
	 * ConnectionMgr matches sources by string equality.
	 */
	public String getSource();
}
