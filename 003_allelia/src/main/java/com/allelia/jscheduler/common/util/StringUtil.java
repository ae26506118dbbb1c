package com.allelia.jscheduler.common.util;

import com.oblalio.license.RecordCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.BreakIterator;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Utilities for Strings.
 * 
 */
public class StringUtil {
   
    /**
     * Empty String array.
     */
    public final static String[] EMPTY_ARRAY = new String[0];
    public final static String SLASH = "/";
    /**
     * The dot that isPositiveNumber looks for.
     */
    public final static String DECIMAL = ".";
    public final static String SPACE = " ";
    public final static String DASH = "-";
    
    /**
     * Comma with a space.
     */
    public static final String COMMA_SEPARATOR = ", ";
    /**
     * Compiled decimal pattern constant.
     */
    public static final Pattern DECIMAL_PATTERN = Pattern.compile("\\.");
    /**
     * Compiled comma pattern constant.
     */
    public static final Pattern COMMA_PATTERN = Pattern.compile(" *, *");
    
    /**
     * Encrypt a string value and then return it as a string
     * 
     * @param pTextPlainString
     *            a string value to encrypt
     * @return encrypted string value
     * @throws UnsupportedEncodingException
     */
    public static String encryptValue(final String pTextPlainString)
            throws UnsupportedEncodingException {

        if (pTextPlainString == null) {
            return null;
        }

        RecordCipher rc = RecordCipher.getInstance();
        // Text is encrypted as UTF-8 bytes and decryptValue decodes with UTF-8, so the two
        // charsets must always match.
        byte[] bytes = rc.encrypt(pTextPlainString.getBytes("UTF-8"));
        StringBuffer result = new StringBuffer();
        for (byte b : bytes) {
            // Adding 0x80 maps each signed byte from -128..127 onto 0..255, so it always takes one
            // or two lowercase hex digits. For example, byte -128 gives "0" and byte 127 gives
            // "ff".
            String hex = Integer.toString(b + 0x80, 16);
            // A single digit gets a leading zero so every byte takes exactly two characters.
            // decryptValue depends on this because it reads the text back in pairs.
            if (hex.length() == 1) {
                result.append('0');
            }
            result.append(hex);
        }
        return result.toString();
    }

    /**
     * @param encryptedString
     *            a string value to decrypt
     * @return decrypted string value
     * @throws UnsupportedEncodingException
     */
    public static String decryptValue(final String encryptedString)
            throws UnsupportedEncodingException {

        if (encryptedString == null) {
            return null;
        }

        // The input is expected to be text produced by encryptValue(String), with two hex
        // characters per byte.
        char[] cs = encryptedString.toCharArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < cs.length; i += 2) {
            StringBuffer temp = new StringBuffer();
            temp.append(cs[i]);
            if (i + 1 != cs.length) {
                temp.append(cs[i + 1]);
            }
            // This undoes the 0x80 shift from encryptValue: "00" gives -128 and "ff" gives 127.
            // Any character that is not a hex digit throws NumberFormatException here, before the
            // cipher is reached.
            int code = Integer.parseInt(temp.toString(), 16);
            out.write(code - 0x80);
        }
        RecordCipher rc = RecordCipher.getInstance();
        byte[] bytes = out.toByteArray(); 
        byte[] decrypted = rc.decrypt(bytes);
        
        String decryptedString = new String(decrypted, "UTF-8");
        
        return decryptedString;
    }

    /**
     * Encrypt a byte array and then return it as a byte array
     * 
     * @param bytes
     *            some bytes to encrypt
     * @return encrypted bytes
     */
    public static byte[] encryptValue(final byte[] bytes) {

        if (bytes == null) {
            return null;
        }

        RecordCipher rc = RecordCipher.getInstance();
        byte[] out = rc.encrypt(bytes);
        return out;
    }

    /**
     * @param encryptedBytes
     *            some bytes to decrypt
     * 
     * @return decrypted bytes
     */
    public static byte[] decryptValue(final byte[] encryptedBytes) {

        if (encryptedBytes == null) {
            return null;
        }

        RecordCipher rc = RecordCipher.getInstance();
        byte[] out = rc.decrypt(encryptedBytes);
        return out;

    }

    /**
     * Encodes a text string by writing the last two hex digits of the bitwise
     * complement of each character.
     * 
     * @param pTextString
     *            user-read-able string
     * @return encoded string
     */
    public static String encryptTextString(String pTextString) {
        if (pTextString == null) {
            return null;
        }
        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < pTextString.length(); i++) {

            // The ~ operator promotes the char to a negative int, so toHexString always returns
            // eight digits and only the last two are kept. For example, 'A' (0x41) gives
            // "ffffffbe", which becomes "be". Only the low byte of each char survives, and the
            // output is always twice the input length.
            String st = Integer.toHexString(~(pTextString.charAt(i)));
            buff.append(st.substring(st.length() - 2)); // reduce it only 2
        }

        return buff.toString();
    }

    /**
     * Given a string s, this will return a new String where each word in s
     * begins with a capital
     */
    static public String wordCap(String pInString) {

        // Underscores and dots become spaces before words are split. For example, "job_name.txt"
        // comes out as "Job Name Txt". A null argument throws NullPointerException.
        pInString = pInString.replace('_', ' ');
        pInString = pInString.replace('.', ' ');
        pInString = pInString.trim();
        StringBuffer buff = new StringBuffer("");
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(pInString);
        int end;
        int start = words.first();
        // BreakIterator also returns the spaces and punctuation between words as segments.
        // Upper-casing their first character leaves them unchanged, so they pass through as they
        // are.
        while ((end = words.next()) != BreakIterator.DONE) {
            String word = pInString.substring(start, end);
            if (word.length() != 0) {
                buff.append(word.substring(0, 1).toUpperCase()
                        + word.substring(1).toLowerCase());
            }
            start = end;
        }
        return buff.toString().trim();
    }
    
    /**
     * Replaces last occurence(s) of 'found' string with the 'replaced' string
     * within the input string 's'.
     * 
     * @param s
     *            input string where the replacement should be done.
     * @param found
     *            string to be replaced.
     * @param replaced
     *            replacing string.
     * @return a string with replaced occurences
     */
    public static String replaceFirst(String s, String found, String replaced) {
        int lastPos = s.lastIndexOf(found);
        if (lastPos != -1) {
            StringBuffer result = new StringBuffer(s);
            result.replace(lastPos, lastPos + found.length(), replaced);
            s = result.toString();
        }
        return s;
    }
    
    /**
     * Replaces all last occurrence(s) of 'found' string with the 'replaced'
     * string within the input string 's'.
     * 
     * @param s
     *            input string where the replacement should be done.
     * @param found
     *            string to be replaced.
     * @param replaced
     *            replacing string.
     * @return a string with replaced occurrences
     */
    public static String replaceAll(String s, String found, String replaced) {
        // A null s, found or replaced returns s unchanged rather than throwing.
        if (s == null) {
            return s;
        }
        if (found == null) {
            return s;
        }
        if (replaced == null) {
            return s;
        }
        int lastPos = s.lastIndexOf(found);
        if (lastPos != -1) {
            StringBuffer result = new StringBuffer(s);
            int foundLength = found.length();
            result.replace(lastPos, lastPos + foundLength, replaced);
            // The search runs from right to left in the unchanged s. Each replacement therefore
            // lands to the left of the earlier ones, so positions found in s remain valid in
            // result even when replaced has a different length. The inserted text is never
            // searched again. For example, "a-b-c" with "-" and "+" replaces at index 3 and then
            // at index 1, giving "a+b+c".
            while ((lastPos = s.lastIndexOf(found, lastPos - 1)) != -1) {
                result.replace(lastPos, lastPos + foundLength, replaced);
            }
            s = result.toString();
        }
        return s;
    }
    
    /**
     * Replaces all last occurences of 'found' string with the 'replaced' string
     * within the input string 's' without regard to case.
     * 
     * @param s
     *            input string where the replacement should be done.
     * @param found
     *            string to be replaced.
     * @param replaced
     *            replacing string.
     * @return a string with replaced occurences without regard to case.
     */
    public static String replaceAllAnyCase(String s, String found, String replaced) {
        if (s == null)
            return s;
        if (found == null)
            return s;
        if (replaced == null)
            return s;

        String lowerCaseFound = found.toLowerCase();
        // Matches are found in a lower-cased copy of s but applied to the original. This relies on
        // toLowerCase keeping the length of both s and found unchanged.
        int lastPos = s.toLowerCase().lastIndexOf(lowerCaseFound);
        if (lastPos != -1) {
            StringBuffer result = new StringBuffer(s);
            int foundLength = lowerCaseFound.length();
            result.replace(lastPos, lastPos + foundLength, replaced);
            // s is never modified inside the loop, so each lower-cased search still reports
            // positions in the original text.
            while ((lastPos = s.toLowerCase().lastIndexOf(lowerCaseFound, lastPos - 1)) != -1) {
                result.replace(lastPos, lastPos + foundLength, replaced);
            }
            s = result.toString();
        }
        return s;
    }

    /**
     * Performs a left pad operation on a string.
     * 
     * @param str
     *            string to be left padded.
     * @param padChar
     *            pad character.
     * @param len
     *            length of padded string.
     * @return left padded string.
     */
    public static String padLeft(final String str, final char padChar, final int len) {
        if (str == null)
            return str;
        // A string already at or beyond len is returned whole and never cut, so a len of zero or
        // less never throws. For example, padLeft("7", '0', 3) gives "007".
        if (str.length() >= len)
            return str;
        char[] chars = new char[len - str.length()];
        Arrays.fill(chars, padChar);
        return new String(chars) + str;
    }

    /**
     * Performs a right pad operation on a string.
     * 
     * @param str
     *            string to be right padded.
     * @param padChar
     *            pad character.
     * @param len
     *            length of padded string.
     * @return right padded string.
     */
    public static String padRight(final String str, final char padChar, final int len) {
        if (str == null)
            return str;
        // As with padLeft, a longer string is never cut. For example, padRight("7", ' ', 3) gives
        // "7" followed by two spaces.
        if (str.length() >= len)
            return str;
        char[] chars = new char[len - str.length()];
        Arrays.fill(chars, padChar);
        return str + new String(chars);
    }

    /**
     * Returns the leading characters of the given string. A string shorter
     * than length is returned unchanged, otherwise its first length-1
     * characters are returned. For null an empty string is returned.
     * 
     * @param str
     * @param length
     * @return leading characters of str
     */
    public static String left(final String str, int length) {

        String leftStr = "";
        if (str == null) {
            return leftStr;
        }
        if (str.length() < length) {
            return str;
        }
        leftStr = str.substring(0, length - 1);

        return leftStr;

    }

    /**
     * Same as {@link #left(String, int)}, but carriage return, tab and new
     * line are handled as blanks and the string is trimmed first. Optionally
     * appends "..." to a shortened string. For null an empty string is
     * returned.
     * 
     * @param str
     * @param length
     * @param dotsAfter
     * @return leading characters of the trimmed str
     */
    public static String leftAfterTrim(final String str, int length, boolean dotsAfter) {

        String leftStr = "";
        if (str == null) {
            return leftStr;
        }
        // The first call is this class's literal replaceAll. The next two are String.replaceAll
        // regex calls, which treat "\n" and "\t" literally as well.
        String strRep = replaceAll(str, "\r", " ").replaceAll("\n", " ").replaceAll("\t", " ")
                .trim();
        if (strRep.length() < length) {
            return strRep;
        }
        leftStr = strRep.substring(0, length - 1) + (dotsAfter ? "..." : "");

        return leftStr;

    }

    /**
     * Encodes HTML to work within a browser.
     * 
     * @param str
     *            a string that needs encoding.
     * @return encoded string
     */
    public static String encodeHTML(final String str) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // ASCII characters pass through except the double quote, ampersand and angle brackets.
            // Everything else becomes a decimal numeric reference: '<' gives "&#60;" and 'é' gives
            // "&#233;". A null argument throws NullPointerException.
            if (ch <= 0x007F && ch != '\"' && ch != '&' && ch != '<' && ch != '>') {
                buff.append(ch);
            } else {
                buff.append("&#" + (int) ch + ";");
            }
        }
        return buff.toString();
    }

    /**
     * Encodes text as HTML for a Swing cell that wraps it at the given width in pixels; line
     * breaks are kept. A null string gives "".
     */
    public static String encodeHTMLWithBreaks(final String str, int width) {
        if (str == null) return "";
        return "<html><div style=\"width:" + width + "px\">"
            + encodeHTML(str).replaceAll("\r?\n", "<br>") + "</div></html>";
    }

    /**
     * check given string is only number or not
     * 
     * @param str
     * @return
     */
    public static boolean IsNumber(String str) {
        // The outer + lets several signed numbers run together. "1-2" and "1.5+3" match as well as
        // "-12.5", but ".5" and "5." do not. A null argument throws NullPointerException.
        return str.matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)+");
    }

    /**
     * check given string is only number of not
     * 
     * @param str
     * @return
     */
    public static boolean IsInteger(String str) {
        // Any failure, including null and values outside int range such as "2147483648", returns
        // false.
        try {
            Integer.parseInt(str);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Check string percolation.
     * 
     * @param s
     *            - the string to be checked.
     * @return true if the input string <tt>Str</tt> is null or empty string;
     */
    public static boolean isNullOrEmpty(String s) {
        return !isValid(s);
    }

    /**
     * A String is valid:
     * <ul>
     * <li> If not null
     * <li> If it is not an empty string
     * </ul>
     * 
     * @param str
     *            a string to be validated
     * @return
     */
    public static boolean isValid(final String str) {
        return (str != null && str.length() > 0);
    }

    /**
     * Unlike isValid, a string made only of characters up to U+0020 counts as invalid.
     */
    public static boolean isValidTrim(final String str) {
        return (str != null && str.trim().length() > 0);
    }

    /**
     * Returns an empty string for a null string parameter
     * 
     * @param s
     *            a string to be checked
     * @return the string specified. If the <tt>s</tt> is <tt>null</tt> an empty
     *         string is returned.
     */
    public static String ensureNotNull(String s) {
        return s == null ? "" : s;
    }
    
    /**
     * Trim input 's' string. If the result after the trim is the empty string
     * return null string instead.
     * 
     * @param s
     *            a string to be trimmed and checked.
     * @return the trimmed string or <tt>null</tt> if the strings's content is an
     *         empty string. If the input string <tt>s</tt> is the
     *         <tt>null</tt> also return the <tt>null</tt> string.
     */
    public static String trim(String s) {
        if (s == null)
            return null;
        s = s.trim();
        // Whitespace-only input gives null, not "".
        return s.length() > 0 ? s : null;
    }
    
    /**
     * Truncates a string so it has the specified maximum length. Also trims the
     * string before.
     * 
     * @param s
     *            a string to be trimmed and truncated.
     * @param maxLength
     *            the maximum length of the resulting string. maxLength < s, this
     *            will only truncate (leaving the first n values of the variable
     *            intact).
     * @return the truncated and trimmed string or <tt>null</tt> if s is
     *         <tt>null</tt>
     */
    public static String truncate(String s, int maxLength) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        // Trimming happens before measuring, so surrounding whitespace never counts toward
        // maxLength. For example, "  abcdef " with 3 gives "abc".
        return s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    /**
     * CSV unquote: remove quotes.
     * 
     * @param s
     *            string
     * @param esc
     *            escape character
     * @return unquoted string.
     * @throws IllegalArgumentException
     *             on bad format.
     */
    public static String csvUnquote(String s, char esc) {
        // Null, empty, and strings that do not start with esc are returned unchanged, so unquoted
        // values can be passed in as well.
        if (!isValid(s) || s.charAt(0) != esc)
            return s;
        // A string that is a single esc counts as both the opening and closing quote and yields
        // "".
        int last = s.length() - 1;
        if (s.charAt(last) != esc)
            throw new IllegalArgumentException(ObjectUtil.format(
                    "Illegal quoted string \"{0}\". "
                            + "Quoted string must contain a \"{1}\" as the last character", s,
                    esc));
        // escChar is true after an odd number of esc characters. The first esc of a pair is held
        // back and the second appends one esc. For example, with '"' the inner text a""b becomes
        // a"b. An esc followed by any other character is rejected.
        boolean escChar = false;
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i < last; ++i) {
            char c = s.charAt(i);
            if (c == esc) {
                if (escChar) {
                    sb.append(esc);
                }
                escChar = !escChar;
            } else if (!escChar) {
                sb.append(c);
            } else {
                throw new IllegalArgumentException(
                        ObjectUtil
                                .format(
                                        "Illegal quoted string \"{0}\". "
                                                + "Any \"{1}\" inside the string must be escaped with another \"{1}\"",
                                        s, esc));
            }
        }
        return sb.toString();
    }

    /**
     * Converts a string to a date.
     * 
     * @param s
     *            string string representation of date.
     * @param format
     *            date format.
     * @return date object.
     */
    public static Date toDate(String s, DateFormat format) {
        try {
            // Null and "" give null, and so does text that cannot be parsed. DateFormat.parse may
            // stop before the end of s, so trailing text is ignored.
            return !isValid(s) ? null : format.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Converts a string to an integer. If the input string is null the return
     * value is null. Do not parse the string, it throw exception in parse.
     * 
     * @param str
     *            a string to be converted.
     * @return Integer value or null if str is null.
     */
    public static Integer toInteger(String str) {
        // Only null and "" map to null. Any other non-integer text, including whitespace, throws
        // NumberFormatException.
        return !isValid(str) ? null : Integer.valueOf(str);
    }

    /**
     * Converts a string to a double. If the input string is null the return
     * value is null.
     * 
     * @param str
     *            a string to be converted.
     * @return Double value or null if str is null.
     */
    public static Double toDouble(String str) {
        // Only null and "" map to null. Other text that is not a number throws
        // NumberFormatException.
        return !isValid(str) ? null : Double.valueOf(str);
    }

    /**
     * Converts a string to a BigDecimal. If the input string is null the return
     * value is null.
     * 
     * @param str
     *            a string to be converted.
     * @return BigDecimal value or null if str is null.
     */
    public static BigDecimal toBigDecimal(String str) {
        // Only null and "" map to null. Other text that is not a number throws
        // NumberFormatException from the BigDecimal constructor.
        return !isValid(str) ? null : new BigDecimal(str);
    }

    /**
     * Check is a positive number.
     * 
     * @param str
     *            number string.
     * @return true if str is decimal digit.
     */
    public static boolean isPositiveNumber(String str) {
        // More than one dot fails immediately. A single dot is removed and everything left must be
        // digits, so "12.5" and "12." pass while "-1" fails. "" and "." pass because no characters
        // remain to check.
        if (str == null || str.indexOf(DECIMAL) != str.lastIndexOf(DECIMAL)) {
            return false;
        }
        boolean isNeedSub = str.indexOf(DECIMAL) != -1;
        String value = isNeedSub ? str.substring(0, str.indexOf(DECIMAL))
                + str.substring(str.indexOf(DECIMAL) + 1) : str;
        int len = value.length();
        for (int i = 0; i < len; ++i) {
            // Character.isDigit accepts any Unicode decimal digit, not only 0-9. isDecimalDigit is
            // the ASCII-only check.
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes terminating slash or backslash.
     * 
     * @param path
     *            a path that may contain a backslash.
     * @return a path without a backslash
     */
    public static String removeLastSlash(String path) {
        // Only one trailing separator is removed, so "a//" becomes "a/". A null path throws
        // NullPointerException.
        if (path.endsWith("\\") || path.endsWith(SLASH)) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Checks if char is in fact a number.
     * 
     * @param c
     *            character to be checked
     * @return true if the character c is a number, otherwise false.
     */
    public static boolean isDecimalDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Joins string representation of objects using default comma separator.
     * 
     * @param collection
     *            collection of objects.
     * @return string representation of all joined objects.
     * @see #COMMA_SEPARATOR comma with space separator.
     */
    public static String join(Collection collection) {
        return join(collection, ObjectUtil.PLAIN_TRANSFORMER, COMMA_SEPARATOR);
    }

    /**
     * Joins string representation of objects using provided separator.
     * 
     * @param collection
     *            collection of objects.
     * @param separator
     *            join separator.
     * @return string representation of all joined objects.
     */
    public static String join(Collection collection, String separator) {
        return join(collection, ObjectUtil.PLAIN_TRANSFORMER, separator);
    }

    /**
     * Joins string representation of objects using provided separator and
     * transformer. Transformer is applied to objects before their string
     * representation are concatenated
     * 
     * @param collection
     *            collection of objects.
     * @param transformer
     *            objects transformer.
     * @param separator
     *            join separator.
     * @return string representation of all joined objects.
     */
    @SuppressWarnings("unchecked")
    public static String join(Collection collection, Transformer transformer, String separator) {
        // A null transformer joins the elements as they are. An empty collection gives "", and a
        // separator appears only between elements.
        Collection temp = transformer == null ? collection : ObjectUtil.collect(collection,
                transformer);
        Iterator iterator = temp.iterator();
        if (iterator.hasNext()) {
            StringBuffer buffer = new StringBuffer(ObjectUtil.toString(iterator.next()));
            while (iterator.hasNext()) {
                buffer.append(separator).append(ObjectUtil.toString(iterator.next()));
            }
            return buffer.toString();
        }
        return "";
    }

    /**
     * Converts string array to properties.
     * 
     * @param strings
     *            Strings to convert to properties. No name/value checks are
     *            done.
     * @return Properties created on strings.
     */
    public static Properties stringsToProperties(String[] strings) {
        return stringsToProperties(Arrays.asList(strings));
    }

    /**
     * Converts string collection to properties.
     * 
     * @param strings
     *            Strings to convert to properties. No name/value checks are
     *            done. Collection of string.
     * @return Properties created on strings.
     */
    @SuppressWarnings("unchecked")
    public static Properties stringsToProperties(Collection strings) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(bo, Charset.forName("UTF-8")));
        try {
            for (Iterator iterator = strings.iterator(); iterator.hasNext();) {
                String str = (String) iterator.next();
                // Each string becomes one line, so the input is parsed exactly like a properties
                // file. "key=value" pairs, '#' comments, backslash continuations and escapes all
                // apply, and a later duplicate key overwrites an earlier one.
                writer.println(str);
            }
        } finally {
            // Closing flushes the PrintWriter's buffer into bo. Without it, toByteArray could
            // return only part of the lines.
            writer.close();
        }
        try {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(new ByteArrayInputStream(bo.toByteArray()),
                    Charset.forName("UTF-8")));
            return properties;
        } catch (IOException ex) {
            // Reading from an in-memory stream is not expected to fail, so the checked exception
            // is only rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Checks equality of two string where null string is replaced with empty
     * string "".
     * 
     * @param str1
     *            first string.
     * @param str2
     *            second string.
     * @return true if both strings are equal.
     */
    public static boolean equalsNullIsEmpty(String str1, String str2) {
        return ensureNotNull(str1).equals(ensureNotNull(str2));
    }

    /**
     * Replaces tabs, carriage returns and new lines in the string with spaces.
     * 
     * @param str
     *            string to be normalized.
     * @return normalized string.
     */
    public static String normalize(String str) {
        if (str != null) {
            // Each tab, CR and LF becomes one space, so "\r\n" turns into two spaces and the
            // length is unchanged.
            str = str.replaceAll("[\t\r\n]", " ");
        }
        return str;
    }
    
    /**
     * returns string which is concatenation of passed array with specified
     * separator
     * 
     * @param strArray
     * @param separator
     * @return
     */
    public static String arrayToString(final String[] strArray, String separator) {
        
        // A null array gives the marker "[NULL]", while null elements become empty text between
        // separators. For example, {"a", null, "c"} with "," gives "a,,c". A null separator
        // becomes a single space.
        if (strArray == null) {
            return "[NULL]";
        }
        
        if (separator == null) {
            separator = SPACE;
        }
        StringBuffer sb = new StringBuffer();
        if (strArray.length > 0) { // to start with item 0 and onwards with
            // "separator"
            if (strArray[0] != null) {
                sb.append(strArray[0]);
            }
            for (int i = 1; i < strArray.length; i++) {
                sb.append(separator);
                if (strArray[i] != null) {
                    sb.append(strArray[i]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Removes trailing spaces from the string.
     * 
     * @param data
     *            string to trim
     * @return string now trimmed, or empty string
     */
    public static String rightTrim(String data) {
        if (data == null) {
            return null;
        }
        int island = data.length();
        // Only the space character is removed, so trailing tabs and newlines stay.
        while (island > 0 && data.charAt(island - 1) == ' ') {
            --island;
        }
        if (island == 0) {
            return "";
        } else {
            return data.substring(0, island);
        }
    }

    /**
     * Removes leading and trailing spaces, tabs, new lines and carriage
     * returns from the string.
     * 
     * @param data
     *            string to trim
     * @return string now trimmed, or empty string
     */
    public static String whiteSpaceTrim(String data) {
        if (data == null) {
            return null;
        }
        // trim spaces on ends
        String trimSpaces = data.trim();
        // trim left side for \t, spaces, \n and \r
        while (trimSpaces.length() > 0) {
            if (trimSpaces.charAt(0) == ' ' || trimSpaces.charAt(0) == '\t'
                    || trimSpaces.charAt(0) == '\n' || trimSpaces.charAt(0) == '\r') {
                // take all string except first character
                trimSpaces = trimSpaces.substring(1);
            } else {
                break;
            }
        }
        // trim right side for \t, spaces, \n and \r
        int island = trimSpaces.length();
        while (island > 0) {
            if (trimSpaces.charAt(island - 1) == ' ' || trimSpaces.charAt(island - 1) == '\t'
                    || trimSpaces.charAt(island - 1) == '\n'
                    || trimSpaces.charAt(island - 1) == '\r') {
                --island;
            } else {
                break;
            }
        }
        // if no characters left, return the empty string.
        if (island == 0) {
            return "";
        } else {
            return trimSpaces.substring(0, island);
        }
    }

    /**
     * non-regex quick indexOf function
     * 
     */
    public static int indexOf(String[] strArray, String element, boolean isCaseSensitive,
            boolean isContainTheValue) {
        
        // A null element never matches anything. In the fractional branch the test is a
        // case-sensitive substring check whatever isCaseSensitive says, and a null entry in
        // strArray throws NullPointerException there.
        if (element == null) {
            return -1;
        }
        for (int i = 0; i < strArray.length; ++i) {
            
            if (isContainTheValue == true) {
                
                // exact comparison
                if (isCaseSensitive == true) {
                    
                    if (element.equals(strArray[i]))
                        return i;
                    
                } else {
                    
                    if (element.equalsIgnoreCase(strArray[i]))
                        return i;
                }
                
            } else { // fractional match
                if (strArray[i].indexOf(element) != -1) {
                    return i;
                }
            }
        }
        return -1; // not found
    }

    /**
     * String to int, handles nulls and strings, still cumbersome, but well
     * 
     * @param strIntNull
     * @return
     */
    public static int parseInt(String strIntNull) {
        // Null and non-numeric text both give 0, so the result cannot tell a parsed "0" from a
        // failure.
        int val = 0;
        try {
            if (strIntNull != null) {
                val = Integer.parseInt(strIntNull);
            }
        } catch (NumberFormatException e) {
            // using 0 here :o) as well
        }
        return val;
    }

    /**
     * returns concatenation of all string paths using passed separator in their
     * sequence
     * 
     * @param paths
     * @param suffix
     * @return
     */
    public static String concatPaths(List paths, String suffix) {
        
        StringBuffer sbf = new StringBuffer();
        // suffix goes only between elements, never after the last. For example, [a, b] with "/"
        // gives "a/b". Every element must be a String, or the cast throws ClassCastException.
        for (int i = 0; i < paths.size(); i++) {
            
            if (i != 0) {
                sbf.append(suffix);
            }
            sbf.append((String) paths.get(i));
            
        }
        return sbf.toString();
    }
    
    /**
     * Removes the part up to and including the first occurrence of the token.
     * 
     * @param str Has to be well formed, containing atleast one token
     * @param token Token to be removed from first
     * @return The string following the removed token.
     */
    public static String removeFirstToken(String str, String token) {
        if (str == null || token  == null) {
            return null;
        }
        
        int tokenIndex = str.indexOf(token);
        
        if (tokenIndex < 0) { //If token doesn't exist
            return "";
        }
        return str.substring(tokenIndex + token.length());        
    }
    
    /**
     * Get first token out of parent string
     * 
     * @param str Parent string
     * @param token Token to get first part of
     * @return The string preceding the found token.
     */
    public static String getFirstToken(String str, String token) {
        if (str == null || token  == null) {
            return null;
        }
        
        int tokenIndex = str.indexOf(token);
        
        // A token at index 0 also lands here. The result is "" in that case too, the same as
        // substring(0, 0) would give.
        if (tokenIndex <= 0) { //If token doesn't exist
            return "";
        }
        return str.substring(0, tokenIndex);  
    }
}
