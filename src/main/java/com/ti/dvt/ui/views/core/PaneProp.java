/*
 * Stores a pane's filter expression in a FilterInfo. It serves the property sheet by passing every
 * IPropertySource call to a SocratesProperties built over this object. getEditableValue returns
 * the pane itself, so edits made through the sheet land on this object's own getters and setters.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.datamodel.controlpanel.SocratesProperties;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * The properties of a pane, shown through SocratesProperties over its own bean properties.
 */
public class PaneProp implements IPropertySource {
	private FilterInfo filterInfo = new FilterInfo();
	private SocratesProperties source;

	public FilterInfo getFilterInfo() {
		return filterInfo;
	}

	public String getFilterExpression() {
		return filterInfo.getExpression();
	}

	public void setFilterExpression(String filterExpression) {
		filterInfo.setExpression(filterExpression);
	}

	/**
	 * Sets the expression to null, which getFilterExpression then returns.
	 */
	public void resetFilterExpression() {
		filterInfo.setExpression(null);
	}

	/**
	 * Built on first use, so a pane that is never shown in a sheet never creates one.
	 */
	private SocratesProperties source() {
		if (source == null)
			source = new SocratesProperties(this);
		return source;
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return source().getPropertyDescriptors();
	}

	public Object getPropertyValue(Object id) {
		return source().getPropertyValue(id);
	}

	public boolean isPropertySet(Object id) {
		return source().isPropertySet(id);
	}

	public void resetPropertyValue(Object id) {
		source().resetPropertyValue(id);
	}

	public void setPropertyValue(Object id, Object value) {
		source().setPropertyValue(id, value);
	}
}
