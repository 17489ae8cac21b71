package com.ti.dvt.datamodel.core;

/**
 * One output or input channel of a processor.
 */
public class Channel {
	private IDataProcessor processor;
	private int index;

	/**
	 * Holds nothing but processor and index; each getOutput or getInput call makes a new one.
	 */
	public Channel(IDataProcessor processor, int index) {
		this.processor = processor;
		this.index = index;
	}

	public IDataProcessor getProcessor() {
		return processor;
	}

	public int getIndex() {
		return index;
	}
}
