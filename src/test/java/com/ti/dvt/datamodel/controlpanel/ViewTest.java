/*
 * Checks the view statements: creating, filtering, cloning, connecting, showing and hiding views
 * in the solution's view model, and setting, reading and resetting a view property. A view id
 * joins the type and name with a colon, as in graph:Sig. The plug-in records which ids are open.
 */
package com.ti.dvt.datamodel.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.core.ConnectionMgr;
import com.ti.dvt.ui.views.core.PaneProp;

import org.junit.Test;

/** Views. */
public class ViewTest extends PanelTestSupport {
	static final String VIEWS = "com.ti.dvt.ui.views.core.";

	/**
	 * Reads the filter expression of the first pane of the view with this id.
	 */
	String filter(String id) {
		IViewInfo info = model.getSolution().getViewModel().getViewInfo(id);
		return ((PaneProp) info.getPaneInfo(0).getProperties()).getFilterExpression();
	}

	@Test
	public void createsFiltersClonesConnectsAndShowsViews() throws Exception {
		// Make also holds a FilterView for the unknown view Nope, yet the press still returns
		// true.
		model("<Solution name='s.sln'/>"
				+ "<ActionNode button='Make'><CreateView type='graph' name='Sig'/><ConnectView bufferName='a' viewName='Sig'/>"
				+ "<FilterView viewName='Sig' filterExpression='v &gt; 1'/><FilterView viewName='Nope' filterExpression='x'/>"
				+ "<ShowView name='Sig'/></ActionNode>"
				+ "<ActionNode button='Clone'><CloneView name='Copy' from='Sig'/><ConnectView bufferName='a' viewName='Copy'/></ActionNode>"
				+ "<ActionNode button='Hide'><HideView name='Sig'/></ActionNode>");
		// The solution's own view, fed by source a, follows its data model.
		write("board/s.sln", "<java class='java.beans.XMLDecoder'><object class='com.ti.dvt.datamodel.core.DataModel'/>"
				+ "<object class='" + VIEWS + "ViewModel'><void method='addView'><object class='" + VIEWS + "ViewInfo'>"
				+ "<string>list:Feed</string><string>Feed</string><object class='" + VIEWS + "PaneInfo'/></object></void>"
				+ "<void property='connectionMgr'><void method='connect'><string>a</string><string>list:Feed</string>"
				+ "</void></void></object></java>");
		model.loadSolution();
		model.validateProperties();
		assertTrue(model.runButton("Make"));
		assertEquals("v > 1", filter("graph:Sig"));
		assertTrue(plugin.getOpenViews().contains("graph:Sig"));
		ConnectionMgr connections = model.getSolution().getViewModel().getConnectionMgr();
		assertEquals("a", connections.getTargetConnections("graph:Sig").get(0).getSource());
		// CloneView copies Sig as Copy, filter expression included.
		assertTrue(model.runButton("Clone"));
		assertEquals("v > 1", filter("graph:Copy"));
		// a already feeds three views, Copy among them: Copy still gets it once.
		assertEquals(1, connections.getTargetConnections("graph:Copy").size());
		assertEquals("a", connections.getTargetConnections("graph:Copy").get(0).getSource());
		assertTrue(plugin.getOpenViews().contains("graph:Copy"));
		assertTrue(model.runButton("Hide"));
		assertFalse(plugin.getOpenViews().contains("graph:Sig"));
		// Activating the Hide action with false reverses it, so Sig is shown again.
		model.activate(model.getButtonChildren(model.getPath(), "Hide").get(0), false);
		assertTrue(plugin.getOpenViews().contains("graph:Sig"));
	}

	@Test
	public void setsGetsAndResetsViewProperties() throws Exception {
		loaded("<Property name='Level' value=\"'3'\"/><CreateView type='graph' name='Sig'/>"
				+ "<SetViewProperty viewName='Sig' name='Filter Expression' value=\"'level 'Level\"/>"
				+ "<ActionNode button='Get'><GetViewProperty viewName='Sig' name='Filter Expression'/></ActionNode>"
				+ "<ActionNode button='Reset'><ResetViewProperty viewName='Sig' name='filterExpression'/></ActionNode>");
		// SetViewProperty runs when the panel loads, so the filter already holds level 3; changing
		// the Property to 4 rewrites it.
		assertEquals("level 3", filter("graph:Sig"));
		((ControlPanelModel.Property) node().statements.get(1)).setValue("'4'");
		assertEquals("level 4", filter("graph:Sig"));
		assertTrue(model.runButton("Get"));
		// GetViewProperty stores the value in a variable named view name, a dot, then property
		// name.
		assertEquals("level 4", var("Sig.Filter Expression"));
		assertTrue(model.runButton("Reset"));
		// ResetViewProperty takes the bean name filterExpression rather than the display name, and
		// leaves no filter.
		assertNull(filter("graph:Sig"));
	}

	@Test
	public void findsAndUpdatesTheControlPanelView() throws Exception {
		// The panel names its view by the compound id my.panel:1, which findControlPanelView
		// returns unchanged.
		model("<ControlPanelView name='my.panel:1'/>");
		assertEquals("my.panel:1", model.findControlPanelView());
		CountingView view = new CountingView();
		plugin.placeView("my.panel:1", view);
		// update with an id refreshes that view once; after hiding and showing it, update with
		// null still refreshes it.
		model.update("my.panel:1");
		assertEquals(1, view.updates);
		ControlPanelModel.hideView("my.panel:1", null);
		assertFalse(plugin.getOpenViews().contains("my.panel:1"));
		ControlPanelModel.showView("my.panel:1", null);
		model.update(null);
		assertEquals(2, view.updates);
	}
}
