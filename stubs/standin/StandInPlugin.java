package standin;

import com.ti.dvt.datamodel.ui.RtaPlugin;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Stand-in for the Eclipse workbench that hosts the plug-in (not a rebuild of it). Constructing
 * it is what the workbench does when it loads the plug-in. Its preferences are an in-memory JFace
 * PreferenceStore; its workbench has one window with one page that keeps the open views. Only
 * the calls the control panel makes are answered; any other call returns null, false or 0.
 */
public class StandInPlugin extends RtaPlugin {
	private PreferenceStore preferences = new PreferenceStore();
	private ArrayList<IWorkbenchListener> listeners = new ArrayList<IWorkbenchListener>();
	private HashMap<String, IViewPart> parts = new HashMap<String, IViewPart>();
	private HashMap<String, IViewReference> references = new HashMap<String, IViewReference>();
	private ArrayList<String> openViews = new ArrayList<String>();

	private IWorkbench workbench = proxy(IWorkbench.class, (p, m, args) -> {
		switch (m.getName()) {
		case "getActiveWorkbenchWindow":
			return this.window;
		case "addWorkbenchListener":
			return listeners.add((IWorkbenchListener) args[0]);
		case "removeWorkbenchListener":
			return listeners.remove(args[0]);
		case "close":
			// The value preShutdown returns is ignored here, so a listener cannot veto the close;
			// in Eclipse, false from preShutdown cancels a shutdown that is not forced.
			for (IWorkbenchListener listener : new ArrayList<IWorkbenchListener>(listeners))
				listener.preShutdown(getWorkbench(), false);
			for (IWorkbenchListener listener : new ArrayList<IWorkbenchListener>(listeners))
				listener.postShutdown(getWorkbench());
			return true;
		}
		return null;
	});

	private IWorkbenchPage page = proxy(IWorkbenchPage.class, (p, m, args) -> {
		switch (m.getName()) {
		case "showView":
			return showView(compoundId(args));
		case "findViewReference":
			String id = compoundId(args);
			return openViews.contains(id) ? references.get(id) : null;
		case "hideView":
			for (String open : new ArrayList<String>(openViews))
				if (references.get(open) == args[0] || parts.get(open) == args[0]) {
					openViews.remove(open);
					System.out.println("workbench: hide view " + open);
				}
			return null;
		case "getViewReferences":
			IViewReference[] result = new IViewReference[openViews.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = references.get(openViews.get(i));
			return result;
		}
		return null;
	});

	private IWorkbenchWindow window = proxy(IWorkbenchWindow.class, (p, m, args) -> {
		if (m.getName().equals("getActivePage"))
			return page;
		return m.getName().equals("getWorkbench") ? workbench : null;
	});

	@Override
	public IPreferenceStore getPreferenceStore() {
		return preferences;
	}

	@Override
	public IWorkbench getWorkbench() {
		return workbench;
	}

	/**
	 * Places the host's own view part under a compound id (primary:secondary) and opens it.
	 */
	public void placeView(String id, IViewPart part) {
		parts.put(id, part);
		showView(id);
	}

	/**
	 * The compound ids of the open views, in the order they were opened.
	 */
	public ArrayList<String> getOpenViews() {
		return new ArrayList<String>(openViews);
	}

	private IViewPart showView(String id) {
		IViewPart part = parts.get(id);
		if (part == null) {
			part = viewPart();
			parts.put(id, part);
		}
		if (!references.containsKey(id))
			references.put(id, proxy(IViewReference.class, (p, m, args) -> {
				return m.getName().equals("getView") ? parts.get(id) : null;
			}));
		if (!openViews.contains(id)) {
			openViews.add(id);
			System.out.println("workbench: show view " + id);
		}
		return part;
	}

	/**
	 * A view part whose site's selection provider gives an empty selection.
	 */
	private static IViewPart viewPart() {
		ISelectionProvider provider = proxy(ISelectionProvider.class, (p, m, args) -> {
			return m.getName().equals("getSelection") ? StructuredSelection.EMPTY : null;
		});
		IViewSite site = proxy(IViewSite.class, (p, m, args) -> {
			return m.getName().equals("getSelectionProvider") ? provider : null;
		});
		return proxy(IViewPart.class, (p, m, args) -> {
			return m.getName().equals("getViewSite") ? site : null;
		});
	}

	private static String compoundId(Object[] args) {
		if (args.length > 1 && args[1] != null)
			return args[0] + ":" + args[1];
		return (String) args[0];
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, args) -> {
			if (m.getName().equals("equals"))
				return p == args[0];
			if (m.getName().equals("hashCode"))
				return System.identityHashCode(p);
			if (m.getName().equals("toString"))
				return type.getSimpleName();
			Object result = answers.invoke(p, m, args);
			Class<?> returned = m.getReturnType();
			if (result == null && returned.isPrimitive() && returned != void.class)
				return Array.get(Array.newInstance(returned, 1), 0);
			return result;
		});
	}
}
