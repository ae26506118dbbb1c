/*
 * Serves message strings, images and raw bytes from the classpath. Property bundles are looked up
 * by the integer ids below through the bundle table, loaded on first use and cached in resources,
 * so each bundle is read once. get and its overloads read the COMMON bundle and can fill
 * MessageFormat placeholders. The mnemonic helpers read a "<key>.mnemonic" entry stored next to
 * the label text. The image helpers return null instead of images once setDoNotCreateImages(true)
 * has been called.
 */
package com.allelia.jscheduler.common.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * Utility class of java resources.
 *
 */
public final class Resources {

    private static Logger log = Logger.getLogger(Resources.class);
    public static final String GLOBAL_RES_PREFIX = "Global.";
    public static final String IMAGE_PATH = "com/allelia/jscheduler/ui/res/";


    /**
     * Bundle ids. Only COMMON has a row in bundle, so getProperties returns null for any other id.
     */
    public static final int ROOT = 0;
    public static final int COMMON = 1;
    public static final int UTIL = 2;
    public static final int UI = 3;
    public static final int UI_DIALOGS = 4;
    public static final int UI_JOB_WIZARD = 5;
    public static final int UI_MISC = 6;
    public static final int UI_MODELS = 7;

    /**
     * Each row pairs a bundle id with a resource path resolved from the classpath root.
     */
    private static Object[][] bundle = {
            {new Integer(COMMON), "message.properties"},
    };

    /**
     * Cache of loaded Properties keyed by bundle id, filled by getProperties.
     */
    private static Map resources = new TreeMap();
    private static boolean doNotCreateImages = false;

    public static void setDoNotCreateImages(boolean doNotCreateImages) {
        Resources.doNotCreateImages = doNotCreateImages;
    }

    public static Properties getProperties(int bundleId) {
        String methodTag = "getProperties(...) : ";

        Integer bundleKey = new Integer(bundleId);
        Properties properties = (Properties) resources.get(bundleKey);
        // On a cache miss, scans the table for the id. If the resource is missing or unreadable,
        // the error is logged and the empty Properties is still cached, so loading is not retried.
        if (properties == null)
            for (int i = 0; i < bundle.length; i++)
                if (((Integer) bundle[i][0]).intValue() == bundleId) {
                    String resourcePath = (String) bundle[i][1];
                    properties = new Properties();
                    try {
                        properties.load(Resources.class.getClassLoader().getResourceAsStream(resourcePath));
                    } catch (Exception e) {
                        log.error(methodTag, e);
                    }
                    resources.put(bundleKey, properties);
                    break;
                }

        return properties;
    }

    public static String get(String name) {
        return getStringNew(COMMON, name);
    }

    public static String getStringNew(int bundleId, String name) {
        String methodTag = "getStringNew(" + name + ") : ";
        // A missing key is logged and returned as null.
        String string = getProperties(bundleId).getProperty(name);
        if (string == null) log.error(methodTag + "resource not found");
        return string;
    }

    public static char getMnemonic(String keyBase) {
        String s = get(keyBase);
        // Returns the first char of the value, or '\0' when the key is missing.
        return s != null ? s.charAt(0) : '\0';
    }

    public static void setMnemonic(JLabel label, JComponent component, String keyBase) {
        label.setLabelFor(component);

        // The mnemonic entry is read as keyBase + ".mnemonic", for example "open.mnemonic" for
        // keyBase "open".
        String mnemonicKeyString = get(keyBase + ".mnemonic");
        if (mnemonicKeyString.length() > 0) {
            label.setDisplayedMnemonic(mnemonicKeyString.charAt(0));
            String labelString = get(keyBase).toLowerCase();
            // The underline position is found ignoring case, so label "Open File" with mnemonic
            // "f" gives index 5.
            int ix = labelString.indexOf(mnemonicKeyString.toLowerCase());
            if (ix != -1) label.setDisplayedMnemonicIndex(ix);
        }
    }

    public static void setMnemonic(AbstractButton button, String keyBase) {
        String mnemonicKeyString = get(keyBase + ".mnemonic");
        if (mnemonicKeyString.length() > 0) {
            button.setMnemonic(mnemonicKeyString.charAt(0));
            // Unlike the label variant, this search is case-sensitive. "Open File" with "f" gives
            // -1, so the key mnemonic is set but no char is underlined.
            int ix = get(keyBase).indexOf(mnemonicKeyString);
            if (ix != -1) button.setDisplayedMnemonicIndex(ix);
        }
    }

    public static Image createImage(String path) {
        if (doNotCreateImages) return null;
        String methodTag = "createImage('" + path + "') : ";
        URL imgURL = Resources.class.getClassLoader().getResource(path);
        if (imgURL == null) {
            log.error(methodTag + "resource not found");
            return null;
        } else {
            Toolkit tk = Toolkit.getDefaultToolkit();
            // Toolkit.createImage only starts loading, so the image may not be fully loaded when
            // it is returned.
            return tk.createImage(imgURL);
        }
    }

    public static ImageIcon createIcon(String path) {
        if (doNotCreateImages) return null;
        try {
            Image img = createImage(path);
            if (img == null) {
                log.debug("createIcon() returns null");
                return null;
            }

            return new ImageIcon(img);
        } catch (Exception e) {
            log.error("createIcon()", e);
            return null;
        }
    }

    /**
     * Load an icon
     *
     * @param filename icon name and path relative to the class path.
     *                 <pre>e.g. Resources.createIcon1("com/allelia/jscheduler/ui/res/new.gif");</pre>
     * @return the icon, or null if the resource is not found
     */
    public static ImageIcon createIcon1(String filename) {
        // Unlike createIcon, this ignores the doNotCreateImages flag and builds the icon straight
        // from the URL.
        URL url = Resources.class.getClassLoader().getResource(filename);
        if (url != null) {
            return new ImageIcon(url);
        } else {
            return null;
        }
    }

    /**
     * Reads Properties data from a resource file.
     *
     * @param propertiesFileName
     * @return the Properties read from the file; empty properties if an I/O error occurs.
     */
    public static Properties getResourceAsProperties(String propertiesFileName) {
        InputStream is = null;
        Properties properties = new Properties();
        try {
            is = getStream(propertiesFileName);
            // A missing resource or an IOException leaves the returned Properties empty. The
            // finally block closes the stream again on every path.
            if (is != null) {
                properties.load(is);
                is.close();
            }
        } catch (IOException ioe) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (java.io.IOException ioe2) {
                }
            }
        }

        return properties;
    }

    public static InputStream getStream(String path) {
        // The path is resolved from the classpath root, so it takes no leading slash.
        return Resources.class.getClassLoader().getResourceAsStream(path);
    }

    public static InputStream getStream(Class relativeTo, String path) {
        // Class.getResourceAsStream resolves a path without a leading slash against the package of
        // relativeTo.
        return relativeTo.getResourceAsStream(path);
    }

    public static byte[] getResourceBytes(String path) {
        // The path is resolved relative to this class, so "x.bin" is looked up as
        // com/allelia/jscheduler/common/util/x.bin. A leading slash makes it a root path.
        return getResourceByteBuffer(Resources.class, path).toByteArray();
    }

    public static byte[] getResourceBytes(Class relativeTo, String path) {
        return getResourceByteBuffer(relativeTo, path).toByteArray();
    }

    private static ByteArrayOutputStream getResourceByteBuffer(Class relativeTo, String path) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream(1024);
        InputStream is = null;
        try {
            is = getStream(relativeTo, path);
            // An IOException during the copy is swallowed, and the bytes read so far are returned.
            copyStream(is, bStream, 1024);
            is.close();
        } catch (IOException ioe) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (java.io.IOException ioe2) {
                }
            }
        }
        return bStream;
    }

    private static void copyStream(InputStream input, OutputStream output, int bufferSize) throws IOException {
        byte[] buf = new byte[bufferSize];
        int bytesRead;
        while ((bytesRead = input.read(buf)) != -1) output.write(buf, 0, bytesRead);
    }

    public static String get(String key, Object arg1) {
        return get(key, new Object[]{arg1});
    }

    public static String get(String key, Object arg1, Object arg2) {
        return get(key, new Object[]{arg1, arg2});
    }

    public static String get(String key, Object arg1, Object arg2, Object arg3) {
        return get(key, new Object[]{arg1, arg2, arg3});
    }

    public static String get(String key, Object[] args) {
        String pattern = get(key);

        List omargs = new ArrayList();
        // Arguments are converted first: null becomes "" and a Throwable becomes its localized
        // message.
        for (int i = 0; i < args.length; i++) omargs.add(convertParameter(args[i]));

        return formatPreservingQuotes(pattern, omargs.toArray());
    }

    /**
     * Turns a sentence into a fragment to embed in another message. "File not found." becomes
     * "file not found", while "IOException." keeps its capital because its second char is upper
     * case, and becomes "IOException". Empty or null input is returned unchanged.
     */
    public static String toCauseString(String s) {
        if (s != null && s.length() > 0) {
            int length = s.length();
            StringBuffer buffer = null;
            char char0 = s.charAt(0);
            // Lower the first char only if the second char is not upper case
            if (s.length() < 2 || Character.isLowerCase(s.charAt(1))) {
                char lowerFirstChar = Character.toLowerCase(char0);
                if (lowerFirstChar != char0) {
                    buffer = new StringBuffer(s);
                    buffer.setCharAt(0, lowerFirstChar);
                }
            }

            if (s.charAt(length - 1) == '.') {
                if (buffer == null) buffer = new StringBuffer(s);
                buffer.setLength(length - 1);
            }

            if (buffer != null)
                s = buffer.toString();
        }
        return s;
    }

    private static Object convertParameter(Object parameter) {
        if (parameter == null) return "";

        if (parameter instanceof Throwable) return ((Throwable) parameter).getLocalizedMessage();

        return parameter;
    }

    private static String formatPreservingQuotes(String pattern, Object[] arguments) {
        String protectedPattern = preserveQuotes(pattern);
        return MessageFormat.format(protectedPattern, arguments);
    }

    private static String preserveQuotes(String in) {
        // Doubling every apostrophe makes MessageFormat print it literally. Without this, in
        // "Can't open {0}" the apostrophe would start a quoted section and {0} would not be
        // replaced.
        return in.replaceAll("'", "''");
    }
}
