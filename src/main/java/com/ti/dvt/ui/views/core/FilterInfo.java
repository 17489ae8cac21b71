package com.ti.dvt.ui.views.core;

/**
 * The filter of a pane: an expression the shown data must match.
 */
public class FilterInfo {
	/**
	 * Null until set; PaneProp.resetFilterExpression returns it to null.
	 */
	private String expression;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}
