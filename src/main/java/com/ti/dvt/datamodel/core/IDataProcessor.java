package com.ti.dvt.datamodel.core;

/**
 * A processing step of the data model; its channels are wired by connections.
 */
public interface IDataProcessor {
	public String getName();

	public void setName(String name);

	/**
	 * DataModel follows connections by the channel's processor alone, not its index.
	 */
	public Channel getOutput(int index);

	public Channel getInput(int index);

	/**
	 * Returns the processor to its initial state.
	 */
	public void reset();
}
