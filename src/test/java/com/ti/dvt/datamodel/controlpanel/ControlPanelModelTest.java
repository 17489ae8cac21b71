package com.ti.dvt.datamodel.controlpanel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.controlpanel.ControlPanelModel.TreeNode;

public class ControlPanelModelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes text to a file of the temporary folder and returns the file. */
	File write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	/** Builds a model in scripting mode from the temporary folder. */
	ControlPanelModel model() {
		System.setProperty("scripting", "true");
		System.setProperty("dirPath", folder.getRoot().getPath());
		return new ControlPanelModel();
	}

	@Test
	public void buildsTheTreeFromTheFolder() throws Exception {
		write("board/panel.cp.xml", "<ControlPanel><Node name='capture'>"
				+ "<ActionNode name='start' button='Run'/></Node><Node name='setup'/></ControlPanel>");
		write("empty/readme.txt", "no panel here");
		ControlPanelModel model = model();
		ArrayList<TreeNode> top = model.getChildren(new int[0]);
		assertEquals(1, top.size());
		assertEquals("board", top.get(0).getName());
		ArrayList<TreeNode> nodes = model.getChildren(new int[] { 0 });
		assertEquals("capture", nodes.get(0).getName());
		assertEquals("setup", nodes.get(1).getName());
		assertEquals("Run", model.getChildren(new int[] { 0, 0 }).get(0).getButton());
		assertEquals(top.get(0).getPath(), nodes.get(0).getPath());
	}
}
