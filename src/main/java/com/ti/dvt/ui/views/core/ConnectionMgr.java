/*
 * Keeps an ordered list of pairs, each from a source processor name to a target view id, and never
 * stores the same pair twice. Both queries scan the whole list and return a new list, so callers
 * may change the result without touching the stored connections.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.IConnection;

import java.util.ArrayList;

/**
 * The connections of a view model, from data sources (processor names) to view ids.
 */
public class ConnectionMgr {
	private ArrayList<Connection> connections = new ArrayList<Connection>();

	/**
	 * Lets source feed target, unless it already does.
	 */
	public void connect(String source, String target) {
		// Linear duplicate check, so connecting the same pair again leaves a single entry.
		for (int i = 0; i < connections.size(); i++)
			if (connections.get(i).source.equals(source) && connections.get(i).target.equals(target))
				return;
		connections.add(new Connection(source, target));
	}

	public ArrayList<Connection> getSourceConnections(String source) {
		ArrayList<Connection> result = new ArrayList<Connection>();
		for (int i = 0; i < connections.size(); i++)
			if (connections.get(i).source.equals(source))
				result.add(connections.get(i));
		return result;
	}

	public ArrayList<Connection> getTargetConnections(String target) {
		ArrayList<Connection> result = new ArrayList<Connection>();
		for (int i = 0; i < connections.size(); i++)
			if (connections.get(i).target.equals(target))
				result.add(connections.get(i));
		return result;
	}

	/**
	 * There is no getter for target; only ConnectionMgr reads it, through the field.
	 */
	public static class Connection implements IConnection {
		private String source;
		private String target;

		Connection(String source, String target) {
			this.source = source;
			this.target = target;
		}

		public String getSource() {
			return source;
		}
	}
}
