/*
 * Works with the scheduler's script library through the remote control: it can list statement
 * names, export one statement or the whole library, modify a statement and delete one. Each remote
 * call returns 1 on success; otherwise the server's last error is thrown, and a RemoteException is
 * rethrown as JDPBConnectException with the same stack trace. The other methods are text helpers
 * for statements shaped like "BEGIN [type] name(type param, ...) body END name". parseScriptParams
 * and getRetDataType read the header. generateStatement, and updateScriptParams through it, build
 * a new header and footer around a kept body and return them as a UDS.
 */
package com.oblalio.resources;

import com.oblalio.ConnectorWrapper;
import com.oblalio.utils.JDPBConnectException;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JalLibResources extends BasicResources{

    /**
     * Holds a statement in three pieces, the header line, the body and the footer line, as
     * generateStatement produces them.
     */
    public static class UDS {
        private String body;
        private String begin;
        private String end;

        public UDS(String begin, String body, String end){
            this.body = body;
            this.begin = begin;
            this.end = end;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getBegin() {
            return begin;
        }

        public void setBegin(String begin) {
            this.begin = begin;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }
    }


    public JalLibResources(ConnectorWrapper con) {
        super(con);
    }

    /**
     * Line breaks become spaces and the text is split on single spaces, so "a\r\nb c" gives ["a",
     * "b", "c"]. Repeated spaces produce empty entries, and empty text gives one "" entry.
     */
    public List getScriptLibraryList() throws JDPBConnectException {
        List res = new ArrayList();
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = con.getRemoteControl().scriptlibrarydir(buffer);
            if ( ! ( result.intValue() == 1 ) )
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        } catch (RemoteException e) {
            // Copying the remote stack trace keeps the failure's origin visible in the converted
            // exception; the same pattern recurs in each remote method below.
            JDPBConnectException ex = new JDPBConnectException(e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }

        String result = (String)buffer.getValue();
        result = result.replace("\r\n", " ").replace("\n", " ");
        String[] resultSplit = result.split(" ");
        for(String s : resultSplit){
            res.add(s);
        }
        return res;
    }

    /**
     * Returns the exported text of one statement, the form the parsing helpers below expect.
     */
    public String getScriptStatement(String stmt) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = con.getRemoteControl().scriptlibrarystatementexport(stmt,buffer);
            if ( ! ( result.intValue() == 1 ) )
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        } catch (RemoteException e) {
            JDPBConnectException ex = new JDPBConnectException(e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
        return (String)buffer.getValue();
    }

    public void deleteScriptStatement(String stmt) throws JDPBConnectException {
        try {
            Integer result = con.getRemoteControl().scriptlibrarystatementdelete(stmt);
            if ( ! ( result.intValue() == 1 ) )
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        } catch (RemoteException e) {
            JDPBConnectException ex = new JDPBConnectException(e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
    }

    public String exportScriptLibrary() throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = con.getRemoteControl().scriptlibraryexport(buffer);
            if ( ! ( result.intValue() == 1 ) )
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        } catch (RemoteException e) {
            JDPBConnectException ex = new JDPBConnectException(e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
        String result = (String)buffer.getValue();
        return result;
    }

    /**
     * Replaces the statement named stmt on the server with the text in exportBlock.
     */
    public void updateScriptStatement(String stmt, String exportBlock) throws JDPBConnectException {
        try {
            Integer result = con.getRemoteControl().scriptlibrarystatementmodify(stmt,exportBlock);
            if ( ! ( result.intValue() == 1 ) )
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        } catch (RemoteException e) {
            JDPBConnectException ex = new JDPBConnectException(e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
    }

    public List getScriptParams(String stmt) throws JDPBConnectException {
        String udstext = getScriptStatement(stmt);
        return parseScriptParams(udstext);
    }

    /**
     * Reads the parameter list between the first "(" and the first ")". For example, "BEGIN int
     * f(int a, string b)" gives [{type=int, value=a}, {type=string, value=b}]. Null or empty text
     * gives an empty list.
     */
    public List parseScriptParams(String udstext) {

        List result = new ArrayList<Map>();

        if (udstext == null || "".equals(udstext)) { return result; }

        int startInd = udstext.indexOf("(");
        int endInd = udstext.indexOf(")");

        // A gap of exactly 1 means "()" with no parameters, which also yields an empty list.
        if( (endInd - startInd) > 1 ){
            udstext = udstext.substring(startInd + 1, endInd);
            // One pass of replaceAll halves runs of spaces, then spaces next to commas are
            // dropped, so splitting on "," yields "type name" items.
            String t2 = udstext.replaceAll("  ", " ").replaceAll(", " ,",").replaceAll(" ,",",");
            String[] ss = t2.split(",");

            for(String s1 : ss){
                String[] sss = s1.split(" ");

                Map m = new HashMap();

                boolean isTypeFilled = false;

                // The first non-blank token becomes the type and each later one overwrites value,
                // so "a b c" gives type a and value c; a single token leaves no "value" key.
                for(String ssss : sss){
                    if(!("".equals(ssss)) && !(" ".equals(ssss))){
                        if(!isTypeFilled){
                            m.put("type", ssss);
                            isTypeFilled = true;
                        }else{
                            m.put("value", ssss);
                        }
                    }
                }

                result.add(m);
            }
        }
        return result;
    }

    /**
     * Keeps the text between the first ")" and the last "END" as the body and wraps it in a new
     * header and footer. For example, "BEGIN f(int a)\nx=1\nEND f" keeps "\nx=1\n".
     */
    public UDS updateScriptParams(String stmt, String newStmt, String newRetType, String params[], String types[]) throws JDPBConnectException {
        String udstext = getScriptStatement(stmt);
        int startInd = udstext.indexOf("BEGIN");
        int startParamInd = udstext.indexOf("(");
        int endParamInd = udstext.indexOf(")");
        int endInd = udstext.lastIndexOf("END");
        int length = udstext.length();

        udstext = udstext.substring(endParamInd + 1, endInd);

        return generateStatement(newStmt, newRetType, params, types, udstext);
    }

    /**
     * Returns the return type from the header, or "" when there is none. For example, "BEGIN int
     * calc(" gives "int", and "BEGIN calc(" gives "".
     */
    public String getRetDataType(String udstext) throws JDPBConnectException {
        int beginInd = udstext.indexOf("BEGIN");
        int startParamInd = udstext.indexOf("(");

        // The + 6 skips "BEGIN " (five letters plus one space).
        String s = udstext.substring(beginInd + 6, startParamInd);

        String[] ss = s.split(" ");

        String type = "";
        String name = "";
        boolean isFirst = true;


        // Keeps the last non-blank token as the name and the one before it as the type.
        for(String sss : ss){

            if(!("".equals(sss))){
                if(isFirst){
                    name = sss;
                    isFirst = false;
                }
                else{
                    type = name;
                    name = sss;
                }
            }
        }
        return type;
    }

    /**
     * With newRetType "int", newStmt "calc", params {a, b} and types {int, string}, the header is
     * "BEGIN int calc(int a, string b)" and the footer is "END calc". An empty newRetType omits
     * the type and its space.
     */
    public UDS generateStatement(String newStmt, String newRetType, String params[], String types[], String body){

        StringBuilder begin = new StringBuilder("");

        begin.append("BEGIN");
        begin.append(" ");
        if(!"".equals(newRetType)){
           begin.append(newRetType);
           begin.append(" ");
        }
        begin.append(newStmt);
        begin.append("(");

        boolean isFirst = true;

        // types must have at least params.length entries, or indexing it throws
        // ArrayIndexOutOfBoundsException.
        for(int i = 0; i < params.length; i++){

            if(isFirst){
                isFirst = false;
            }
            else{
                begin.append(", ");
            }
            begin.append(types[i] + " " + params[i]);
        }

        begin.append(")");

        // An empty or null body is replaced by two newlines, leaving blank lines between header
        // and footer.
        if(body == null || "".equals(body)){
            body = "\n\n";
        }

        StringBuilder end = new StringBuilder("");
        end.append("END");
        end.append(" ");
        end.append(newStmt);

        UDS res = new UDS(begin.toString(), body, end.toString());

        return res;
    }

    /**
     * Returns true only when the export succeeds with non-empty text; any exception counts as
     * false, so callers can test for a statement without handling errors.
     */
    public boolean checkStatement(String stmt){
        String stmtRet = null;
        try{
            stmtRet = getScriptStatement(stmt);
            if(stmtRet == null || "".equals(stmtRet)){
                return false;
            }
        }
        catch (Exception e){
            return false;
        }

        return true;
    }

    // Highest N among names of the form "paramN"
    public int getMaxCountNumber(String[] params){

        // Null or empty input gives 1, but input with no matching name gives 0. For example,
        // "param7" counts as 7; "paramX" is skipped by the catch; "param" fails the length check;
        // "xparam3" is skipped because "param" is not at index 0.
        if(params == null || params.length == 0) {
            return 1;
        }
        int maxValue = 0;
        String num = "";
        for(String p: params){
            if(!"".equals(p)){
                int begin = p.indexOf("param");
                int len = p.length();
                if(begin == 0 && len > 5){
                    try{
                        int pnum = Integer.parseInt(p.substring(5, len));
                        if(pnum > maxValue){
                            maxValue = pnum;
                        }
                    }
                    catch (Exception e){
                        //do nothing
                    }
                }
            }
        }

        return maxValue;
    }


}
