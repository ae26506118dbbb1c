/*
 * Tests the JAL-to-JavaScript translator. For the runtime tests, run translates a script and
 * evaluates the JavaScript with Mozilla Rhino, with one Host object bound under both Scheduler and
 * File, and returns the lines the script printed. Other tests check the IllegalArgumentException
 * messages that translate throws, its warnings, main's check mode over folders of input and
 * expected output, a lexer and parser pipeline run straight on a UTF-8 file, and compareTwoFiles.
 */
package com.allelia.jal2js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CommonTokenStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class JAL2JSTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Stand-ins for the runner's Scheduler and File host objects: output is collected, a missing file fails. */
	public static class Host {
		public List<String> out = new ArrayList<String>();

		public void stdOutput(String s) {
			out.add(s);
		}

		public String readAll(String path) {
			// Only existence is checked: the file is never read, and any existing path reads as
			// "content".
			if (!new File(path).exists()) throw new IllegalStateException("no file " + path);
			return "content";
		}
	}

	private List<String> run(String jal) throws Exception {
		String js = JAL2JS.translate(jal).getCode();
		Host host = new Host();
		// Context.enter binds a Rhino context to this thread; Context.exit in the finally block
		// releases it even when evaluation throws.
		Context cx = Context.enter();
		try {
			ScriptableObject scope = cx.initStandardObjects();
			// Scheduler and File both resolve to the same Host, so output and file reads go
			// through one object.
			ScriptableObject.putProperty(scope, "Scheduler", Context.javaToJS(host, scope));
			ScriptableObject.putProperty(scope, "File", Context.javaToJS(host, scope));
			// Script errors, including the Host's IllegalStateException, come out of
			// evaluateString as exceptions to the caller.
			cx.evaluateString(scope, js, "jal", 1, null);
		} finally {
			Context.exit();
		}
		return host.out;
	}

	@Test
	public void convertedScriptRunsWithErrorHandlingAndUserStatements() throws Exception {
		File existing = tmp.newFile("in.txt");
		// 2 + 3 * 2 gives 8 only if * binds tighter than +. Greet turns the read text into "hello
		// content". The second FileReadAll fails and jumps to failed:, which skips "not reached",
		// and control then falls through to done:.
		List<String> out = run(
				"// a comment\n"
				+ "Dim( count, number )\n"
				+ "Dim( text, string )\n"
				+ "count = 2 + 3 * 2\n"
				+ "FileSave( output, \"count \" + count )\n"
				+ "OnErrorGoTo( failed )\n"
				+ "FileReadAll( \"" + existing.getPath().replace("\\", "\\\\") + "\", text )\n"
				+ "Greet( text, text )\n"
				+ "ConsoleOutput( text )\n"
				+ "FileReadAll( \"" + new File(tmp.getRoot(), "missing").getPath().replace("\\", "\\\\") + "\", text )\n"
				+ "ConsoleOutput( \"not reached\" )\n"
				+ "GoTo( done )\n"
				+ "failed:\n"
				+ "ConsoleOutput( \"handled\" )\n"
				+ "done:\n"
				+ "ConsoleOutput( \"done\" )\n"
				+ "BEGIN string Greet( string who )\n"
				+ "  Greet = \"hello \" + who\n"
				+ "END Greet\n");
		assertEquals("[count 8, hello content, handled, done]", out.toString());
	}

	@Test
	public void resumeNextSkipsFailingStatement() throws Exception {
		// With OnErrorResumeNext the failing read is skipped and the next statement still prints.
		List<String> out = run("Dim( t, string )\nOnErrorResumeNext\nFileReadAll( \"/no/such/file\", t )\nConsoleOutput( \"after\" )\n");
		assertEquals("[after]", out.toString());
	}

	@Test
	public void errorWithoutHandlingStopsTheScript() throws Exception {
		try {
			run("Dim( t, string )\nFileReadAll( \"/no/such/file\", t )\nConsoleOutput( \"after\" )");
			fail();
		} catch (Exception e) {
			// The Host's "no file" message must still be part of the exception's message after
			// Rhino passes it on.
			assertTrue(e.getMessage(), e.getMessage().contains("no file"));
		}
	}

	@Test
	public void unparsableLineGivesTheParserError() throws Exception {
		try {
			JAL2JS.translate("Dim( x, number )\nx = = 2\n");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("line 2:4"));
		}
	}

	@Test
	public void wrongArgumentsAreRejected() throws Exception {
		try {
			JAL2JS.translate("FileSave( \"a\" )");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("FileSave takes 2 arguments"));
		}
		try {
			JAL2JS.translate("Dim( x, money )");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("unknown type money"));
		}
	}

	@Test
	public void unknownStatementGivesWarning() throws Exception {
		List<String> warnings = JAL2JS.translate("RegistryGetKey( \"k\", \"v\" )\n").getWarnings();
		assertEquals(1, warnings.size());
		assertTrue(warnings.toString(), warnings.get(0).contains("RegistryGetKey has no JavaScript counterpart"));
	}

	@Test
	public void jumpsNeedALabelInTheirOwnBlock() throws Exception {
		try {
			JAL2JS.translate("GoTo( nowhere )\n");
			fail();
		} catch (IllegalArgumentException e) {
			// The label is reported in upper case although the script wrote it in lower case.
			assertTrue(e.getMessage(), e.getMessage().contains("label NOWHERE is not defined"));
		}
		try {
			// The label is defined at the top level but jumped to from inside block F, so it is
			// outside that block.
			JAL2JS.translate("failed:\nBEGIN F( )\nOnErrorGoTo( failed )\nEND F\n");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("label FAILED is outside this block"));
		}
	}

	@Test
	public void checkComparesFolderWithExpectedOutput() throws Exception {
		File in = tmp.newFolder("in");
		File out = tmp.newFolder("out");
		File etalon = tmp.newFolder("etalon");
		write(new File(in, "a.jal"), "ConsoleOutput( \"a\" )\n");
		write(new File(in, "b.jal"), "ConsoleOutput( \"b\" )\n");
		write(new File(etalon, "a.jal.output.js"), JAL2JS.translate("ConsoleOutput( \"a\" )\n").getCode());
		// b's expected file comes from different text, so b must be reported as an error while a
		// is reported ok.
		write(new File(etalon, "b.jal.output.js"), JAL2JS.translate("ConsoleOutput( \"x\" )\n").getCode());
		// The template path is relative to the module root, and check takes it as its first
		// argument after the mode.
		String stg = new File("src/main/resources/template/JavaScript.stg").getPath();

		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is redirected to capture the report main prints, and restored in the finally
		// block even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			JAL2JS.main(new String[] { "check", stg, in.getPath(), out.getPath(), etalon.getPath() });
		} finally {
			System.setOut(old);
		}
		String report = buf.toString();
		assertTrue(report, report.contains("Test a.jal:ok"));
		assertTrue(report, report.contains("Test b.jal:error"));
	}

	@Test
	public void fileWithMultibyteCharsTranslatesLikeItsText() throws Exception {
		String jal = "ConsoleOutput( \"Grüße\" )\n";
		String expected = JAL2JS.translate(jal).getCode();
		File in = tmp.newFile("m.jal");
		Files.write(in.toPath(), jal.getBytes(StandardCharsets.UTF_8));
		// The file stream is read as UTF-8 and its result must equal what translating the same
		// string gives.
		JAL2JSParser g = new JAL2JSParser(new CommonTokenStream(new JAL2JSLexer(new ANTLRNoCaseFileStream(in.getPath(), "UTF-8"))));
		g.setTemplateLib(JAL2JS.templates);
		assertEquals(expected, g.program().getTemplate().toString());
	}

	@Test
	public void filesWithMoreLinesDoNotCompareEqual() throws Exception {
		File a = tmp.newFile("a.js");
		File b = tmp.newFile("b.js");
		write(a, "x\ny\n");
		write(b, "x\n");
		assertFalse(JAL2JS.compareTwoFiles(a, b));
		// Checked in both orders, so an extra line fails whichever of the two files holds it.
		assertFalse(JAL2JS.compareTwoFiles(b, a));
	}

	private static void write(File f, String s) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(s);
		w.close();
	}
}
