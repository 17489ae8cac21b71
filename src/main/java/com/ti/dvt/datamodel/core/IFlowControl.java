package com.ti.dvt.datamodel.core;

/**
 * A processor whose data flow can be started and stopped.
 */
public interface IFlowControl {
	/**
	 * DataModel calls this only for sources, on start and stop.
	 */
	public void setFlow(boolean flow);
}
