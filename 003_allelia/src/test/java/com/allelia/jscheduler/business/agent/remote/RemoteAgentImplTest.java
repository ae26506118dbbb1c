package com.allelia.jscheduler.business.agent.remote;

import static org.junit.Assert.assertArrayEquals;

import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File upload to the agent as the master sends it: a zip in 64 KiB chunks, then a closing call. */
public class RemoteAgentImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A file whose zip takes several chunks arrives whole. */
	@Test
	public void uploadInSeveralChunks() throws Exception {
		byte[] data = new byte[200000];
		new Random(7).nextBytes(data);
		File src = new File(tmp.newFolder("master"), "data.bin");
		Files.write(src.toPath(), data);
		File dst = new File(tmp.newFolder("agent"), "data.bin");
		new JavaScriptCommand().transferTo(new RemoteAgentImpl(null), src.getPath(), dst.getPath());
		assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
	}

	/** Two downloads from the one agent whose chunk calls interleave each get their own file. */
	@Test
	public void interleavedDownloadsKeepTheirFiles() throws Exception {
		RemoteAgentImpl agent = new RemoteAgentImpl(null);
		File dir = tmp.newFolder("agent");
		byte[][] data = new byte[2][100000];
		String[] names = { new File(dir, "a.bin").getPath(), new File(dir, "b.bin").getPath() };
		ByteArrayOutputStream[] got = { new ByteArrayOutputStream(), new ByteArrayOutputStream() };
		for (int i = 0; i < 2; i++) {
			new Random(i).nextBytes(data[i]);
			Files.write(new File(names[i]).toPath(), data[i]);
			got[i].write(agent.transferFileFromAgent(names[i], true, false, false));
		}
		for (int i = 0; i < 2; i++) {
			got[i].write(agent.transferFileFromAgent(names[i], false, false, false));
			assertArrayEquals(data[i], got[i].toByteArray());
		}
	}
}
