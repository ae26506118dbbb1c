/*
 * Stands in for java.util.jar.Pack200, which Java 14 took out of the JDK, for the IzPack 4
 * compiler that builds the setup: the compiler asks for a packer even when no pack is packed
 * with Pack200. Only the members the compiler calls; the packing is handed on to the Pack200
 * of Apache Commons Compress. The build puts it into java.base (--patch-module) of the JVM
 * that runs the compiler.
 */
package java.util.jar;

import java.io.IOException;
import java.io.OutputStream;
import java.util.SortedMap;

public abstract class Pack200 {

	public interface Packer {
		SortedMap<String, String> properties();

		void pack(JarFile in, OutputStream out) throws IOException;
	}

	public static Packer newPacker() {
		final org.apache.commons.compress.java.util.jar.Pack200.Packer packer =
				org.apache.commons.compress.java.util.jar.Pack200.newPacker();
		return new Packer() {
			public SortedMap<String, String> properties() {
				return packer.properties();
			}

			public void pack(JarFile in, OutputStream out) throws IOException {
				packer.pack(in, out);
			}
		};
	}
}
