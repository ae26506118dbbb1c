package com.allelia.jal2js;

import java.io.IOException;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;

/** A char stream over a string that upper-cases the lookahead characters
 *  and joins lines continued with a trailing '&'.
 */
public class ANTLRNoCaseStringStream extends ANTLRStringStream {

    /**
     * The superclass string constructor is not called, so data and n are set only by load.
     */
    public ANTLRNoCaseStringStream(String source) throws IOException {
        load(source);
    }

    public int LA(int i) {
        if ( i==0 ) {
            return 0; // undefined
        }
        if ( i<0 ) {
            i++; // e.g., translate LA(-1) to use offset i=0; then data[p+0-1]
        }
		if ( (p+i-1) >= n ) {
            return CharStream.EOF;
        }
		
		return Character.toUpperCase(data[p+i-1]);
    }

    public void load(String data)
        throws IOException
    {
		char[] array = new char[data.length()];
		// Same continuation joining as the file stream: "x &\r\ny" becomes "x y".
		String stringFlash = data.replaceAll("&\n","");
		stringFlash = stringFlash.replaceAll("&\r\n","");
		
		this.data = stringFlash.toCharArray();
		n = stringFlash.length();
		
    }

}
