/*
 * Drives data processors through panel buttons and checks each one's flow flag after every press.
 * loaded() opens s.sln first, so processors a and b exist before any button runs, while c is made
 * by the first button.
 */
package com.ti.dvt.datamodel.controlpanel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Data processors. */
public class ProcessorTest extends PanelTestSupport {
	@Test
	public void createsConnectsStartsStopsAndResetsProcessors() throws Exception {
		// Go also holds a CreateDP with no class and a Connect from an unknown source x, yet the
		// press still returns true.
		loaded("<ActionNode button='Go'><CreateDP name='c' class='" + DP + "'/><CreateDP name='noClass'/>"
				+ "<Connect sourceDPClass='" + DP + "' destinationDPName='c'/><Connect sourceDPName='x' destinationDPName='c'/>"
				+ "<Set name='Flow' dpName='c' value=\"'true'\"/><StartDP dpName='a'/></ActionNode>"
				+ "<ActionNode button='Stop'><StopDP class='" + DP + "'/></ActionNode>"
				+ "<ActionNode button='All'><Set name='Flow' class='" + DP + "' value=\"'true'\"/><StopDP/>"
				+ "<ResetDP dpName='c'/></ActionNode>"
				+ "<ActionNode button='Reset'><StartDP/><ResetDP/></ActionNode>"
				+ "<ActionNode button='Jobs'><ScheduleJobs/></ActionNode>");
		assertTrue(model.runButton("Go"));
		assertNotNull(dp("c"));
		assertTrue(dp("c").isFlow());
		assertTrue(dp("a").isFlow());
		assertFalse(dp("b").isFlow());
		assertTrue(model.runButton("Stop"));
		assertFalse(dp("a").isFlow() || dp("c").isFlow());
		assertTrue(model.runButton("All"));
		assertFalse(dp("a").isFlow() || dp("b").isFlow() || dp("c").isFlow());
		assertTrue(model.runButton("Reset"));
		assertFalse(dp("a").isFlow());
		assertTrue(model.runButton("Jobs"));
		assertTrue(dp("a").isFlow() && dp("b").isFlow());
		// Activating the Jobs action with false stops the processors its press started.
		model.activate(model.getButtonChildren(model.getPath(), "Jobs").get(0), false);
		assertFalse(dp("a").isFlow() || dp("b").isFlow());
	}
}
