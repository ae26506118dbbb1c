package com.allelia.jal2js;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;

/** This is a char stream that is loaded from a file
 *  all at once when you construct the object.
 */
public class ANTLRNoCaseFileStream extends ANTLRStringStream {
    protected String fileName;

    /** Create a new stream from the named file;
     *  use the default charset
     */
    public ANTLRNoCaseFileStream(String fileName) throws IOException {
        this(fileName, null);
    }

    /** Create a new stream from the named file and encode it
     *  with the given charset name.
     */
    public ANTLRNoCaseFileStream(String fileName, String encoding)
        throws IOException
    {
        this.fileName = fileName;
        load(fileName, encoding);
    }

    /**
     * Only the lookahead is upper-cased, so the lexer matches keywords in any case; the data array
     * keeps the source case for token text.
     */
    public int LA(int i) {
        if ( i==0 ) {
            return 0; // undefined
        }
        if ( i<0 ) {
            // LA(-1) reads data[p-1], the character just consumed.
            i++; // e.g., translate LA(-1) to use offset i=0; then data[p+0-1]
        }
		if ( (p+i-1) >= n ) {
            return CharStream.EOF;
        }
        return Character.toUpperCase(data[p+i-1]);
    }

    /** Reads the whole file and joins lines continued with a trailing '&'. */
    public void load(String fileName, String encoding)
        throws IOException
    {
        if ( fileName==null ) {
            return;
        }
      
        // The buffer length is the file length in bytes.
        int size = (int)(new File(fileName)).length();
        Reader r = null;
        FileInputStream fis = new FileInputStream(fileName);
        if ( encoding!=null ) {
            r = new InputStreamReader(fis, encoding);
        }
        else {
            r = new InputStreamReader(fis);
        }
        try {
            char[] array = new char[size];
            int numRead = 0;
            int c;
            while ( numRead < size && (c = r.read(array, numRead, size - numRead)) != -1 ) {
                numRead += c;
            }
            // Joins continued lines: "a &\nb" becomes "a b". Neither pattern contains the other,
            // so the two replacements can run in either order.
            String stringFlash = new String(array, 0, numRead).replaceAll("&\n","");
            stringFlash = stringFlash.replaceAll("&\r\n","");
			data = stringFlash.toCharArray();
            // n must match the joined text so the EOF check in LA stays within data.
            n = stringFlash.length();

        }
        finally {
            // Closing the reader also closes the underlying FileInputStream.
            r.close();
        }
    }

    public String getSourceName() {
        return fileName;
    }

}
