/*
 * Parses INI-style text. getRawBlocks groups lines under each whole-line [name] header.
 * getParsedBlocks then turns each block's lines into name/value DataBlock pairs, drops lines that
 * begin with ';', and can sort the pairs by case-insensitive name. Both methods read one tokenizer
 * made in the constructor, so the text can be walked once, and any later call returns an empty
 * list.
 */
package com.oblalio.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class INIParser {


    private static String blockName = "\\[.+?\\]";
    private static char   comment = ';';
    private static String nameValueDelimeter = "=";

    private StringTokenizer blockTokenizer;

    public INIParser( String content){

        blockTokenizer = new StringTokenizer( content, "\r\n");
    }


    public List getParsedBlocks( boolean sort){
        
        List blocks = getRawBlocks();

        for( Iterator it = blocks.iterator(); it.hasNext();){
            DataBlock block = (DataBlock)it.next();

            List lines = getParsedContent( block.getContent() );

            List blockContent = new ArrayList();

            for( Iterator lit = lines.iterator(); lit.hasNext();){
                String [] pairs = getParsedPairs( (String)lit.next() );
                DataBlock pair = new DataBlock();
                pair.setName( pairs[0] );
                pair.setContent( pairs[1] );
                blockContent.add( pair );
                // Blocks without content lines never reach this call, so their values stay empty.
                // The sort below checks for that.
                block.setValues( blockContent );
            }
            
            if( sort && ( block.getValues() != null))
                Collections.sort( block.getValues(), new AlphaComparator() );
        }
        
        return blocks;
    }

    private List getParsedContent( String content){

        List ret = new ArrayList();
        
        // Splitting on CR and LF drops empty lines, so charAt(0) below always has a character.
        StringTokenizer lt = new StringTokenizer( content, "\r\n");

        while( lt.hasMoreTokens()){
            String line = lt.nextToken();

            if( line.charAt(0) != comment)
                ret.add( line );
        }

        return ret;
    }

    private String [] getParsedPairs( String line){

        String [] ret ={"",""};

        // Later '=' signs are put back, so "url=a=b" gives "url" and "a=b". Empty tokens are
        // skipped, so "=x" gives name "x" and value "", and a line with no '=' keeps "" as its
        // value.
        StringTokenizer pt = new StringTokenizer( line, nameValueDelimeter);

        if( pt.hasMoreTokens())
            ret[0] = pt.nextToken();

        if( pt.hasMoreTokens()){

            ret[1] = pt.nextToken();

            while( pt.hasMoreTokens())
                ret[1] += nameValueDelimeter + pt.nextToken();
        }

        return ret;
    }

    public List getRawBlocks(){


        List ret = new ArrayList();
        DataBlock block = null;

        while( blockTokenizer.hasMoreElements()){

            String line = blockTokenizer.nextToken();

            // matches needs the whole line to be the header, so "[s] x" or an indented header
            // counts as content. Lines before the first header belong to no block and are dropped.
            if( line.matches( blockName)){

                if( block != null)
                    ret.add( block );

                block = new DataBlock();
                block.setName( line.substring(1, line.length()-1));
            }else if( block != null)
                block.setContent( block.getContent() + "\r\n" + line );
        }

        // No following header closes the last block, so it is added here.
        if( block != null)
                    ret.add( block );

        return ret;
    }


}
