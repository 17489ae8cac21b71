/*
 * Exercises ControlPanelModel over panels that the PanelTestSupport helpers write under folder.
 * The tests check how the tree is built from folders, and how nodes are navigated and selected.
 * They also check how buttons run their action nodes under conditions and confirmations, how a
 * failure stops the sources, and how variables are validated and expanded.
 */
package com.ti.dvt.datamodel.controlpanel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.dvt.datamodel.controlpanel.ControlPanelModel.Property;
import com.ti.dvt.datamodel.controlpanel.ControlPanelModel.TreeNode;
import com.ti.dvt.datamodel.ui.preferences.PreferenceInitializer;

import java.util.ArrayList;

import org.junit.Test;

/** The tree, navigation, buttons and variables. */
public class ControlPanelModelTest extends PanelTestSupport {
	@Test
	public void buildsTheTreeFromTheFolder() throws Exception {
		// A folder holding a .cp.xml file becomes a top-level node named after the folder. The
		// folder "empty" holds no panel, so it is left out and top has exactly one entry.
		write("board/panel.cp.xml", "<ControlPanel><Node name='capture'>"
				+ "<ActionNode name='start' button='Run'/></Node><Node name='setup'/></ControlPanel>");
		write("empty/readme.txt", "no panel here");
		// With scripting set, the model reads the folder named by dirPath.
		System.setProperty("scripting", "true");
		System.setProperty("dirPath", folder.getRoot().getPath());
		ControlPanelModel model = new ControlPanelModel();
		ArrayList<TreeNode> top = model.getChildren(new int[0]);
		assertEquals(1, top.size());
		assertEquals("board", top.get(0).getName());
		ArrayList<TreeNode> nodes = model.getChildren(new int[] { 0 });
		assertEquals("capture", nodes.get(0).getName());
		assertEquals("setup", nodes.get(1).getName());
		assertEquals("Run", model.getChildren(new int[] { 0, 0 }).get(0).getButton());
		// The nodes read from a panel share the path of their folder node.
		assertEquals(top.get(0).getPath(), nodes.get(0).getPath());
	}

	@Test
	public void searchesTheDefaultFolderAndItsResourcesTwin() throws Exception {
		String tmp = System.getProperty("java.io.tmpdir");
		// Redirecting java.io.tmpdir moves getSolutionPath to folder/dvt/solutions. Its
		// dvt_resources twin is searched as well, giving two top-level nodes. The finally block
		// restores the property for later tests.
		System.setProperty("java.io.tmpdir", folder.getRoot().getPath());
		try {
			write("dvt/solutions/mine/a.cp.xml", "<ControlPanel/>");
			write("dvt_resources/solutions/shipped/b.cp.xml", "<ControlPanel/>");
			plugin.getPreferenceStore().setValue("soulutionSearchPath", PreferenceInitializer.getSolutionPath());
			assertEquals(2, new ControlPanelModel().getChildren(new int[0]).size());
			// With no preference and no controlpanel variable the default folder alone is read.
			plugin.getPreferenceStore().setValue("soulutionSearchPath", "");
			ArrayList<TreeNode> top = new ControlPanelModel().getChildren(new int[0]);
			assertEquals(1, top.size());
			assertEquals("mine", top.get(0).getName());
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
	}

	@Test
	public void navigatesAndSelects() throws Exception {
		// Under {0, 0}, the nodes a, b and d are action nodes, c is a toolbar child and Go and
		// Stop are the buttons. b is the only action node without a button.
		model("<ActionNode name='a' button='Go'/><ActionNode name='b'/><Node name='c'/>"
				+ "<ActionNode name='d' button='Stop'/>");
		assertFalse(model.isRootEmpty());
		assertEquals(3, model.getActionChildren(new int[] { 0, 0 }).size());
		assertEquals("a", model.getButtonChildren(new int[] { 0, 0 }, "Go").get(0).getName());
		assertEquals(0, model.getButtonChildren(new int[] { 0, 0 }, "Unknown").size());
		assertEquals("c", model.getToolbarChildren(new int[] { 0, 0 }).get(0).getName());
		assertEquals(2, model.getButtons(new int[] { 0, 0 }).size());
		assertEquals("b", model.getActionNodes(new int[] { 0, 0 }, false).get(0).getName());
		assertEquals("n", model.getParent(model.getNode(new int[] { 0, 0, 0 })).getName());
		// A partial path is completed with first children, so {0} becomes {0, 0}.
		model.initPath(new int[] { 0 });
		assertArrayEquals(new int[] { 0, 0 }, model.getPath());
		// With a null node, the children of the selected node are counted: four in all, three of
		// them action nodes.
		assertEquals(4, model.getChildren((TreeNode) null).length);
		assertEquals(3, model.getActionChildren((TreeNode) null).length);
	}

	@Test
	public void runsAButtonAndUndoesANode() throws Exception {
		// Quoted text is literal and a bare name expands to its value, so x'!' with x = 2 gives
		// "2!".
		loaded("<Property name='x' value=\"'1'\"/><ActionNode name='go' button='Go'>"
				+ "<Set name='x' value=\"'2'\"/><Set name='y' value=\"x'!'\"/></ActionNode>");
		assertTrue(model.runButton("Go"));
		assertEquals("2", var("x"));
		assertEquals("2!", var("y"));
		assertTrue(model.runButton("Unknown"));
		// Deactivating the node undoes its Sets: x returns to 1 and y disappears.
		model.activate(model.getButtonChildren(model.getPath(), "Go").get(0), false);
		assertEquals("1", var("x"));
		assertFalse(model.getPropertyValues().containsKey("y"));
		assertFalse(model.activate("not a node", true));
	}

	@Test
	public void conditionsDecideWhetherANodeRuns() throws Exception {
		loaded("<Property name='Mode' value=\"'1'\"/>"
				+ "<ActionNode button='B' condition=\"Mode' == 1'\"><Set name='blocked' value=\"'x'\"/></ActionNode>"
				+ "<ActionNode button='B' condition=\"Mode' == 2'\"><Set name='ran' value=\"'x'\"/></ActionNode>"
				+ "<ActionNode button='B' condition=\"'42'\"><Set name='number' value=\"'x'\"/></ActionNode>"
				+ "<ActionNode button='E' condition=\"'true'\" logError=\"'bad mode 'Mode\"/>"
				+ "<ActionNode button='C' condition=\"'true'\" confirm=\"'sure?'\"><Set name='confirmed' value=\"'x'\"/></ActionNode>");
		assertTrue(model.runButton("B"));
		assertNull(var("blocked"));
		assertEquals("x", var("ran"));
		assertEquals("x", var("number"));
		String[] result = new String[1];
		// The logError text expands to "bad mode 1" and is written to the errors, and runButton
		// returns false.
		assertTrue(errors(() -> result[0] = "" + model.runButton("E")).contains("bad mode 1"));
		assertEquals("false", result[0]);
		// A refused confirmation makes runButton return false and skips the node's Set.
		answer(false);
		assertFalse(model.runButton("C"));
		assertNull(var("confirmed"));
		answer(true);
		assertTrue(model.runButton("C"));
		assertEquals("x", var("confirmed"));
	}

	@Test
	public void aFailingStatementFailsTheButtonAndStopsTheSources() throws Exception {
		// ScheduleJobs starts the sources and CMD 'false' then fails. The button returns false,
		// source a is stopped again, and the second F node never runs.
		loaded("<ActionNode button='F'><ScheduleJobs/><CMD cmd=\"'false'\"/></ActionNode>"
				+ "<ActionNode button='F'><Set name='later' value=\"'x'\"/></ActionNode>");
		assertFalse(model.runButton("F"));
		assertFalse(dp("a").isFlow());
		assertNull(var("later"));
	}

	@Test
	public void validatesAndExpandsVariables() throws Exception {
		loaded("<Property name='Rate' value=\"'10'\"/><Set name='t' value=\"'a 'Rate' b'Unknown\"/>"
				+ "<Property name='Gain'/><Set name='after' value=\"'x'\"/>");
		// The unknown variable expands to nothing, which gives "a 10 b". Processing stops at Gain,
		// which has no value, so "after" stays unset.
		assertFalse(model.validateProperties());
		assertEquals("a 10 b", var("t"));
		assertNull(var("after"));
		assertArrayEquals(new String[] { "Gain" }, model.missingProperties());
		assertArrayEquals(new String[] { "Rate", "Gain" }, model.requiredProperties());
		((Property) node().statements.get(3)).setValue("'3'");
		assertTrue(model.validateProperties());
		assertEquals("x", var("after"));
		assertEquals(folder.getRoot().getPath() + "/board", var(ControlPanelModel.SOLUTION_DIR));
	}

	@Test
	public void appliesOnlyTheSetsThatNameTheChangedVariable() throws Exception {
		// configureDataModel("Run") applies only the Sets whose value names Run. a's Flow becomes
		// true, while b's Name Set uses a literal, so b keeps its name.
		model("<Solution name='s.sln'/><Property name='Run' value=\"'true'\"/><Property name='Empty'/>"
				+ "<Set name='Flow' dpName='a' value='Run'/><Set name='Name' dpName='b' value=\"'Run-renamed'\"/>");
		model.loadSolution();
		model.configureDataModel("Run");
		assertTrue(dp("a").isFlow());
		assertEquals("b", dp("b").getName());
	}
}
