/*
 * Reads and writes per-user window settings and license fields in an ini file through ini4j's
 * Wini, using one section per user name plus the "config_license" section. The constructor finds
 * the file with getConfigFile, creates it empty if absent and loads it; if that throws, ini stays
 * null. While ini is null, getters return "" and putParam returns "INI is null", but
 * setDefaultParams, load and saveLicense try to open the file again. Writers report success as "",
 * "success" or the file name, and failure as "Error" followed by the stack2string text.
 */
package com.oblalio.resources;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.ini4j.Wini;
import org.json.simple.JSONObject;

public class ConfigResources {

    private Map<String, String> props;
    private String INIFileName = "properties.ini";

    private Wini ini = null;

    public static String licBlock = "config_license";

    public ConfigResources(String INIFileName, String user) {
        props = new HashMap<String, String>();
        this.INIFileName = INIFileName;
        try {
            File         file         = new File(getConfigFile());

            boolean ifExist = true;
            // Creating an empty file first lets Wini load it on first run instead of failing on a
            // missing file.
            if(!file.exists()){
                file.createNewFile();
                ifExist = false;
            }

            ini                = new Wini(file);
        }
        catch (Exception ex){

        }
    }

    /**
     * Looks the key up in the section named after user, returning "" when no file is loaded or the
     * lookup throws.
     */
    public String getParam(String key, String user){
        if(ini == null){
            return "";
        }
        try {
            return ini.get(user, key);
        }
        catch (Exception ex){
            return "";
        }
    }

    /**
     * Collects the user's keys that start with win into a JSON object, with the prefix and a dot
     * after it removed, so with win "jdep" the keys "jdep.Zoom" and "jdepLeft" become "Zoom" and
     * "Left". Returns "" when no key matches. A user with no section ends in the "Error" text.
     */
    public String getJSONWinParam(String win, String user){
        if(ini == null){
            return "INI is null";
        }
        try{
              JSONObject jObj =  new JSONObject();
              Map<String, String> sec = (Map<String, String>) ini.get(user);

              boolean ifObj = false;
              // The match is a case-sensitive prefix test on the key name.
              for(String param : sec.keySet()){
                  if(param.startsWith(win)){
                      jObj.put(param.substring(win.length()).replaceFirst("^\\.", ""), sec.get(param));
                      ifObj = true;
                  }
              }
              if(!ifObj){
                  return "";
              }
              return jObj.toString();
        }catch (Exception ex){
            return "Error" + stack2string(ex);
        }
    }

    /**
     * Saves the whole file right after the change, so earlier in-memory edits, such as those from
     * setDefaultParams, are saved along with it.
     */
    public String putParam(String key, String param, String user){
        if(ini == null){
            return "INI is null";
        }
        try{
            ini.put(user, key, param);
            ini.store();
            return "success";
        }catch (Exception ex){
            return "Error" + stack2string(ex);
        }
    }



    /**
     * Sets eight window defaults, "jdepLeft" through "jdepScrollTop", in memory only; they reach
     * disk through store or a later putParam or saveLicense.
     */
    public String setDefaultParams(String user){
        try {
        if(ini == null){
            ini = new Wini(new File(getConfigFile()));
        }

        ini.put(user, "jdepLeft", "0");
        ini.put(user, "jdepTop", "0");
        ini.put(user, "jdepWidth", "screen");
        ini.put(user, "jdepHeight", "screen");
        ini.put(user, "jdepFolderId", "-1");
        ini.put(user, "jdepZoom", "1");
        ini.put(user, "jdepScrollLeft", "0");
        ini.put(user, "jdepScrollTop", "0");

        return "";
        }
        catch (Exception ex){
            return "Error" + stack2string(ex);
        }
    }

    /**
     * Returns only the single line "jdepLeft = value" for the user, loading the file first if
     * needed.
     */
    public String load(String user){
        StringBuilder sb = new StringBuilder();
        try {
            if (ini == null) {
                ini = new Wini(new File(getConfigFile()));
            }

            sb.append("jdepLeft = " + ini.get(user, "jdepLeft", String.class));

        }
        catch (Exception ex){
            return "Error" + stack2string(ex);
        }
        return sb.toString();
    }

    /**
     * Returns the file name on success, including when ini is null and nothing was saved.
     */
    public String store(String user){
        try {
            if(ini != null){
                ini.store();
            }
        }
        catch (Exception ex){
            return  "Error" + stack2string(ex);
        }
        return INIFileName;
    }

    /**
     * Frames the printed trace between "------" lines ending in CRLF, for appending to the "Error"
     * results.
     */
    public static String stack2string(Exception e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return "------\r\n" + sw.toString() + "------\r\n";
        } catch(Exception e2) {
            return "bad stack2string";
        }
    }

    /**
     * Each license getter reads one key from the "config_license" section and returns "" when no
     * file is loaded or the lookup throws.
     */
    public String getLicName(){
        if(ini == null){
            return "";
        }
        try {
            return ini.get(licBlock, "name");
        }
        catch (Exception ex){
            return "";
        }
    }

    public String getLicCompany(){
        if(ini == null){
            return "";
        }
        try {
            return ini.get(licBlock, "company");
        }
        catch (Exception ex){
            return "";
        }
    }

    public String getLicense(){
        if(ini == null){
            return "";
        }
        try {
            return ini.get(licBlock, "license");
        }
        catch (Exception ex){
            return "";
        }
    }

    public String getConfigFile(){
        // The path is that of this class's package folder on the class path, so its location
        // depends on how the application is deployed.
        String currentDirectory =  ConfigResources.class.getResource("").getPath();

        try {
            // Decoding turns URL escapes such as %20 back into real characters so the path matches
            // the folder names on disk.
            currentDirectory = URLDecoder.decode(currentDirectory, "UTF-8");
        }
        catch (UnsupportedEncodingException e){
            //do nothing
        }

        String path = "";
        int ind = currentDirectory.indexOf("WEB-INF");
        if(ind == -1) {
            path = currentDirectory;
        }
        else {
            // The + 7 keeps "WEB-INF" itself, which is 7 characters. Example:
            // "/C:/app/WEB-INF/classes/com/oblalio/resources/" gives "/C:/app/WEB-INF".
            path = currentDirectory.substring(0, ind + 7);
        }

        // Only a path starting with "/c:", in any letter case, is used as a full path; any other
        // location returns the bare file name, which java.io.File resolves against the process
        // working directory.
        if(path.toLowerCase().startsWith("/c:")){
            return path + "/" + INIFileName;
        }
        else
        {
            return INIFileName;
        }
    }

    /**
     * Writes all three license fields and saves the file at once; returns "" on success.
     */
    public String saveLicense(String name, String company, String license){
        try {
            if (ini == null) {
                ini = new Wini(new File(getConfigFile()));
            }
            ini.put(licBlock, "name", name);
            ini.put(licBlock, "company", company);
            ini.put(licBlock, "license", license);
            ini.store();
        }
        catch (Exception ex){
            return "Error" + stack2string(ex);
        }
        return "";
    }
}
