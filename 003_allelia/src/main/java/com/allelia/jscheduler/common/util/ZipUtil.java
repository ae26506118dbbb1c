/*
 * Extracts zip archives into a directory and builds them from a list of files or from a directory
 * tree, turning any failure into a SchedException with INPUT_OUTPUT_ERROR. unzip rewrites each
 * entry name into a path under the destination, checks it with checkInsideDir, and collects the
 * written paths. zip stores each listed file under its bare name. zipRecursive starts the private
 * recursive zip overload, which names entries relative to the top directory.
 */
package com.allelia.jscheduler.common.util;

import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;
import com.allelia.jscheduler.common.SchedException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * <p>Sched에서 사용하는 압축 유틸리티.</p>
 */
public class ZipUtil {
	/**
	 * Chunk size for copy loops and buffered streams; every read buffer here must hold at least
	 * this many bytes.
	 */
	static final int BUFFER = 2048;
	private static Logger log = Logger.getLogger(ZipUtil.class);

	/**
	 * 지정된 zip파일의 압축을 해제한다.
	 * @param zipFilePath zip파일 이름
	 * @param destDir zip파일을 풀 디렉토리
	 * @throws SchedException
	 */
	public static String[] unzip(String zipFilePath, String destDir) throws SchedException {
        int i;
        log.debug("unzip(): " + zipFilePath);
        Collection fileList = new ArrayList();
        // Only element 0 of this split is used, as the prefix matched against entry paths; element
        // 0 of the split at 444 is the directory created before writing.
        String zipFilePathArr[] = JavaScriptCommand.execSplitFileName(zipFilePath);
        String fileSeparator = System.getProperty("file.separator");
        try {
            // Canonical form of the destination, computed once as the reference for
            // checkInsideDir; canonicalising drops the trailing separator.
            String baseDir = new File(destDir + fileSeparator).getCanonicalPath();
            FileInputStream fis = new FileInputStream(zipFilePath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            try {
            ZipEntry entry;
            // getNextEntry positions the stream at the start of each entry's data, so the read
            // loop at 452 copies only that entry.
            while ((entry = zis.getNextEntry()) != null) {
                String tempStr = null;
                if (entry.isDirectory()) {
                    // Both slash styles become the local separator, so names written with either
                    // style compare against the split zip path.
                    tempStr = StringUtil.replaceAll(entry.getName(), "\\", fileSeparator);
                    tempStr = StringUtil.replaceAll(tempStr, "/", fileSeparator);
                    // If a directory entry begins with the zip file's element-0 prefix, that
                    // prefix is replaced by destDir; otherwise the whole entry name is appended to
                    // destDir.
                    if (tempStr.startsWith(zipFilePathArr[0])) {
                        tempStr = destDir+fileSeparator+tempStr.substring(zipFilePathArr[0].length());
                    } else {
                        if (tempStr.startsWith(fileSeparator)) {
                            tempStr = destDir+tempStr;
                        } else {
                            tempStr = destDir+fileSeparator+tempStr;
                        }
                    }
                    // Runs after the rewrite and before anything is created, so a rejected entry
                    // writes nothing to disk.
                    checkInsideDir(baseDir, tempStr, entry.getName());
                    fileList.add(tempStr);
                    File f = new File(tempStr);
                    if (!f.exists() ||(f.exists() && !f.isDirectory())) {
                        f.mkdirs();
                    }
                } else {
                    log.debug("Unzipping: " + entry);
                    int size;
                    byte[] buffer = new byte[2048];
                    tempStr = StringUtil.replaceAll(entry.getName(), "\\", fileSeparator);
                    tempStr = StringUtil.replaceAll(tempStr, "/", fileSeparator);
                    String tempStrArr[] = JavaScriptCommand.execSplitFileName(tempStr);
                    // A file entry whose element-0 part equals the zip's element 0 keeps only its
                    // element-1 part, placed directly under destDir.
                    if (tempStrArr[0].equals(zipFilePathArr[0])) {
                        tempStr = destDir+fileSeparator+tempStrArr[1];
                    } else {
                        if (tempStr.startsWith(fileSeparator)) {
                            tempStr = destDir+tempStr;
                        } else {
                            tempStr = destDir+fileSeparator+tempStr;
                        }
                    }
                    // Example: destDir "/data/out" and entry "../x" give "/data/out/../x", which
                    // resolves to "/data/x"; that is outside "/data/out/", so unzip stops with a
                    // SchedException.
                    checkInsideDir(baseDir, tempStr, entry.getName());
                    fileList.add(tempStr);
                    String destPath = tempStr;
                    String destPathArr[] = JavaScriptCommand.execSplitFileName(destPath);
                    File f = new File(destPathArr[0]);
                    if (!f.exists() ||(f.exists() && !f.isDirectory())) {
                        f.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(destPath);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
                    try {
                    // Returns -1 at the end of the current entry, not of the archive.
                    while ((size = zis.read(buffer, 0, BUFFER)) != -1) {
                        bos.write(buffer, 0, size);
                    }
                    bos.flush();
                    } finally {
                    bos.close();
                    }
                }
            }
            } finally {
            zis.close();
            }
        } catch (Exception e) {
            log.error(e);
            // Files already extracted before the failure stay on disk.
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e.getMessage());
        }
        // Directory and file paths appear in entry order, as built from destDir rather than in
        // canonical form.
        Object objectArr[] = fileList.toArray();
        String resultArr[] = new String[objectArr.length];
        for (i = 0; i < objectArr.length; i++) {
            resultArr[i] = objectArr[i].toString();
        }
        return resultArr;
	}
	
	/**
	 * Throws IOException when the canonical path is neither baseDir itself nor below it.
	 */
	private static void checkInsideDir(String baseDir, String path, String entryName) throws IOException {
		String target = new File(path).getCanonicalPath();
		// Appending the separator keeps a sibling such as "/data/outside" from matching
		// "/data/out". The check skips it when baseDir already ends with one, as a filesystem root
		// does.
		String prefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
		if (!target.equals(baseDir) && !target.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
	}
	
	/**
	 * 파일 경로 배열을 지정된 zip파일로 압축한다.
	 * @param zipFilePath zip파일 이름
	 * @param filePathArr 압축될 파일 경로 배열
	 * @throws SchedException
	 */
	public static void zip(String zipFilePath, String filePathArr[]) throws SchedException {
        int i;
        log.debug("zip(): " + zipFilePath);
        try {
            FileOutputStream fos = new FileOutputStream(zipFilePath);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            try {
          
            byte[] data = new byte[BUFFER];
            int size;
            for (i = 0; i < filePathArr.length; i++) {
                log.debug("Zipping: " + filePathArr[i]);
                FileInputStream fis = new FileInputStream(filePathArr[i]);
                BufferedInputStream bis = new BufferedInputStream(fis, BUFFER);
                try {
                // Each file is stored under element 1 of the split only, so two inputs with the
                // same element 1 make putNextEntry throw a duplicate-entry ZipException.
                String filePathArr2[] = JavaScriptCommand.execSplitFileName(filePathArr[i]);
                String zipEntryId = filePathArr2[1];
                zos.putNextEntry(new ZipEntry(zipEntryId));
                while ((size = bis.read(data, 0, BUFFER)) != -1) {
                    zos.write(data, 0, size);
                }
                } finally {
                bis.close();
                }
                zos.closeEntry();
            }
            } finally {
            zos.close();
            }
        } catch (Exception e) {
            log.error(e);
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e.getMessage());
        }
	}
	
	private static void zip(File file, int basePathLength, String relativePath, ZipOutputStream zos) throws IOException {
        // A missing file is only logged; the FileInputStream below then throws
        // FileNotFoundException.
        if (!file.exists()) {
            log.debug("file not found");
        }
        String filePath;
        byte[] data = new byte[BUFFER];
        // Example: relativePath "/tmp/d/" and basePathLength 7 give fullPath "/tmp/d/a.txt", whose
        // entry name becomes "a.txt".
        String fullPath = relativePath + file.getName();
        if (!file.isDirectory()) {
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis, BUFFER);
            try {
            filePath = fullPath;
            // Backslashes become '/', the separator the zip format uses in entry names.
            zos.putNextEntry(new ZipEntry(new ZipEntry(filePath.substring(basePathLength).replace('\\', '/'))));
            int count;
            while ((count = bis.read(data, 0, BUFFER)) != -1) {
                zos.write(data, 0, count);
            }
            } finally {
            bis.close();
            }
            zos.closeEntry();
        } else {
            String filePathList[] = new File(fullPath).list();
            filePath = fullPath + File.separator;
            // The trailing '/' makes the entry read back as a directory through
            // ZipEntry.isDirectory; it has no data, so it is closed at once.
            zos.putNextEntry(new ZipEntry(filePath.substring(basePathLength).replace('\\', '/')));
            zos.closeEntry();
            for (int i = 0; i < filePathList.length; i++) {
                // Children get this directory's path plus separator as relativePath, so
                // "sub/b.txt" keeps its folder while basePathLength stays fixed.
                zip(new File(filePath + filePathList[i]), basePathLength, filePath, zos);
            }
        }
	}
	
	/**
	 * 지정된 디렉토리를 지정된 zip파일로 압축한다.
	 * @param zipFilePath zip파일 이름
	 * @param dirPath 압축될 디렉토리 경로
	 * @throws SchedException
	 */
	public static void zipRecursive(String zipFilePath, String dirPath) throws SchedException {
        try {
            int basePathLength = dirPath.length();
            String filePathList[] = new File(dirPath).list();
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
            try {
            for (int i = 0; i < filePathList.length; i++) {
                // The +1 skips the separator added after dirPath, so entry names start below the
                // directory and exclude its own name.
                zip(new File(dirPath + File.separator + filePathList[i]), basePathLength + 1, dirPath + File.separator, zos);
            }
            } finally {
            zos.close();
            }
        } catch (Exception e) {
            log.error(e);
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e.getMessage());
        }
	}

}
