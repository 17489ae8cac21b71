/*
 * Builds a tree of control panel nodes from ".cp.xml" definitions, found by walking folders or
 * read from one file, and turns each XML element into a TreeNode or into a Statement attached to
 * one. The static PATH of child indices picks a chain of nodes from the root, and
 * validateProperties, configureDataModel, validateSolution and the button and child queries all
 * walk that chain. Statements act on the current Solution, its DataModel and its views, and they
 * share named values in propertyValues, which parseValue expands inside attribute text. Statements
 * that act on the solution return early while none is loaded. loadSolution also attaches the data
 * model listener, which copies property changes back into Property values.
 */
package com.ti.dvt.datamodel.controlpanel;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IFlowControl;
import com.ti.dvt.datamodel.core.XMLParser;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;
import com.ti.dvt.datamodel.ui.RtaPlugin;
import com.ti.dvt.datamodel.ui.actions.SolutionAction;
import com.ti.dvt.datamodel.ui.preferences.PreferenceInitializer;
import com.ti.dvt.httpcgiconnection.HttpCGIConnection;
import com.ti.dvt.symbolmanager.ISymbolManager;
import com.ti.dvt.ui.views.IConnection;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.ViewManager;
import com.ti.dvt.ui.views.core.FilterInfo;
import com.ti.dvt.ui.views.core.PaneInfo;
import com.ti.dvt.ui.views.core.PaneProp;
import com.ti.dvt.util.install.Install;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ControlPanelModel {
	private static final String NAME = "Control Panel Model";

	// This member variable holds the top Directory
	// This top Directory does not appear in any of the views
	private TreeNode root = new TreeNode();

	/**
	 * Working folder for CMD statements; the static initializer sets it to the DVT install folder
	 * plus "bin" and a trailing separator.
	 */
	public static String BinPath = "";

	public TreeNode getRoot() {
		return root;
	}

	private Solution solution = null;

	public Solution getSolution() {
		return solution;
	}

	public void setSolution(Solution solution) {
		this.solution = solution;
	}

	public String getSolutionName() {
		return solution == null ? null : solution.getName();
	}

	private Shell shell;

	public Shell getShell() {
		return shell;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	/**
	 * The constructor leaves parent null and no shown code ever names the root, so this mostly
	 * depends on children, path and statements, which initModel or parseFile fill when definitions
	 * are found.
	 */
	public boolean isRootEmpty() {
		if (root.children == null && root.parent == null && root.path == null
				&& root.name == null && root.statements.size() == 0)
			return true;
		return false;

	}

	/**
	 * Picks one source of definitions. In scripting mode it is the "dirPath" system property,
	 * otherwise the plugin preference; when that is empty it is the "controlpanel" environment
	 * variable or the "solutions" folder under the user temp directory. Every source feeds the
	 * same root, so nodes from several folders end up as siblings.
	 */
	public ControlPanelModel() {
		// Turn the path into a tree
		root = new TreeNode();
		root.parent = null;
		String solutionPath = null;
		// Boolean.valueOf returns false for a missing property, so scripting mode needs
		// "scripting" set to true explicitly.
		if (Boolean.valueOf(System.getProperty("scripting"))) {
			solutionPath = System.getProperty("dirPath");
		} else if (RtaPlugin.getDefault() != null) {
			solutionPath = RtaPlugin
					.getDefault()
					.getPreferenceStore()
					.getString("soulutionSearchPath");
		}
		if (solutionPath != null && solutionPath.length() > 0) {
			// both solutionpath and resourcepath should be searched
			initModel(new File(solutionPath), root);
			// When the preference still holds the default solution folder, its resources sibling
			// is walked too; String.replace changes every "dvt" in the path, so
			// "/opt/dvt/solutions" becomes "/opt/dvt_resources/solutions".
			String defaultSolutionPath = PreferenceInitializer
					.getSolutionPath();
			if (solutionPath.equals(defaultSolutionPath)) {
				defaultSolutionPath = defaultSolutionPath.replace("dvt",
						"dvt_resources");
				initModel(new File(defaultSolutionPath), root);
			}
		} else {
			// Without a preference, the environment variable may name either a folder or a single
			// .cp.xml file; an unset or empty variable falls back to the temp "solutions" folder.
			String xmlConfig = System.getenv(CONTROLPANEL_ENV);
			if (xmlConfig == null || xmlConfig.length() == 0) {
				xmlConfig = Install.getUserTempDirectory() + "solutions";
			}
			// A single file is parsed straight into the root without initModel, so the root's path
			// stays null.
			if (xmlConfig.endsWith(CONTROLPANEL_EXT)) {
				parseFile(xmlConfig, root);
			} else
				initModel(new File(xmlConfig), root);
		}

		// A workbench listener that closes the solution at shutdown is registered only when the
		// product name matches CCS_PRODUCT.
		if (CCS)
			startUp();
	}

	/**
	 * Key in propertyValues for the current solution's folder; evaluate, LoadSolution and
	 * CmdStatement put it there so expressions can refer to it.
	 */
	public static final String SOLUTION_DIR = "SolutionDir";

	/**
	 * Returns the live child list of the node at path, or null for a leaf; getNode throws if an
	 * index cannot be followed.
	 */
	public ArrayList<TreeNode> getChildren(int[] path) {
		TreeNode node = getNode(path);
		return node.children;
	}

	public ArrayList<TreeNode> getActionChildren(int[] path) {
		return getChildren(path, true, "");
	}

	public ArrayList<TreeNode> getButtonChildren(int[] path, String button) {
		return getChildren(path, true, button);
	}

	public ArrayList<TreeNode> getToolbarChildren(int[] path) {
		return getChildren(path, false, "");
	}

	/**
	 * With an empty button filter, keeps every child whose action flag equals action; otherwise it
	 * also requires an exact button match. For example getToolbarChildren keeps plain Node
	 * children, and getButtonChildren(path, "Run") keeps ActionNodes whose button attribute is
	 * "Run". A leaf yields an empty list, never null.
	 */
	public ArrayList<TreeNode> getChildren(int[] path, boolean action,
			String button) {
		ArrayList<TreeNode> actionChildren = new ArrayList<TreeNode>();
		ArrayList<TreeNode> children = getChildren(path);
		if (children == null)
			return actionChildren;
		for (int i = 0; i < children.size(); i++) {
			if (button.equals("")) {
				if (children.get(i).action == action) {
					actionChildren.add(children.get(i));
				}
			} else if (children.get(i).action == action
					&& children.get(i).button.equals(button)) {
				actionChildren.add(children.get(i));
			}
		}
		return actionChildren;
	}

	public ArrayList<TreeNode> getButtons(int[] path) {
		return getActionNodes(path, true);
	}

	/**
	 * Sorts action nodes by whether they carry a button: with button true it keeps only
	 * ActionNodes whose button attribute is set, with false only those without one. Plain nodes
	 * are never included.
	 */
	public ArrayList<TreeNode> getActionNodes(int[] path, boolean button) {
		ArrayList<TreeNode> actionChildren = new ArrayList<TreeNode>();
		ArrayList<TreeNode> children = getChildren(path);
		if (children == null)
			return actionChildren;
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).action
					&& children.get(i).button.equals("") != button) {
				actionChildren.add(children.get(i));
			}
		}
		return actionChildren;
	}

	/**
	 * Follows each index from the root; an empty path returns the root, and an index past the end
	 * or a leaf on the way throws.
	 */
	public TreeNode getNode(int[] path) {
		TreeNode result = root;
		for (int i = 0; i < path.length; i++) {
			result = result.children.get(path[i]);
		}
		return result;
	}

	/**
	 * Unlike getNode this never throws on a bad index. Slot 0 is the root, and a step that cannot
	 * be followed leaves its slot null while later indices keep applying to the last node reached.
	 * For a root whose child 0 has two children, path {0, 5} gives [root, child0, null].
	 */
	private TreeNode[] getNodes(int[] path) {
		TreeNode[] nodes = new TreeNode[path.length + 1];
		TreeNode currentNode = root;
		nodes[0] = currentNode;
		for (int i = 0; i < path.length; i++) {
			// A leaf or an out-of-range index skips this step.
			if (currentNode.children == null || path[i] >= currentNode.children.size())
				continue;
			currentNode = currentNode.children.get(path[i]);
			nodes[i+1] = currentNode;
		}
		return nodes;
	}

	/**
	 * Runs all the events for with a given button within a given directory
	 * @param buttonName Button name for which checked actions will be called
	 * @return returns true if it was successful
	 */
	public boolean runButton(String buttonName) {
		// The shared current path and the button name pick the ActionNodes to run, in tree order.
		ArrayList<TreeNode> nodes = getButtonChildren(getPath(), buttonName);
		boolean result = true;
		try {
			for (TreeNode treeNode : nodes) {
				try {
					// A SolutionException from one node is logged and the loop moves on without
					// changing result; any other throwable ends the whole run in the outer
					// handler.
					result &= activate(treeNode, true);
				} catch (SolutionException e) {
					Logger.error(e.getMessage(), e, NAME);
				}
			}
		} catch (Throwable e) {
			// CMD and HTTP statements report failure by throwing an IllegalArgumentException that
			// carries no message, so for them the log call is skipped.
			if (e.getMessage() != null)
				Logger.error(e.getMessage(), e, NAME);

			Solution solution = getSolution();
			if(solution == null)
				return false;
				
			DataModel dataModel = solution.getDataModel();
			if (dataModel == null)
				return false;
			// The data model's jobs are reset through SolutionAction before failure is reported;
			// every failure path returns false.
			SolutionAction.resetJobs(dataModel);
			return false;
		}
		return result;
	}

	/**
	 * Exposes a data processor's bean properties through SocratesProperties so Set and the
	 * Property lookups can address them by display name.
	 */
	class ProcessorProperties extends SocratesProperties {

		ProcessorProperties(Object bean) {
			super(bean);
		}

		/**
		 * Left empty, so values written through this wrapper raise no property change event from
		 * here.
		 */
		protected void firePropertyChangeEvent(Object id, Object value) {
		}

		/**
		 * Finds the descriptor whose trimmed display name equals the given name and writes through
		 * its id; only the first match is used, and an unknown name is ignored.
		 */
		@Override
		public void setPropertyValue(Object displayName, Object value) {
			IPropertyDescriptor descriptors[] = getPropertyDescriptors();
			for (int i = 0; i < descriptors.length; i++)
				if (descriptors[i].getDisplayName().trim().equals(displayName)) {
					super.setPropertyValue(descriptors[i].getId(), value);
					break;
				}
		}
	}

	/**
	 * Presents a node's Property statements, nearest node first, as an IPropertySource;
	 * descriptors and the methods array are built once, here.
	 */
	class ControlPanelProperties extends SocratesProperties {
		private ArrayList<Property> controlPanelProperties;

		ControlPanelProperties(ArrayList<Property> controlPanelProperties) {
			this.controlPanelProperties = controlPanelProperties;
			Property sprops[] = controlPanelProperties
					.toArray(new Property[controlPanelProperties.size()]);

			ArrayList<PropertyDescriptor> jProps = new ArrayList<PropertyDescriptor>();
			ArrayList<Method> jMethods = new ArrayList<Method>();
			// The classes' methods follow every get/set/info triple, so the n-th Get's info
			// method stays at methods[n*3+2].
			ArrayList<Method> classMethods = new ArrayList<Method>();

			int i = 0;
			String st = "";
			for (i = 0; i < sprops.length; i++) {
				// A property that cannot be introspected is skipped.
				try {
					PropertyDescriptor pd;
					// A plain Property has no accessor methods, so its descriptor comes from bean
					// introspection of its class, and that class's public methods are queued to
					// follow the Get triples.
					if (sprops[i].readMethod == null
							&& sprops[i].writeMethod == null) {
						pd = new PropertyDescriptor(sprops[i].getName(),
								sprops[i].getKlass());
						Method ms[] = sprops[i].getKlass().getMethods();
						for (int j = 0; j < ms.length; j++) {
							classMethods.add(ms[j]);
						}
					} else {
						// A Get supplies its editor's get and set methods directly, and its name
						// is added to the comma list later stored in javaBean.
						pd = new PropertyDescriptor(sprops[i].getName(),
								sprops[i].readMethod, sprops[i].writeMethod);
						jMethods.add(sprops[i].readMethod);
						jMethods.add(sprops[i].writeMethod);
						jMethods.add(sprops[i].infoMethod);
						st += sprops[i].getName() + ",";
					}
					// The display name is the display attribute when given, otherwise the
					// beautified property name.
					pd.setDisplayName(sprops[i].getDisplay());
					jProps.add(pd);
				} catch (IntrospectionException e) {
				}
			}
			// javaBean is set only when at least one Get was present, and holds names with a
			// trailing comma, such as "port,host,".
			if (st.length() > 0)
				javaBean = st;
			jMethods.addAll(classMethods);
			properties = jProps.toArray(new PropertyDescriptor[jProps.size()]);
			methods = jMethods.toArray(new Method[jMethods.size()]);
		}

		/**
		 * Because the list runs from the node up to the root, the nearest property with this name
		 * and a non-null value wins; the value comes back expanded by Property.getValue.
		 */
		protected Object getValue(Object id) {
			String name = id.toString();
			for (int i = 0; i < controlPanelProperties.size(); i++) {
				Property sp = controlPanelProperties.get(i);
				if (sp.getName().equals(name)) {
					if (sp.getValue() != null)
						return sp.getValue();
				}
			}
			return null;
		}

		protected void setValue(Object id, Object value) {
			String name = id.toString();
			for (int i = 0; i < controlPanelProperties.size(); i++) {
				Property sp = controlPanelProperties.get(i);
				if (sp.getName().equals(name)) {
					// Every property with this name is updated, and the value is wrapped in single
					// quotes so Property.parseValue later treats it as literal text: 5 is stored
					// as '5' and read back as 5. Through Property.setValue this also records the
					// value and may reapply Set statements.
					sp.setValue("'" + value + "'");
				}
			}
		}

		/**
		 * Only properties that currently hold a value are reset; resetValue is never assigned
		 * apart from its null initializer, so this clears them.
		 */
		@Override
		protected void resetValue(Object id) {
			String name = id.toString();
			for (int i = 0; i < controlPanelProperties.size(); i++) {
				Property sp = controlPanelProperties.get(i);
				if (sp.getName().equals(name)) {
					if (sp.getValue() != null)
						sp.resetValue();
				}
			}
		}
	}

	/**
	 * A folder, Node or ActionNode from the definitions, holding the statements parsed from its
	 * element and an ordered child list whose positions are the indices used in paths.
	 */
	public class TreeNode implements IAdaptable {
		private String name;
		private String path;
		private boolean action = false;
		/**
		 * Stays empty unless the ActionNode element names a button; the button filters compare
		 * against this.
		 */
		private String button = "";

		public String getButton() {
			return button;
		}

		public TreeNode parent;
		/**
		 * Null until the first child is added, so callers test it before use.
		 */
		ArrayList<TreeNode> children;
		public ArrayList<Statement> statements = new ArrayList<Statement>();

		/**
		 * Only IPropertySource is supported. Each call gathers the Property statements of this
		 * node and its ancestors into a new wrapper and updates propertiesPresent as a side
		 * effect.
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Object getAdapter(Class key) {
			if (key != IPropertySource.class)
				return null;
			ArrayList<Property> result = new ArrayList<Property>();
			findProperties(result, this);
			propertiesPresent = result.size() > 0;
			return new ControlPanelProperties(result);
		}

		public boolean propertiesPresent = false;

		/**
		 * Appends this node's properties before recursing to the parent, giving nearest-first
		 * order up to the root.
		 */
		private void findProperties(ArrayList<Property> result, TreeNode node) {
			for (int i = 0; i < node.statements.size(); i++) {
				Statement s = node.statements.get(i);
				if (s instanceof Property) {
					Property p = (Property) s;
					result.add(p);
				}
			}
			if (node.parent == null)
				return;
			findProperties(result, node.parent);
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getPath() {
			return path;
		}

		/**
		 * Runs or undoes this node and then each child, returning false if any part refused. A
		 * condition that blocks with no confirm and no logError counts as success, so the node and
		 * its subtree are skipped quietly, while a declined confirmation or a logged error returns
		 * false.
		 */
		public boolean activate(boolean checked) {
			boolean evaluate = evaluate();
			if (!evaluate) {
				if (getConfirm() == null && getErrorMessage() == null) {
					return true;
				}
				return false;
			}
			for (int j = 0; j < statements.size(); j++) {
				Statement s = statements.get(j);
				// Each statement learns its node before it runs; LoadSolution needs the node's
				// folder and Connect searches the node's CreateDP statements.
				s.setNode(this);
				// Checked runs the statements in order, and unchecked undoes them in the same
				// order, not in reverse.
				if (checked) {
					s.run();
				} else
					s.undo();
			}
			boolean result = true;
			if (children == null)
				return result;
			// Children run after the parent's own statements, and every child runs even after an
			// earlier one fails, because &= evaluates its right side each time.
			for (int i = 0; i < children.size(); i++)
				result &= children.get(i).activate(checked);
			return result;
		}

		public String toString() {
			return "TreeNode: " + getName() + " -path: " + getPath();
		}

		private String confirm;

		public void setConfirm(String confirm) {
			this.confirm = confirm;
		}

		public String getConfirm() {
			return confirm;
		}

		private String condition;
		private String errorMessage;

		public void setCondition(String condition) {
			this.condition = condition;
		}

		public String getCondition() {
			return condition;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		/**
		 * The condition describes when the node must not run: no condition, a non-boolean result
		 * or false allow it, and true blocks it unless a confirm dialog is accepted. With port set
		 * to 0, the condition "port'==0'" expands to "0==0", which is true and blocks.
		 */
		public boolean evaluate() {
			if (condition == null)
				return true;
			// Refreshing the solution folder first lets conditions refer to it.
			if (solution != null)
				propertyValues.put(ControlPanelModel.SOLUTION_DIR,
						solution.getPath());
			// Every Context.enter is paired with the exit in the finally block. The script runs in
			// a fresh standard scope with none of propertyValues in it, so variables reach it only
			// through the text expansion below.
			org.mozilla.javascript.Context cx = org.mozilla.javascript.Context
					.enter();
			org.mozilla.javascript.Scriptable scope = cx.initStandardObjects();
			String c = parseValue(null, getCondition());
			try {
				// Backslashes are doubled so backslash-separated paths expanded into quoted script
				// strings keep single backslashes: C:\tmp becomes C:\\tmp in the source and C:\tmp
				// in the string.
				Object result = cx.evaluateString(scope, c.replace("\\",
						"\\\\"), "error", 1, null);
				if (!(result instanceof Boolean))
					return true;
				if ((Boolean) result) {
					if (getConfirm() != null) {
						return MessageDialog.openQuestion(shell,
								"Please Confirm", parseValue(null, getConfirm()));
					} else if (getErrorMessage() != null) {
						Logger.error(parseValue(null, getErrorMessage()),
								NAME);
						return false;
					}
				}
				// Reached when the condition is false, or true with neither confirm nor logError;
				// the inversion allows the first case and blocks the second.
				return !(Boolean) result;
			} catch (Exception e) {
				// Any script failure blocks the node. The logged text is the expanded error
				// message, when logError is set.
				if (getErrorMessage() != null)
					Logger.error(parseValue(null, getErrorMessage()), NAME);
				return false;
			} finally {
				org.mozilla.javascript.Context.exit();
			}
		}
	}

	/**
	 * Base of every action parsed from XML: run applies it, undo reverses it when an ActionNode is
	 * unchecked, and node is set by TreeNode.activate just before either call.
	 */
	public abstract class Statement {
		private String name;
		TreeNode node;

		public void setNode(TreeNode node) {
			this.node = node;
		}

		public TreeNode getNode() {
			return node;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public abstract void run();

		public abstract void undo();
	}

	/**
	 * A Property whose value is edited through a small bean chosen by its type attribute; the
	 * bean's get, set and info methods feed ControlPanelProperties.
	 */
	public class Get extends Property {
		String type = "";

		public Get() {
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
			try {
				Class klass = null;
				// Type names are matched without case: "file" or a "file:rel" prefix picks the
				// relative file editor, "file:abs" the absolute one, and any unknown type falls
				// back to the text editor.
				if (type.equalsIgnoreCase("file")
						|| type.toLowerCase().startsWith("file:rel")) {
					klass = RelativeFileEditor.class;
					writeMethod = klass.getMethod("set", String.class);
				} else if (type.toLowerCase().startsWith("file:abs")) {
					klass = AbsoluteFileEditor.class;
					writeMethod = klass.getMethod("set", String.class);
				} else if (type.toLowerCase().startsWith("listbox:")) {
					// The type is split on colons, commas, spaces and tabs and the leading
					// "listbox" token is dropped, so "listbox:red, green" gives the choices red
					// and green, and "listbox:" alone gives none.
					StringTokenizer st = new StringTokenizer(type, ":, \t");
					String[] choices = new String[st.countTokens() - 1];
					st.nextToken();
					for (int i = 0; i < choices.length; i++) {
						choices[i] = st.nextToken();
					}
					// choices is static, so every ListBoxEditor.info reports the list of the most
					// recently parsed listbox Get.
					ListBoxEditor.choices = choices;
					klass = ListBoxEditor.class;
					writeMethod = klass.getMethod("set", String.class);
				} else if (type.equalsIgnoreCase("checkbox")) {
					klass = CheckBoxEditor.class;
					// The checkbox setter takes Boolean rather than String, matching
					// CheckBoxEditor.set.
					writeMethod = klass.getMethod("set", Boolean.class);
				} else if (type.equalsIgnoreCase("text")) {
					klass = TextBoxEditor.class;
					writeMethod = klass.getMethod("set", String.class);
				} else {
					klass = TextBoxEditor.class;
					writeMethod = klass.getMethod("set", String.class);
				}
				// Every editor class has get and a static info, so these lookups are shared; obj
				// is a fresh editor instance for this Get.
				readMethod = klass.getMethod("get");
				infoMethod = klass.getMethod("info");
				obj = klass.newInstance();
			} catch (SecurityException e) {
				// Reflection failures are only printed, leaving any methods already found in place
				// and obj possibly null.
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A named value declared on a node. run and undo do nothing, because validateProperties and
	 * configureDataModel read properties directly and copy them into propertyValues.
	 */
	public class Property extends Statement {
		private Class klass;
		private String display;
		private Object value;
		/**
		 * Only ever null here, so resetValue clears the value.
		 */
		private Object resetValue = null;
		private String dpName;

		/**
		 * These stay null for a plain Property and are filled in by Get.setType;
		 * ControlPanelProperties uses their presence to tell the two kinds apart.
		 */
		protected Method readMethod;
		protected Method writeMethod;
		protected Method infoMethod;
		protected Object obj;

		public Property() {
		}

		public void setDisplay(String display) {
			this.display = display;
		}

		public String getDisplay() {
			if (display != null) {
				return display;
			}
			return SocratesProperties.beautify(getName());
		}

		public void setKlass(Class klass) {
			this.klass = klass;
		}

		public Class getKlass() {
			return klass;
		}

		public void setDpName(String dpName) {
			this.dpName = dpName;
		}

		public String getDpName() {
			return dpName;
		}

		/**
		 * Stores the raw value and records it in propertyValues. Unless the value is null, it then
		 * asks configureDataModel to reapply the Set and SetViewProperty statements that mention
		 * this name; without a solution that call returns at once.
		 */
		public void setValue(Object value) {
			this.value = value;
			propertyValues.put(getName(), value);

			if (value == null || value.toString() == "") {
				return;
			}
			configureDataModel(getName());
		}

		/**
		 * Returns the stored text expanded by the private parseValue below, so a stored "'abc'"
		 * comes back as abc.
		 */
		public Object getValue() {
			if (value == null)
				return null;
			return parseValue(value.toString());
		}

		public void resetValue() {
			value = resetValue;
		}

		/**
		 * As in the model's parseValue, quoted text is copied literally, but an unquoted name
		 * known in propertyValues is replaced by a value read from the data model through
		 * getFromDataModel, not from the map.
		 */
		private String parseValue(String expression) {
			boolean inQuote = false;
			StringBuffer result = new StringBuffer();
			StringBuffer variableName = new StringBuffer();
			for (int i = 0; i < expression.length(); i++) {
				char c = expression.charAt(i);
				if (c == '\'') {
					if (!inQuote) {
						// An opening quote ends the pending name and triggers its lookup, so a
						// name written directly before a quoted part lands in front of that part.
						if (propertyValues.containsKey(variableName.toString())) {
							result
									.append(getFromDataModel(variableName
											.toString()));
						}
						variableName = new StringBuffer();
					}
					inQuote = !inQuote;
				} else if (inQuote)
					result.append(c);
				else
					variableName.append(c);
			}
			// A name after the last quote, at the end of the text, is resolved here.
			if (propertyValues.containsKey(variableName.toString())) {
				result.append(getFromDataModel(variableName.toString()));
			}
			return result.toString();
		}

		/**
		 * The argument only decides, in parseValue, whether to look up at all. The value read is
		 * always the processor property named after this Property, from the processor named dpName
		 * or else the first processor of its class; the result is null when no solution is loaded
		 * or no processor of the class exists.
		 */
		@SuppressWarnings("unchecked")
		private Object getFromDataModel(String variableName) {
			if (solution == null)
				return null;
			DataModel dataModel = solution.getDataModel();
			if (dpName == null) {
				ArrayList<IDataProcessor> dps = dataModel.getDataProcessors(
						null, getKlass(), true);
				for (Iterator iterator = dps.iterator(); iterator.hasNext();) {
					IDataProcessor dp = (IDataProcessor) iterator.next();
					ProcessorProperties cpp = new ProcessorProperties(
							dp);
					return cpp.getPropertyValue(getName());
				}
				return null;
			}
			IDataProcessor dp = dataModel.findProcessorByName(dpName);
			ProcessorProperties cpp = new ProcessorProperties(dp);
			return cpp.getPropertyValue(getName());
		}

		/**
		 * Properties take no action when a node is activated.
		 */
		public void run() {
		}

		public void undo() {
		}
	}

	// -------- View manipulation --------
	private static String extractPrimaryId(String compoundId) {
		// A view id may carry a secondary id after the last colon: "a.b.Graph:Trend" splits into
		// "a.b.Graph" and "Trend", and an id without a colon has no secondary part.
		int i = compoundId.lastIndexOf(VIEW_ID_SEP);
		if (i == -1)
			return compoundId;
		return compoundId.substring(0, i);
	}

	private static String extractSecondaryId(String compoundId) {
		int i = compoundId.lastIndexOf(VIEW_ID_SEP);
		if (i == -1)
			return null;
		return compoundId.substring(i + 1);
	}

	/**
	 * Opens and activates the view in the active page, falling back to the plugin's active window
	 * when none is given; a part that cannot be created is reported in an error dialog rather than
	 * thrown.
	 */
	public static void showView(String id, IWorkbenchWindow window) {
		if (window == null) {
			IWorkbench wb = RtaPlugin.getDefault().getWorkbench();
			window = wb.getActiveWorkbenchWindow();
		}
		IWorkbenchPage page = window.getActivePage();
		try {
			page.showView(extractPrimaryId(id), extractSecondaryId(id),
					IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			ErrorDialog.openError(window.getShell(), "Problems Showing View", e
					.getMessage(), e.getStatus());
		}
	}

	/**
	 * Hides the view only if the page already holds a reference to it, so hiding a view that was
	 * never opened does nothing.
	 */
	public static void hideView(String id, IWorkbenchWindow window) {
		if (window == null) {
			IWorkbench wb = RtaPlugin.getDefault().getWorkbench();
			window = wb.getActiveWorkbenchWindow();
		}
		IWorkbenchPage page = window.getActivePage();

		IViewReference ref = page.findViewReference(extractPrimaryId(id),
				extractSecondaryId(id));
		if (ref != null)
			page.hideView(ref);
	}

	/**
	 * Shows the named view, or hides it when parsed from HideView; undo does the opposite.
	 */
	public class View extends Statement {
		boolean show = true;

		public View() {
		}

		public void run() {
			if (solution == null)
				return;
			// The statement's name is a view title; findViewID maps it to the view id and falls
			// back to the name itself, so a raw view id also works.
			String viewId = findViewID(solution, getName());
			if (viewId != null) {
				if (show)
					showView(viewId, getWindow());
				else
					hideView(viewId, getWindow());
			} else {
				Logger.error("Cannot find view : " + getName());
			}
			return;
		}

		public void undo() {
			if (solution == null)
				return;
			String viewId = findViewID(solution, getName());
			if (viewId != null) {
				if (!show)
					showView(viewId, getWindow());
				else
					hideView(viewId, getWindow());
			} else {
				Logger.error("Cannot find view : " + getName());
			}
			return;
		}
	}

	/**
	 * Opens, switches to or reopens the solution file named by a Solution element, keeping the
	 * model's solution field and the solution folder in propertyValues in step.
	 */
	public class LoadSolution extends Statement {
		// if force == true, then load the solution with the given name
		// even if the current solution has the same name
		boolean force = false;

		public LoadSolution() {
		}

		/**
		 * Two LoadSolutions are equal when their names match exactly, which lets validateSolution
		 * accept the same solution named on several nodes of one path.
		 */
		public boolean equals(Object object) {
			if (!(object instanceof LoadSolution))
				return false;
			LoadSolution solution = (LoadSolution) object;
			return this.getName().equals(solution.getName());
		}

		/**
		 * A relative name is prefixed with the node's folder. The name is stored back, so this
		 * happens only on the first run.
		 */
		public void run() {
			if (!new File(getName()).isAbsolute())
				setName(node.path + File.separator + getName());

			// Multi solution support if switching solution, load the requested
			// solution to focus
			boolean switched = false;
			// With several solutions allowed open, an already open solution with the same bare
			// name is made active instead of opening the file again.
			if (SolutionManager.getDefault().canOpenMultiSolution()) {
				int size = SolutionManager.getDefault().getNumSolution();
				for (int i = 0; i < size; i++) {
					String solutionName = SolutionManager.getDefault()
							.getSolution(i).getName();
					String currentName = getName();
					// The bare solution name is the text between the last separator and the last
					// dot. For example, /x/demo.sln gives demo.
					if (getName().indexOf(File.separatorChar) >= 0) {
						currentName = currentName.substring(currentName
								.lastIndexOf(File.separatorChar) + 1, currentName
								.lastIndexOf('.'));
					}
					if (solutionName != null
							&& solutionName.equals(currentName)) {
						switched = true;
						// Switching only changes the active index and the solution field; when
						// called from loadSolution, the data model listener is attached after this
						// run returns.
						SolutionManager.getDefault().setActiveSolIndex(i);
						solution = SolutionManager.getDefault().getSolution(i);
						if (solution != null)
							propertyValues.put(ControlPanelModel.SOLUTION_DIR,
									solution.getPath());
						break;
					}
				}
			}
			// Otherwise any current solution is closed first, unless it is already the requested
			// file and force is off.
			if (!switched) {
				if (solution != null && solution.getName() != null) {
					String solutionName = solution.getAbsoluteName()
							+ Solution.defaultExtension;
					// The open solution counts as the same when its absolute name plus the default
					// extension equals the requested name exactly; force reopens it anyway.
					if (!(solutionName.equals(getName()) && !force)) {
						// The listener is removed before closing, so the old data model stops
						// writing into propertyValues, and the control panel view is hidden while
						// the new solution opens.
						solution.getDataModel().removePropertyChangeListener(
								propertyChangeListener);
						solution.close();
						String cpView = findControlPanelView();
						if (cpView == null || cpView.length() == 0)
							cpView = CONTROLPANEL_VIEW_ID;
						hideView(cpView, getWindow());
						solution = SolutionManager.getDefault().openSolution(
								getName());
					}
				} else
					solution = SolutionManager.getDefault().openSolution(
							getName());
				// openSolution may return null; when called from loadSolution, that becomes a
				// SolutionException there.
				if (solution != null)
					propertyValues.put(ControlPanelModel.SOLUTION_DIR,
							solution.getPath());
			}
		}

		public void undo() {
		}
	}

	public class CloseSolution extends Statement {
		public CloseSolution() {
		}

		/**
		 * Detaches the listener, closes the current solution and clears the field, so statements
		 * that need a solution return early until another one loads.
		 */
		public void run() {
			if (solution == null)
				return;
			solution.getDataModel().removePropertyChangeListener(
					propertyChangeListener);
			solution.close();
			solution = null;
		}

		public void undo() {
		}
	}

	/**
	 * Targets processors either by dpName or by class; each subclass chooses between the two in
	 * its own order.
	 */
	public abstract class DPStatement extends Statement {
		private String dpName;
		private Class klass;

		public DPStatement() {
		}

		public void setKlass(Class klass) {
			this.klass = klass;
		}

		public Class getKlass() {
			return klass;
		}

		public void setDpName(String dpName) {
			this.dpName = dpName;
		}

		public String getDpName() {
			return dpName;
		}
	}

	/**
	 * Writes a value either into processor properties or, with no class and no dpName, into the
	 * propertyValues variable named by the statement.
	 */
	public class Set extends DPStatement {
		private String valueAsString;
		private String variableName;
		private Object value;

		/**
		 * Holds the variable's previous value for undo; it is recorded only on the variable path
		 * and only when the key already exists.
		 */
		private Object oldValue = null;

		public Set() {
		}

		public void setValueAsString(String valueAsString) {
			this.valueAsString = valueAsString;
		}

		public String getValueAsString() {
			return valueAsString;
		}

		public void setVariableName(String variableName) {
			this.variableName = variableName;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}

		/**
		 * configureDataModel sets variableName when only one variable changed. parseValue then
		 * returns null for a value text that does not name it, and the v != null checks skip that
		 * write.
		 */
		public void run() {
			if (solution == null)
				return;
			DataModel dataModel = solution.getDataModel();
			// class is provided
			if (getKlass() != null) {
				// With a class, every matching processor gets the same expanded value.
				ArrayList<IDataProcessor> dps = dataModel.getDataProcessors(
						null, getKlass(), true);
				for (int k = 0; k < dps.size(); k++) {
					IDataProcessor dp = dps.get(k);
					Object v = value;
					if (getValueAsString() != null)
						v = parseValue(variableName, getValueAsString());
					if (v != null) {
						ProcessorProperties cpp = new ProcessorProperties(
								dp);
						cpp.setPropertyValue(getName(), v);
					}
				}
				return;
			}
			// With no processor target, the expanded value is stored in propertyValues under this
			// statement's name, whatever variableName holds.
			if (getDpName() == null || getDpName().length() == 0) {
				if (getName() != null) {
					if (propertyValues.containsKey(getName())) {
						oldValue = propertyValues.get(getName());
					}
					Object v = parseValue(null, getValueAsString());
					propertyValues.put(getName(), v);
				}
			} else {
				// With dpName, only the processor of that name is written.
				IDataProcessor dp = dataModel.findProcessorByName(getDpName());
				Object v = value;
				if (getValueAsString() != null)
					v = parseValue(variableName, getValueAsString());
				if (v != null) {
					ProcessorProperties cpp = new ProcessorProperties(
							dp);
					cpp.setPropertyValue(getName(), v);
				}
			}
		}

		/**
		 * Restores the saved value, or removes the key; a key that existed before with a null
		 * value is removed as well, since its saved value is null.
		 */
		public void undo() {
			if (oldValue != null) {
				propertyValues.put(getName(), oldValue);
			} else if (propertyValues.containsKey(getName())) {
				propertyValues.remove(getName());
			}
		}
	}

	/**
	 * Instantiates a data processor of the given class through its no-argument constructor and
	 * names it; the instance lives on this statement, where Connect.findDP can find it.
	 */
	public class CreateDP extends Statement {
		private Class klass;
		IDataProcessor dataProcessor;

		public CreateDP() {
		}

		public Class getKlass() {
			return klass;
		}

		public void setKlass(Class klass) {
			this.klass = klass;
		}

		public IDataProcessor getDataProcessor() {
			return dataProcessor;
		}

		public void run() {
			if (solution == null || klass == null)
				return;
			try {
				// Instantiation errors are printed and leave dataProcessor unchanged.
				dataProcessor = (IDataProcessor) klass.newInstance();
				dataProcessor.setName(getName());
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return;
		}

		public void undo() {
			dataProcessor = null;
		}
	}

	/**
	 * Creates a view of the given type and title in the solution's view model; undo deletes it by
	 * rebuilding its id as type, colon and name, for example "a.b.Graph:Trend".
	 */
	public class CreateView extends Statement {
		private String type;

		public CreateView() {
		}

		public void setType(String type) {
			this.type = type;
		}

		public void run() {
			if (solution == null)
				return;
			ViewManager.getDefault().createView(solution.getViewModel(), type,
					getName(), null);
		}

		public void undo() {
			if (solution == null)
				return;
			ViewManager.getDefault().deleteView(solution.getViewModel(),
					type + VIEW_ID_SEP + getName());
		}
	}

	/**
	 * Replaces the filter expression in every pane of the titled view whose properties are a
	 * PaneProp.
	 */
	public class FilterView extends Statement {
		private String viewName;
		private String filterExpression;
		private String oldExpression;

		public FilterView() {
		}

		public void setViewName(String viewName) {
			this.viewName = viewName;
		}

		public String getViewName() {
			return viewName;
		}

		public void setFilterExpression(String filterExpression) {
			this.filterExpression = filterExpression;
		}

		public String getFilterExpression() {
			return filterExpression;
		}

		public void run() {
			if (solution == null)
				return;
			IViewInfo viewInfo = findViewInfo(solution, viewName);
			if (viewInfo == null)
				return;
			int numPanes = viewInfo.getPaneCount();
			for (int i = 0; i < numPanes; i++) {
				IViewInfo.IPaneInfo paneInfo = viewInfo.getPaneInfo(i);
				if (paneInfo == null)
					continue;
				Object properties = paneInfo.getProperties();
				if (properties == null)
					continue;
				if (properties instanceof PaneProp) {
					FilterInfo filterInfo = ((PaneProp) properties)
							.getFilterInfo();
					// Each pane overwrites oldExpression, so after run it holds the last PaneProp
					// pane's expression, and undo writes that one value back into every such pane.
					oldExpression = filterInfo.getExpression();
					filterInfo.setExpression(getFilterExpression());
				}
			}
			return;
		}

		/**
		 * Undo does nothing unless run saved an expression.
		 */
		public void undo() {
			if (solution == null || oldExpression == null)
				return;
			IViewInfo viewInfo = findViewInfo(solution, viewName);
			int numPanes = viewInfo.getPaneCount();
			for (int i = 0; i < numPanes; i++) {
				IViewInfo.IPaneInfo paneInfo = viewInfo.getPaneInfo(i);
				if (paneInfo == null)
					continue;
				Object properties = paneInfo.getProperties();
				if (properties == null)
					continue;
				if (properties instanceof PaneProp) {
					FilterInfo filterInfo = ((PaneProp) properties)
							.getFilterInfo();
					filterInfo.setExpression(oldExpression);
				}
			}
			return;
		}
	}

	/**
	 * Resets one property, addressed by a colon path in the statement name, in each pane of the
	 * titled view that exposes an IPropertySource.
	 */
	public class ResetViewProperty extends Statement {
		private String viewName;

		public ResetViewProperty() {
		}

		public void setViewName(String viewName) {
			this.viewName = viewName;
		}

		public String getViewName() {
			return viewName;
		}

		public void run() {
			if (solution == null)
				return;
			IViewInfo viewInfo = findViewInfo(solution, viewName);
			if (viewInfo == null)
				return;
			int numPanes = viewInfo.getPaneCount();
			for (int i = 0; i < numPanes; i++) {
				IViewInfo.IPaneInfo paneInfo = viewInfo.getPaneInfo(i);
				if (paneInfo == null)
					continue;
				Object properties = paneInfo.getProperties();
				if (properties == null)
					continue;
				if (properties instanceof IPropertySource) {
					// findId resolves the colon path to the nested source and descriptor id, or
					// returns this source with the raw name when no descriptor matches.
					Object[] id = findId((IPropertySource) properties,
							getName());
					((IPropertySource) id[0]).resetPropertyValue(id[1]);
				}
			}
		}

		public void undo() {
		}
	}

	/**
	 * Sets a view property by colon path, either through the panes of a view in the solution or,
	 * when no view has that title, through the first selected element of the shown view.
	 */
	public class SetViewProperty extends Statement {
		private String viewName;
		private String valueAsString;
		Object value;

		public SetViewProperty() {
		}

		public void setViewName(String viewName) {
			this.viewName = viewName;
		}

		public String getViewName() {
			return viewName;
		}

		public void setValueAsString(String valueAsString) {
			this.valueAsString = valueAsString;
		}

		public String getValueAsString() {
			return valueAsString;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}

		public void run() {
			if (solution == null)
				return;
			IViewInfo viewInfo = findViewInfo(solution, viewName);
			if (viewInfo != null) {
				int numPanes = viewInfo.getPaneCount();
				for (int i = 0; i < numPanes; i++) {
					IViewInfo.IPaneInfo paneInfo = viewInfo.getPaneInfo(i);
					if (paneInfo == null)
						continue;
					Object properties = paneInfo.getProperties();
					if (properties == null)
						continue;
					if (properties instanceof IPropertySource) {
						Object[] id = findId((IPropertySource) properties,
								getName());
						Object v = value;
						if (getValueAsString() != null) {
							// The value text is expanded against propertyValues, so "'10'" sets
							// 10, and an unquoted "scale" sets the current value of the scale
							// variable.
							v = parseValue(null, getValueAsString());
						}
						((IPropertySource) id[0]).setPropertyValue(id[1], v);
					}
				}
				return;
			}
			// view not found in the solution; show it and use its selection

			String viewId = findViewID(solution, viewName);
			if (viewId == null)
				return;
			IWorkbenchWindow window = RtaPlugin.getDefault().getWorkbench()
					.getActiveWorkbenchWindow();
			if (window == null)
				window = RtaPlugin.getDefault().getWorkbench()
						.getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			try {
				IViewPart viewPart = page.showView(extractPrimaryId(viewId),
						extractSecondaryId(viewId), IWorkbenchPage.VIEW_ACTIVATE);
				// The view's current selection supplies the property source; without a structured
				// selection whose first element is an IPropertySource, nothing is set.
				ISelection selection = viewPart.getViewSite()
						.getSelectionProvider().getSelection();
				if (!(selection instanceof StructuredSelection))
					return;
				if (!(((StructuredSelection) selection).getFirstElement() instanceof IPropertySource))
					return;
				IPropertySource source = (IPropertySource) ((StructuredSelection) selection)
						.getFirstElement();
				Object[] id = findId(source, getName());
				Object v = value;
				if (getValueAsString() != null) {
					v = parseValue(null, getValueAsString());
				}
				((IPropertySource) id[0]).setPropertyValue(id[1], v);
			} catch (PartInitException e) {
				ErrorDialog.openError(window.getShell(),
						"Problems Showing View", e.getMessage(), e.getStatus());
			}
		}

		public void undo() {
		}

	}

	/**
	 * Reads a view property and publishes it in propertyValues under "view.name", such as
	 * "Graph.Scale" for view Graph and property Scale; with several panes the last one read wins.
	 */
	public class GetViewProperty extends Statement {
		private String viewName;
		private Object value;

		public GetViewProperty() {
		}

		public void setViewName(String viewName) {
			this.viewName = viewName;
		}

		public String getViewName() {
			return viewName;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}

		public void run() {
			if (solution == null)
				return;
			IViewInfo viewInfo = findViewInfo(solution, viewName);
			if (viewInfo != null) {
				int numPanes = viewInfo.getPaneCount();
				for (int i = 0; i < numPanes; i++) {
					IViewInfo.IPaneInfo paneInfo = viewInfo.getPaneInfo(i);
					if (paneInfo == null)
						continue;
					Object properties = paneInfo.getProperties();
					if (properties == null)
						continue;
					if (properties instanceof IPropertySource) {
						Object[] id = findId((IPropertySource) properties,
								getName());
						value = ((IPropertySource) id[0])
								.getPropertyValue(id[1]);
						propertyValues.put(viewName + "." + getName(),
								value);
					}
				}
				return;
			}
			// As in SetViewProperty, a view not found by title is shown through the workbench and
			// read from its selection.
			String viewId = findViewID(solution, viewName);
			if (viewId == null)
				return;
			IWorkbenchWindow window = RtaPlugin.getDefault().getWorkbench()
					.getActiveWorkbenchWindow();
			if (window == null)
				window = RtaPlugin.getDefault().getWorkbench()
						.getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			try {
				IViewPart viewPart = page.showView(extractPrimaryId(viewId),
						extractSecondaryId(viewId), IWorkbenchPage.VIEW_ACTIVATE);
				ISelection selection = viewPart.getViewSite()
						.getSelectionProvider().getSelection();
				if (!(selection instanceof StructuredSelection))
					return;
				if (!(((StructuredSelection) selection).getFirstElement() instanceof IPropertySource))
					return;
				IPropertySource source = (IPropertySource) ((StructuredSelection) selection)
						.getFirstElement();
				Object[] id = findId(source, getName());
				value = ((IPropertySource) id[0]).getPropertyValue(id[1]);
				propertyValues.put(viewName + "." + getName(), value);
			} catch (PartInitException e) {
				ErrorDialog.openError(window.getShell(),
						"Problems Showing View", e.getMessage(), e.getStatus());
			}
		}

		public void undo() {
		}

	}

	/**
	 * Makes a new view of the same type as the view titled from, copies each pane's properties,
	 * wires it to the same data sources and then shows it.
	 */
	public class CloneView extends Statement {
		private String from;
		private String clonedViewId;

		public CloneView() {
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public void run() {
			if (solution == null)
				return;
			// The clone's type is the primary part of the source view's id, and the statement name
			// becomes the clone's title.
			clonedViewId = ViewManager.getDefault().createView(
					solution.getViewModel(),
					extractPrimaryId(findViewID(solution, from)), getName(),
					null);
			// The clone stays hidden while its panes are filled and connected, and is shown only
			// at the end.
			hideView(clonedViewId, null);
			IViewInfo sourceViewInfo = findViewInfo(solution, from);
			IViewInfo clonedViewInfo = solution.getViewModel().getViewInfo(
					clonedViewId);
			// Panes are counted on the clone, and each source pane is looked up at the same index.
			int numPanes = clonedViewInfo.getPaneCount();
			for (int i = 0; i < numPanes; i++) {
				// Source pane i is copied into clone pane i.
				IViewInfo.IPaneInfo sourcePaneInfo = sourceViewInfo
						.getPaneInfo(i);
				IViewInfo.IPaneInfo clonedPaneInfo = clonedViewInfo
						.getPaneInfo(i);
				Object sourceProperties = sourcePaneInfo.getProperties();
				// deep copy of the pane properties through XML serialization
				java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
				java.beans.XMLEncoder encoder = new java.beans.XMLEncoder(
						output);
				// XMLEncoder writes only state reachable through public bean getters and setters,
				// so only that state reaches the clone.
				encoder.writeObject(sourceProperties);
				encoder.flush();
				encoder.close();
				System.out.println("lengh=" + output.toByteArray().length);
				java.io.ByteArrayInputStream input = new java.io.ByteArrayInputStream(
						output.toByteArray());
				java.beans.XMLDecoder decoder = new java.beans.XMLDecoder(input);
				Object clonedProperties = decoder.readObject();
				decoder.close();
				if (clonedProperties == null)
					System.out.println("failed");

				((PaneInfo) clonedPaneInfo).setProperties(clonedProperties);
			}
			// Every connection that feeds the source view is repeated with the same source and the
			// clone as target.
			ArrayList<? extends IConnection> connections = solution
					.getViewModel().getConnectionMgr()
					.getTargetConnections(findViewID(solution, from));
			for (int i = 0; i < connections.size(); i++) {
				solution
						.getViewModel()
						.getConnectionMgr()
						.connect(connections.get(i).getSource(), clonedViewId);
			}
			showView(clonedViewId, null);
		}

		/**
		 * Undo deletes the clone by the id returned when it was created.
		 */
		public void undo() {
			if (solution == null)
				return;
			ViewManager.getDefault().deleteView(solution.getViewModel(),
					clonedViewId);
		}
	}

	/**
	 * Connects the sources of the named buffer's outgoing connections to the titled view.
	 */
	public class ConnectView extends Statement {

		private String bufferName;
		private String viewName;

		public ConnectView() {

		}

		public void setBufferName(String bufferName) {
			this.bufferName = bufferName;
		}

		public void setViewName(String viewName) {
			this.viewName = viewName;
		}

		@Override
		public void run() {
			if (solution == null)
				return;
			ArrayList<? extends IConnection> connections = solution
					.getViewModel().getConnectionMgr()
					.getSourceConnections(bufferName);
			String viewId = findViewID(solution, viewName);
			for (int i = 0; i < connections.size(); i++) {
				solution
						.getViewModel()
						.getConnectionMgr()
						.connect(connections.get(i).getSource(), viewId);
			}
		}

		@Override
		public void undo() {
		}
	}

	/**
	 * Links an output channel of one processor to an input channel of another, each found by name
	 * or by class; both channels default to 0.
	 */
	public class Connect extends Statement {
		String sourceDP;
		Class sourceDPClass;
		String destinationDP;
		Class destinationDPClass;
		int sourceChannel = 0;
		int destinationChannel = 0;

		public Connect() {
		}

		public void setSourceDP(String sourceDP) {
			this.sourceDP = sourceDP;
		}

		public void setSourceDPClass(Class sourceDPClass) {
			this.sourceDPClass = sourceDPClass;
		}

		public void setDestinationDP(String destinationDP) {
			this.destinationDP = destinationDP;
		}

		public void setDestinationDPClass(Class destinationDPClass) {
			this.destinationDPClass = destinationDPClass;
		}

		public void setSourceChannel(int sourceChannel) {
			this.sourceChannel = sourceChannel;
		}

		public void setDestinationChannel(int destinationChannel) {
			this.destinationChannel = destinationChannel;
		}

		public void run() {
			if (solution == null)
				return;
			IDataProcessor source = findDP(sourceDP, sourceDPClass);
			if (source == null)
				return;
			IDataProcessor destination = findDP(destinationDP,
					destinationDPClass);
			if (destination == null)
				return;
			// Nothing is connected unless both ends were found; after linking,
			// configureProcessor(null) is called on the data model.
			solution.getDataModel().connectOutput(source.getOutput(sourceChannel), destination.getInput(destinationChannel));
			solution.getDataModel().configureProcessor(null);
		}

		public void undo() {
		}

		/**
		 * Looks in the data model first, by name, or by class taking the first processor when no
		 * name is given. If that finds nothing, it falls back to processors made by CreateDP
		 * statements on this statement's node.
		 */
		@SuppressWarnings("unchecked")
		private IDataProcessor findDP(String dpName, Class dpClass) {
			if (solution != null) {
				DataModel dataModel = solution.getDataModel();
				if (dpName == null || dpName.length() == 0) {
					ArrayList dps = dataModel.getDataProcessors(null, dpClass,
							true);
					for (int k = 0; k < dps.size(); k++) {
						IDataProcessor dp = (IDataProcessor) dps.get(k);
						return dp;
					}
				} else {
					IDataProcessor dp = dataModel.findProcessorByName(dpName);
					if (dp != null)
						return dp;
				}
			}
			TreeNode node = getNode();
			for (int j = 0; j < node.statements.size(); j++) {
				Statement s = node.statements.get(j);
				if (s instanceof CreateDP) {
					CreateDP c = (CreateDP) s;
					IDataProcessor dp = c.getDataProcessor();
					if (dp == null)
						continue;
					if (dpName != null && dpName.length() != 0) {
						if (dp.getName().equals(dpName))
							return dp;
					} else {
						// The fallback class match uses equals on the runtime class, so an
						// instance of a subclass does not match.
						if (dp.getClass().equals(dpClass))
							return dp;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Either transfers a file through the target's CGI connection, when both source and
	 * destination are set, or fetches a URL and saves the body to a file or its first line to a
	 * variable.
	 */
	public class HTTPStatement extends Statement {
		String url;
		String result;
		String source;
		String destination;
		private String overwriteConfirm;

		public HTTPStatement() {
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getDestination() {
			return destination;
		}

		public void setDestination(String destination) {
			this.destination = destination;
		}

		public String getOverwriteConfirm() {
			return overwriteConfirm;
		}

		public void setOverwriteConfirm(String overwriteConfirm) {
			this.overwriteConfirm = overwriteConfirm;
		}

		public void setIgnoreError(boolean ignoreError) {
			this.ignoreError = ignoreError;
		}

		/**
		 * When true, a failed CGI transfer is only logged, and the result variable receives null.
		 */
		private boolean ignoreError = false;

		/**
		 * Asks before replacing an existing file, with overwriteConfirm as the dialog title; a
		 * missing file needs no question.
		 */
		private boolean overwrite(String fileName) {
			File file = new File(fileName);
			if (file.exists())
				return MessageDialog.openQuestion(shell,
						overwriteConfirm,
						"File '"
								+ parseValue(null, getDestination())
								+ "' already exist, Overwrite?");
			return true;
		}

		public void run() {
			if (getName() != null)
				Logger.log(getName(), NAME);
			// The URL may combine variables and literals, such as "base'/status.txt'" with base
			// holding the server's root URL.
			String parsedUrl = parseValue(null, url);
			System.out.println("url: " + parsedUrl);
			if (getSource() != null && getDestination() != null) {
				HttpCGIConnection httpCGIConnection = new HttpCGIConnection(
						parsedUrl);
				String src = parseValue(null, getSource());
				// The destination is expanded and then made absolute by the solution manager
				// before the overwrite check.
				String dest = SolutionManager.getDefault()
						.findAbsoluteFileName(
								parseValue(null, getDestination()));
				// A declined overwrite ends the statement without error.
				if (getOverwriteConfirm() != null && !overwrite(dest))
					return;
				System.out.println(src + " -> " + dest);
				Logger.log("Transferring file " + src + " from " + parsedUrl
						+ " to " + dest, NAME);
				String r = httpCGIConnection.transferFile(src, dest);
				// A null result marks failure; unless ignoreError is set, it is logged and thrown
				// as IllegalArgumentException, which stops runButton.
				if (r == null && !ignoreError) {
					Logger
							.error(
									src
											+ " transfer failed. Please check the IP address and file path/name on target.",
									NAME);
					throw new IllegalArgumentException();
				}
				// The result variable receives the transfer's return value, also when it failed
				// and the failure was ignored.
				if (result != null) {
					propertyValues.put(result, r);
				}
				if (r != null)
					Logger.log(src + " was transferred successfully to " + dest,
							NAME);
				else
					Logger.log(src + " was not transferred", NAME);
				return;
			}
			try {
				String dest = null;
				if (getDestination() != null) {
					dest = SolutionManager.getDefault().findAbsoluteFileName(
							parseValue(null, getDestination()));
					if (getOverwriteConfirm() != null && !overwrite(dest))
						return;
				}

				URLConnection urlConnection = new URL(parsedUrl)
						.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);
				urlConnection.setAllowUserInteraction(false);
				// Connecting and each read may wait at most 5000 ms; a timeout is an IOException
				// but not a SocketException, so it ends in the rethrowing branch below.
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				urlConnection.connect();
				InputStream httpURLInputStream = urlConnection
						.getInputStream();

				if (dest != null) {
					try (BufferedInputStream isr = new BufferedInputStream(
							httpURLInputStream);
							FileOutputStream fos = new java.io.FileOutputStream(dest)) {
						// The body is copied in defaultBufferSize chunks until read returns -1;
						// the try-with-resources closes the file and the buffered stream.
						byte[] bytes = new byte[defaultBufferSize];
						while (true) {
							int b = isr.read(bytes);
							if (b == -1)
								break;
							fos.write(bytes, 0, b);
						}
					}
					Logger.log("successfully transferred to " + dest, NAME);
				} else {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpURLInputStream));
					StringBuffer sb = new StringBuffer();
					// Only the first line is captured.
					String line = reader.readLine();
					if (line != null) {
						sb.append(line).append('\n');
					}
					// The variable receives the first line plus a newline, or an empty string when
					// the body is empty.
					if (result != null) {
						propertyValues.put(result, sb.toString());
					}
					reader.close();
				}
				httpURLInputStream.close();
			} catch (MalformedURLException e) {
				Logger.error(url + " is malformed", e, NAME);
				// A malformed URL is logged with the unexpanded text and stops the run.
				throw new IllegalArgumentException();
			} catch (java.net.SocketException e) {
				// A SocketException, such as a refused connection, is only logged and does not
				// stop the button run; this catch must stay before IOException, its superclass.
				Logger.error(url, e, NAME);
			} catch (IOException e) {
				Logger.error("IOException while reading from " + url, e, NAME);
				throw new IllegalArgumentException();
			}
		}

		public void undo() {
		}

	}

	/**
	 * Despite the tag name, evaluates the statement as JavaScript with Rhino and can store the
	 * result in a variable.
	 */
	@SuppressWarnings("unused")
	public class Java extends Statement {
		private String statement;
		private String result;

		public Java() {
		}

		public String getStatement() {
			return statement;
		}

		public void setStatement(String statement) {
			this.statement = statement;
		}

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public void run() {
			Object object = null;
			// Expansion treats unquoted text as variable names and drops unknown ones, so plain
			// script such as "1+2" expands to an empty string and the raw text is used instead;
			// "n'+1'" with n set to 2 expands to "2+1".
			String parsedStatement = parseValue(null, getStatement());
			if (parsedStatement == null || parsedStatement.length() == 0) {
				parsedStatement = getStatement();
			}
			try {
				org.mozilla.javascript.Context cx = org.mozilla.javascript.Context
						.enter();
				org.mozilla.javascript.Scriptable scope = cx
						.initStandardObjects();
				object = cx.evaluateString(scope, parsedStatement.replace("\\",
						"\\\\"), "error", 1, null);
				// The object returned by the engine is stored as is, without conversion.
				if (getResult() != null) {
					propertyValues.put(getResult(), object);
				}
			} catch (Exception e) {
				Logger.error("Exception while invoking java statement: "
						+ parsedStatement, e, NAME);
			} finally {
				org.mozilla.javascript.Context.exit();
			}
		}

		public void undo() {
		}
	}

	/**
	 * Marks the node that names a control panel view id; it takes no action, and
	 * findControlPanelView reads its name.
	 */
	public class CPView extends Statement {
		public CPView() {
		}

		public void run() {
		}

		public void undo() {
		}
	}

	/**
	 * Saves selected variables to a properties file: the name is a comma-separated list of keys,
	 * keys absent from propertyValues are skipped, and each value is written through toString.
	 */
	public class WriteProperty extends Statement {
		private String fileName;

		public WriteProperty() {
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public void run() {
			StringTokenizer st = new StringTokenizer(getName(), ",");
			java.util.Properties p = new java.util.Properties();
			while (st.hasMoreTokens()) {
				String pName = st.nextToken();
				if (propertyValues.containsKey(pName)) {
					p.put(pName, propertyValues.get(pName).toString());
				}
			}
			// The file name is expanded first, so it may combine a folder variable with a quoted
			// file name, as in SolutionDir'/settings.properties'.
			String pFileName = parseValue(null, fileName);
			try {
				java.io.FileOutputStream fos = new java.io.FileOutputStream(
						pFileName);
				// Properties.store writes every pair with escapes after a comment header, into a
				// file that FileOutputStream has just truncated.
				p.store(fos, "");
				fos.close();
			} catch (java.io.FileNotFoundException e) {
				Logger.error(pFileName + " not found", e, NAME);
			} catch (IOException e) {
				Logger.error("IOException while writing to " + pFileName, e,
						NAME);
			}
		}

		public void undo() {
		}
	}

	/**
	 * Loads a properties file and copies every key into propertyValues as a string, replacing
	 * existing values of the same name.
	 */
	public class ReadProperty extends Statement {
		private String fileName;

		public ReadProperty() {
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public void run() {
			java.util.Properties p = new java.util.Properties();
			String pFileName = parseValue(null, fileName);
			try (java.io.FileInputStream fis = new java.io.FileInputStream(
					pFileName)) {
				p.load(fis);
				for (Object key : p.keySet()) {
					String n = (String) key;
					propertyValues.put(n, p.getProperty(n));
				}
			} catch (java.io.FileNotFoundException e) {
				Logger.error(pFileName + " not found", e, NAME);
			} catch (IOException e) {
				Logger.error("IOException while writing to " + pFileName, e,
						NAME);
			}
		}

		public void undo() {
		}
	}

	/**
	 * Runs an external program in BinPath after an optional confirmation, and turns a nonzero exit
	 * into a logged IllegalArgumentException that stops runButton.
	 */
	public class CmdStatement extends Statement {
		String command;
		String errorFile;
		String verify;

		public CmdStatement() {
		}

		public String getCommand() {
			return command;
		}

		public void setCommand(String command) {
			this.command = command;
		}

		public String getErrorFile() {
			return errorFile;
		}

		public void setErrorFile(String errorFile) {
			this.errorFile = errorFile;
		}

		public String getVerify() {
			return verify;
		}

		public void setVerify(String verify) {
			this.verify = verify;
		}

		public void run() {
			// Adds the solution folder only when missing, so a value set earlier for that key is
			// kept.
			if (!propertyValues.containsKey(ControlPanelModel.SOLUTION_DIR)
					&& solution != null)
				propertyValues.put(ControlPanelModel.SOLUTION_DIR, solution
						.getPath());
			// A declined confirmation skips the command without error.
			if (getVerify() != null) {
				if (!MessageDialog.openQuestion(shell,
						"Confirmation", parseValue(null, getVerify())))
					return;
			}
			String parsedCommand = parseValue(null, command);
			// Parse Command (possibly containing quotations)
			ArrayList<String> tokens = new ArrayList<String>();
			// Spaces split tokens outside double quotes, and a quoted part becomes one token
			// without its quotes: tool "a b" c gives tool, a b and c, while "" gives an empty
			// token.
			int s = 0;
			boolean inQuotes = false;
			int i = 0;
			for (; i < parsedCommand.length(); i++) {
				char c = parsedCommand.charAt(i);
				switch (c) {
				case '"':
					if (!inQuotes) {
						s = i;
						inQuotes = true;
					} else {
						inQuotes = false;
						tokens.add(parsedCommand.substring(s+1, i));
						s = i+1;
					}
					break;
				case ' ':
					if (!inQuotes) {
						// Repeated spaces produce no empty tokens because s < i is checked first.
						if (s<i) tokens.add(parsedCommand.substring(s, i));
						s = i+1;
					}
					break;
				}
			}
			// A token still open at the end is added here; after an unclosed quote it keeps the
			// opening quote character.
			if (s<i) tokens.add(parsedCommand.substring(s, i));
			
			

			// Run the command in the bin directory
			try {
				// Runs in BinPath and inherits this process's environment. Its output is discarded,
				// so a full pipe cannot stop it. waitFor blocks the calling thread until it exits.
				Process p = new ProcessBuilder(tokens).directory(new File(BinPath))
						.redirectOutput(ProcessBuilder.Redirect.DISCARD)
						.redirectError(ProcessBuilder.Redirect.DISCARD).start();
				int result = p.waitFor();
				// With an error file, its lines are joined after a "Problem reported by" prefix,
				// the file is deleted and the text is logged; the prefix keeps the buffer
				// non-empty, so this path always throws.
				if (result != 0 && getErrorFile() != null) {
					String parsedFileName = parseValue(null, getErrorFile());
					FileReader f = new FileReader(parsedFileName);
					BufferedReader b = new BufferedReader(f);
					StringBuffer error = new StringBuffer("Problem reported by "
							+ parsedCommand + " :");
					String line;
					while ((line = b.readLine()) != null) {
						error.append("  ").append(line);
					}
					b.close();
					f.close();
					File errorFile = new File(parsedFileName);
					errorFile.delete();
					if (error.length() > 0) {
						Logger.error(error.toString(), NAME);
						throw new IllegalArgumentException();
					}
					return;
				}
				// Without an error file, any nonzero exit is logged with the expanded command and
				// thrown.
				if (result != 0) {
					Logger.error("Problem while running " + parsedCommand, null, NAME);
					throw new IllegalArgumentException();
				}				
			} catch (IOException e) {
				// An IOException, for example when the program cannot be started, and an
				// interrupted wait both stop the run the same way.
				Logger.error("IOException while running "
						+ parsedCommand
						+ " in " + BinPath
						+ " directory", e, NAME);
				throw new IllegalArgumentException();
			} catch (InterruptedException e) {
				Logger.error("InterruptedException while waiting for the result of: "
						+ parsedCommand, e, NAME);
				throw new IllegalArgumentException();
			}
		}

		public void undo() {
		}

	}

	/**
	 * Schedules the data model's jobs through SolutionAction; undo resets them.
	 */
	public class ScheduleJobs extends Statement {
		public ScheduleJobs() {
		}

		public void run() {
			if (solution == null)
				return;
			DataModel dataModel = solution.getDataModel();
			if (dataModel == null)
				return;
			SolutionAction.scheduleJobs(dataModel);
		}

		public void undo() {
			if (solution == null)
				return;
			DataModel dataModel = solution.getDataModel();
			if (dataModel == null)
				return;
			SolutionAction.resetJobs(dataModel);
		}
	}

	/**
	 * Mirror of ScheduleJobs: run resets the jobs, and undo schedules them again.
	 */
	public class ResetJobs extends Statement {

		public ResetJobs() {
		}

		public void undo() {
			if (solution == null)
				return;
			DataModel dataModel = solution.getDataModel();
			if (dataModel == null)
				return;
			SolutionAction.scheduleJobs(dataModel);
		}

		public void run() {
			if (solution == null)
				return;
			DataModel dataModel = solution.getDataModel();
			if (dataModel == null)
				return;
			SolutionAction.resetJobs(dataModel);
		}
	}

	/**
	 * Starts data flow for a named processor, else every processor of a class, else all sources;
	 * undo stops the same set.
	 */
	public class StartDP extends DPStatement {
		public StartDP() {
		}

		public void run() {
			if (solution == null)
				return;
			DataModel dataModel = solution.getDataModel();
			if (dataModel == null)
				return;
			// A named processor is cast to IFlowControl and must implement it; with a class, every
			// matching processor is switched.
			if (getDpName() != null) {
				IDataProcessor dp = dataModel.findProcessorByName(getDpName());
				((IFlowControl) dp).setFlow(true);
			} else if (getKlass() != null) {
				@SuppressWarnings("unchecked")
				ArrayList<IDataProcessor> dps = dataModel.getDataProcessors(
						null, getKlass(), false);
				for (IDataProcessor dp : dps)
					((IFlowControl) dp).setFlow(true);
			} else
				dataModel.startAllSources();
		}

		public void undo() {
			if (solution == null)
				return;
			DataModel dataModel = solution.getDataModel();
			if (dataModel == null)
				return;
			if (getDpName() != null) {
				IDataProcessor dp = dataModel.findProcessorByName(getDpName());
				((IFlowControl) dp).setFlow(false);
			} else if (getKlass() != null) {
				@SuppressWarnings("unchecked")
				ArrayList<IDataProcessor> dps = dataModel.getDataProcessors(
						null, getKlass(), false);
				for (IDataProcessor dp : dps)
					((IFlowControl) dp).setFlow(false);
			} else
				dataModel.stopAllSources();
		}

	}

	/**
	 * Inverse of StartDP: run stops the flow and undo starts it again, with the same choice
	 * between name, class and all sources.
	 */
	public class StopDP extends DPStatement {

		public StopDP() {
		}

		public void run() {
			if (solution == null)
				return;
			DataModel dataModel = solution.getDataModel();
			if (dataModel == null)
				return;
			if (getDpName() != null) {
				IDataProcessor dp = dataModel.findProcessorByName(getDpName());
				((IFlowControl) dp).setFlow(false);
			} else if (getKlass() != null) {
				@SuppressWarnings("unchecked")
				ArrayList<IDataProcessor> dps = dataModel.getDataProcessors(
						null, getKlass(), false);
				for (IDataProcessor dp : dps)
					((IFlowControl) dp).setFlow(false);
			} else
				dataModel.stopAllSources();
		}

		public void undo() {
			if (solution == null)
				return;
			DataModel dataModel = solution.getDataModel();
			if (dataModel == null)
				return;
			if (getDpName() != null) {
				IDataProcessor dp = dataModel.findProcessorByName(getDpName());
				((IFlowControl) dp).setFlow(true);
			} else if (getKlass() != null) {
				@SuppressWarnings("unchecked")
				ArrayList<IDataProcessor> dps = dataModel.getDataProcessors(
						null, getKlass(), false);
				for (IDataProcessor dp : dps)
					((IFlowControl) dp).setFlow(true);
			} else
				dataModel.startAllSources();
		}

	}

	/**
	 * Resets one named processor, every processor of a class, or all processors; reset is not
	 * undone.
	 */
	public class ResetDP extends DPStatement {
		public ResetDP() {
		}

		public void run() {
			if (solution == null)
				return;
			DataModel dataModel = solution.getDataModel();
			if (dataModel == null)
				return;
			if (getDpName() != null) {
				IDataProcessor dp = dataModel.findProcessorByName(getDpName());
				dp.reset();
			} else if (getKlass() != null) {
				@SuppressWarnings("unchecked")
				ArrayList<IDataProcessor> dps = dataModel.getDataProcessors(
						null, getKlass(), false);
				for (IDataProcessor dp : dps)
					dp.reset();
			} else
				dataModel.resetAllProcessors();
		}

		public void undo() {
		}
	}

	/**
	 * Loads a symbol file, named by the symbolfile attribute and expanded against propertyValues,
	 * into the symbol manager when one is available.
	 */
	public class SymbolAccess extends Statement {
		boolean m_bUnload = true;

		public SymbolAccess() {
		}

		public void setUnload(boolean bUnload) {
			m_bUnload = bUnload;
		}

		public void run() {
			String fileName = getName();
			if (fileName == null) {
				return;
			}
			fileName = parseValue(null, fileName);
			if (fileName == null || fileName.length() == 0) {
				return;
			}

			ISymbolManager symbolManager = com.ti.dvt.symbolmanager.SymbolManager
					.get();
			if (symbolManager != null) {
				// The symbol manager takes an array of file names; this statement passes one.
				String[] fileNames = new String[1];
				fileNames[0] = fileName;
				symbolManager.getSymbolPackage(fileNames, null);
			}
		}

		public void undo() {
		}
	}

	/**
	 * Without a parent, returns the ActionNodes under the current path; with one, that parent's
	 * ActionNodes. Null means no tree, no current path or a leaf parent.
	 */
	public TreeNode[] getActionChildren(TreeNode parent) {
		if (root == null || root.children == null)
			return null;
		if (getPath() == null)
			return null;
		if (parent == null) {
			ArrayList<TreeNode> nodes = getActionChildren(getPath());
			if (nodes == null)
				return null;
			return nodes.toArray(new TreeNode[nodes.size()]);
		} else {
			if (parent.children == null)
				return null;
			ArrayList<TreeNode> all = parent.children;
			ArrayList<TreeNode> result = new ArrayList<TreeNode>();
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).action)
					result.add(all.get(i));
			}
			return result.toArray(new TreeNode[result.size()]);
		}
	}

	/**
	 * Same pattern as getActionChildren, without the action filter.
	 */
	public TreeNode[] getChildren(TreeNode parent) {
		if (root == null || root.children == null)
			return null;
		if (getPath() == null)
			return null;
		if (parent == null) {
			ArrayList<TreeNode> nodes = getChildren(getPath());
			if (nodes == null)
				return null;
			return nodes.toArray(new TreeNode[nodes.size()]);
		} else if (parent.children == null)
			return null;
		else
			return parent.children.toArray(new TreeNode[parent.children.size()]);
	}

	public TreeNode getParent(TreeNode element) {
		return element.parent;
	}

	/**
	 * Walks a folder recursively and returns true when it or a subfolder holds at least one
	 * .cp.xml file. Each such file is parsed into node, and a subfolder becomes a child only when
	 * its own walk found one, so folders without definitions never appear.
	 */
	private boolean initModel(File pathEntry, TreeNode node) {
		String name;
		boolean valid = false;
		try {
			// listFiles returns null for a plain file or an unreadable folder, which ends that
			// branch with false. The listing has no guaranteed order, so child indices, and
			// therefore paths, follow whatever order the file system returns.
			File[] pathEntries = pathEntry.listFiles();
			if (pathEntries == null)
				return false;

			for (int i = 0; i < pathEntries.length; i++) {
				name = pathEntries[i].getName();
				boolean isValid = false;
				// A non-null listing is how subfolders are told apart from files.
				if (pathEntries[i].listFiles() != null) {
					TreeNode child = new TreeNode();
					isValid = initModel(pathEntries[i], child);
					if (isValid) {
						child.parent = node;
						child.setName(name);
						if (node.children == null)
							node.children = new ArrayList<TreeNode>();
						node.children.add(child);
						// The child's path is its own folder, the same value set when a .cp.xml
						// file inside it was parsed.
						child.path = pathEntries[i].getAbsolutePath();
					}
				} else {
					// Several .cp.xml files in one folder all add to the same node, in listing
					// order.
					if (name.endsWith(CONTROLPANEL_EXT)) {
						node.path = pathEntries[i].getParentFile()
								.getAbsolutePath();
						parseFile(pathEntries[i].toString(), node);
						isValid = true;
					}
				}
				valid |= isValid;
			}
			return valid;
		} catch (Exception e) {
			// A failure is printed and reported as false, but children already attached stay in
			// the tree.
			e.printStackTrace();
			valid = false;
		}
		return valid;
	}

	/**
	 * Reads the control panel nodes from the given file
	 */
	private void parseFile(String fileName, TreeNode root) {
		Element rootNode = null;
		Document document = null;

		// Nothing is added when the document cannot be read or its root element has no children.
		document = XMLParser.getDocument(fileName);
		if (document == null)
			return;
		rootNode = document.getDocumentElement();
		if (!rootNode.hasChildNodes())
			return;

		parseNodes(rootNode, root);
	}

	/**
	 * Parsing XML nodes to reflect control panel's model
	 */
	private void parseNodes(Element element, TreeNode parentNode) {
		// Each element child becomes a node or a statement on parentNode in document order; text,
		// comments and unknown tags are skipped.
		for (Node xmlNode = element.getFirstChild(); xmlNode != null; xmlNode = xmlNode
				.getNextSibling()) {
			if (!(xmlNode instanceof Element))
				continue;
			Element child = (Element) xmlNode;
			String tagName = child.getTagName();
			// Node and ActionNode both create a TreeNode, and only ActionNode reads button,
			// condition, confirm and logError. DOM getAttribute returns an empty string for a
			// missing attribute, so the length checks are what detect absence.
			if (tagName.equals("Node") || (tagName.equals("ActionNode"))) {// add sub-folder
																	// to
																	// root
				TreeNode treeNode = new TreeNode();
				treeNode.parent = parentNode;
				treeNode.setName(child.getAttribute("name"));
				if (tagName.equals("ActionNode")) {
					treeNode.action = true;
					String button = child.getAttribute("button");
					if (button != null && button.length() != 0)
						treeNode.button = button;
					String condition = child.getAttribute("condition");
					if (condition != null && condition.length() != 0)
						treeNode.setCondition(condition);
					String confirm = child.getAttribute("confirm");
					if (confirm != null && confirm.length() != 0)
						treeNode.setConfirm(confirm);
					String logError = child.getAttribute("logError");
					if (logError != null && logError.length() != 0)
						treeNode.setErrorMessage(logError);
				}
				// XML nodes share the folder of their file, which LoadSolution uses for relative
				// solution names.
				treeNode.path = parentNode.path;
				if (parentNode.children == null)
					parentNode.children = new ArrayList<TreeNode>();
				parentNode.children.add(treeNode);
				// Nested elements build the subtree under the new node.
				if (child.hasChildNodes())
					parseNodes(child, treeNode);
			} else if (tagName.equals("Property")) {
				// An unknown class name is ignored and leaves klass null.
				Property p = new Property();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					p.setName(name);
				String display = child.getAttribute("display");
				if (display != null && display.length() != 0)
					p.setDisplay(display);
				String value = child.getAttribute("value");
				if (value != null && value.length() != 0)
					p.setValue(value);
				String dp = child.getAttribute("dpName");
				if (dp != null && dp.length() != 0)
					p.setDpName(dp);

				String clss = child.getAttribute("class");
				if (clss != null && clss.length() != 0) {
					try {
						Class klass = Class.forName(clss);
						p.setKlass(klass);
					} catch (ClassNotFoundException e) {
					}
				}
				parentNode.statements.add(p);
			}

			// Get
			else if (tagName.equals("Get")) {
				// setValue runs before setType, so the value is stored on the Get before its
				// editor bean exists.
				Get g = new Get();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					g.setName(name);
				String display = child.getAttribute("display");
				if (display != null && display.length() != 0)
					g.setDisplay(display);
				String value = child.getAttribute("value");
				if (value != null && value.length() != 0)
					g.setValue(value);
				String type = child.getAttribute("type");
				if (type != null && type.length() != 0)
					g.setType(type);

				parentNode.statements.add(g);
			}

			// LoadSolution
			else if (tagName.equals("Solution")) {
				LoadSolution s = new LoadSolution();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					s.setName(name);
				String force = child.getAttribute("force");
				if (force != null && force.length() != 0) {
					// force accepts y, yes or true in any case; any other text leaves it off.
					if (force.equalsIgnoreCase("y")
							|| force.equalsIgnoreCase("yes")
							|| force.equalsIgnoreCase("true")) {
						s.force = true;
					}
				}
				parentNode.statements.add(s);
			}

			// CloseSolution
			else if (tagName.equals("CloseSolution")) {
				CloseSolution c = new CloseSolution();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					c.setName(name);
				parentNode.statements.add(c);
			}

			// Set
			else if (tagName.equals("Set")) {
				Set s = new Set();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					s.setName(name);
				String value = child.getAttribute("value");
				// Unlike the other attributes, value is only null-checked, so a Set without one
				// keeps an empty value text.
				if (value != null)
					s.setValueAsString(value);
				String dpName = child.getAttribute("dpName");
				if (dpName != null && dpName.length() != 0)
					s.setDpName(dpName);

				String clss = child.getAttribute("class");
				if (clss != null && clss.length() != 0) {
					try {
						Class klass = Class.forName(clss);
						s.setKlass(klass);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				parentNode.statements.add(s);
			}

			// CreateDP
			else if (tagName.equals("CreateDP")) {
				CreateDP s = new CreateDP();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					s.setName(name);
				String clss = child.getAttribute("class");
				if (clss != null && clss.length() != 0) {
					try {
						Class klass = Class.forName(clss);
						s.setKlass(klass);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				parentNode.statements.add(s);
			}

			else if (tagName.equals("CreateView")) {
				CreateView s = new CreateView();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					s.setName(name);

				String type = child.getAttribute("type");
				if (type != null && type.length() != 0)
					s.setType(type);
				parentNode.statements.add(s);
			}

			else if (tagName.equals("CloneView")) {
				CloneView s = new CloneView();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					s.setName(name);

				String from = child.getAttribute("from");
				if (from != null && from.length() != 0)
					s.setFrom(from);
				parentNode.statements.add(s);
			}

			else if (tagName.equals("FilterView")) {
				FilterView s = new FilterView();
				String viewName = child.getAttribute("viewName");
				if (viewName != null && viewName.length() != 0)
					s.setViewName(viewName);

				String filterExpression = child.getAttribute("filterExpression");
				if (filterExpression != null && filterExpression.length() != 0)
					s.setFilterExpression(filterExpression);
				parentNode.statements.add(s);
			}

			else if (tagName.equals("ResetViewProperty")) {
				ResetViewProperty s = new ResetViewProperty();
				String viewName = child.getAttribute("viewName");
				if (viewName != null && viewName.length() != 0)
					s.setViewName(viewName);

				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					s.setName(name);
				parentNode.statements.add(s);
			}
			
			else if (tagName.equals("SetViewProperty")) {
				SetViewProperty s = new SetViewProperty();
				String viewName = child.getAttribute("viewName");
				if (viewName != null && viewName.length() != 0)
					s.setViewName(viewName);

				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					s.setName(name);

				String value = child.getAttribute("value");
				if (value != null && value.length() != 0)
					s.setValueAsString(value);
				parentNode.statements.add(s);
			}

			else if (tagName.equals("GetViewProperty")) {
				GetViewProperty s = new GetViewProperty();
				String viewName = child.getAttribute("viewName");
				if (viewName != null && viewName.length() != 0)
					s.setViewName(viewName);

				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					s.setName(name);
				parentNode.statements.add(s);
			}

			else if (tagName.equals("ConnectView")) {
				ConnectView s = new ConnectView();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					s.setName(name);
				String bufferName = child.getAttribute("bufferName");
				if (bufferName != null && bufferName.length() != 0)
					s.setBufferName(bufferName);
				String viewName = child.getAttribute("viewName");
				if (viewName != null && viewName.length() != 0)
					s.setViewName(viewName);
				parentNode.statements.add(s);
			}

			// Connect
			else if (tagName.equals("Connect")) {
				Connect s = new Connect();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					s.setName(name);
				String sourceDPName = child.getAttribute("sourceDPName");
				if (sourceDPName != null && sourceDPName.length() != 0)
					s.setSourceDP(sourceDPName);
				String clss = child.getAttribute("sourceDPClass");
				if (clss != null && clss.length() != 0) {
					try {
						Class klass = Class.forName(clss);
						s.setSourceDPClass(klass);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				String sourceChannel = child.getAttribute("sourceChannel");
				if (sourceChannel != null && sourceChannel.length() != 0)
					s.setSourceChannel(Integer.valueOf(sourceChannel));
				String destinationDPName = child
						.getAttribute("destinationDPName");
				if (destinationDPName != null
						&& destinationDPName.length() != 0)
					s.setDestinationDP(destinationDPName);
				String dclss = child.getAttribute("destinationDPClass");
				if (dclss != null && dclss.length() != 0) {
					try {
						Class klass = Class.forName(dclss);
						s.setDestinationDPClass(klass);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				String destinationChannel = child
						.getAttribute("destinationChannel");
				if (destinationChannel != null
						&& destinationChannel.length() != 0)
					s.setDestinationChannel(Integer.valueOf(destinationChannel));
				parentNode.statements.add(s);
			}

			// View
			else if (tagName.equals("View") || tagName.equals("ShowView")) {
				// View and ShowView build the same statement; HideView below differs only in show
				// being false.
				View v = new View();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					v.setName(name);
				parentNode.statements.add(v);
			}

			else if (tagName.equals("HideView")) {
				View v = new View();
				v.show = false;
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					v.setName(name);
				parentNode.statements.add(v);
			}

			else if (tagName.equals("HTTP")) {
				HTTPStatement http = new HTTPStatement();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					http.setName(name);
				String url = child.getAttribute("URL");
				if (url != null && url.length() != 0)
					http.setUrl(url);
				String result = child.getAttribute("result");
				if (result != null && result.length() != 0)
					http.setResult(result);
				String source = child.getAttribute("source");
				if (source != null && source.length() != 0)
					http.setSource(source);
				String destination = child.getAttribute("destination");
				if (destination != null && destination.length() != 0)
					http.setDestination(destination);
				String confirm = child.getAttribute("overwriteConfirm");
				if (confirm != null && confirm.length() != 0)
					http.setOverwriteConfirm(confirm);
				String ignoreError = child.getAttribute("ignoreError");
				if (ignoreError != null && ignoreError.length() != 0) {
					// ignoreError accepts yes or true in any case.
					if (ignoreError.equalsIgnoreCase("yes")
							|| ignoreError.equalsIgnoreCase("true"))
						http.setIgnoreError(true);
				}
				parentNode.statements.add(http);
			}

			else if (tagName.equals("ReadProperty")) {
				ReadProperty read = new ReadProperty();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					read.setName(name);
				String fileName = child.getAttribute("filename");
				if (fileName != null && fileName.length() != 0)
					read.setFileName(fileName);
				parentNode.statements.add(read);
			}

			else if (tagName.equals("WriteProperty")) {
				WriteProperty write = new WriteProperty();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					write.setName(name);
				String fileName = child.getAttribute("filename");
				if (fileName != null && fileName.length() != 0)
					write.setFileName(fileName);
				parentNode.statements.add(write);
			}

			else if (tagName.equals("CMD")) {
				CmdStatement cmdStatement = new CmdStatement();
				String cmd = child.getAttribute("cmd");
				if (cmd != null && cmd.length() != 0)
					cmdStatement.setCommand(cmd);
				String errorFile = child.getAttribute("errorFile");
				if (errorFile != null && errorFile.length() != 0)
					cmdStatement.setErrorFile(errorFile);
				String verify = child.getAttribute("verify");
				if (verify != null && verify.length() != 0)
					cmdStatement.setVerify(verify);
				parentNode.statements.add(cmdStatement);
			}

			// StartDP
			else if (tagName.equals("StartDP")) {
				StartDP s = new StartDP();
				String dpName = child.getAttribute("dpName");
				if (dpName != null && dpName.length() != 0)
					s.setDpName(dpName);
				String clss = child.getAttribute("class");
				if (clss != null && clss.length() != 0) {
					try {
						Class klass = Class.forName(clss);
						s.setKlass(klass);
					} catch (ClassNotFoundException e) {
						// For StartDP, StopDP and ResetDP a bad class name stops parsing with an
						// exception; initModel catches and prints it, while a single file parsed
						// from the constructor lets it escape.
						Logger.error("Check the classname in xml:" + clss, e,
								NAME);

						throw new IllegalArgumentException();
					}
				}
				parentNode.statements.add(s);
			}

			// StopDP
			else if (tagName.equals("StopDP")) {
				StopDP s = new StopDP();
				String dpName = child.getAttribute("dpName");
				if (dpName != null && dpName.length() != 0)
					s.setDpName(dpName);
				String clss = child.getAttribute("class");
				if (clss != null && clss.length() != 0) {
					try {
						Class klass = Class.forName(clss);
						s.setKlass(klass);
					} catch (ClassNotFoundException e) {
						Logger.error("Check the classname in xml:" + clss, e,
								NAME);

						throw new IllegalArgumentException();
					}
				}
				parentNode.statements.add(s);
			}

			// ResetDP
			else if (tagName.equals("ResetDP")) {
				ResetDP s = new ResetDP();
				String dpName = child.getAttribute("dpName");
				if (dpName != null && dpName.length() != 0)
					s.setDpName(dpName);
				String clss = child.getAttribute("class");
				if (clss != null && clss.length() != 0) {
					try {
						Class klass = Class.forName(clss);
						s.setKlass(klass);
					} catch (ClassNotFoundException e) {
						Logger.error("Check the classname in xml:" + clss, e,
								NAME);

						throw new IllegalArgumentException();
					}
				}
				parentNode.statements.add(s);
			}

			// Jobs
			else if (tagName.equals("ScheduleJobs")) {
				parentNode.statements.add(new ScheduleJobs());
			} else if (tagName.equals("ResetJobs")) {
				parentNode.statements.add(new ResetJobs());
			}

			// Java
			else if (tagName.equals("Java")) {
				Java js = new Java();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					js.setName(name);
				// The script comes from the statement attribute or, when that is empty, from the
				// element's text content.
				String statement = child.getAttribute("statement");
				if (statement != null && statement.length() != 0)
					js.setStatement(statement);
				else
					js.setStatement(child.getTextContent());
				String result = child.getAttribute("result");
				if (result != null && result.length() != 0)
					js.setResult(result);
				parentNode.statements.add(js);
			}

			// ControlPanelView
			else if (tagName.equals("ControlPanelView")) {
				CPView view = new CPView();
				String name = child.getAttribute("name");
				if (name != null && name.length() != 0)
					view.setName(name);
				parentNode.statements.add(view);
			}

			// SymbolAccess
			else if (tagName.equals("SymbolAccess")) {
				SymbolAccess symbolAccess = new SymbolAccess();

				// The symbol file name is taken from the symbolfile attribute and stored as the
				// statement name.
				String fileName = child.getAttribute("symbolfile"); // fileName
				if (fileName != null && fileName.length() != 0)
					symbolAccess.setName(fileName);
				String sUnload = child.getAttribute("unload");
				if (sUnload != null && sUnload.length() != 0) {
					if (sUnload.equalsIgnoreCase("yes")
							|| sUnload.equalsIgnoreCase("true"))
						symbolAccess.setUnload(true);
					else if (sUnload.equalsIgnoreCase("no")
							|| sUnload.equalsIgnoreCase("false"))
						symbolAccess.setUnload(false);
					symbolAccess.setName(fileName);
				}
				parentNode.statements.add(symbolAccess);
			}
		}
	}

	/**
	 * Checked exception for a solution that cannot be loaded or for conflicting solutions on one
	 * path; runButton logs it per node.
	 */
	public static class SolutionException extends Exception {
		public SolutionException(String message) {
			super(message);
		}
	}

	/**
	 * Current selection as child indices from the root, shared by every instance because it is
	 * static; it starts as {0, 0}.
	 */
	private static int[] PATH = new int[2];

	public void setPath(int[] path) {
		// Keeps the caller's array itself, so later changes to that array move the selection.
		PATH = path;
	}

	public int[] getPath() {
		return PATH;
	}

	/**
	 * Copies p and appends a 0, selecting the first child of the node at p: {1, 2} becomes {1, 2,
	 * 0}.
	 */
	public void initPath(int[] p) {
		int[] path = new int[p.length + 1];
		for (int i = 0; i < p.length; i++)
			path[i] = p[i];
		path[p.length] = 0;
		setPath(path);
	}

	/**
	 * Named values shared by all statements and the data model listener; volatile covers replacing
	 * the map through setPropertyValues, not the HashMap's own contents.
	 */
	volatile HashMap<String, Object> propertyValues = new HashMap<String, Object>();

	public HashMap<String, Object> getPropertyValues() {
		return propertyValues;
	}

	public void setPropertyValues(HashMap<String, Object> propertyValues) {
		this.propertyValues = propertyValues;
	}

	/**
	 * Text in single quotes is copied literally, and each unquoted run is a variable name replaced
	 * by its value from propertyValues, or dropped when unknown. With dir set to C:/x,
	 * "dir'/a.txt'" gives C:/x/a.txt. When inputVariableName is given and the expression never
	 * names it, the result is null.
	 */
	private String parseValue(String inputVariableName, String expression) {
		boolean inQuote = false;
		StringBuffer result = new StringBuffer();
		StringBuffer variableName = new StringBuffer();
		boolean inInput = false;
		for (int i = 0; i < expression.length(); i++) {
			char c = expression.charAt(i);
			if (c == '\'') {
				if (!inQuote) {
					// Names are compared whole, so "port" matches only a run that is exactly port,
					// not export.
					if (variableName.toString().equals(inputVariableName)) {
						inInput = true;
					}
					if (propertyValues.containsKey(variableName.toString())) {
						result.append(propertyValues
								.get(variableName.toString()));
					}
					variableName = new StringBuffer();
				}
				inQuote = !inQuote;
			} else if (inQuote)
				result.append(c);
			else
				variableName.append(c);
		}
		if (variableName.toString().equals(inputVariableName)) {
			inInput = true;
		}
		if (propertyValues.containsKey(variableName.toString())) {
			result.append(propertyValues.get(variableName.toString()));
		}
		// With a null inputVariableName the expanded text is always returned.
		return !inInput && inputVariableName != null ? null : result.toString();
	}

	/**
	 * Clears propertyValues and rebuilds it from the Property statements along the current path,
	 * running every other statement met on the way. It returns false at the first property with no
	 * value, leaving later statements unrun and the data model unconfigured; otherwise it applies
	 * all Sets through configureDataModel.
	 */
	public boolean validateProperties() {
		propertyValues.clear();
		TreeNode[] nodes = getNodes(PATH);
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = nodes[i];
			for (int j = 0; j < node.statements.size(); j++) {
				if (node.statements.get(j) instanceof Property) {
					Property p = (Property) node.statements.get(j);
					propertyValues.put(p.getName(), p.getValue());
					if (p.getValue() == null || p.getValue().toString().equals("")) {
						return false;
					}
				} else
					node.statements.get(j).run();
			}
		}
		// Null means every node whose properties are all filled reapplies all its Sets.
		configureDataModel(null);
		return true;
	}

	/**
	 * Reads propertyValues as left by validateProperties and returns the display names of
	 * properties still empty along the current path.
	 */
	public String[] missingProperties() {
		TreeNode[] nodes = getNodes(PATH);
		ArrayList<String> missings = new ArrayList<String>();
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = nodes[i];
			for (int j = 0; j < node.statements.size(); j++) {
				if (node.statements.get(j) instanceof Property) {
					Property p = (Property) node.statements.get(j);
					Object value = propertyValues.get(p.getName());
					if (value == null || value.toString().equals("")) {
						missings.add(p.getDisplay());
					}
				}
			}
		}
		return missings.toArray(new String[missings.size()]);
	}

	/**
	 * Names, not display names, of every Property along the current path, root first, duplicates
	 * included.
	 */
	public String[] requiredProperties() {
		TreeNode[] nodes = getNodes(PATH);
		ArrayList<String> required = new ArrayList<String>();
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = nodes[i];
			for (int j = 0; j < node.statements.size(); j++) {
				if (node.statements.get(j) instanceof Property) {
					Property p = (Property) node.statements.get(j);
					required.add(p.getName());
				}
			}
		}
		return required.toArray(new String[required.size()]);
	}

	/**
	 * Pushes property values into processors and views by rerunning Set and SetViewProperty
	 * statements along the current path. Each node decides on its own: if all its properties have
	 * values, all its statements run; otherwise only those whose value text contains variableName.
	 */
	public void configureDataModel(String variableName) {
		if (solution == null)
			return;
		TreeNode[] nodes = getNodes(PATH); // update all the property values in
											// the chain
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = nodes[i];
			boolean applyAll = true;
			for (int j = 0; j < node.statements.size(); j++) {
				if (node.statements.get(j) instanceof Property) {
					Property p = (Property) node.statements.get(j);
					if (p.getValue() == null || p.getValue().toString().equals("")) {
						applyAll = false;
					}
				}
			}
			for (int j = 0; j < node.statements.size(); j++) {
				if (node.statements.get(j) instanceof Property) {
					Property p = (Property) node.statements.get(j);
					// Properties are recorded before the statements that follow them in the same
					// node, so later Sets see them.
					propertyValues.put(p.getName(), p.getValue());
				}
				if (node.statements.get(j) instanceof Set) {
					Set set = (Set) node.statements.get(j);
					// contains is only a substring pre-check; for Sets that write processors,
					// parseValue then checks the exact name, so a changed "port" reruns a Set on
					// "export" only for it to skip the write.
					if (applyAll || set.getValueAsString().contains(variableName)) {
						// A full apply passes null, so no value is filtered.
						set.setVariableName(applyAll ? null : variableName);
						set.run();
					}
				}
				else if (node.statements.get(j) instanceof SetViewProperty) {
					SetViewProperty set = (SetViewProperty) node.statements.get(j);
					// SetViewProperty ignores variableName, so a matching statement always writes
					// its value.
					if (applyAll || set.getValueAsString().contains(variableName)) {
						set.run();
					}
				}
			}
		}
	}

	/**
	 * Anything other than a TreeNode returns false.
	 */
	public boolean activate(Object checkedElement, boolean checked)
			throws SolutionException {
		if (!(checkedElement instanceof TreeNode))
			return false;
		TreeNode node = (TreeNode) checkedElement;
		return node.activate(checked);
	}

	/**
	 * Finds the single solution for the current path, runs it with the given force and then
	 * attaches the data model listener; a path without any Solution element does nothing.
	 */
	public void loadSolution(boolean force) throws SolutionException {
		LoadSolution solutionToLoad = validateSolution();
		if (solutionToLoad == null)
			return;
		// The caller's force overrides the parsed force attribute on that statement for good.
		solutionToLoad.force = force;
		solutionToLoad.run();

		if (solution == null)
			throw new SolutionException("\nUnable to load solution "
					+ solutionToLoad.getName());
		// From here on, changes in the data model flow back into propertyValues and Property
		// values.
		solution.getDataModel().addPropertyChangeListener(propertyChangeListener);
	}

	public void loadSolution() throws SolutionException {
		loadSolution(false);
	}

	/**
	 * Collects the LoadSolution statements along the current path, resolving the first one's
	 * relative name against its node's folder; another one with a different name raises a
	 * SolutionException. With none on the path, it searches below each node of the chain and may
	 * move the current path to where one is found.
	 */
	private LoadSolution validateSolution() throws SolutionException {
		LoadSolution result = null;
		TreeNode[] nodes = getNodes(PATH);
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = nodes[i];
			for (int j = 0; j < node.statements.size(); j++) {
				if (node.statements.get(j) instanceof LoadSolution) {
					LoadSolution s = (LoadSolution) node.statements.get(j);
					if (result == null) {
						result = s;
						if (!new File(s.getName()).isAbsolute())
							s.setName(node.path + File.separator + s.getName());
					} else if (!s.equals(result)) {
						throw new SolutionException(
								"Error: multiple solution in selection: "
										+ result.getName() + " and "
										+ s.getName());
					}
				}
			}
		}
		if (result != null) {
			return result;
		}
		// findLoadSolution returns null for unnamed nodes and the root is never named, so the
		// search effectively starts at the first child on the path; each node is searched with the
		// path prefix that leads to it.
		for (int i = 0; i < nodes.length; i++) {
			LoadSolution s = findLoadSolution(nodes[i], java.util.Arrays.copyOf(PATH, i));
			if (s != null)
				return s;
		}
		return result;
	}

	/**
	 * Refreshes the last ControlPanelView among the active page's views; getView(false) does not
	 * create a view that is not yet instantiated.
	 */
	public void update(String cpViewName) {
		IWorkbenchWindow window = RtaPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow();
		IViewReference[] refrences = window.getActivePage()
				.getViewReferences();
		ControlPanelView controlPanelView = null;
		for (int i = 0; i < refrences.length; i++) {
			if (refrences[i].getView(false) instanceof ControlPanelView)
				controlPanelView = (ControlPanelView) refrences[i]
						.getView(false);
		}
		if (controlPanelView != null) {
			controlPanelView.update();
		}
	}

	/**
	 * Default id of the control panel view, used when no ControlPanelView element names one.
	 */
	public static String CONTROLPANEL_VIEW_ID = "com.ti.dvt.solutioncontrol.views.ControlPanelView"; //$NON-NLS-1$

	public String findControlPanelView() {
		return findControlPanelView(PATH);
	}

	/**
	 * First looks for a ControlPanelView element on the chain from the root to currentPath. If
	 * none is there, it retries with paths one level deeper, appending child indices 0, 1, 2 and
	 * so on, and returns the first name found depth-first.
	 */
	private String findControlPanelView(int[] currentPath) {
		TreeNode[] nodes = getNodes(currentPath);
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = nodes[i];
			// An index that getNodes could not follow leaves a null slot, which ends this branch
			// with null.
			if (node == null || node.statements == null)
				return null;
			for (int j = 0; j < node.statements.size(); j++) {
				if (node.statements.get(j) instanceof CPView)
					return ((CPView) node.statements.get(j)).getName();
			}
		}
		int j = 0;
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = nodes[i];
			if (node.children == null)
				break;
			Iterator it = node.children.iterator();
			while (it.hasNext()) {
				int[] newPath = new int[currentPath.length + 1];
				for (int k = 0; k < currentPath.length; k++)
					newPath[k] = currentPath[k];
				newPath[currentPath.length] = j;
				String s = findControlPanelView(newPath);
				if (s != null) {
					return s;
				}
				it.next();
				j++;
			}
		}
		return null;
	}

	/**
	 * Depth-first search of node and its descendants for a Solution element. The first one found
	 * gets its relative name resolved, and its node's path becomes the current path as a side
	 * effect.
	 */
	private LoadSolution findLoadSolution(TreeNode node, int[] currentPath) {
		if (node.name == null)
			return null;
		for (int j = 0; j < node.statements.size(); j++) {
			if (node.statements.get(j) instanceof LoadSolution) {
				LoadSolution s = (LoadSolution) node.statements.get(j);
				if (!new File(s.getName()).isAbsolute())
					s.setName(node.path + File.separator + s.getName());

				setPath(currentPath);
				return s;
			}
		}
		if (node.children == null)
			return null;
		int j = 0;
		Iterator<TreeNode> it = node.children.iterator();

		while (it.hasNext()) {
			TreeNode currentNode = it.next();
			int[] newPath = new int[currentPath.length + 1];
			for (int i = 0; i < currentPath.length; i++)
				newPath[i] = currentPath[i];
			newPath[currentPath.length] = j;
			LoadSolution s = findLoadSolution(currentNode, newPath);
			if (s != null) {
				return s;
			}
			j++;
		}
		return null;
	}

	/**
	 * Keeps Property values in step with data model changes: the new value is stored quoted, every
	 * same-named Property along the current path is set, and the control panel view is refreshed
	 * outside scripting mode.
	 */
	private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			propertyValues.put(evt.getPropertyName(), "'" + evt.getNewValue()
					+ "'");

			String temp = null;
			// An Integer new value with a String array as old value is taken as an index into
			// choices: old {"low","high"} with new 1 stores 'high'.
			if (evt.getNewValue() instanceof Integer && evt.getOldValue() != null
					&& evt.getOldValue() instanceof String[]) {
				temp = "'"
						+ ((String[]) evt.getOldValue())[(Integer) evt
								.getNewValue()] + "'";
				propertyValues.put(evt.getPropertyName(), temp);
			}
			TreeNode[] nodes = getNodes(PATH);
			for (int i = 0; i < nodes.length; i++) {
				TreeNode node = nodes[i];
				for (int j = 0; j < node.statements.size(); j++) {
					if (node.statements.get(j) instanceof Property) {
						Property p = (Property) node.statements.get(j);
						if (p.getName().equals(evt.getPropertyName())) {
							// Property.setValue records the quoted value; configureDataModel then
							// replaces it in propertyValues with the expanded value and reruns
							// dependent Sets.
							if (temp == null)
								p.setValue("'" + evt.getNewValue() + "'");
							else
								p.setValue(temp);
						}
					}
				}
			}

			// Do not update if control panel is used by scripting tools
			if (Boolean.valueOf(System.getProperty("scripting"))) {
				return;
			} else {
				IWorkbenchWindow window = RtaPlugin.getDefault().getWorkbench()
						.getActiveWorkbenchWindow();
				IViewReference[] refrences = window.getActivePage()
						.getViewReferences();
				ControlPanelView controlPanelView = null;
				for (int i = 0; i < refrences.length; i++) {
					// Fast views are skipped; of the remaining created ControlPanelViews, the last
					// one is refreshed.
					if (!refrences[i].isFastView()
							&& refrences[i].getView(false) instanceof ControlPanelView)
						controlPanelView = (ControlPanelView) refrences[i]
								.getView(false);
				}
				if (controlPanelView != null) {
					controlPanelView.update();
				}
			}
		}
	};

	/**
	 * Matches the title exactly; the first view with that title wins, and null means no match.
	 */
	private static IViewInfo findViewInfo(Solution solution, String title) {
		String[] ids = solution.getViewModel().getViewIDs();
		for (int i = 0; i < ids.length; i++) {
			IViewInfo viewInfo = solution.getViewModel().getViewInfo(ids[i]);
			if (viewInfo.getTitle().equals(title))
				return viewInfo;
		}
		return null;
	}

	/**
	 * Returns the id of the first view with this title, or the title itself, so callers may also
	 * pass a view id.
	 */
	private static String findViewID(Solution solution, String title) {
		String[] ids = solution.getViewModel().getViewIDs();
		for (int i = 0; i < ids.length; i++) {
			IViewInfo viewInfo = solution.getViewModel().getViewInfo(ids[i]);
			if (viewInfo.getTitle().equals(title))
				return ids[i];
		}
		return title;
	}

	public static String CONTROLPANEL_ENV = "controlpanel";
	public static String CONTROLPANEL_EXT = ".cp.xml";

	/**
	 * Resolves a colon path of display names to {source, id}. A single part matches a trimmed
	 * display name. With more parts, a first part naming a descriptor descends into its id, which
	 * must be an IPropertySource, and a first part naming a category stays on the same source with
	 * the rest. Returns null when nothing matches.
	 */
	private static Object[] findPropertyId(IPropertySource propertySource,
			String propertyString) {
		// At most three parts: "a:b:c:d" splits into a, b and c:d, and the remainder is split
		// again deeper down.
		String[] property = propertyString.split(VIEW_ID_SEP, 3);
		IPropertyDescriptor[] descriptors = propertySource
				.getPropertyDescriptors();
		for (int i = 0; i < descriptors.length; i++) {
			if (descriptors[i].getDisplayName().trim().equals(
					property[0].trim())
					&& property.length == 1) {
				Object[] id = { propertySource, descriptors[i].getId() };
				return id;
			}
			if (descriptors[i].getDisplayName().equals(property[0])
					&& property.length > 1) {
				// A second part ending in a number picks a list element: "Channel 2" gives 2, so
				// the nested descriptor at index 1 must carry that exact display name before the
				// search descends with the third part.
				int element = getElementNumber(property[1]);
				if (element > 0) {
					Object value = descriptors[i].getId();
					if (value instanceof IPropertySource) {
						IPropertyDescriptor[] propertyDescriptors = ((IPropertySource) value)
								.getPropertyDescriptors();
						if (propertyDescriptors[element - 1].getDisplayName()
								.equals(property[1])) {
							IPropertySource propSource = (IPropertySource) propertyDescriptors[element - 1]
									.getId();
							if (property.length == 3 && !property[2].equals("")) {
								return findPropertyId(propSource, property[2]);
							}
						}
					}
				} else if (property.length == 2) {
					// Without an element number, two parts descend with the second part, and three
					// descend with the second and third rejoined by a colon.
					return findPropertyId(
							(IPropertySource) descriptors[i].getId(),
							property[1]);
				} else {
					return findPropertyId(
							(IPropertySource) descriptors[i].getId(), property[1]
									+ VIEW_ID_SEP
									+ property[property.length - 1]);
				}
			} else if (descriptors[i].getCategory() != null
					&& descriptors[i].getCategory().equals(property[0])
					&& property.length > 1) {
				// A category level names no object, so the same source is searched with the rest
				// of the path.
				if (property.length == 3) {
					return findPropertyId(propertySource, property[1]
							+ VIEW_ID_SEP + property[2]);
				} else
					return findPropertyId(propertySource, property[1]);
			}
		}
		return null;
	}

	/**
	 * Falls back to the source itself with the raw name as id, so a plain descriptor id can be
	 * used directly.
	 */
	private static Object[] findId(IPropertySource propertySource,
			String propertyName) {
		Object[] id = new Object[2];
		id[0] = propertySource;
		id[1] = propertyName;
		Object[] propertyId = findPropertyId(propertySource, propertyName);
		if (propertyId != null)
			return propertyId;
		return id;
	}

	
	
	/**
	 * Parses the last space-separated word: "Channel 3" gives 3 and "Channel" gives -1.
	 */
	private static int getElementNumber(String property) {
		String[] element = property.split(" ");
		try {
			return Integer.parseInt(element[element.length - 1]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Separator for secondary view ids and for property paths alike.
	 */
	private static final String VIEW_ID_SEP = ":"; //$NON-NLS-1$

	/**
	 * Editor beans for Get types: each has a get and set pair and a static info, found by
	 * reflection in Get.setType, and each passes its own argument to PropertyInfo.
	 */
	public static class AbsoluteFileEditor {
		private String value;

		public String get() {
			return value;
		}

		public void set(String value) {
			this.value = value;
		}

		public static PropertyInfo info() {
			return new PropertyInfo(2);
		}
	}

	public static class RelativeFileEditor {
		private String value;

		public String get() {
			return value;
		}

		public void set(String value) {
			this.value = value;
		}

		public void reset() {
			value = null;
		}

		public static PropertyInfo info() {
			return new PropertyInfo(1);
		}
	}

	public static class CheckBoxEditor {
		private Boolean value;

		public Boolean get() {
			return value;
		}

		public void set(Boolean value) {
			this.value = value;
		}

		public void reset() {
			// Resetting a checkbox makes it false rather than null.
			this.value = Boolean.FALSE;
		}

		public static PropertyInfo info() {
			return new PropertyInfo(3);
		}
	}

	public static class TextBoxEditor {
		private String value;

		public String get() {
			return value;
		}

		public void set(String value) {
			this.value = value;
		}

		public void reset() {
			value = null;
		}

		public static PropertyInfo info() {
			return new PropertyInfo();
		}
	}

	public static class ListBoxEditor {
		private String value;
		/**
		 * Shared by all list boxes and set by the last listbox Get parsed.
		 */
		public static String[] choices;

		public String get() {
			return value;
		}

		public void set(String value) {
			this.value = value;
		}

		public static PropertyInfo info() {
			return new PropertyInfo(choices);
		}

		public void reset() {
			value = null;
		}

	}

	/**
	 * The workbench reports an active window only on the UI thread, so this may be null elsewhere.
	 */
	private IWorkbenchWindow getWindow() {
		return RtaPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	private WorkbenchListener workbenchListener = null;

	/**
	 * Ties the model to workbench shutdown when the product name matches CCS_PRODUCT.
	 */
	private class WorkbenchListener implements IWorkbenchListener {
		/**
		 * After shutdown the listener unregisters itself.
		 */
		public void postShutdown(IWorkbench workbench) {
			shutDown();
		}

		/**
		 * Before shutdown, hides the control panel view, detaches the data model listener and
		 * closes the solution; returning true never vetoes the shutdown.
		 */
		public boolean preShutdown(IWorkbench workbench, boolean forced) {
			String cpView = findControlPanelView();
			if (cpView == null || cpView.length() == 0)
				cpView = CONTROLPANEL_VIEW_ID;
			hideView(cpView, getWindow());
			if (solution != null) {
				solution.getDataModel().removePropertyChangeListener(
						propertyChangeListener);
				solution.close();
			}
			return true;
		}
	}

	/**
	 * Needs an active workbench window when the model is constructed, since the listener is added
	 * through it.
	 */
	private void startUp() {
		if (!CCS)
			return;

		workbenchListener = new WorkbenchListener();
		getWindow().getWorkbench().addWorkbenchListener(workbenchListener);
	}

	private void shutDown() {
		if (!CCS)
			return;
		if (workbenchListener != null) {
			if (getWindow() != null && getWindow().getWorkbench() != null)
				getWindow().getWorkbench().removeWorkbenchListener(
						workbenchListener);
		}
	}

	public static String CCS_PRODUCT = "Code Composer Studio"; //$NON-NLS-1$
	/**
	 * True only when the running product's name equals CCS_PRODUCT exactly; without a product it
	 * stays false.
	 */
	public static boolean CCS = false;
	static {
		IProduct product = Platform.getProduct();
		String productName = product == null ? "" : product.getName();
		CCS = productName.equals(CCS_PRODUCT);

		// Computed once when the class loads, from the DVT install folder; CMD statements run
		// there.
		BinPath = Install.getDVTDirectory() + "bin" + File.separator; //$NON-NLS-1$
		
	}

	/**
	 * Chunk size for HTTP downloads saved to a file.
	 */
	public static int defaultBufferSize = 8192;
}
