/*
 * Drives a ControlPanelModel from the command line. It sets the plugin's folder preference and
 * registers a view, builds the model and prints its node tree. It then selects a node by a dotted
 * index path, loads that node's solution and sets TargetURL through the node's property sheet.
 * Next it presses each button in turn, printing the variables, processors, views and open
 * workbench views after each, and finally stops the target device.
 */
import com.ti.dvt.datamodel.controlpanel.ControlPanelModel;
import com.ti.dvt.datamodel.controlpanel.ControlPanelModel.TreeNode;
import com.ti.dvt.datamodel.controlpanel.ControlPanelView;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.ui.views.IConnection;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.core.PaneProp;
import com.ti.dvt.ui.views.core.ViewModel;

import java.io.File;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySource;

import standin.StandInPlugin;
import standin.TargetDevice;

/**
 * Starts the control panel the way the IDE does, with the workbench and the target device
 * stand-ins. Arguments: control panel folder, node path (like 0.0), button names. Without
 * arguments it runs the sample in example/sample against example/target.
 */
public class ControlPanelExample {
	/** The host's control panel view: it prints a line when the model asks it to update. */
	static class ExampleView extends ViewPart implements ControlPanelView {
		/**
		 * Printing a line shows in the output each time the model asks this view to refresh. The
		 * other methods are empty because this view draws nothing.
		 */
		public void update() {
			System.out.println("control panel view: update");
		}

		public void writeImportantState() {
		}

		public void readImportantState() {
		}

		public void createPartControl(Composite parent) {
		}

		public void setFocus() {
		}
	}

	/**
	 * Kept in a static field so that print can report the open workbench views after every button.
	 */
	static StandInPlugin plugin;

	public static void main(String[] args) throws Exception {
		// Any arguments after the first two replace the whole default button list. For example, "f
		// 0.1 Start Stop" gives the buttons {Start, Stop}.
		String folder = args.length > 0 ? args[0] : "example/sample";
		String path = args.length > 1 ? args[1] : "0.0";
		String[] buttons = { "Start", "Configure", "View", "Fetch", "Report", "Stop" };
		if (args.length > 2) {
			buttons = new String[args.length - 2];
			System.arraycopy(args, 2, buttons, 0, buttons.length);
		}
		plugin = new StandInPlugin();
		// The tests likewise set this key before building a model and then get the tree of that
		// folder.
		plugin.getPreferenceStore().setValue("soulutionSearchPath", new File(folder).getAbsolutePath());
		plugin.placeView(ControlPanelModel.CONTROLPANEL_VIEW_ID, new ExampleView());
		ControlPanelModel.BinPath = new File("example/bin").getAbsolutePath();
		// Its URL becomes the selected node's TargetURL, and it is stopped once every button has
		// run.
		TargetDevice target = new TargetDevice(0, new File("example/target"));

		ControlPanelModel model = new ControlPanelModel();
		// The tree is printed first, so the indexes shown can be joined into the path argument.
		printTree(model, model.getRoot(), "");
		// The dot is escaped because split takes a regex. "0.0" becomes {0, 0}, the first folder's
		// first node, and a non-numeric step makes parseInt throw.
		String[] steps = path.split("\\.");
		int[] selection = new int[steps.length];
		for (int i = 0; i < steps.length; i++)
			selection[i] = Integer.parseInt(steps[i]);
		model.setPath(selection);
		model.loadSolution();
		System.out.println("solution: " + model.getSolutionName());

		// What a user types into the property sheet of the selected node.
		IPropertySource sheet = (IPropertySource) model.getNode(selection).getAdapter(IPropertySource.class);
		// Set before validation, so validateProperties and missingProperties already see the
		// value.
		sheet.setPropertyValue("TargetURL", target.getURL());
		// In the tests this is false while any Property still has no value, and missingProperties
		// names those properties.
		System.out.println("properties valid: " + model.validateProperties());
		for (String missing : model.missingProperties())
			System.out.println("missing property: " + missing);

		for (String button : buttons) {
			System.out.println();
			// In the tests runButton returns false when a statement fails or a confirmation is
			// refused, and true otherwise, even for an unknown button name.
			System.out.println("== button " + button + ": " + model.runButton(button));
			print(model);
		}
		target.stop();
	}

	/**
	 * Depth-first walk. Each child is printed with its index at its own level and with its button
	 * in brackets when the button is non-empty. The indent grows two spaces per level, and a null
	 * children array ends the loop.
	 */
	static void printTree(ControlPanelModel model, TreeNode node, String indent) {
		TreeNode[] children = model.getChildren(node);
		for (int i = 0; children != null && i < children.length; i++) {
			String button = children[i].getButton();
			System.out.println(indent + i + " " + children[i].getName() + (button.length() > 0 ? " [" + button + "]" : ""));
			printTree(model, children[i], indent + "  ");
		}
	}

	static void print(ControlPanelModel model) {
		// The TreeMap sorts the variables by name, so each print lists them in the same order.
		System.out.println("variables: " + new TreeMap<String, Object>(model.getPropertyValues()));
		// A CloseSolution statement leaves the model without a solution.
		if (model.getSolution() != null) {
			// Null name and class select every processor. Flow is shown only for DataProcessor
			// instances and reads false for any other processor.
			for (IDataProcessor dp : model.getSolution().getDataModel().getDataProcessors(null, null, true))
				System.out.println("processor " + dp.getName() + " (" + dp.getClass().getSimpleName()
						+ ") flow " + (dp instanceof DataProcessor && ((DataProcessor) dp).isFlow()));
			ViewModel views = model.getSolution().getViewModel();
			for (String id : views.getViewIDs()) {
				IViewInfo info = views.getViewInfo(id);
				System.out.print("view " + id + " titled " + info.getTitle());
				for (int i = 0; i < info.getPaneCount(); i++)
					System.out.print(", pane " + i + " filter "
							+ ((PaneProp) info.getPaneInfo(i).getProperties()).getFilterExpression());
				System.out.println();
				// Lists only the connections whose target is this view's id.
				for (IConnection connection : views.getConnectionMgr().getTargetConnections(id))
					System.out.println("connection " + connection.getSource() + " -> " + id);
			}
		}
		System.out.println("workbench views: " + plugin.getOpenViews());
	}
}
