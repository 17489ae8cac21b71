/*
 * Checks two property sheets: the one a selected node adapts to, built from its Get, Property and
 * Set statements, and the one SocratesProperties builds over a bean's getters, setters, Info and
 * reset methods. Each test reads descriptors by id, compares the values the sheet returns, writes
 * through the sheet and then checks the variable or bean field that changed.
 */
package com.ti.dvt.datamodel.controlpanel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.dvt.datamodel.controlpanel.SocratesProperties.CheckBoxDescriptor;
import com.ti.dvt.datamodel.controlpanel.SocratesProperties.ComboBoxDescriptor;
import com.ti.dvt.datamodel.controlpanel.SocratesProperties.FilePropertyDescriptor;
import com.ti.dvt.datamodel.controlpanel.SocratesProperties.TextBoxDescriptor;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.Test;

/** A node's property sheet, and SocratesProperties on a bean. */
public class PropertiesTest extends PanelTestSupport {
	/**
	 * Keys each descriptor by the text of its id; a later descriptor with the same id replaces an
	 * earlier one.
	 */
	static HashMap<String, IPropertyDescriptor> descriptors(IPropertySource source) {
		HashMap<String, IPropertyDescriptor> result = new HashMap<String, IPropertyDescriptor>();
		for (IPropertyDescriptor descriptor : source.getPropertyDescriptors())
			result.put(descriptor.getId().toString(), descriptor);
		return result;
	}

	@Test
	public void showsAndEditsTheNodesProperties() throws Exception {
		loaded("<Get name='Text' type='text' value=\"'t'\"/><Get name='On' type='checkbox' value=\"'true'\"/>"
				+ "<Get name='Pick' type='listbox:x,y,z' value=\"'y'\"/><Get name='In' type='file' value=\"'f'\"/>"
				+ "<Get name='Abs' type='file:abs' value=\"'/f'\"/><Property name='flow' class='" + DP + "' value='flow'/>"
				+ "<Property name='Plain' value=\"'p'\"/><Get name='Last' type='text' value=\"'l'\"/><Set name='Echo' value=\"'echo 'Text\"/>");
		assertNull(node().getAdapter(String.class));
		IPropertySource sheet = (IPropertySource) node().getAdapter(IPropertySource.class);
		HashMap<String, IPropertyDescriptor> shown = descriptors(sheet);
		// Nine statements give seven rows: the checks below cover all seven, so Plain and the Set
		// statement Echo get none.
		assertEquals(7, shown.size());
		assertTrue(shown.get("Text") instanceof TextBoxDescriptor);
		assertTrue(shown.get("On") instanceof CheckBoxDescriptor);
		assertTrue(shown.get("Pick") instanceof ComboBoxDescriptor);
		// type='file' yields a relative file descriptor and type='file:abs' an absolute one.
		assertTrue(((FilePropertyDescriptor) shown.get("In")).mode == FilePropertyDescriptor.RELATIVE);
		assertTrue(((FilePropertyDescriptor) shown.get("Abs")).mode == FilePropertyDescriptor.ABSOLUTE);
		assertTrue(shown.get("flow") instanceof CheckBoxDescriptor);
		assertTrue(shown.get("Last") instanceof TextBoxDescriptor);
		assertEquals("t", sheet.getPropertyValue("Text"));
		assertEquals(Boolean.TRUE, sheet.getPropertyValue("On"));
		// A listbox value reads back as its index in the choices: y in x,y,z is 1.
		assertEquals(1, sheet.getPropertyValue("Pick"));
		// The flow row reads processor a's flag on each call, so setting the flag below turns the
		// row true without rebuilding the sheet.
		assertEquals(Boolean.FALSE, sheet.getPropertyValue("flow"));
		dp("a").setFlow(true);
		assertEquals(Boolean.TRUE, sheet.getPropertyValue("flow"));
		// Echo is computed from Text, so writing Text makes Echo read echo new.
		sheet.setPropertyValue("Text", "new");
		assertEquals("echo new", var("Echo"));
		// Writing index 2 stores the choice z in the variable, not the number.
		sheet.setPropertyValue("Pick", 2);
		assertEquals("z", var("Pick"));
		// Resetting Text leaves an empty string rather than its starting value t.
		sheet.resetPropertyValue("Text");
		assertEquals("", sheet.getPropertyValue("Text"));
	}

	@Test
	public void showsConvertsAndResetsABeansProperties() throws Exception {
		// p.sln holds one Probe named probe, so the bean is a real processor inside a data model
		// that reports its changes.
		Solution solution = SolutionManager.getDefault().openSolution(
				solution("p.sln", Probe.class.getName(), "probe").getPath());
		Probe probe = (Probe) solution.getDataModel().findProcessorByName("probe");
		ArrayList<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		solution.getDataModel().addPropertyChangeListener(events::add);
		SocratesProperties sheet = new SocratesProperties(probe);
		HashMap<String, IPropertyDescriptor> shown = descriptors(sheet);
		// Flow and name come from DataProcessor; secret is left out even though it has a getter, a
		// setter and an Info method.
		assertEquals("[enabled, flow, gain, level, mode, name, taps]", new java.util.TreeSet<String>(shown.keySet()).toString());
		assertTrue(shown.get("mode") instanceof ComboBoxDescriptor);
		assertTrue(shown.get("enabled") instanceof CheckBoxDescriptor);
		// mode reads as its index in the Info choices fast, slow, so slow gives 1.
		assertEquals(1, sheet.getPropertyValue("mode"));
		assertEquals(Boolean.FALSE, sheet.getPropertyValue("enabled"));
		// An int array reads as each item followed by a comma, and text in that form is parsed
		// back into an array below.
		assertEquals("1,2,", sheet.getPropertyValue("taps"));
		sheet.setPropertyValue("mode", 0);
		sheet.setPropertyValue("enabled", "true");
		sheet.setPropertyValue("taps", "3,4,");
		// Text is converted to the setter's type: true becomes a boolean, 7 an int.
		sheet.setPropertyValue("gain", "7");
		assertEquals("fast", probe.getMode());
		assertTrue(probe.isEnabled());
		assertArrayEquals(new int[] { 3, 4 }, probe.getTaps());
		assertEquals(7, probe.getGain());
		// The first event comes from the probe for mode, with the choice list as the old value and
		// the written index as the new one.
		PropertyChangeEvent event = events.get(0);
		assertSame(probe, event.getSource());
		assertEquals("mode", event.getPropertyName());
		assertArrayEquals(new String[] { "fast", "slow" }, (String[]) event.getOldValue());
		assertEquals(0, event.getNewValue());
		// level, which has a reset method, counts as set; gain, which has none, does not.
		assertTrue(sheet.isPropertySet("level"));
		assertFalse(sheet.isPropertySet("gain"));
		sheet.resetPropertyValue("level");
		assertEquals("default", probe.getLevel());
	}

	@Test
	public void namesPropertiesWithoutABean() throws Exception {
		// beautify splits a camel-case name into capitalised words, and empty input stays empty.
		assertEquals("Vga Type", SocratesProperties.beautify("vgaType"));
		assertEquals("", SocratesProperties.beautify(""));
		// Probe has no Info method for level, so the descriptor is a plain text box titled through
		// beautify.
		IPropertyDescriptor level = SocratesProperties.getPropertyDescriptor(
				new java.beans.PropertyDescriptor("level", Probe.class), Probe.class.getMethods());
		assertTrue(level instanceof TextBoxDescriptor);
		assertEquals("Level", level.getDisplayName());
	}

	/** A bean that lists its property in its text form and has no info method for it. */
	public static class Listed {
		private String value;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String toString() {
			return "value";
		}
	}

	/**
	 * Listed has no getValueInfo and its toString returns the property's name, yet its single
	 * descriptor must still be a plain text box.
	 */
	@Test
	public void takesNoInfoMethodByPositionFromABeansOwnMethods() throws Exception {
		IPropertyDescriptor[] shown = new SocratesProperties(new Listed()).getPropertyDescriptors();
		assertEquals(1, shown.length);
		assertTrue(shown[0] instanceof TextBoxDescriptor);
	}
}
