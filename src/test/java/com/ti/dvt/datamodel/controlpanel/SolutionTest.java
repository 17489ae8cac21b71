/*
 * Checks how the panel model opens, swaps, reopens and closes solutions through the shared
 * SolutionManager. It also checks how processor changes come back into panel variables. The
 * manager is shared by all tests, so closeSolutions in the base class empties it after each one.
 */
package com.ti.dvt.datamodel.controlpanel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.dvt.datamodel.controlpanel.ControlPanelModel.SolutionException;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;

import org.junit.Test;

/** Solutions, and the data-model listener. */
public class SolutionTest extends PanelTestSupport {
	@Test
	public void loadsReplacesAndClosesSolutions() throws Exception {
		loaded("<ActionNode button='T'><Solution name='t.sln'/></ActionNode>"
				+ "<ActionNode button='Close'><CloseSolution/></ActionNode>");
		assertEquals("s", model.getSolutionName());
		assertEquals(2, model.getSolution().getDataModel().getDataProcessors(null, null, true).size());
		assertTrue(model.runButton("T"));
		assertEquals("t", model.getSolutionName());
		// With multi-solution off, loading t.sln replaces s instead of opening beside it.
		assertEquals(1, SolutionManager.getDefault().getNumSolution());
		assertTrue(model.runButton("Close"));
		assertEquals(0, SolutionManager.getDefault().getNumSolution());
		assertNull(model.getSolution());
		// With no solution left, closing again does nothing.
		assertTrue(model.runButton("Close"));
	}

	@Test
	public void switchesToAnOpenSolution() throws Exception {
		// With multi-solution on, t stays open beside s, and T switches to that instance instead
		// of opening a second copy.
		SolutionManager.getDefault().setMultiSolution(true);
		loaded("<ActionNode button='T'><Solution name='t.sln'/></ActionNode>");
		Solution t = SolutionManager.getDefault().openSolution(folder.getRoot() + "/board/t.sln");
		SolutionManager.getDefault().setActiveSolIndex(0);
		assertTrue(model.runButton("T"));
		assertSame(t, model.getSolution());
		assertEquals(2, SolutionManager.getDefault().getNumSolution());
		assertEquals(folder.getRoot() + "/board", SolutionManager.getDefault().getActiveSoltionPath());
	}

	@Test
	public void forceReopensTheSameSolution() throws Exception {
		loaded("");
		Solution first = model.getSolution();
		// Without force the same Solution object is kept; with force the solution is opened again
		// under the same name.
		model.loadSolution(false);
		assertSame(first, model.getSolution());
		model.loadSolution(true);
		assertNotSame(first, model.getSolution());
		assertEquals("s", model.getSolutionName());
	}

	@Test
	public void refusesUnreadableAndConflictingSolutions() throws Exception {
		// Both panels must fail to load: one names a file that is not a solution, the other names
		// two solutions in one node.
		write("board/broken.sln", "not a solution");
		for (String body : new String[] { "<Solution name='broken.sln'/>",
				"<Solution name='s.sln'/><Solution name='t.sln'/>" }) {
			model(body);
			try {
				model.loadSolution();
				fail(body);
			} catch (SolutionException e) {
			}
		}
	}

	@Test
	public void findsTheSolutionInTheSelectionsSubtree() throws Exception {
		// Node n has no Solution of its own, so the search goes into its children and finds t.sln
		// in child, the second one. The selection then moves to path 0,0,1.
		model("<Node name='leaf'/><Node name='child'><Solution name='t.sln'/></Node>");
		model.loadSolution();
		assertEquals("t", model.getSolutionName());
		assertArrayEquals(new int[] { 0, 0, 1 }, model.getPath());
	}

	@Test
	public void copiesProcessorChangesIntoVariablesAndRefreshesTheView() throws Exception {
		solution("p.sln", Probe.class.getName(), "probe");
		model("<Solution name='p.sln'/><Property name='mode' value=\"'slow'\"/>");
		CountingView view = new CountingView();
		plugin.placeView(ControlPanelModel.CONTROLPANEL_VIEW_ID, view);
		model.loadSolution();
		Probe probe = (Probe) model.getSolution().getDataModel().findProcessorByName("probe");
		// The sheet's change reaches the model, which copies fast into variable mode and into the
		// node's Property statement, then refreshes the placed view.
		new SocratesProperties(probe).setPropertyValue("mode", 0);
		assertEquals("fast", probe.getMode());
		assertEquals("fast", var("mode"));
		assertEquals("fast", ((ControlPanelModel.Property) node().statements.get(1)).getValue());
		assertTrue(view.updates > 0);
	}
}
