package com.ti.dvt.datamodel.core;

/**
 * The plain data processor: a bean with a name and a flow switch. It keeps Object.toString(),
 * which SocratesProperties reads as a list of property names.
 */
public class DataProcessor implements IDataProcessor, IFlowControl {
	private String name;
	private boolean flow = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFlow() {
		return flow;
	}

	/**
	 * Only DataModel.setFlow and reset change this, apart from direct callers.
	 */
	public void setFlow(boolean flow) {
		this.flow = flow;
	}

	/**
	 * Makes a new Channel on each call; nothing records a connection here.
	 */
	public Channel getOutput(int index) {
		return new Channel(this, index);
	}

	public Channel getInput(int index) {
		return new Channel(this, index);
	}

	/**
	 * Clears the flow only; the name is kept.
	 */
	public void reset() {
		flow = false;
	}
}
