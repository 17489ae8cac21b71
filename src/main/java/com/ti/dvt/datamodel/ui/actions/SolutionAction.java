package com.ti.dvt.datamodel.ui.actions;

import com.ti.dvt.datamodel.core.DataModel;

public class SolutionAction {
	/**
	 * Starts the data flow of the model's sources.
	 */
	public static void scheduleJobs(DataModel dataModel) {
		// Only sources with IFlowControl change; downstream processors keep their flow.
		dataModel.startAllSources();
	}

	/**
	 * Stops the data flow of the model's sources.
	 */
	public static void resetJobs(DataModel dataModel) {
		dataModel.stopAllSources();
	}
}
