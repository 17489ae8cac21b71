package com.ti.dvt.datamodel.controlpanel;

import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;
import com.ti.dvt.ui.views.ViewManager;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColorCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.ComboBoxLabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * @ingroup Socrates
 * Socrates acts as an adapter from Eclipse IPropertySource to JavaBeans interface
 * In other words it converts JavaBeans into a format that is viewable in an Eclipse properties view.
 * <p>
 * Tip: properties that have no 'get#XXX#Info()' method can be listed in <code>javaBean.toString()</code> as a
 * comma seperated list; the matching info method is then looked up by position and invoked statically.
 * @see Socrates
 * 
 * */

public class SocratesProperties
implements IPropertySource {
	/**The JavaBeans object that contains the model.
	 * */
	protected Object javaBean;
	/**A collection of all the JavaBeans properties contained in the JavaBeans object.
	 * */
	protected PropertyDescriptor[] properties;
	/**The corresponding collection of all the properties converted to Eclipse IPropertyDescriptors.
	 * */
	IPropertyDescriptor[] eclipseProperties;
	protected Method[] methods;

	public SocratesProperties() {
		super();
	}

	/**
	 * <p> Constructor that converts a JavaBeans interface into an Eclipse properties interface by
	 * introspecting the properties and methods of the given object.
	 * 
	 * @param javaBean - the JavaBeans object to expose.
	 *  */
	public SocratesProperties(Object javaBean) {
		super();
		this.javaBean = javaBean;
		try {
			// When introspection fails the error is logged and properties stays null.
			BeanInfo info = Introspector.getBeanInfo(javaBean.getClass());
			properties = info.getPropertyDescriptors();
		} catch (IntrospectionException e) {
			Logger.error("Introspection Exception", e);
		}
		// The method array is kept once so name lookups do not have to reflect again; its order
		// also matters for the toString() based lookup.
		methods = javaBean.getClass().getMethods();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	@Override
	public Object getEditableValue() {
		return javaBean;
	}

	/**
	 * These descriptors are used to create the corresponding interfaces in the Eclipse Properties view.
	 * @ingroup Socrates
	 */

/*==============================================================================================================================*/
//------------------------------------A simple TextBox descriptor--------------------------------------------------------------
/*==============================================================================================================================*/
	static class TextBoxDescriptor
	extends TextPropertyDescriptor {

		public TextBoxDescriptor(String id) {
			this(id, beautify(id), false);
		}
		public TextBoxDescriptor(Object id, String displayName, boolean enforceMandatoryFeilds) {
			super(id, displayName);
			if (enforceMandatoryFeilds)
				setLabelProvider(new LabelProvider() {
					@Override
					public Image getImage(Object element) {
						if (element==null || "".equals(element.toString())) {
							return PlatformUI.getWorkbench().getSharedImages().getImage(
									ISharedImages.IMG_OBJS_ERROR_TSK);
						}
						return null;
					}
				});
		}

		/**
		 * Assigns the specified category to the property. If the category is
		 * null, the property will not be grouped with other properties.
		 * 
		 * @param category
		 *            the property category
		 */
		public void setCategory(String category) {
			super.setCategory(category);
		}

		/**
		 * Assigns the specified description to the property.
		 * 
		 * @param description
		 *            the property description
		 */
		public void setDescription(String description) {
			super.setDescription(description);
		}
	}

/*==============================================================================================================================*/
//------------------------------------A simple ComboBox descriptor-------------------------------------------------------------
/*==============================================================================================================================*/
	static class ComboBoxDescriptor
	extends ComboBoxPropertyDescriptor {

		public ComboBoxDescriptor(String id, String[] valuesArray) {
			this(id, beautify(id), valuesArray);
		}
		public ComboBoxDescriptor(Object id, String displayName, String[] valuesArray) {
			super(id, displayName, valuesArray);
		}

		/**
		 * Assigns the specified category to the property. If the category is
		 * null, the property will not be grouped with other properties.
		 * 
		 * @param category
		 *            the property category
		 */
		public void setCategory(String category) {
			super.setCategory(category);
		}

		/**
		 * Assigns the specified description to the property.
		 * 
		 * @param description
		 *            the property description
		 */
		public void setDescription(String description) {
			super.setDescription(description);
		}
	}

/*==============================================================================================================================*/
//------------------------------------A simple Read Only Text descriptor-------------------------------------------------------
/*==============================================================================================================================*/
	static class ReadOnlyTextDescriptor
	extends TextPropertyDescriptor {

		public ReadOnlyTextDescriptor(String id) {
			super(id, beautify(id));
		}
		public ReadOnlyTextDescriptor(Object id, String displayName) {
			super(id, displayName);
		}
		@Override
		public CellEditor createPropertyEditor(Composite parent) {
			// Returning no cell editor leaves the property visible but not editable.
			return null;
		}

		/**
		 * Assigns the specified category to the property. If the category is
		 * null, the property will not be grouped with other properties.
		 * 
		 * @param category
		 *            the property category
		 */
		public void setCategory(String category) {
			super.setCategory(category);
		}

		/**
		 * Assigns the specified description to the property.
		 * 
		 * @param description
		 *            the property description
		 */
		public void setDescription(String description) {
			super.setDescription(description);
		}
	}

/*==============================================================================================================================*/
//------------------------------------A descriptor that excludes a property----------------------------------------------------
/*==============================================================================================================================*/
	static class ExcludePropertyDescriptor
	extends org.eclipse.ui.views.properties.PropertyDescriptor {

		public ExcludePropertyDescriptor(String id) {
			super(id, id);
		}
	}

/*==============================================================================================================================*/
//------------------------------------A simple File descriptor-----------------------------------------------------------------
/*==============================================================================================================================*/
	public static class FilePropertyDescriptor
	extends TextPropertyDescriptor {
		public static final boolean RELATIVE = true;
		public static final boolean ABSOLUTE = false;
		boolean mode = RELATIVE;

		public FilePropertyDescriptor(String id) {
			super(id, beautify(id));
		}
		public FilePropertyDescriptor(Object id, String displayName) {
			this(id, displayName, RELATIVE, false);
		}
		public FilePropertyDescriptor(Object id, String displayName, boolean enforceMandatoryFeilds) {
			this(id, displayName, RELATIVE, enforceMandatoryFeilds);
		}
		public FilePropertyDescriptor(Object id, String displayName, boolean mode, boolean enforceMandatoryFeilds) {
			super(id, displayName);
			this.mode = mode;
			if (enforceMandatoryFeilds)
				setLabelProvider(new LabelProvider() {
					@Override
					public Image getImage(Object element) {
						if (element==null || "".equals(element.toString())) {
							return PlatformUI.getWorkbench().getSharedImages().getImage(
									ISharedImages.IMG_OBJS_ERROR_TSK);
						}
						return null;
					}
				});
		}

		/**
		 * Assigns the specified category to the property. If the category is
		 * null, the property will not be grouped with other properties.
		 * 
		 * @param category
		 *            the property category
		 */
		public void setCategory(String category) {
			super.setCategory(category);
		}

		/**
		 * Assigns the specified description to the property.
		 * 
		 * @param description
		 *            the property description
		 */
		public void setDescription(String description) {
			super.setDescription(description);
		}

		@Override
		public CellEditor createPropertyEditor(Composite parent) {
			return new DialogCellEditor(parent) {

				@Override
				protected Object openDialogBox(Control cellEditorWindow) {
					FileDialog dialog = new FileDialog(cellEditorWindow.getShell());
					Object value = getValue();
					// The current cell value must be a String, or the cast fails.
					if (value!=null) dialog.setFileName((String)value);
					value = dialog.open();
					String path = dialog.getFilterPath();
					// An empty filter path means the dialog gave no directory, for example after
					// cancelling, so the bare file name is returned unchanged.
					if (path.equals("")) return dialog.getFileName();
					if (mode==RELATIVE) {
						String solutionPath = SolutionManager.getDefault().getActiveSoltionPath();
						// In RELATIVE mode a file inside the active solution directory is stored
						// relative to that directory; the +1 skips the separator. For solution
						// "/a/s" and path "/a/s/d", this leaves "d".
						if (path.equals(solutionPath)) path = "";
						else if (path.startsWith(solutionPath) && solutionPath!="") path = path.substring(solutionPath.length()+1);
					}
					StringBuffer absFileName = new StringBuffer(path);
					if (path.length()>0) absFileName.append(System.getProperty("file.separator"));
						absFileName.append(dialog.getFileName());
					return absFileName.toString();
				}

			};
		}
	}

/*==============================================================================================================================*/
//------------------------------------A simple Color descriptor----------------------------------------------------------------
/*==============================================================================================================================*/
	static class ColorPropertyDescriptor
	extends TextPropertyDescriptor {

		public ColorPropertyDescriptor(String id) {
			super(id, beautify(id));
		}
		public ColorPropertyDescriptor(Object id, String displayName) {
			super(id, displayName);
		}
		@Override
		public CellEditor createPropertyEditor(Composite parent) {
			return new ColorCellEditor(parent);
		}
		/**
		 * Assigns the specified category to the property. If the category is
		 * null, the property will not be grouped with other properties.
		 * 
		 * @param category
		 *            the property category
		 */
		public void setCategory(String category) {
			super.setCategory(category);
		}

		/**
		 * Assigns the specified description to the property.
		 * 
		 * @param description
		 *            the property description
		 */
		public void setDescription(String description) {
			super.setDescription(description);
		}
	}

/*==============================================================================================================================*/
//------------------------------------A simple CheckBox descriptor-------------------------------------------------------------
/*==============================================================================================================================*/
	static class CheckBoxDescriptor
	extends TextPropertyDescriptor {

		public CheckBoxDescriptor(String id) {
			this(id, beautify(id));
		}
		public CheckBoxDescriptor(Object id, String displayName) {
			super(id, displayName);
			setLabelProvider(new LabelProvider() {
				public Image getImage(Object element) {
					// The label provider assumes the property value is a Boolean; getPropertyValue
					// returns one for boolean types.
					Assert.isTrue(element instanceof Boolean);
					return ViewManager.getSharedImage(((Boolean) element).booleanValue()?"check":"uncheck");
				}
			});
		}
		public CellEditor createPropertyEditor(Composite parent) {
			ComboBoxCellEditor editor =
				new ComboBoxCellEditor(
						parent,
						new String[] { String.valueOf(Boolean.FALSE), String.valueOf(Boolean.TRUE)},
						SWT.READ_ONLY) {
					protected Object doGetValue() {
						// The combo lists "false" first and "true" second, so index 1 means true
						// and index 0 means false.
						return new Boolean(((Integer) super.doGetValue()).intValue() == 1);
					}
					protected void doSetValue(Object value) {
						super.doSetValue(new Integer(((Boolean) value).booleanValue() ? 1 : 0));
					}
				};
			if (getValidator() != null)
				editor.setValidator(getValidator());
			return editor;
		}

		/**
		 * Assigns the specified category to the property. If the category is
		 * null, the property will not be grouped with other properties.
		 * 
		 * @param category
		 *            the property category
		 */
		public void setCategory(String category) {
			super.setCategory(category);
		}

		/**
		 * Assigns the specified description to the property.
		 * 
		 * @param description
		 *            the property description
		 */
		public void setDescription(String description) {
			super.setDescription(description);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		eclipseProperties = eclipseProperties();

		return eclipseProperties;  
	}

	/**
	 * The goal here is to generate a set of property descriptors appropriate for the JavaBean at hand.
	 *
	 */
	private IPropertyDescriptor[] eclipseProperties() {

		IPropertyDescriptor propertyDescriptor;

		ArrayList<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
		/* add a descriptor for every property that has both a getter and a setter */
		int i;
		// properties stays null if introspection failed in the constructor, in which case this
		// loop throws NullPointerException.
		for (i = 0; i < properties.length; i++) {
			if (isProperty(properties[i].getName())) {
				propertyDescriptor = eclipseProperties(properties[i], methods, javaBean);
				if (propertyDescriptor!=null) descriptors.add(propertyDescriptor);
			}
		}
		Object[] propertyDescriptors = descriptors.toArray();
		IPropertyDescriptor[] result = new IPropertyDescriptor[propertyDescriptors.length];
		for (i = 0; i < result.length; i++) {
			result[i] = (IPropertyDescriptor)propertyDescriptors[i];
		}
		return result;
	}

	/**
	 * This routine returns an instance of an IPropertyDescriptor that corresponds to the java property descriptor passed to it.
	 * 
	 * @param property
	 * 		This should be a property that is accessible to the corresponding Java Bean object.
	 * @param methods
	 * 		To improve performance we are passing in a collection of methods that are contained in our java bean object.
	 * @return
	 * 		an IPropertyDescriptor that corresponds to the property argument.
	 */
	public static IPropertyDescriptor getPropertyDescriptor(
			PropertyDescriptor property,
			Method[] methods) {
		return eclipseProperties(property, methods, null);
	}

	/**
	 * This routine returns an instance of an IPropertyDescriptor that corresponds to the java property descriptor passed to it.
	 * 
	 * @param property
	 * 		This should be a property that is accessible to the corresponding Java Bean object.
	 * @param methods
	 * 		To improve performance we are passing in a collection of methods that are contained in our java bean object.
	 * @param javaBean
	 * 		The object the 'get#XXX#Info' method is invoked on; when null, mandatory fields are flagged and no category is set.
	 * @return
	 * 		an IPropertyDescriptor that corresponds to the property argument.
	 */
	private static IPropertyDescriptor eclipseProperties(
			PropertyDescriptor property,
			Method[] methods,
			Object javaBean) {

		/* Get the names of all the relevant items that may be associated with our
		 * different propertyDescriptors.
		 */
		String name = property.getName();
		Object info = getPropertyInfo(name, methods, javaBean);
		/* take care of special cases first ... */
		if (info instanceof IPropertyDescriptor)
			return (IPropertyDescriptor)info;
		if (!(info instanceof PropertyInfo)) {
			System.err.println("get"+toPascal(name)+"Info should return either an instance of Socrates.PropertyInfo or an IPropertyDescriptor");
			return null;
		}
		/* ok, it must be at this point that we have some 'regular' sort of property ... */
		PropertyInfo propertyInfo = (PropertyInfo)info;
		/* mode 7 hides the property */
		if (propertyInfo.getMode()==7) return null;
		/*
		 * get displayName
		 * If the display name equals the property name, the label from the property info is used;
		 * if that is null the label defaults to beautify(name).
		 */
		String labelName = property.getDisplayName();
		// A BeanInfo display name that differs from the property name wins over
		// PropertyInfo.getLabel().
		if (labelName.equals(name)) {
			labelName = propertyInfo.getLabel();
			if (labelName==null) labelName = beautify(name);
		}
		/*
		 * get and apply category and description ...
		 */
		String categoryName = propertyInfo.getCategory();
		String description = propertyInfo.getDescription();
		/*
		 * Mandatory fields are only flagged when no JavaBean instance is given.
		 */
		boolean enforceMandatoryFeilds = javaBean!=null?false:true;

		Object descriptor = null;
		switch (propertyInfo.getMode()) {
		case 1:
			descriptor = new FilePropertyDescriptor(name, labelName, enforceMandatoryFeilds);
			break;
		case 2:
			descriptor = new FilePropertyDescriptor(name, labelName, FilePropertyDescriptor.ABSOLUTE, enforceMandatoryFeilds);
			break;
		case 3:
			descriptor = new CheckBoxDescriptor(name, labelName);
			break;
		case 4:
			descriptor = new ComboBoxDescriptor(name, labelName, propertyInfo.getCombo());
			break;
		case 5:
			descriptor = new ColorPropertyDescriptor(name, labelName);
			break;
		case 6:
			descriptor = new ReadOnlyTextDescriptor(name, labelName);
			break;
		default:
			// Boolean properties with no explicit mode still get a checkbox; everything else
			// becomes free text.
			if (property.getPropertyType().equals(Boolean.class) || property.getPropertyType().equals(boolean.class))
				descriptor = new CheckBoxDescriptor(name, labelName);
			else
				descriptor = new TextBoxDescriptor(name, labelName, enforceMandatoryFeilds);
			break;
		}

		if (description!=null)
			((org.eclipse.ui.views.properties.PropertyDescriptor)descriptor).setDescription(description);
		// Category is applied only when a bean instance is given, matching the rule that the
		// static path leaves properties ungrouped.
		if (categoryName!=null && javaBean!=null) {
			((org.eclipse.ui.views.properties.PropertyDescriptor)descriptor).setCategory(categoryName);
		}

		return (IPropertyDescriptor)descriptor;
	}

	/**
	 * Beautify the input e.g. vgaType becomes 'Vga Type'.
	 * 
	 * @param input
	 * @return the input beautified.
	 */
	public static String beautify(String input) {
		/* check input status ... */
		if (input.length()==0) return input;
		/* convert the string into a character array for processing ... */
		char[] c = input.toCharArray();
		// An empty input is returned before this point, so c[0] always exists.
		c[0] = Character.toUpperCase(c[0]);
		/* Insert spaces between consequent words ... */
		StringBuffer result = new StringBuffer();
		int i = 0;
		result.append(c[i++]);
		for (; i<c.length; ) {
			// The test is "greater than the backquote character", which is true for lowercase
			// ASCII letters and also for '{', '|', '}' and '~'; digits and uppercase letters count
			// as not lowercase. For "vgaType": 'a' is followed by 'T', so a space goes after
			// "Vga", giving "Vga Type". The last letter gets no space.
			boolean currentUpper = (c[i] > '`');
			boolean nextUpper = false;
			if (i+1 < c.length)	nextUpper = (c[i+1] > '`');
			/* a lowercase character that is not followed by another lowercase character
			 * ends a word.
			 */
			if (currentUpper && !nextUpper && i+1 < c.length) {
				result.append(c[i++]).append(' ');
			} else {
				result.append(c[i++]);
			}
		}
		return result.toString();
	}

	static String toPascal(String s) {
		if (s.length()==0) return s;

		char[] c = s.toCharArray();
		c[0] = Character.toUpperCase(c[0]);
		return new String(c);
	}

	private boolean isProperty(String name) {
		boolean excludeProperty = false;
		Object info = getPropertyInfo(name, methods, javaBean);
		// An ExcludePropertyDescriptor returned by a get...Info method hides the property even
		// when it has both a getter and a setter.
		if (info!=null && info instanceof ExcludePropertyDescriptor)
			excludeProperty = true;
		// A property is shown only when it is not excluded and has both a read and a write method;
		// read-only bean properties never appear.
		if (!(excludeProperty || (getGetter(name) == null || getSetter(name) == null)))
			return true;
		else
			return false;
	}

	/**
	 * Get the getter method.
	 * 
	 * @param name
	 * @return the <code>Method</code> type that corresponds to a getter of the provided <code>name</code> property.
	 */
	private Method getGetter(String name) {
		for (int i = 0; i < properties.length; i++) {
			if (properties[i].getName().equals(name)) {
				return properties[i].getReadMethod();
			}
		}
		return null;
	}

	/**
	 * Get the setter method.
	 * 
	 * @param name
	 * @return the <code>Method</code> type that corresponds to a setter of the provided <code>name</code> property.
	 */
	private Method getSetter(String name) {
		for (int i = 0; i < properties.length; i++) {
			if (properties[i].getName().equals(name)) {
				return properties[i].getWriteMethod();
			}
		}
		return null;
	}

	/**
	 * Get the resetter method.
	 * 
	 * @param name
	 * @return the <code>Method</code> type that corresponds to a resetter of the provided <code>name</code> property.
	 */
	private Method getResetter(String name) {
		String pascalName = toPascal(name);
		StringBuffer resetterName = new StringBuffer("reset").append(pascalName);
		return findMethod(resetterName.toString(), methods);
	}

	/**
	 * This routine returns the object produced by the property's 'get#XXX#Info()' method (typically an instance of
	 * <code>Socrates.PropertyInfo</code>) that is later used to create a <code>PropertyDescriptor</code>.
	 * 
	 * @param name
	 * 		the property handle name
	 * @return the info object, or a default <code>Socrates.PropertyInfo</code> if none could be obtained.
	 * @see Socrates.PropertyInfo
	 * */
	private static Object getPropertyInfo(String name, Method[] methods, Object javaBean) {
		Object target = javaBean;

		/* See whether you can locate this information in an 'get#XXX#Info()' routine */
		String pascalName = toPascal(name);
		StringBuffer getterName = new StringBuffer("get").append(pascalName).append("Info");
		Method method = findMethod(getterName.toString(), methods);
		/* else look the property up in the comma separated list returned by javaBean.toString() and invoke its info method statically */
		// Without a bean (getPropertyDescriptor passes null) there is no list to look in.
		if (method==null && javaBean!=null) {
			try {
				StringTokenizer st = new StringTokenizer(javaBean.toString(), ",");

				int i = 0;
				while (st.hasMoreTokens()) {
					String s = st.nextToken();
					if (name.equals(s)) {
						// Properties without a get...Info method are found by their position in
						// the comma separated list from javaBean.toString(); the n-th name
						// (counting from zero) maps to methods[n*3+2], so name index 2 picks
						// methods[8]. Only ControlPanelProperties lays its methods out in
						// get/set/info triples; the order of getClass().getMethods() is not
						// specified, so past the array's end or on an instance method nothing is
						// invoked.
						if (i*3+2 < methods.length && Modifier.isStatic(methods[i*3+2].getModifiers()))
							method = methods[i*3+2];
						// A null target makes Method.invoke call the looked-up method statically.
						target = null;
						break;
					}
					i++;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (method!=null) {
			try {
				return method.invoke(target, (Object[])null);
			} catch (IllegalArgumentException e) {
				Logger.error("Illegal Argument Exeption", e);
			} catch (IllegalAccessException e) {
				Logger.error("Illegal Access Exception", e);
			} catch (InvocationTargetException e) {
				Logger.error("Invocation Target Exception", e);
			}
		}

		// Any lookup or invocation failure falls back to a default PropertyInfo, so callers always
		// get a non-null info object from this method.
		return new PropertyInfo();
	}

	/**
	 * This routine loads the combo box values from the property info returned for the property we are acting upon.
	 * 
	 * @param name
	 * 		the property handle name
	 * @return the corresponding array of <code>String</code> values to be injected in a <code>ComboBoxLabelProvider</code>
	 * @see ComboBoxLabelProvider.
	 */
	private String[] getCombo(String name) {
		Object info = getPropertyInfo(name, methods, javaBean);
		// getPropertyInfo never returns null, but a get...Info method can still return an object
		// of another type, which yields null below.
		if (info == null) return null;

		if (info instanceof PropertyInfo) {
			return ((PropertyInfo)info).getCombo();
		} else if (info instanceof ComboBoxPropertyDescriptor) {
			// This cast assumes the descriptor still uses its default ComboBoxLabelProvider.
			ComboBoxLabelProvider comboLabelProvider = (ComboBoxLabelProvider)((ComboBoxPropertyDescriptor)info).getLabelProvider();
			return comboLabelProvider.getValues();
		}
		return null;
	}

	private static Method findMethod(String name, Method[] methods) {

		for (int i = 0; i < methods.length; i++) {
			if (name.equals(methods[i].getName())) {
				return methods[i];
			}
		}
		return null;
	}

	/**
	 * Get the property type.
	 * 
	 * @param name
	 * @return the <code>Class</code> type that corresponds to a given property <i>name</i>.
	 * */
	private Class getType(String name) {
		for (int i = 0; i < properties.length; i++) {
			if (properties[i].getName().equals(name)) {
				return properties[i].getPropertyType();
			}
		}
		return null;
	}

	/**
	 * Gets the value corresponding to a given property.
	 * 
	 * @param id
	 * 		the property handle
	 * @return the value corresponding to the <i>id</i> property.
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 * */
	protected Object getValue(Object id)
	throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		String name = id.toString();
		Method getter = getGetter(name);
		if (getter == null)
			return null;
		return getter.invoke(javaBean, (Object[])null);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
	 */
	@Override
	public Object getPropertyValue(Object id) {
		String name = id.toString();
		Class type = getType(name);
		try {
			Object result = getValue(id);
			String[] combo =
				getCombo(name);
			/*
			 * The non-String ... (Bollean, short, int, float, double) ...
			 * combo also needs to be addressed.
			 */
			if (result!=null && combo!=null) {
				// For combo properties the view expects the index into the combo values. The
				// search runs from the end, so duplicate values map to the last match, and a value
				// not in the list gives -1.
				int i =combo.length-1;
				while ((i>=0)&&(!combo[i].equals(result.toString()))) i--;
				return new Integer(i);
			}else if ((type.equals(Boolean.class) || type.equals(boolean.class))) {
				// new Boolean("") is false, so a null Boolean shows as false rather than blank.
				return result==null?new Boolean(""):new Boolean(result.toString());
			} else if (type.isArray()) {
				StringBuffer sb = new StringBuffer();
			    // Primitive arrays are shown as comma separated text with a trailing comma, e.g.
			    // {1,2} becomes "1,2,"; setPropertyValue parses this back with a StringTokenizer,
			    // which ignores the empty last token.
			    if (type.getComponentType().equals(short.class)) {
			    	short[] elements = (short[])result;
			    	for (int i = 0; i<elements.length; i++) {
				    	sb.append(elements[i]);
				    	sb.append(',');
			    	}
			    	return sb.toString();
			    } else if (type.getComponentType().equals(int.class)) {
			    	int[] elements = (int[])result;
			    	for (int i = 0; i<elements.length; i++) {
				    	sb.append(elements[i]);
				    	sb.append(',');
			    	}
			    	return sb.toString();
			    } else if (type.getComponentType().equals(long.class)) {
			    	long[] elements = (long[])result;
			    	for (int i = 0; i<elements.length; i++) {
				    	sb.append(elements[i]);
				    	sb.append(',');
			    	}
			    	return sb.toString();
			    } else if (type.getComponentType().equals(float.class)) {
			    	float[] elements = (float[])result;
			    	for (int i = 0; i<elements.length; i++) {
				    	sb.append(elements[i]);
				    	sb.append(',');
			    	}
			    	return sb.toString();
			    } else if (type.getComponentType().equals(double.class)) {
			    	double[] elements = (double[])result;
			    	for (int i = 0; i<elements.length; i++) {
				    	sb.append(elements[i]);
				    	sb.append(',');
			    	}
			    	return sb.toString();
			    } else if (type.getComponentType().equals(boolean.class)) {
			    	boolean[] elements = (boolean[])result;
			    	for (int i = 0; i<elements.length; i++) {
				    	sb.append(elements[i]);
				    	sb.append(',');
			    	}
			    	return sb.toString();
			    } else if (type.getComponentType().equals(String.class)) {
			    	String[] elements = (String[])result;
			    	for (int i = 0; i<elements.length; i++) {
				    	sb.append(elements[i]);
				    	sb.append(',');
			    	}
			    	return sb.toString();
			    }
			    // Arrays of other component types, such as byte, char or objects other than
			    // String, are shown read-only as this marker and cannot round-trip.
			    sb.append("NOT SUPPORTED");
				return sb.toString();
			}
			// When combo is non-null at this point result is null, so "0" is returned and the
			// first entry is selected.
			return (combo==null)?(result==null?"":result.toString()):(result==null?"0":(String)result);
		} catch (IllegalArgumentException e) {
			Logger.error("Illegal Argument Exeption", e);
		} catch (IllegalAccessException e) {
			Logger.error("Illegal Access Exception", e);
		} catch (InvocationTargetException e) {
			Logger.error("Invocation Target Exception", e);
		}
		return "";
	}

	/**
	 * 
	 * @param id
	 * @return True or False, whether the property can be reset or not
	 */
	public boolean isPropertySet(Object id) {
		String name = id.toString();
		Method resetter = getResetter(name);
		// Eclipse uses this to decide whether "restore default" is offered; it only checks that a
		// reset method named reset plus the property name exists.
		if (resetter != null)
			return true;
		return false;
	}


	/**
	 * Resets the value corresponding to a given property.
	 * 
	 * @param id
	 * 		the property handle
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 * */
	protected void resetValue(Object id)
	throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		String name = id.toString();
		Method resetter	= getResetter(name);
		if (resetter==null) return;

		// The reset method is invoked with no arguments.
		resetter.invoke(javaBean, (Object[])null);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
	 */
	@Override
	public void resetPropertyValue(Object id) {
		try {
			resetValue(id);
		} catch (IllegalArgumentException e) {
			Logger.error("Illegal Argument Exeption", e);
		} catch (IllegalAccessException e) {
			Logger.error("Illegal Access Exception", e);
		} catch (InvocationTargetException e) {
			Logger.error("Invocation Target Exception", e);
		}
	}

	/**
	 * Sets the value corresponding to a given property.
	 * 
	 * @param id
	 * 		the property handle
	 * @param value
	 * 		the property value
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 * */
	protected void setValue(Object id, Object value)
	throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		String name = id.toString();
		Method setter = getSetter(name);
		if (setter != null) {
			/* And invoke the setter method */
			setter.invoke(javaBean, value);
			// This makes a second change event after the one setPropertyValue already fired.
			firePropertyChangeEvent( id, value);
		}
	}

	protected void firePropertyChangeEvent( Object id, Object value) {
		String name = id.toString();
		if (javaBean!=null && (javaBean instanceof IDataProcessor)) {
			// The data model is always taken from solution 0, whichever solution holds the bean.
			SolutionManager.getDefault().getSolution(0).getDataModel().firePropertyChangeEvent(
					(IDataProcessor) javaBean,
					name,
					getCombo(name),
					value);
		}
		Robot robot = null;
		try {
			// After every change, including ones made through setValue, a release of the F5 key is
			// synthesized. Creating a Robot throws AWTException in a headless environment, and
			// that exception is only printed.
			robot = new Robot();
			robot.keyRelease(KeyEvent.VK_F5);
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void setPropertyValue(Object id, Object value) {
		String name = id.toString();
		Method setter = getSetter(name);
		String[] combo = getCombo(name);
		/* call the remaining codes in order to propagate data-model parameters */
		firePropertyChangeEvent( id, value);
		/* if a matching setter method was found ... (possibly better to change this to an assertion so that and exception is thrown) */
		if (setter!=null) {
			Class[] argsTypes = setter.getParameterTypes();
			try {
				if (combo!=null) {
					// The combo editor delivers an Integer index, which is turned back into the
					// string value before the setter runs; a String value is passed through
					// unchanged.
					if (!(value instanceof String))
						value = combo[((Integer)value).intValue()];
					setValue(id, value);
					return;
				} else {
					// String and boolean setters get the value directly. When the value is a
					// String and the setter takes a boolean, the reflective call throws
					// IllegalArgumentException and the value is retried as a parsed Boolean.
					if (argsTypes[0].equals(String.class) || argsTypes[0].equals(Boolean.class) || argsTypes[0].equals(boolean.class)) {
						try {
							setValue(id, value);
							return;
						} catch (IllegalArgumentException e) {
							/* In this dreadful case 'value' must have come in with a String formatting due to a combo that was broken down ...
							 * the extra try + catch logic puts all other cases through the fastest execution path available ... String.
							 */
							setValue(id, new Boolean((String)value));
						}
						return;
					}
					Object newValue = null;
					Constructor constructor = null;
					// getWrapper returns array classes unchanged, so the isArray branch still sees
					// primitive component types like int.class.
					Class klass = getWrapper(argsTypes[0]);
					if (klass.isArray()) {
						// This is the reverse of the comma separated text built in
						// getPropertyValue; a non-numeric token throws NumberFormatException,
						// which none of the catches below handle.
						StringTokenizer st = new StringTokenizer((String)value, ",");
						if (klass.getComponentType().equals(short.class)) {
							short[] values = new short[st.countTokens()];
							for (int i = 0; i < values.length; i++) {
								values[i] = Short.valueOf(st.nextToken()).shortValue();
							}
							setValue(id, values);
							return;
						} else if (klass.getComponentType().equals(int.class)) {
							int[] values = new int[st.countTokens()];
							for (int i = 0; i < values.length; i++) {
								values[i] = Integer.valueOf(st.nextToken()).intValue();
							}
							setValue(id, values);
							return;
						} else if (klass.getComponentType().equals(float.class)) {
							float[] values = new float[st.countTokens()];
							for (int i = 0; i < values.length; i++) {
								values[i] = Float.valueOf(st.nextToken()).floatValue();
							}
							setValue(id, values);
							return;
						} else if (klass.getComponentType().equals(double.class)) {
							double[] values = new double[st.countTokens()];
							for (int i = 0; i < values.length; i++) {
								values[i] = Double.valueOf(st.nextToken()).doubleValue();
							}
							setValue(id, values);
							return;
						} else if (klass.getComponentType().equals(long.class)) {
							long[] values = new long[st.countTokens()];
							for (int i = 0; i < values.length; i++) {
								values[i] = Long.valueOf(st.nextToken()).longValue();
							}
							setValue(id, values);
							return;
						} else if (klass.getComponentType().equals(boolean.class)) {
							boolean[] values = new boolean[st.countTokens()];
							for (int i = 0; i < values.length; i++) {
								values[i] = Boolean.valueOf(st.nextToken()).booleanValue();
							}
							setValue(id, values);
							return;
						} else if (klass.getComponentType().equals(String.class)) {
							String[] values = new String[st.countTokens()];
							for (int i = 0; i < values.length; i++) {
								values[i] = st.nextToken();
							}
							setValue(id, values);
							return;
						}
					}
					/* else, if the setter accepts some other object
					 * then try to create an object of that type from the String value.
					 */
					try {
						// Any other setter type must have a public constructor taking a String,
						// such as Integer or Double after wrapping. Without one, newValue stays
						// null and the setter is not called.
						constructor = klass.getConstructor(String.class);
						newValue = constructor.newInstance((String) value);
					} catch (SecurityException e) {
						Logger.error("Security Exception", e);
					} catch (NoSuchMethodException e) {
						Logger.error("Cannot find "+argsTypes[0].getName()+" constructor with a String parameter.", e);
					} catch (InstantiationException e) {
						Logger.error("Instantiation Exception", e);
					}
					if (newValue != null)
						setValue(id, newValue);
					return;
				}
			} catch (IllegalArgumentException e) {
				Logger.error("Illegal Argument Exception", e);
			} catch (IllegalAccessException e) {
				Logger.error("Illegal Access Exception", e);
			} catch (InvocationTargetException e) {
				Logger.log("Cannot assign a '"
						+value
						+"' value to "
						+argsTypes[0].getName()
						+" type."
						, e);
			}
		}
	}

	/**
	 * Return the wrapper for a primitive class, if the specified class is not
	 * a primitive the specified original class is returned.
	 *  
	 * @param klass
	 *		the original class
	 */
	public static Class getWrapper(Class klass) {
		// Boolean and char are not mapped, so those primitive types have no String constructor and
		// end in the NoSuchMethodException path above; boolean is normally handled earlier.
		if (!klass.isPrimitive())
			return klass;
		else if (klass.equals(int.class)) return Integer.class;
		else if (klass.equals(double.class)) return Double.class;
		else if (klass.equals(float.class)) return Float.class;
		else if (klass.equals(long.class)) return Long.class;
		else if (klass.equals(short.class)) return Short.class;
		else if (klass.equals(byte.class)) return Byte.class;
		else /* boolean and char are returned unchanged */
			return klass;
	}
}
