/*
 * Closing the workbench normally leaves the control panel view open, but with CCS set the close
 * also hides that view and closes every solution.
 */
package com.ti.dvt.datamodel.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.dvt.datamodel.solution.SolutionManager;

import org.junit.Test;

/** Shutdown under the product. */
public class ShutdownTest extends PanelTestSupport {
	@Test
	public void shutdownHidesTheViewAndClosesTheSolution() throws Exception {
		loaded("");
		plugin.placeView(ControlPanelModel.CONTROLPANEL_VIEW_ID, new CountingView());
		plugin.getWorkbench().close();
		assertTrue(plugin.getOpenViews().contains(ControlPanelModel.CONTROLPANEL_VIEW_ID));
		closeSolutions();
		// CCS is static, so the finally block restores it and later tests start without it.
		ControlPanelModel.CCS = true;
		try {
			loaded("");
			plugin.getWorkbench().close();
			assertFalse(plugin.getOpenViews().contains(ControlPanelModel.CONTROLPANEL_VIEW_ID));
			assertEquals(0, SolutionManager.getDefault().getNumSolution());
		} finally {
			ControlPanelModel.CCS = false;
		}
	}
}
