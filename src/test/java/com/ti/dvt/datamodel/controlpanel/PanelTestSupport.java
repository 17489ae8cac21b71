package com.ti.dvt.datamodel.controlpanel;

import com.ti.dvt.datamodel.controlpanel.ControlPanelModel.TreeNode;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.ViewPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StandInPlugin;

/**
 * Writes control panels and solutions to a temporary folder and builds the model from it as
 * the workbench does, through the stand-in plug-in's preference.
 */
public abstract class PanelTestSupport {
	/**
	 * Class name of the plain processor: solution files build their sources from it, and panel XML
	 * uses it as a class filter for DP statements.
	 */
	static final String DP = "com.ti.dvt.datamodel.core.DataProcessor";

	/**
	 * A new folder for every test; everything a test writes lives under it and is removed
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	StandInPlugin plugin;
	ControlPanelModel model;

	/** The control panel view the host places; it counts its updates. */
	static class CountingView extends ViewPart implements ControlPanelView {
		/**
		 * Tests compare exact counts (1, then 2), so only update() may add to this.
		 */
		int updates = 0;

		public void update() {
			updates++;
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

	/** A processor with properties of every kind SocratesProperties handles. */
	public static class Probe extends DataProcessor {
		private String mode = "slow";
		private boolean enabled;
		private int[] taps = { 1, 2 };
		private int gain = 1;
		private String secret;
		private String level = "high";

		public String getMode() {
			return mode;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}

		public PropertyInfo getModeInfo() {
			return new PropertyInfo(new String[] { "fast", "slow" });
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public int[] getTaps() {
			return taps;
		}

		public void setTaps(int[] taps) {
			this.taps = taps;
		}

		public int getGain() {
			return gain;
		}

		public void setGain(int gain) {
			this.gain = gain;
		}

		public String getSecret() {
			return secret;
		}

		public void setSecret(String secret) {
			this.secret = secret;
		}

		public PropertyInfo getSecretInfo() {
			return new PropertyInfo(7);
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public void resetLevel() {
			level = "default";
		}
	}

	@Before
	public void startWorkbench() {
		// System properties are shared by the whole JVM, so a value set elsewhere must not carry
		// into this test.
		System.clearProperty("scripting");
		// Created before the preference is set, so the value goes into this plugin's store.
		plugin = new StandInPlugin();
		plugin.getPreferenceStore().setValue("soulutionSearchPath", folder.getRoot().getPath());
		// BinPath is static, so every test points it at its own folder again; CMD statements run
		// there.
		ControlPanelModel.BinPath = folder.getRoot().getPath();
		// The SolutionManager is one shared instance; SolutionTest switches multi-solution on, so
		// it is set back for each test.
		SolutionManager.getDefault().setMultiSolution(false);
	}

	@After
	public void closeSolutions() {
		// Closes every solution so none carries into the next test; each close must lower the
		// count or this loop never ends.
		while (SolutionManager.getDefault().getNumSolution() > 0)
			SolutionManager.getDefault().getSolution(0).close();
	}

	/**
	 * The name is relative to the folder root and may hold subfolders, as in "board/s.sln";
	 * missing parents are created.
	 */
	File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	/** Writes a solution file whose data model holds sources of the given class and names. */
	File solution(String name, String klass, String... sources) throws Exception {
		String text = "<java class='java.beans.XMLDecoder'><object class='com.ti.dvt.datamodel.core.DataModel'>";
		for (String source : sources)
			text += "<void method='addSource'><object class='" + klass + "'><void property='name'><string>"
					+ source + "</string></void></object></void>";
		return write("board/" + name, text + "</object></java>");
	}

	/**
	 * Builds the model from board/panel.cp.xml holding node n with the given body, beside the
	 * solutions s.sln (sources a and b) and t.sln (source c), and selects n.
	 */
	ControlPanelModel model(String body) throws Exception {
		solution("s.sln", DP, "a", "b");
		solution("t.sln", DP, "c");
		write("board/panel.cp.xml", "<ControlPanel><Node name='n'>" + body + "</Node></ControlPanel>");
		model = new ControlPanelModel();
		model.setPath(new int[] { 0, 0 });
		return model;
	}

	/** As model(), with the solution s.sln loaded and the properties validated. */
	ControlPanelModel loaded(String body) throws Exception {
		model("<Solution name='s.sln'/>" + body);
		model.loadSolution();
		model.validateProperties();
		return model;
	}

	TreeNode node() {
		return model.getNode(model.getPath());
	}

	Object var(String name) {
		return model.getPropertyValues().get(name);
	}

	DataProcessor dp(String name) {
		// Looks in the model's current solution, so the answer changes once an action switches
		// solutions.
		return (DataProcessor) model.getSolution().getDataModel().findProcessorByName(name);
	}

	/** Answers the next question dialog: yes presses its default button, no closes it. */
	static void answer(boolean yes) {
		Display display = Display.getDefault();
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible()) {
						if (yes)
							shell.getDefaultButton().notifyListeners(org.eclipse.swt.SWT.Selection,
									new org.eclipse.swt.widgets.Event());
						else
							shell.close();
						return;
					}
				display.timerExec(200, this);
			}
		});
	}

	/** Runs the action and returns what it wrote to standard error. */
	static String errors(Runnable action) {
		// Restored in finally so a throwing action does not leave System.err redirected for later
		// tests.
		PrintStream saved = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			action.run();
		} finally {
			System.setErr(saved);
		}
		return out.toString();
	}
}
