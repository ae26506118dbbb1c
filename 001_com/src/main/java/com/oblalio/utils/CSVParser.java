/*
 * Splits text into lines on CR or LF, and each line into elements on a separator, which is tab by
 * default. nextLine must run before any element call, because the element tokenizer is null until
 * then. Empty lines and empty fields vanish because StringTokenizer merges adjacent delimiters, so
 * "a\t\tb" yields "a" and then "b".
 */
package com.oblalio.utils;

import java.util.StringTokenizer;

public class CSVParser {

    private String content;
    private String currentLine;

    private String separator = "\t";

    private StringTokenizer lineTokenizer;
    private StringTokenizer elemTokenizer;

    public CSVParser( String content){
        this.content = content;
        lineTokenizer = new StringTokenizer( this.content, "\r\n");
    }

    public CSVParser( String content, String separator){
        this.content = content;
        lineTokenizer = new StringTokenizer( this.content, "\r\n");
        this.separator = separator;
    }

    public boolean hasLines(){
        return lineTokenizer.hasMoreTokens();
    }

    public void nextLine(){
        if( lineTokenizer.hasMoreTokens()){
            currentLine = lineTokenizer.nextToken();
            elemTokenizer = new StringTokenizer( currentLine, separator);
        }
    }

    public String getElement(){
        // Once the line is used up, this returns "" rather than throwing.
        return elemTokenizer.hasMoreTokens() ? elemTokenizer.nextToken() : "";
    }

    /**
     * Consumes the element exactly as getElement does.
     */
    public String lookupElement(){
        return elemTokenizer.hasMoreTokens() ? elemTokenizer.nextToken() : "";
    }

    public String getLine(){
        return currentLine;
    }

    public int getCountTokens(){
        return elemTokenizer.countTokens();
    }
}
