package com.ti.dvt.datamodel.core;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * The processors of a solution: its sources and every processor their connections reach.
 */
public class DataModel {
	private ArrayList<IDataProcessor> sources = new ArrayList<IDataProcessor>();
	private ArrayList<IDataProcessor> processors = new ArrayList<IDataProcessor>();
	private ArrayList<Channel[]> connections = new ArrayList<Channel[]>();
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * sources takes repeats; processors keeps each processor once.
	 */
	public void addSource(IDataProcessor source) {
		sources.add(source);
		if (!processors.contains(source))
			processors.add(source);
	}

	/**
	 * A null name or class matches any processor. Without includeSubclasses the class must be
	 * the processor's own.
	 */
	public ArrayList<IDataProcessor> getDataProcessors(String name, Class klass,
			boolean includeSubclasses) {
		ArrayList<IDataProcessor> result = new ArrayList<IDataProcessor>();
		for (int i = 0; i < processors.size(); i++) {
			IDataProcessor dp = processors.get(i);
			// A processor with a null name never matches a non-null name.
			if (name != null && !name.equals(dp.getName()))
				continue;
			// isInstance also matches interfaces and superclasses; without includeSubclasses the
			// class must match exactly.
			if (klass != null && !(includeSubclasses ? klass.isInstance(dp)
					: dp.getClass().equals(klass)))
				continue;
			result.add(dp);
		}
		return result;
	}

	public IDataProcessor findProcessorByName(String name) {
		ArrayList<IDataProcessor> dps = getDataProcessors(name, null, true);
		// The first match in insertion order, so sources come before processors reached later.
		return dps.size() == 0 ? null : dps.get(0);
	}

	/**
	 * Connections are kept in order, with no check for repeats.
	 */
	public void connectOutput(Channel output, Channel input) {
		connections.add(new Channel[] { output, input });
	}

	/**
	 * Adds to the model every processor the connections reach from dp, or from every source
	 * when dp is null.
	 */
	public void configureProcessor(IDataProcessor dp) {
		ArrayList<IDataProcessor> reached = new ArrayList<IDataProcessor>();
		if (dp == null)
			reached.addAll(sources);
		else
			reached.add(dp);
		// reached grows while it is walked, so processors reached from reached ones are followed
		// too; the contains check stops cycles. Example: a->b and b->c from a gives [a, b, c].
		for (int i = 0; i < reached.size(); i++) {
			for (int j = 0; j < connections.size(); j++) {
				Channel[] connection = connections.get(j);
				IDataProcessor next = connection[1].getProcessor();
				if (connection[0].getProcessor() == reached.get(i)
						&& !reached.contains(next))
					reached.add(next);
			}
		}
		// Only appends processors not yet known; the existing order is kept.
		for (int i = 0; i < reached.size(); i++)
			if (!processors.contains(reached.get(i)))
				processors.add(reached.get(i));
	}

	public void startAllSources() {
		setFlow(true);
	}

	public void stopAllSources() {
		setFlow(false);
	}

	private void setFlow(boolean flow) {
		// Sources without IFlowControl are skipped, and processors downstream are never touched.
		for (int i = 0; i < sources.size(); i++)
			if (sources.get(i) instanceof IFlowControl)
				((IFlowControl) sources.get(i)).setFlow(flow);
	}

	public void resetAllProcessors() {
		for (int i = 0; i < processors.size(); i++)
			processors.get(i).reset();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * The event's source is the processor, its old value the combo choices (or null) and its
	 * new value the value set.
	 */
	public void firePropertyChangeEvent(IDataProcessor dp, String name,
			String[] combo, Object value) {
		// PropertyChangeSupport drops the event when combo and value are equal non-null objects.
		changeSupport.firePropertyChange(new PropertyChangeEvent(dp, name,
				combo, value));
	}
}
