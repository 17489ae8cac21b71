package com.ti.dvt.ui.views;

import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.ui.views.core.PaneInfo;
import com.ti.dvt.ui.views.core.PaneProp;
import com.ti.dvt.ui.views.core.ViewInfo;
import com.ti.dvt.ui.views.core.ViewModel;

import java.io.InputStream;
import java.util.HashMap;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Creates and deletes the views of a solution's view model.
 */
public class ViewManager {
	private static ViewManager manager = new ViewManager();
	private static HashMap<String, Image> images = new HashMap<String, Image>();

	public static ViewManager getDefault() {
		return manager;
	}

	/**
	 * Adds the view type:name titled name, with one pane holding properties (new pane
	 * properties when null), and returns its id.
	 */
	public String createView(ViewModel viewModel, String type, String name,
			Object properties) {
		// Example: type "graph" and name "rate" give "graph:rate". Existing ids are not checked;
		// with repeats, getViewInfo finds the first.
		String id = type + ":" + name;
		PaneInfo pane = new PaneInfo();
		// A null gives each view its own fresh PaneProp.
		pane.setProperties(properties == null ? new PaneProp() : properties);
		viewModel.addView(new ViewInfo(id, name, pane));
		return id;
	}

	public void deleteView(ViewModel viewModel, String id) {
		viewModel.removeView(id);
	}

	/**
	 * Returns the shared image of that name ("check" or "uncheck"), loaded once from the
	 * resources.
	 */
	public static Image getSharedImage(String name) {
		// A failed load is not cached, so it is retried on the next call.
		Image image = images.get(name);
		if (image != null)
			return image;
		try {
			// Looked up beside ViewManager's class; a missing resource ends in the catch and null
			// is returned.
			InputStream in = ViewManager.class.getResourceAsStream(name + ".png");
			image = new Image(Display.getDefault(), in);
			in.close();
			images.put(name, image);
		} catch (Exception e) {
			Logger.error("Cannot load image " + name, e);
		}
		return image;
	}
}
