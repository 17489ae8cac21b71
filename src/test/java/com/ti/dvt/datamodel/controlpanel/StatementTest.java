/*
 * Runs buttons whose statements reach outside the model: HTTP to a local target, JavaScript,
 * property files, shell commands in the bin folder and symbol loading. Each test checks the
 * variables, files or error output left behind, including failures that must or must not stop
 * their button.
 */
package com.ti.dvt.datamodel.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.dvt.symbolmanager.SymbolManager;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Test;

import standin.TargetDevice;

/** HTTP, Java, ReadProperty and WriteProperty, CMD and SymbolAccess. */
public class StatementTest extends PanelTestSupport {
	String read(String name) throws Exception {
		return Files.readString(new File(folder.getRoot(), name).toPath());
	}

	@Test
	public void fetchesFromTheTarget() throws Exception {
		write("target/status.txt", "ready\nmore\n");
		write("target/dir/a b.txt", "payload");
		// The device serves the target folder; its URL goes into variable Url, which each HTTP
		// statement joins with a path.
		TargetDevice device = new TargetDevice(0, new File(folder.getRoot(), "target"));
		try {
			loaded("<Property name='Url' value=\"'" + device.getURL() + "'\"/><ActionNode button='Get'>"
					+ "<HTTP URL=\"Url'status.txt'\" result='r'/><HTTP URL=\"Url'status.txt'\" destination=\"'copy.txt'\"/>"
					+ "<HTTP URL=\"Url'cgi'\" source=\"'dir/a b.txt'\" destination=\"'got.txt'\" result='done'/></ActionNode>"
					+ "<ActionNode button='Missing'><HTTP URL=\"Url'cgi'\" source=\"'none'\" destination=\"'x'\"/></ActionNode>"
					+ "<ActionNode button='Ignored'><HTTP URL=\"Url'cgi'\" source=\"'none'\" destination=\"'x'\""
					+ " ignoreError='yes' result='failed'/></ActionNode><ActionNode button='Again'>"
					+ "<HTTP URL=\"Url'status.txt'\" destination=\"'copy.txt'\" overwriteConfirm=\"'Overwrite'\"/></ActionNode>");
			assertTrue(model.runButton("Get"));
			// With only a result, r gets the first line and its newline, while a destination
			// receives the whole file under board.
			assertEquals("ready\n", var("r"));
			assertEquals("ready\nmore\n", read("board/copy.txt"));
			assertEquals("payload", read("board/got.txt"));
			// With a source and a destination, got.txt holds the source file's text and done holds
			// its absolute path.
			assertEquals(folder.getRoot() + "/board/got.txt", var("done"));
			// A missing source fails the button unless ignoreError is set; with it set the press
			// succeeds and failed is still defined.
			assertFalse(model.runButton("Missing"));
			assertTrue(model.runButton("Ignored"));
			assertTrue(model.getPropertyValues().containsKey("failed"));
			write("board/copy.txt", "old");
			// Declining the overwrite question keeps the old file, and the button still counts as
			// run.
			answer(false);
			assertTrue(model.runButton("Again"));
			assertEquals("old", read("board/copy.txt"));
		} finally {
			device.stop();
		}
	}

	@Test
	public void evaluatesJavaScript() throws Exception {
		// x is 3, and joining it with ' * 2' gives the script 3 * 2, so y is 6. The second script
		// comes from the element text, and the third does not parse and leaves bad undefined.
		loaded("<Property name='x' value=\"'3'\"/><ActionNode button='J'><Java statement=\"x' * 2'\" result='y'/>"
				+ "<Java result='n'>'[1, 2].length'</Java><Java statement=\"'nosuch('\" result='bad'/></ActionNode>");
		assertTrue(model.runButton("J"));
		assertEquals(6, ((Number) var("y")).intValue());
		assertEquals(2, ((Number) var("n")).intValue());
		assertFalse(model.getPropertyValues().containsKey("bad"));
	}

	@Test
	public void writesAndReadsVariables() throws Exception {
		loaded("<Property name='a' value=\"'1'\"/><Property name='b' value=\"'two words'\"/><ActionNode button='W'>"
				+ "<WriteProperty name='a,b,missing' filename=\"SolutionDir'/vars.properties'\"/></ActionNode>"
				+ "<ActionNode button='R'><Set name='a' value=\"'changed'\"/>"
				+ "<ReadProperty filename=\"SolutionDir'/vars.properties'\"/><ReadProperty filename=\"'none'\"/></ActionNode>");
		assertTrue(model.runButton("W"));
		Properties saved = new Properties();
		// missing has no variable, so only a and b reach the file.
		saved.load(new FileReader(new File(folder.getRoot(), "board/vars.properties")));
		assertEquals("two words", saved.get("b"));
		assertEquals(2, saved.size());
		assertTrue(model.runButton("R"));
		// Reading the file back restores a to 1 over changed, and reading a file that does not
		// exist does not fail the button.
		assertEquals("1", var("a"));
	}

	@Test
	public void runsCommandsInTheBinFolder() throws Exception {
		write("args.sh", "printf '%s\\n' \"$@\" > out.txt");
		write("fail.sh", "echo broken > err.txt; exit 3");
		write("loud.sh", "head -c 300000 /dev/zero; head -c 300000 /dev/zero >&2");
		// w is a b, and the quotes around it make args.sh receive two arguments, a b and c,
		// written one per line.
		loaded("<Property name='w' value=\"'a b'\"/><ActionNode button='Run'><CMD cmd=\"'sh args.sh &quot;'w'&quot; c'\"/>"
				+ "</ActionNode><ActionNode button='Loud'><CMD cmd=\"'sh loud.sh'\"/></ActionNode><ActionNode button='Ask'><CMD cmd=\"'sh fail.sh'\" verify=\"'really?'\"/></ActionNode>"
				+ "<ActionNode button='Fail'><CMD cmd=\"'sh fail.sh'\" errorFile=\"'" + folder.getRoot() + "/err.txt'\"/></ActionNode>");
		assertTrue(model.runButton("Run"));
		assertEquals("a b\nc\n", read("out.txt"));
		// A command that writes more than a pipe holds still ends.
		String[] loud = new String[1];
		Thread thread = new Thread(() -> loud[0] = "" + model.runButton("Loud"));
		thread.setDaemon(true);
		thread.start();
		thread.join(20000);
		assertEquals("true", loud[0]);
		// Declining the verify question skips the command, so fail.sh never writes err.txt.
		answer(false);
		assertTrue(model.runButton("Ask"));
		assertFalse(new File(folder.getRoot(), "err.txt").exists());
		String[] result = new String[1];
		// A non-zero exit fails the button, the errorFile's text appears on standard error, and
		// the file no longer exists afterwards.
		assertTrue(errors(() -> result[0] = "" + model.runButton("Fail")).contains("broken"));
		assertEquals("false", result[0]);
		assertFalse(new File(folder.getRoot(), "err.txt").exists());
	}

	@Test
	public void loadsTheSymbolsOfAnExecutable() throws Exception {
		File program = new File(folder.getRoot(), "program");
		// The running process's own executable serves as a binary with symbols; the second
		// SymbolAccess names no real file and still lets the button pass.
		Files.copy(Paths.get("/proc/self/exe"), program.toPath());
		loaded("<ActionNode button='Load'><SymbolAccess symbolfile=\"'" + program + "'\"/>"
				+ "<SymbolAccess symbolfile='Nothing'/></ActionNode>");
		assertTrue(model.runButton("Load"));
		program.delete();
		// Read before the file went away, so the symbol manager answers from what it loaded.
		assertFalse(SymbolManager.get().getSymbolPackage(new String[] { program.getPath() }, null).isEmpty());
		assertTrue(SymbolManager.get().getSymbolPackage(new String[] { "none" }, null).isEmpty());
	}
}
