package com.allelia.jscheduler.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblalio.license.RecordCipher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.MessageFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The setup's rules through CommandLineInstaller.main, as `java -jar setup.jar` runs it: a help
 * flag anywhere and arguments it does not take print the usage and install nothing, a target
 * folder it cannot write is refused with its message before anything is written, and a licence
 * key is written to the target's licence file as given. IzPack is not on the test class path, so
 * the hand-over to its installer only reports that it cannot be loaded.
 */
public class CommandLineInstallerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String setup(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			CommandLineInstaller.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void helpAndArgumentsItDoesNotTakePrintTheUsage() {
		File target = new File(tmp.getRoot(), "app");
		String help = setup(CommandLineInstaller.NOGUI, target.getPath(), "C", "U", "-h");
		assertTrue(help, help.contains(CommandLineInstaller.USAGE));
		String wrong = setup(target.getPath(), CommandLineInstaller.NOGUI);
		assertTrue(wrong, wrong.contains(CommandLineInstaller.ERROR_INCORRECT_PARAMETERS));
		assertTrue(wrong, wrong.contains(CommandLineInstaller.USAGE));
		assertFalse("nothing is installed", target.exists());
	}

	@Test
	public void refusesATargetFolderItCannotWrite() throws Exception {
		File target = new File(tmp.newFile("a-file"), "app");
		String out = setup(CommandLineInstaller.NOGUI, target.getPath(), "ACME", "Jane Doe", "K-1");
		assertTrue(out, out.contains(MessageFormat.format(CommandLineInstaller.ERROR_TARGET_DIR_INCORRECT, target.getPath())));
		assertFalse(out, out.contains(MessageFormat.format(CommandLineInstaller.INFO_INSTALL_TO, target.getPath())));
		assertFalse(target.exists());
	}

	@Test
	public void writesTheLicenceKeyAsGivenOnlyWhenAKeyIsGiven() throws Exception {
		File target = new File(tmp.getRoot(), "new folder/app");
		setup(CommandLineInstaller.NOGUI, target.getPath(), "ACME & Sons", "Jane Doe", "AB12-cd34 ef");
		File licence = new File(target, "license");
		assertTrue("licence file written", licence.isFile());
		assertArrayEquals("AB12-cd34 ef||Jane Doe||ACME & Sons".getBytes("UTF-8"),
				RecordCipher.getInstance().decrypt(Files.readAllBytes(licence.toPath())));

		File trial = new File(tmp.getRoot(), "trial");
		setup(CommandLineInstaller.NOGUI, trial.getPath(), "ACME", "Jane Doe");
		assertTrue("target created", trial.isDirectory());
		assertFalse("no key, no licence file: the 30-day evaluation", new File(trial, "license").exists());
	}
}
