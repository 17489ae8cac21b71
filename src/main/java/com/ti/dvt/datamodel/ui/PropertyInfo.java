package com.ti.dvt.datamodel.ui;

/**
 * How a bean property is shown in the property sheet. Modes: 0 text (or a checkbox for a
 * boolean), 1 relative file, 2 absolute file, 3 checkbox, 4 combo, 5 color, 6 read-only text,
 * 7 hidden.
 */
public class PropertyInfo {
	private int mode;
	private String[] combo;
	private String label;
	private String category;
	private String description;

	/**
	 * Mode 0: plain text, or a checkbox for a boolean.
	 */
	public PropertyInfo() {
		this(0);
	}

	public PropertyInfo(int mode) {
		this.mode = mode;
	}

	/**
	 * Always mode 4; the caller's array is kept, not copied.
	 */
	public PropertyInfo(String[] combo) {
		this(4);
		this.combo = combo;
	}

	public int getMode() {
		return mode;
	}

	public String[] getCombo() {
		// Null unless the combo constructor was used.
		return combo;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
