package com.allelia.jscheduler.business.runner.javascript;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File handle behind the script's File object, opened with POSIX open flags: access mode 0 read,
 * 1 write, 2 read and write, plus 0x40 create, 0x200 truncate and 0x400 append. Offsets of -1
 * mean the current position; seek whence is 0 from the start, 1 from the current position, 2 from
 * the end.
 */
public class CRandomFile {
	private static final int O_ACCMODE = 3;
	private static final int O_RDONLY = 0;
	private static final int O_WRONLY = 1;
	private static final int O_CREAT = 0x40;
	private static final int O_TRUNC = 0x200;
	private static final int O_APPEND = 0x400;

	private RandomAccessFile file;
	private int flags;

	public void open(String path, int flags) throws IOException {
		File f = new File(path);
		if ((flags & O_CREAT) == 0 && !f.isFile()) {
			throw new FileNotFoundException(path);
		}
		this.flags = flags;
		file = new RandomAccessFile(f, (flags & O_ACCMODE) == O_RDONLY ? "r" : "rw");
		if ((flags & O_TRUNC) != 0 && (flags & O_ACCMODE) != O_RDONLY) {
			file.setLength(0);
		}
	}

	/**
	 * Returns the number of bytes read, -1 at the end of the file.
	 */
	public int read(byte[] data, long off) throws IOException {
		if ((flags & O_ACCMODE) == O_WRONLY) {
			throw new IOException("File not open for reading");
		}
		if (off >= 0) {
			file.seek(off);
		}
		int total = 0;
		while (total < data.length) {
			int n = file.read(data, total, data.length - total);
			if (n < 0) {
				return total == 0 ? -1 : total;
			}
			total += n;
		}
		return total;
	}

	public void write(byte[] data, long off) throws IOException {
		if ((flags & O_ACCMODE) == O_RDONLY) {
			throw new IOException("File not open for writing");
		}
		if ((flags & O_APPEND) != 0) {
			file.seek(file.length());
		} else if (off >= 0) {
			file.seek(off);
		}
		file.write(data);
	}

	public long seek(long offset, int whence) throws IOException {
		long base = 0;
		if (whence == 1) {
			base = file.getFilePointer();
		} else if (whence == 2) {
			base = file.length();
		}
		if (base + offset < 0) {
			throw new IOException("Invalid seek position");
		}
		file.seek(base + offset);
		return file.getFilePointer();
	}

	public void close() throws IOException {
		file.close();
	}
}
