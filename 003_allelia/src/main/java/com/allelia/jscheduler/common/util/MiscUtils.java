/*
 * Wraps operating-system queries and actions behind static methods: free disk space from
 * java.io.File, a screen grab saved as BMP, running a VBScript through cscript, free memory parsed
 * from WMIC output, and a process check via tasklist or ps. Shell commands go through
 * RegistryUtil.execCommand. The script and memory helpers first create a temporary file with
 * DirFile, put its path on the command line, and delete it after use or on failure. Most methods
 * catch any exception and throw a new Exception whose message names the method and whose stack
 * trace is copied from the original, so the original exception is not attached as a cause.
 */
package com.allelia.jscheduler.common.util;

import com.allelia.jscheduler.ui.misc.BrowserControl;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

/**
 * This class contains methods for use by various support code.
 * 
 */
public class MiscUtils {
	/**
	 * Written only by init, which sets it to 1; init is an instance method while the field is
	 * static, so calling it on any instance changes the value seen everywhere.
	 */
	public static int sys = 0;
	private static final String RUN_VBSCRIPT = "cscript ";
	/**
	 * The trailing '>' makes cmd redirect WMIC's CSV output into the file path appended after it,
	 * and /U makes that output UTF-16, which getFreeMemoryInfo reads back.
	 */
	private static final String SYSTEMINFO_PHYSICAL = "cmd /U /C WMIC OS Get FreePhysicalMemory /Format:CSV > ";
	private static final String SYSTEMINFO_VIRTUAL = "cmd /U /C WMIC OS Get FreeVirtualMemory /Format:CSV > ";
	private static final String WINDOWS_CHECK_CMD1 = "tasklist /NH /FI \"IMAGENAME eq ";
	private static final String WINDOWS_CHECK_CMD2 = "\"";
	private static final String UNIX_CHECK_CMD1 = " ps --no-heading -C \"";
	private static final String UNIX_CHECK_CMD2 = "\"";

	/**
	 * 初始化
	 */
	public void init() {
		sys = 1;
	}

	/**
	 * 获取磁盘空间信息
	 * 
	 * @param path 路径
	 * @return 剩余空间(Byte)
	 * @throws Exception
	 */
	public static long diskGetFreeSpace(String path) throws Exception {
		try {
			File drive = new File(path);
			// File.getFreeSpace reports bytes and returns 0 rather than throwing when the path
			// does not name a partition.
			return drive.getFreeSpace();
		} catch (Exception e) {
			Exception ex = new Exception("An exception occurred in " + "[MiscUtils.diskGetFreeSpace] method. " + e.getLocalizedMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	/**
	 * 获取磁盘空间信息(同diskGetFreeSpace)
	 * 
	 * @param path 驱动盘符
	 * @return 剩余空间(Byte)
	 */
	public static long diskGetFreeSpaceEx(String path) throws Exception {
		return diskGetFreeSpace(path);
	}

	/**
	 * 截取屏幕并以BMP格式保存
	 * 
	 * @param fileName 截图文件保存路径（例："c:\test.bmp"）
	 * @throws Exception
	 */
	public static void screenCapture(String fileName) throws Exception {
		// Checked outside the try, so this message reaches the caller without the method-name
		// wrapper.
		if (fileName == null)
			throw new Exception("It's necessary to set [filename] parameter");
		try {
			// 截取屏幕
			Robot robot = new Robot();
			// 获取默认工具包
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			// 获取屏幕大小
			Dimension screenSize = toolkit.getScreenSize();
			// The capture covers the default toolkit screen size starting at the origin.
			BufferedImage image = robot.createScreenCapture(new Rectangle(screenSize));
			ImageIO.write(image, "bmp", new File(fileName));
		} catch (Exception e) {
			Exception ex = new Exception("An exception occurred in " + "[MiscUtils.screenCapture] method. " + e.getLocalizedMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	/**
	 * 外部VBScript脚本执行
	 * 
	 * @param script 脚本(String)
	 * @throws Exception
	 */
	public static void VBScriptExecute(String script) throws Exception {
		String fileName = null;
		try {
			// 创建临时文件
			fileName = DirFile.createTempFileWithExtension("vbs");
			File file = new File(fileName);
			// 脚本内容保存到临时文件
			File sourceFile = new File(fileName);
			// The script is written with FileUtils' default encoding, then cscript is given the
			// file path; the file is deleted only after execCommand returns.
			FileUtils.writeStringToFile(sourceFile, script);
			RegistryUtil.execCommand(RUN_VBSCRIPT + file.getPath());

			// 删除临时文件
			File subFile = new File(fileName);
			subFile.delete();
		} catch (Exception e) {
			// fileName is still null if creating the temporary file failed, so in that case there
			// is nothing to delete.
			if (fileName != null)
				new File(fileName).delete();
			Exception ex = new Exception("An exception occurred in " + "[MiscUtils.VBScriptExecute] method. " + e.getLocalizedMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	/**
	 * 获取物理内存空间信息
	 * 
	 * @return 剩余物理内存(KByte)
	 * @throws Exception
	 */
	public static long memoryGetFree() throws Exception {
		try {
			return getFreeMemoryInfo(false);
		} catch (Exception e) {
			Exception ex = new Exception("An exception occurred in " + "[MiscUtils.memoryGetFree] method. " + e.getLocalizedMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	/**
	 * 获取物理内存与虚拟内存空间信息
	 * 
	 * @return 剩余虚拟内存+剩余物理内存(KByte)
	 * @throws Exception
	 */
	public static long memoryGetFreeEx() throws Exception {
		try {
			// Runs WMIC twice, each time with its own temporary file, and adds the two parsed
			// values.
			return getFreeMemoryInfo(false) + getFreeMemoryInfo(true);
		} catch (Exception e) {
			Exception ex = new Exception("An exception occurred in " + "[MiscUtils.memoryGetFreeEx] method. " + e.getLocalizedMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	/**
	 * 获取内存空间信息
	 * 
	 * @param type 内存类型(false:物理内存、true:虚拟内存)
	 * @return 剩余内存(KByte)
	 * @throws Exception
	 */
	private static long getFreeMemoryInfo(boolean type) throws Exception {
		File tmpFile = null;
		try {
			// 创建临时文件
			tmpFile = new File(DirFile.createTempFile());
			if (type == false) {
				RegistryUtil.execCommand(SYSTEMINFO_PHYSICAL + tmpFile.getPath());
			} else {
				RegistryUtil.execCommand(SYSTEMINFO_VIRTUAL + tmpFile.getPath());
			}
			// 获取临时文件的内容(WMIC /U 输出为UTF-16)
			String str = FileUtils.readFileToString(tmpFile, "UTF-16");
			// The value is taken from the second CSV field of the third line; for example,
			// lines[2] = "HOST,8123456" gives 8123456, and trim drops the trailing carriage
			// return. With fewer than three lines or fewer than two fields, the result stays 0.
			String[] lines = str.split("\n");
			long freeMemory = 0;
			if (lines != null && lines.length >= 3) {
				String[] values = lines[2].split(",");
				if (values != null && values.length >= 2) {
					freeMemory = Long.parseLong(values[1].trim());
				}
			}
			// 删除临时文件
			tmpFile.delete();
			return freeMemory;
		} catch (Exception e) {
			e.printStackTrace();
			if (tmpFile != null)
				tmpFile.delete();
			Exception ex = new Exception("An exception occurred in " + "[MiscUtils.getFreeMemoryInfo] method. " + e.getLocalizedMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	/**
	 * 让出当前线程的执行权
	 */
	public static void yield() {
		Thread.yield();
	}

	/**
	 * 判断进程是否存在
	 * 
	 * @param taskName 进程name
	 * @return 进程存在时为true
	 * @throws Exception
	 */
	public static boolean isTaskRunning(String taskName) throws Exception {
		try {
			String cmd = null;
			// Any platform other than Windows is given the ps form, which relies on ps accepting
			// --no-heading and -C.
			if (BrowserControl.isWindowsPlatform()) {
				cmd = WINDOWS_CHECK_CMD1 + taskName + WINDOWS_CHECK_CMD2;
			} else {
				cmd = UNIX_CHECK_CMD1 + taskName + UNIX_CHECK_CMD2;
			}
			if (cmd == null) {
				return false;
			} else {
				String result = RegistryUtil.execCommand(cmd);
				// Matching is a substring search of the raw command output: a null result gives
				// false, and so does a match found only at index 0.
				return result != null && result.indexOf(taskName) > 0;
			}
		} catch (Exception e) {
			Exception ex = new Exception("An exception occurred in " + "[MiscUtil.isTaskRunning] method. " + e.getLocalizedMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}
}
