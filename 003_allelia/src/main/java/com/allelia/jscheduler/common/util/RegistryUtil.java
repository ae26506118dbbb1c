/*
 * Reads and writes the Windows registry by running regedit rather than calling a native API.
 * Writes build a .reg text file in a temp file and import it with regedit /S. That file holds the
 * header, a bracketed key line, then quoted name=data lines. Reads export the key with regedit /E
 * and parse the export with ini4j's Reg. Key paths pass checkKeyPath and texts pass checkLine
 * before they go into a file, because a quote or line break would end a line or section early.
 * execCommand runs the regedit calls of every method except setValue, and ServiceUtil reuses it.
 */
package com.allelia.jscheduler.common.util;

import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;
import com.allelia.jscheduler.ui.misc.BrowserControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.ini4j.Reg;
import org.ini4j.Registry;

/**
 * Windows Registry utility class using regedit
 *
 */
public class RegistryUtil {
    // Registry type
    public static final String REG_DWORD = "dword:";
    /**
     * REG_SZ is the empty prefix, so setValue writes no type tag and a quoted string follows the
     * "=". The other prefixes come before hex data.
     */
    public static final String REG_SZ = "";
    public static final String REG_MULTY_SZ = "hex(7):";
    public static final String REG_EXPAND_SZ = "hex(2):";

    // Value Type
    public static final String STRING_TYPE = "STRING";
    public static final String NUMBER_TYPE = "NUMBER";

    // Cmd
    public static final String EXEC_REG = "regedit /S ";

    // Key and value list type
    public static final String ENUM_SUBKEYS = "SUBKEYS";
    public static final String ENUM_VALUES = "VALUES";

    /**
     * Regedit expects this header as the first line of an import file. The blank line after it
     * separates it from the first key section.
     */
    public static final String REG_FILE_HEAD = "Windows Registry Editor Version 5.00\r\n\r\n";

    /**
     * [REG_FILE_HEAD]
     * [keyPath]
     * "[valueName]"="type[data]"
     *
     * @param keyPath   [HKEY_LOCAL_MACHINE\SOFTWARE\...]
     * @param valueName [name of the value]
     * @param type      [REG_SZ : "" : dword, hex, hex(2)]
     * @param data      [value data]
     */
    public static void setValue(String keyPath, String valueName, String type, String data) {
        File file = null;
        try {
            checkKeyPath(keyPath);
            file = File.createTempFile("temp_", ".reg");
            // Example: keyPath "HKEY_CURRENT_USER\Software\X", name "n", type REG_DWORD and data
            // "255" give the header, then [HKEY_CURRENT_USER\Software\X], then "n"=dword:000000ff.
            String pack = REG_FILE_HEAD + "["
                    + keyPath + "]\r\n"
                    + quoteValueName(valueName) + "=";
            pack += type;
            // Backslashes are doubled before quotes are escaped, so the backslash added before
            // each quote is not doubled again. checkLine throws on a line break, and the catch
            // below only prints that.
            if (type.equals(REG_SZ)) pack += "\"" + StringUtil.replaceAll(StringUtil.replaceAll(checkLine(data), "\\", "\\\\"), "\"", "\\\"") + "\"";
            else if (type.equals(REG_DWORD)) pack += String.format("%08x", Long.parseLong(data));
            else if (type.equals(REG_EXPAND_SZ)) pack += toHexUtf16(data);
            else {
                // Any other type, such as REG_MULTY_SZ, writes each char as unpadded hex with no
                // terminator, so "Ab" becomes 41,62.
                char c[] = data.toCharArray();
                for (int i = 0; i < c.length; i++) {
                    if (i > 0) pack += ",";
                    pack += Long.toHexString((int) c[i]);
                }
            }

            // Rewrite file (including value)
            new JavaScriptCommand().execFileSave(file.getAbsolutePath(), pack);

            // Imports silently. waitFor keeps the temp file in place until regedit has read it.
            // Unlike the other public methods, this one does no Windows check, and any Throwable
            // is only printed, so callers cannot tell whether the value was written.
            Process process = Runtime.getRuntime().exec(EXEC_REG + "\"" + file.getCanonicalPath() + "\"");
            process.waitFor();
            process.destroy();
            file.delete();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The finally block removes the temp file on the failure path too. A second delete of
            // a file that is already gone just returns false.
            if (file != null) file.delete();
        }
    }

    /**
     * Get a key from registry
     *
     * @param keyPath   :
     * @param valueName :
     * @param type      :String Or Number
     * @return :
     * @throws Exception
     */
    public static Object getKey(String keyPath, String valueName, String type) throws Exception {
        if (!BrowserControl.isWindowsPlatform()) {
            throw new Exception("[RegistryUtil.getKey]: This command requires Windows OS.");
        }

        try {
            Object obj = null;

            String tmpf = DirFile.createTempFile();
            File file = new File(tmpf);

            checkKeyPath(keyPath);
            // Exports only the named key into the temp file. If the key does not exist, the file
            // stays missing or empty and the method returns "".
            execCommand(EXEC_REG + " /E \"" + file.getPath() + "\" \"" + keyPath + "\"");
            if (file.exists() && file.length() > 0) {
                Reg reg = new Reg(file);
                Registry.Key key = reg.get(keyPath);
                // STRING_TYPE returns the value as ini4j parsed it, and NUMBER_TYPE converts it to
                // a Double. Any other type leaves obj null.
                if (STRING_TYPE.equals(type)) {
                    obj = key.get(valueName);
                } else if (NUMBER_TYPE.equals(type)) {
                    obj = new Double(key.get(valueName, double.class).doubleValue());
                }
            }

            file.delete();

            // A missing value, an unknown type and a failed export all come back as "" instead of
            // null.
            return obj == null ? "" : obj;
        } catch (Exception ex) {
            // Rewraps the error with the method name in the message but keeps the original stack
            // trace, so logs still point at the failing line. Every public method here follows the
            // same pattern.
            Exception e = new Exception("An exception occurred in [RegistryUtil.getKey] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * Set a key to registry
     *
     * @param keyPath   :
     * @param valueName :
     * @param type      :String Or Number
     * @param value     :
     * @throws Exception
     */
    public static void setKey(String keyPath, String valueName, String type, String value) throws Exception {
        if (!BrowserControl.isWindowsPlatform()) {
            throw new Exception("[RegistryUtil.setKey]: This command requires Windows OS.");
        }

        try {
            String tmpf = DirFile.createTempFile();
            File file = new File(tmpf);

            checkKeyPath(keyPath);
            // Same file layout as setValue, but written with FileUtils and imported through
            // execCommand.
            StringBuilder sb = new StringBuilder(REG_FILE_HEAD + "["
                    + keyPath + "]\r\n"
                    + quoteValueName(valueName) + "=");

            if (STRING_TYPE.equals(type)) {
                sb.append("\"");
                sb.append(StringUtil.replaceAll(StringUtil.replaceAll(checkLine(value), "\\", "\\\\"), "\"", "\\\""));
                sb.append("\"\r\n");
            } else if (NUMBER_TYPE.equals(type)) {
                sb.append("\"");
                // Numbers are written as a quoted string, so "5" is stored as the text "5.0".
                // Non-numeric text throws NumberFormatException, which is wrapped below.
                sb.append(Double.parseDouble(value));
                sb.append("\"\r\n");
            }

            FileUtils.writeStringToFile(file, sb.toString());

            execCommand(EXEC_REG + "\"" + file.getPath() + "\"");

            file.delete();
        } catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [RegistryUtil.setKey] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * Delete a key from registry
     *
     * @param keyPath :
     * @throws Exception
     */
    public static void deleteKey(String keyPath) throws Exception {
        if (!BrowserControl.isWindowsPlatform()) {
            throw new Exception("[RegistryUtil.deleteKey]: This command requires Windows OS.");
        }

        try {
            String tmpf = DirFile.createTempFile();
            File file = new File(tmpf);

            checkKeyPath(keyPath);
            // The "[-path]" section removes the whole key. The lines built next also delete a
            // value named after the last path segment, in the parent key.
            StringBuilder sb = new StringBuilder(REG_FILE_HEAD + "[-" + keyPath + "]\r\n");
            String[] ss;
            int i = 1;
            // split takes a regex, so "\\\\" matches one backslash. Trace for
            // "HKEY_CURRENT_USER\Software\Foo": the segments are HKEY_CURRENT_USER, Software and
            // Foo. The first two are written with a trailing backslash, then "]" and "Foo"=-
            // follow, giving [HKEY_CURRENT_USER\Software\] and then "Foo"=-.
            if ((ss = keyPath.split("\\\\")) != null && ss.length > 0) {
                sb.append("[");
                for (String str : ss) {
                    if (i != ss.length) {
                        sb.append(str);
                        sb.append("\\");
                    } else {
                        sb.append("]\r\n");
                        sb.append("\"" + str + "\"=-");
                    }
                    i++;
                }
            }

            FileUtils.writeStringToFile(file, sb.toString());

            execCommand(EXEC_REG + "\"" + file.getPath() + "\"");

            file.delete();
        } catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [RegistryUtil.deleteKey] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * List
     *
     * @param keyPath :
     * @param type    :SubKeys Or Values
     * @return :
     * @throws Exception
     */
    public static String list(String keyPath, String type) throws Exception {
        if (!BrowserControl.isWindowsPlatform()) {
            throw new Exception("[RegistryUtil.list]: This command requires Windows OS.");
        }

        try {
            Object obj = null;

            String tmpf = DirFile.createTempFile();
            File file = new File(tmpf);

            checkKeyPath(keyPath);
            // Same export as getKey. The parsed key then yields either child key names or value
            // names.
            execCommand(EXEC_REG + " /E \"" + file.getPath() + "\" \"" + keyPath + "\"");

            StringBuilder sb = new StringBuilder();
            if (file.exists() && file.length() > 0) {
                Reg reg = new Reg(file);
                Registry.Key key = reg.get(keyPath);

                if (ENUM_SUBKEYS.equals(type)) {
                    // SubKeys list
                    boolean no = false;
                    // The flag puts ", " before every entry but the first, so children A and B
                    // give "A, B". An unknown type or a failed export returns "".
                    for (String s : key.childrenNames()) {
                        if (!no) no = true;
                        else sb.append(", ");

                        sb.append(s);
                    }
                } else if (ENUM_VALUES.equals(type)) {
                    // Values list
                    boolean no = false;
                    // keySet holds the value names of the key; the double cast only changes the
                    // declared element type.
                    for (String s : (Set<String>) (Set) key.keySet()) {
                        if (!no) no = true;
                        else sb.append(", ");

                        sb.append(s);
                    }
                }
            }

            file.delete();

            return sb.toString();
        } catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [RegistryUtil.list] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * A null path passes. A quote would close the quoted command argument, and CR or LF would end
     * the bracketed section line.
     */
    private static void checkKeyPath(String keyPath) {
        if (keyPath != null && (keyPath.indexOf('"') >= 0 || keyPath.indexOf('\r') >= 0 || keyPath.indexOf('\n') >= 0)) {
            throw new IllegalArgumentException("Invalid registry key path: " + keyPath);
        }
    }

    /**
     * Each .reg entry must stay on one line, so names and data containing CR or LF are rejected.
     * null passes through.
     */
    private static String checkLine(String text) {
        if (text != null && (text.indexOf('\r') >= 0 || text.indexOf('\n') >= 0)) {
            throw new IllegalArgumentException("Line break in registry text: " + text);
        }
        return text;
    }

    /**
     * Appends a NUL before encoding to UTF-16LE, so "A" gives the bytes 41,00,00,00, each printed
     * as two-digit hex.
     */
    private static String toHexUtf16(String text) {
        byte[] b = (text + "\0").getBytes(StandardCharsets.UTF_16LE);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) sb.append(",");
            sb.append(String.format("%02x", b[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * A null name is concatenated as the text "null" inside quotes. Otherwise a name such as a"b
     * is written as "a\"b".
     */
    private static String quoteValueName(String valueName) {
        if (valueName == null) return "\"" + valueName + "\"";
        return "\"" + StringUtil.replaceAll(StringUtil.replaceAll(checkLine(valueName), "\\", "\\\\"), "\"", "\\\"") + "\"";
    }

    public static String execCommand(String cmd) throws Exception {
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            int b;
            StringBuffer buffer = new StringBuffer();
            // Stdout is read to end of stream before waitFor, so the child cannot block on a full
            // output pipe. Stderr is not read, and the text is decoded with the platform default
            // charset.
            while ((b = br.read()) != -1) {
                buffer.append((char) b);
            }

            process.waitFor();

            process.destroy();

            return buffer.toString();
        } catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [RegistryUtil.execCommand] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }
}
