/*
 * Builds navigation-tree fragments for a web page from lists fetched over the stored
 * ConnectorWrapper: job queues, agents, databases grouped by driver, calendars, templates grouped
 * by catalog, jobs grouped by folder, and the JAL script library. Each list has an HTML renderer
 * that emits nested li/ul markup and a JSON renderer that emits an array of node objects with keys
 * such as text, classes, onclick and, for grouped trees, expanded and children. Every method
 * creates a fresh resource object on the shared connection, fetches its list and formats one entry
 * per item. Each clickable entry calls a caller-named JavaScript function with the item's encoded
 * name. Apart from the connection, nothing is kept between calls, so the methods can be called in
 * any order.
 */
package com.oblalio.utils;

import com.oblalio.ConnectorWrapper;
import com.oblalio.beans.Database;
import com.oblalio.beans.Folder;
import com.oblalio.beans.Job;
import com.oblalio.beans.User;
import com.oblalio.resources.JalLibResources;
import com.oblalio.resources.JobResources;
import com.oblalio.resources.SupplyResources;
import com.oblalio.resources.TemplateResources;

import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Utility to get several tree fragments in JSON and HTML format
 */
public class TreeUtils {

    /**
     * Connection passed to every SupplyResources, TemplateResources, JobResources and
     * JalLibResources object the tree methods create; it is assigned once in the constructor and
     * never replaced.
     */
    private ConnectorWrapper con;

    /**
     * Only stores the connection; nothing is fetched until a tree method runs, so connection
     * failures surface there as JDPBConnectException.
     */
    public TreeUtils(ConnectorWrapper connection) {
        this.con = connection;
    }

    /**
     * Renders each queue as a list item whose link calls the function named by action with the
     * queue name. With isWrap true, the items are enclosed in a "Job Queues" root item whose inner
     * ul has id queue_tree_node, and isRootExpanded adds class open to that root. With isWrap
     * false, only the bare items are returned, ready to drop into an existing ul. For queues A and
     * B with isWrap false, the result is exactly two li elements.
     */
    public String getJobQueuesTree(String action,
                                   String rootStyle,
                                   String elemStyle,
                                   boolean isWrap,
                                   boolean isRootExpanded)
            throws JDPBConnectException
    {
        StringBuilder sb = new StringBuilder("");
        SupplyResources supplyResources = new SupplyResources(con);
        String[] queues = supplyResources.getQueuesForWizard();
        String expandedRootClass = (isRootExpanded ? "class=\"open\"" : "");

        if (isWrap)
            sb.append("<li " + expandedRootClass + "><span class=\"" + rootStyle + "\">&nbsp;Job Queues</span><ul id=\"queue_tree_node\">");


        // An empty queue list still yields one hidden placeholder item, so the returned markup,
        // and the wrapping ul when isWrap is set, always holds at least one li.
        if (queues.length == 0)
            sb.append("<li style=\"display: none;\">.</li>");
        else
            for(int i = 0; i < queues.length; i++) {
                // The nodeType and nodeId attributes mark the item as a queue and carry its
                // HTML-escaped name; of the HTML trees here, only queue items carry these
                // attributes.
                String nodeId = " nodeType=\"queue\" nodeId=\"" + Utils.stringToHTMLString(queues[i]) + "\" ";
                // The queue name appears in two forms: passed through Utils.encode as the
                // double-quoted argument inside the single-quoted onclick attribute, and through
                // Utils.stringToHTMLString as the visible link text.
                sb.append("<li " + nodeId + "><span class=\"" + elemStyle + "\">&nbsp;<a href=\"#\" onclick='javascript: " + action + "(\"" + Utils.encode(queues[i]) + "\")'>" + Utils.stringToHTMLString(queues[i]) + "</a></span></li>");
            }

        if (isWrap)
            sb.append("</ul></li>");

        return sb.toString();
    }

    /**
     * JSON form of the queue list: one object per queue with text, classes and onclick, and no
     * root node. The output depends only on action, elemStyle and the fetched queues, and an empty
     * queue list gives "[]".
     */
    public String getJobQueuesTreeJSON(String action,
                                   String rootStyle,
                                   String elemStyle,
                                   boolean isWrap,
                                   boolean isRootExpanded)
            throws JDPBConnectException
    {
        JSONArray jArr = new JSONArray();
        SupplyResources supplyResources = new SupplyResources(con);
        String[] queues = supplyResources.getQueuesForWizard();

        if (queues.length != 0)
            for(int i = 0; i < queues.length; i++) {
                JSONObject jObj = new JSONObject();
                jObj.put("text", Utils.stringToHTMLString(queues[i]));
                jObj.put("classes", elemStyle);
                // Unlike the HTML form, the argument is single-quoted and the call ends with a
                // semicolon; for action pick and queue Q the value is pick('<encoded Q>');.
                jObj.put("onclick", action + "('" + Utils.encode(queues[i]) + "');");
                jArr.add(jObj);
            }

        return jArr.toString();
    }

    /**
     * Renders agents the same way as getJobQueuesTree, under an "Agents" root whose inner ul has
     * id agent_tree_node. Agent items carry no nodeType or nodeId attributes.
     */
    public String getAgentTree(String action,
                               String rootStyle,
                               String elemStyle,
                               boolean isWrap,
                               boolean isRootExpanded)
            throws JDPBConnectException
    {
        StringBuilder sb = new StringBuilder("");
        String expandedRootClass = (isRootExpanded ? " class=\"open\"" : "");

        if (isWrap)
            sb.append("<li " + expandedRootClass + "><span class=\"" + rootStyle + "\">&nbsp;Agents</span><ul id=\"agent_tree_node\">");


        SupplyResources supplyResources = new SupplyResources(con);
        // The list is fetched after the wrapper has been appended, so a JDPBConnectException here
        // discards the partly built string along with the whole call.
        List agents = supplyResources.getAgents(false);

        if (agents.size() == 0)
            sb.append("<li style=\"display: none;\">.</li>");
        else
            for(int i = 0; i < agents.size(); i++) {
                // Each element of the agent list is cast to DataBlock. Any other element type
                // would throw ClassCastException and end the whole rendering.
                DataBlock agent = (DataBlock) agents.get(i);
                String agentName = agent.getName();
                // An agent with a null or empty name is shown as "[local]" and passed to the
                // action under that name, so the click handler never receives an empty string.
                if (agentName==null || agentName.equals(""))
                    agentName = "[local]";
                sb.append("<li> <span class=\"" + elemStyle + "\">&nbsp;<a href=\"#\" onclick='javascript: " + action + "(\"" + Utils.encode(agentName) + "\")'>" + Utils.stringToHTMLString(agentName) + "</a></span></li>");
            }

        if (isWrap)
            sb.append("</ul></li>");
        return sb.toString();
    }

    /**
     * JSON form of the agent list, with the same "[local]" substitution; it returns one
     * text/classes/onclick object per agent and depends only on action, elemStyle and the fetched
     * agents.
     */
    public String getAgentTreeJSON(String action,
                               String rootStyle,
                               String elemStyle,
                               boolean isWrap,
                               boolean isRootExpanded)
            throws JDPBConnectException
    {
        JSONArray jArr = new JSONArray();
        SupplyResources supplyResources = new SupplyResources(con);
        List agents = supplyResources.getAgents(false);

        if (agents.size() != 0)
            for(int i = 0; i < agents.size(); i++) {
                JSONObject jObj = new JSONObject();
                DataBlock agent = (DataBlock) agents.get(i);
                String agentName = agent.getName();
                if (agentName==null || agentName.equals(""))
                    agentName = "[local]";
                jObj.put("text", Utils.stringToHTMLString(agentName));
                jObj.put("classes", elemStyle);
                jObj.put("onclick", action + "('" + Utils.encode(agentName) + "');");
                jArr.add(jObj);
            }
        return jArr.toString();
    }

    // Flat representation of the agent tree, with no structure at all.
    public String getAgentTreeJSON( String action,
                                    String elemStyle)
                throws JDPBConnectException {
        // Each node's data, title and id all hold the raw agent name, or "[local]", with neither
        // the HTML escaping nor the encoding the other agent renderers apply. Two agents with the
        // same name therefore produce two nodes with the same id.
        JSONArray arr = new JSONArray();
        SupplyResources supplyResources = new SupplyResources(con);
        List agents = supplyResources.getAgents(false);
        if (agents.size() != 0)
            for(int i = 0; i < agents.size(); i++) {
                DataBlock agent = (DataBlock) agents.get(i);
                String agentName = agent.getName();
                if (agentName == null || agentName.equals(""))
                    agentName = "[local]";
                JSONObject jObj = new JSONObject();
                jObj.put("data", agentName);
                jObj.put("title", agentName);
                jObj.put("id", agentName);
                arr.add(jObj);
            }
        return arr.toString();
    }

    /**
     * Renders a two-level tree: one item per database interface, labelled with its name, holding a
     * nested list of the database profiles whose driver prefix matches that name. Unlike the other
     * trees, the outer ul is always emitted, and with isWrap true the root li itself carries id
     * db_tree_node.
     */
    public String getDatabaseTree(String action,
                                  String rootStyle,
                                  String elemStyle,
                                  boolean isWrap,
                                  boolean isRootExpanded)
            throws JDPBConnectException
    {
        StringBuilder sb = new StringBuilder("");
        String expandedRootClass = (isRootExpanded ? "class=\"open\"" : "");

        if (isWrap)
            sb.append("<li " + expandedRootClass + " id=\"db_tree_node\"><span class=\"" + rootStyle + "\">&nbsp;Databases</span>");

        sb.append("<ul>");

        SupplyResources supplyResources = new SupplyResources(con);
        // The return value of getDatabasesForWizard is not kept; the interface and profile lists
        // are read afterwards from this same SupplyResources instance.
        supplyResources.getDatabasesForWizard();
        List dbInterfaces = supplyResources.getDatabaseInterfaces();
        List dbProfiles   = supplyResources.getDatabases();

        if (dbInterfaces.size() == 0)
            sb.append("<li style=\"display: none;\">.</li>");
        else {
            // Profiles are rescanned in full for every interface, so the work grows with the
            // number of interfaces times the number of profiles.
            for(Iterator it = dbInterfaces.iterator(); it.hasNext(); ) {
                DataBlock dbInterface = (DataBlock)it.next();
                String driverName = dbInterface.getName();
                sb.append("<li><span class=\"" + rootStyle + "\">&nbsp;" + Utils.stringToHTMLString(driverName) + "</span><ul>");

                boolean isExist = false;
                for(Iterator jt = dbProfiles.iterator(); jt.hasNext(); ) {
                    Database db = (Database) jt.next();
                    // A profile name is split at its first "/" into driver and display name. A
                    // name with no slash, or one that starts with a slash (index 0), stays whole
                    // under driver "ODBC". Examples: "Oracle/sales" gives Oracle and sales,
                    // "a/b/c" gives a and b/c, and "/x" gives ODBC and /x.
                    String driver = "ODBC", name = db.getName();

                    int startInd = name.indexOf("/");
                    if (startInd > 0) {
                        driver = name.substring(0,startInd);
                        name   = name.substring(startInd+1);
                    }

                    // A profile is listed only under the interface whose name equals its driver
                    // exactly, so a profile whose driver matches no interface appears nowhere, and
                    // an interface with a null name collects no profiles.
                    if (driverName!=null && driverName.equals(driver)) {
                        sb.append("<li><span class=\"" + elemStyle + "\">&nbsp;<a href=\"#\" onclick='javascript: " + action  + "(\"" + Utils.encode(name) + "\")'>" + Utils.stringToHTMLString(name) + "</a></span></li>");
                        isExist = true;
                    }
                }
                // An interface with no matching profile still gets a hidden placeholder item, so
                // its nested ul is never empty.
                if (!isExist)
                    sb.append("<li style=\"display: none;\">.</li>");
                sb.append("</ul></li>");
            }
        }

        sb.append("</ul>");

        if (isWrap)
            sb.append("</li>");

        return sb.toString();
    }

    /**
     * JSON form of the database tree: one node per interface with text, classes from rootStyle,
     * expanded and a children array of matching profiles. An interface with no matching profile
     * gets children [] and expanded false. An empty interface list gives "[]".
     */
    public String getDatabaseTreeJSON(String action,
                                  String rootStyle,
                                  String elemStyle,
                                  boolean isWrap,
                                  boolean isRootExpanded,
                                  String selectedItem)
            throws JDPBConnectException
    {
        JSONArray ret= new JSONArray();

        SupplyResources supplyResources = new SupplyResources(con);
        supplyResources.getDatabasesForWizard();
        List dbInterfaces = supplyResources.getDatabaseInterfaces();
        List dbProfiles   = supplyResources.getDatabases();

        if (dbInterfaces.size() != 0) {
            for(Iterator it = dbInterfaces.iterator(); it.hasNext(); ) {
                JSONObject obj = new JSONObject();
                JSONArray arr = new JSONArray();
                DataBlock dbInterface = (DataBlock)it.next();
                String driverName = dbInterface.getName();
                obj.put("text", Utils.stringToHTMLString(driverName));
                obj.put("classes", rootStyle);
                boolean isExpanded = false;
                boolean isExist = false;
                for(Iterator jt = dbProfiles.iterator(); jt.hasNext(); ) {
                    JSONObject dbObj = new JSONObject();
                    Database db = (Database) jt.next();
                    String driver = "ODBC", name = db.getName();

                    int startInd = name.indexOf("/");
                    if (startInd > 0) {
                        driver = name.substring(0,startInd);
                        name   = name.substring(startInd+1);
                    }

                    if (driverName!=null && driverName.equals(driver)) {
                        // selectedItem is compared with the display name after the driver prefix
                        // is removed, so for profile "Oracle/sales" it must be "sales". A null
                        // selectedItem matches nothing, because String.equals(null) is false.
                        if (name.equals(selectedItem))
                            isExpanded = true;
                        isExist = true;
                        dbObj.put("text", Utils.stringToHTMLString(name));
                        dbObj.put("classes", elemStyle);
                        dbObj.put("onclick", action + "('" + Utils.encode(name) + "');");
                        arr.add(dbObj);
                    }
                }
                obj.put("expanded", isExpanded);
                obj.put("children", arr);
                ret.add(obj);
            }
        }
        return ret.toString();
    }

    /**
     * Renders calendars the same way as getJobQueuesTree, under a "Calendars" root whose inner ul
     * has id calendar_tree_node. The hidden placeholder covers an empty calendar list.
     */
    public String getCalendarTree(String action,
                                  String rootStyle,
                                  String elemStyle,
                                  boolean isWrap,
                                  boolean isRootExpanded)
            throws JDPBConnectException
    {
        StringBuilder sb = new StringBuilder("");
        String expandedRootClass = (isRootExpanded ? "class=\"open\"" : "");

        if (isWrap)
            sb.append("<li " + expandedRootClass + "><span class=\"" + rootStyle + "\">&nbsp;Calendars</span><ul id=\"calendar_tree_node\">");

        SupplyResources supplyResources = new SupplyResources(con);
        String[] calendars = supplyResources.getCalendarsForWizard(0);

        if (calendars.length == 0)
            sb.append("<li style=\"display: none;\">.</li>");
        else
            for(int i = 0; i < calendars.length; i++) {
                sb.append("<li><span class=\"" + elemStyle + "\">&nbsp;<a href=\"#\" onclick='javascript: " + action + "(\"" + Utils.encode(calendars[i]) + "\")'>" + Utils.stringToHTMLString(calendars[i]) + "</a></span></li>");
            }

        if (isWrap)
            sb.append("</ul></li>");

        return sb.toString();
    }

    /**
     * JSON form of the calendar list: one text/classes/onclick object per calendar, fetched with
     * the same getCalendarsForWizard(0) call as the HTML form, and "[]" when there are none.
     */
    public String getCalendarTreeJSON(String action,
                                  String rootStyle,
                                  String elemStyle,
                                  boolean isWrap,
                                  boolean isRootExpanded)
            throws JDPBConnectException
    {
        JSONArray jArr = new JSONArray();
        SupplyResources supplyResources = new SupplyResources(con);

        String[] calendars = supplyResources.getCalendarsForWizard(0);

        if (calendars.length != 0)
            for(int i = 0; i < calendars.length; i++) {
                JSONObject jObj = new JSONObject();
                jObj.put("text", Utils.stringToHTMLString(calendars[i]));
                jObj.put("classes", elemStyle);
                jObj.put("onclick", action + "('" + Utils.encode(calendars[i]) + "');");
                jArr.add(jObj);
            }

        return jArr.toString();
    }

    /**
     * Renders an optional "Blank Job" leaf followed by one folder item per template catalog, each
     * holding a nested list of its templates. There is no expansion flag, so the "Templates" root
     * added under isWrap never gets class open.
     */
    public String getTemplateTree(String action,
                                  String rootStyle,
                                  String folderStyle,
                                  String elemStyle,
                                  boolean isWrap,
                                  boolean isBlank)
            throws JDPBConnectException
    {
        StringBuilder sb = new StringBuilder();

        if (isWrap)
            sb.append("<li><span class=\"" + rootStyle + "\">&nbsp;Templates</span><ul id=\"template_tree_node\">");

            TemplateResources templateResources = new TemplateResources(con);

            List templatesCatalog = templateResources.getTemplateCatalog();
            int j = 0;
            String folderName = "";
            String templateName = "";
            // The placeholder is added only when there are no catalogs and isBlank is false; with
            // isBlank true, the Blank Job entry alone fills an otherwise empty list.
            if (templatesCatalog.size() == 0 && !isBlank)
                sb.append("<li style=\"display: none;\">.</li>");
            else {
                // The Blank Job call passes -1 as its last argument, outside the 0-based positions
                // given to catalog templates. Its onclick attribute is double-quoted with
                // single-quoted arguments, the reverse of the quoting used by the other HTML
                // trees.
                if (isBlank)
                    sb.append("<li><span class=\"" + elemStyle + "\">&nbsp;<a href=\"#\" onclick=\"javascript: "
                              + action + "('Blank Job', 'Blank Job', '', -1) \">"
                              + "Blank Job"
                              + "</a></span></li>");

                int k = 0;
                for(Iterator it = templatesCatalog.iterator(); it.hasNext(); ) {
                    DataBlock catalog = (DataBlock) it.next();

                        Utils.stringToHTMLString(catalog.getFilteredName());

                        // The folder label is the catalog's filtered name, HTML-escaped first and
                        // then passed through Utils.replaceBackSlashes.
                        sb.append("<li><span class=\"" + folderStyle + "\">&nbsp;" + Utils.replaceBackSlashes(Utils.stringToHTMLString(catalog.getFilteredName())) + "</span>");
                        folderName =  catalog.getFilteredName();
                        // An empty catalog still appears, holding a hidden ul with one hidden
                        // placeholder item.
                        if (catalog.getValues().size() == 0)
                            sb.append("<ul style=\"display: none;\"><li style=\"display: none;\">.</li></ul>");
                        else {
                            sb.append("<ul>");
                            // k restarts for each catalog, so the number passed to the action is
                            // the template's position within its own catalog. A catalog with T1
                            // and T2 sends 0 and 1, and so does the next catalog.
                            k = 0;
                            for (Iterator tit = catalog.getValues().iterator(); tit.hasNext(); ) {
                                DataBlock template = (DataBlock) tit.next();

                                templateName = Utils.replaceBackSlashes(Utils.stringToHTMLString(template.getName()));

                                // The call receives four arguments: the encoded template name,
                                // getNameForJS, getContentForJS, and the position k, with the last
                                // one unquoted.
                                sb.append("<li><span class=\"" + elemStyle + "\">&nbsp;<a href=\"#\" onclick=\"javascript: "
                                        + action + "('" + Utils.encode(template.getName()) + "', '" 
											     + template.getNameForJS() + "', '" + template.getContentForJS() + "', " + k + ") \">"
                                        + Utils.stringToHTMLString(template.getName())
                                        + "</a></span></li>");

                                k++;
                            }
                            sb.append("</ul>");
                        }
                        sb.append("</li>");

                        j++;
                    }
                }
        if (isWrap)
            sb.append("</ul></li>");
        return sb.toString();
    }

    /**
     * JSON form of the template tree: an optional Blank Job node, then one node per catalog with
     * expanded and children. Catalogs that hold no templates are left out of the array entirely,
     * whereas the HTML form still shows them. Each template node also carries the selectedItem
     * value as given.
     */
    public String getTemplateTreeJSON(String action,
                                  String rootStyle,
                                  String folderStyle,
                                  String elemStyle,
                                  boolean isWrap,
                                  boolean isBlank,
                                  String selectedItem)
            throws JDPBConnectException {
        JSONArray ret = new JSONArray();

        TemplateResources templateResources = new TemplateResources(con);
        List templatesCatalog = templateResources.getTemplateCatalog();
        int j = 0;
        String folderName = "";
        String templateName = "";
        // With no catalogs and isBlank false, nothing is added and the result is "[]".
        if (templatesCatalog.size() != 0 || isBlank) {
            if (isBlank) {
                JSONObject obj = new JSONObject();
                obj.put("text", "Blank Job");
                obj.put("onclick", action + "('Blank Job', 'Blank Job', '', -1);");
                obj.put("classes", elemStyle);
                ret.add(obj);
            }

            int k = 0;
            for (Iterator it = templatesCatalog.iterator(); it.hasNext(); ) {
                JSONObject obj = new JSONObject();
                JSONArray arr = new JSONArray();
                DataBlock catalog = (DataBlock) it.next();
                // catStr is the HTML-escaped catalog name without the backslash replacement
                // applied to the visible label; it becomes the fifth argument of every template's
                // onclick in this catalog.
                String catStr = Utils.stringToHTMLString(catalog.getFilteredName());
                obj.put("text", Utils.replaceBackSlashes(Utils.stringToHTMLString(catalog.getFilteredName())));
                obj.put("classes", folderStyle);
                boolean isExpanded = false;
                folderName = catalog.getFilteredName();
                if (catalog.getValues().size() != 0) {
                    k = 0;
                    for (Iterator tit = catalog.getValues().iterator(); tit.hasNext(); ) {
                        JSONObject templateObj = new JSONObject();
                        DataBlock template = (DataBlock) tit.next();
                        templateName = Utils.replaceBackSlashes(Utils.stringToHTMLString(template.getName()));
                        templateObj.put("text", Utils.stringToHTMLString(template.getName()));
                        templateObj.put("classes", elemStyle);
                        templateObj.put("selectedItem", selectedItem);
                        // Besides the four arguments of the HTML form, the call adds the catalog
                        // name, so for position 0 in catalog Reports it ends with 0, 'Reports');.
                        templateObj.put("onclick",
                                action + "('" + Utils.encode(template.getName()) + "', '" + template.getNameForJS() + "', " +
                                "'" + template.getContentForJS() + "', " + k + ", '" + catStr + "');");
                        arr.add(templateObj);
                        k++;
                        // The match uses templateName, which has replaceBackSlashes applied, while
                        // the text key holds only the escaped name. The catalog expands if any of
                        // its templates matches.
                        if (templateName.equals(selectedItem))
                            isExpanded = true;
                    }
                    obj.put("expanded", isExpanded);
                    obj.put("children", arr);
                    ret.add(obj);
                }
                j++;
            }
        }
     return ret.toString();
    }

    /**
     * Renders job folders from getJobsTreeStructure(user, false), each with its jobs, and filters
     * them with selectedFolderId. With an empty string, every folder is enabled and lists its
     * jobs. With "0", every folder also lists its jobs, but the job calls get extra arguments.
     * With a folder id, the other folders are styled disabled and only the matching folder opens
     * and lists its jobs. selectedFolderId must not be null whenever there is at least one folder,
     * because equals is called on it.
     */
    public String getJobTree(User user,
                             String jobAction,
                             String folderAction,
                             String rootStyle,
                             String folderStyle,
                             String elemStyle,
                             String selectedFolderId,
                             boolean isWrap,
                             boolean isRootExpanded)
            throws JDPBConnectException
    {
        StringBuilder sb = new StringBuilder("");
        JobResources jobResources = new JobResources(con);
        String expandedRootClass = (isRootExpanded ? "class=\"open\"" : "");
        List folders = jobResources.getJobsTreeStructure(user, false);

        if (isWrap)
            sb.append("<li " + expandedRootClass + "><span class=\"" + rootStyle + "\">&nbsp;Jobs</span><ul id=\"job_tree_node\">");
        String folderSt = null;

        for(Iterator fit = folders.iterator(); fit.hasNext(); ) {
            Folder folder = (Folder) fit.next();
            List jobs = folder.getJobsList();
            String folderName = Utils.replaceBackSlashes(folder.getFilteredName());
            String actionFolder = "";
            // With a non-empty folderAction, the folder label becomes a link calling folderAction
            // with the unquoted numeric folder id, for example open(3); otherwise the label is
            // plain text.
            if (folderAction != null && !"".equals(folderAction))
                actionFolder = "<a href=\"#\" onclick='javascript:" + folderAction + "(" + folder.getId() + ");'>" + folderName + "</a>";
            else
                actionFolder = folderName;

            // This builds the attribute text folderId="<id>" class="<style>"; the closing quote of
            // the folderId value is appended together with the class attribute below.
            String classOfDir = " folderId=\"" + folder.getId();
            // For example, with selectedFolderId "7", folder 7 gets folderStyle and folder 3 gets
            // folderStyle + "-disabled". With "" or "0", every folder gets folderStyle.
            if (!"".equals(selectedFolderId) && !selectedFolderId.equals(new Integer(folder.getId()).toString()) && !"0".equals(selectedFolderId))
                folderSt = folderStyle + "-disabled";
            else
                folderSt = folderStyle;
            classOfDir += "\" class=\"" + folderSt + "\"";

            // expandedRootClass is reused after the wrapper root has been written with it. A
            // folder gets class open only when its id equals selectedFolderId, so with "" or "0"
            // no folder starts open.
            expandedRootClass = (!"".equals(selectedFolderId) && selectedFolderId.equals(new Integer(folder.getId()).toString()) ? "class=\"open\"" : "");
            sb.append("<li " + expandedRootClass + "><span " + classOfDir + ">&nbsp;" + actionFolder + "</span>");
            // Jobs are listed only for a folder that has jobs and passes the selection test; any
            // other folder's li holds only its label. The nested ul begins with an empty span of
            // class treeview-open before the job items.
            if ((jobs.size() != 0) && ("".equals(selectedFolderId) || selectedFolderId.equals(new Integer(folder.getId()).toString()) || "0".equals(selectedFolderId))) {
                sb.append("<ul><span class=\"treeview-open\"></span>");
                for(Iterator jit = jobs.iterator(); jit.hasNext(); ) {
                    Job job = (Job) jit.next();
                    String jobName = Utils.replaceBackSlashes(job.getFilteredName());
                    String JobIcon = "";
                    JobIcon += " jobId=\"" + job.getId() + "\" ";
                    // The disabled check comes first, so a job that is both disabled and protected
                    // is styled elemStyle + "-disabled".
                    if (job.isDisabled())
                        JobIcon += " class=\"" + elemStyle + "-disabled\" ";
                    else if (job.isProtected())
                        JobIcon += " class=\"" + elemStyle + "-protected\" ";
                    else
                        JobIcon += " class=\"" + elemStyle + "\" ";
                    String paramForJobDepEditor = "";
                    if (!"".equals(selectedFolderId)) //if we came from job dep. editor, then pass folder id and job name as parameters
                        paramForJobDepEditor = " , \"" + jobName + "\", " + folder.getId();
                    // Example: job 12 named Nightly in folder 3, with selectedFolderId "3",
                    // produces the call jobAction(12 , "Nightly", 3); with selectedFolderId "" it
                    // produces jobAction(12). The job name shown is the filtered name after
                    // replaceBackSlashes.
                    sb.append("<li><span " + JobIcon + ">&nbsp;<a href=\"#\" onclick='javascript:" + jobAction + "(" + job.getId() + paramForJobDepEditor + ");'>" + jobName + "</a></span></li>");
                }

                sb.append("</ul>");
            }
            sb.append("</li>");
        }

        if (isWrap)
            sb.append("</ul></li>");

        return sb.toString();
    }

    /**
     * Returns a JSON array with one node per folder, holding text, classes, an optional onclick,
     * expanded, and children with one node per listed job. The folder styling and the choice of
     * which folders list jobs follow the same selectedFolderId rules as getJobTree. A folder whose
     * jobs are not listed still appears, with children [] and expanded false.
     */
    public String getJobTreeJSON(User user,
                                 String jobAction,
                                 String folderAction,
                                 String rootStyle,
                                 String folderStyle,
                                 String elemStyle,
                                 String selectedFolderId,
                                 boolean isWrap,
                                 boolean isRootExpanded,
                                 String selectedItem)
            throws JDPBConnectException
    {
        JSONArray ret = new JSONArray();
        StringBuilder sb = new StringBuilder("");
        JobResources jobResources = new JobResources(con);
        String expandedRootClass = (isRootExpanded ? "class=\"open\"" : "");
        List folders = jobResources.getJobsTreeStructure(user, false);

        if (isWrap)
            sb.append("<li " + expandedRootClass + "><span class=\"" + rootStyle + "\">&nbsp;Jobs</span><ul id=\"job_tree_node\">");
        String folderSt = null;

        for(Iterator fit = folders.iterator(); fit.hasNext(); ) {
            Folder folder = (Folder) fit.next();
            List jobs = folder.getJobsList();
            String folderName = Utils.replaceBackSlashes(folder.getFilteredName());
            String actionFolder = "";
            if (folderAction != null && !"".equals(folderAction))
                actionFolder = "<a href=\"#\" onclick='javascript:" + folderAction + "(" + folder.getId() + ");'>" + folderName + "</a>";
            else
                actionFolder = folderName;

            String classOfDir = " folderId=\"" + folder.getId();
            if (!"".equals(selectedFolderId) && !selectedFolderId.equals(new Integer(folder.getId()).toString()) && !"0".equals(selectedFolderId))
                folderSt = folderStyle + "-disabled";
            else
                folderSt = folderStyle;
            classOfDir += "\" class=\"" + folderSt + "\"";

            JSONObject obj = new JSONObject();
            JSONArray arr = new JSONArray();
            obj.put("text", folderName);
            if (folderAction != null && !"".equals(folderAction))
                obj.put("onclick", folderAction + "(" + folder.getId() + ");");
            obj.put("classes", folderSt);
            boolean isExpanded = false;

            expandedRootClass = (!"".equals(selectedFolderId) && selectedFolderId.equals(new Integer(folder.getId()).toString()) ? "class=\"open\"" : "");
            sb.append("<li " + expandedRootClass + "><span " + classOfDir + ">&nbsp;" + actionFolder + "</span>");
            if ((jobs.size() != 0) && ("".equals(selectedFolderId) || selectedFolderId.equals(new Integer(folder.getId()).toString()) || "0".equals(selectedFolderId))) {
                sb.append("<ul><span class=\"treeview-open\"></span>");
                for(Iterator jit = jobs.iterator(); jit.hasNext(); ) {
                    Job job = (Job) jit.next();
                    String jobName = Utils.replaceBackSlashes(job.getFilteredName());
                    String JobIcon = "";
                    JobIcon += " jobId=\"" + job.getId() + "\" ";
                    // jobClasses follows the same precedence as the HTML styling: elemStyle +
                    // "-disabled" first, then elemStyle + "-protected", otherwise plain elemStyle.
                    String jobClasses = elemStyle;
                    if (job.isDisabled())
                        jobClasses += "-disabled";
                    else if (job.isProtected())
                        jobClasses += "-protected";
                    String paramForJobDepEditor = "";
                    if (!"".equals(selectedFolderId)) //if we came from job dep. editor, then pass folder id and job name as parameters
                        paramForJobDepEditor = " , \"" + jobName + "\", " + folder.getId();
                    sb.append("<li><span " + JobIcon + ">&nbsp;<a href=\"#\" onclick='javascript:" + jobAction + "(" + job.getId() + paramForJobDepEditor + ");'>" + jobName + "</a></span></li>");
                    // jobIdStr is the decimal job id. A folder expands when any of its listed jobs
                    // has an id equal to selectedItem: for example, "12" expands the folder
                    // holding job 12, but only if that folder passed the selection test above.
                    String jobIdStr = "" + job.getId();
                    if ((jobIdStr != null) && (!"".equals(jobIdStr)) && (jobIdStr.equals(selectedItem))) {
                        isExpanded = true;
                    }
                    JSONObject jobObj = new JSONObject();
                    jobObj.put("text", jobName);
                    jobObj.put("classes", jobClasses);
                    // The job onclick matches the HTML call without the javascript: prefix,
                    // including the extra name and folder-id arguments whenever selectedFolderId
                    // is non-empty.
                    jobObj.put("onclick", jobAction + "(" + job.getId() + paramForJobDepEditor + ");");
                    arr.add(jobObj);
                }
                sb.append("</ul>");
            }
            else
                sb.append("<ul style=\"display: none;\"><li style=\"display: none;\">.</li></ul>");
            // Every folder node carries both expanded and children, even when no job was added.
            obj.put("expanded", isExpanded);
            obj.put("children", arr);
            ret.add(obj);
            sb.append("</li>");
        }

        if (isWrap)
            sb.append("</ul></li>");

        return ret.toString();
    }

    /**
     * Renders the JAL script library names, each cast to String, as clickable items under a "JAL
     * script library" root whose inner ul has id uds_tree_node. There is no expansion flag, so
     * this root never gets class open.
     */
    public String getUDSTree(String action,
                             String rootStyle,
                             String elemStyle,
                             boolean isWrap)
            throws JDPBConnectException
    {
        StringBuilder sb = new StringBuilder("");

        if (isWrap)
            sb.append("<li><span class=\"" + rootStyle + "\">&nbsp;JAL script library</span><ul id=\"uds_tree_node\">");

        JalLibResources jallibResources = new JalLibResources(con);
        List udslist = jallibResources.getScriptLibraryList();

        if (udslist.size() == 0)
            sb.append("<li style=\"display: none;\">.</li>");
        else
            for(int i = 0; i < udslist.size(); i++) {
                sb.append("<li><span class=\"" + elemStyle + "\">&nbsp;<a href=\"#\" onclick='javascript: " + action + "(\"" + Utils.encode((String)udslist.get(i)) + "\")'>" + Utils.stringToHTMLString((String)udslist.get(i)) + "</a></span></li>");
            }

        if (isWrap)
            sb.append("</ul></li>");

        return sb.toString();
    }

    /**
     * JSON form of the script library list: one text/classes/onclick object per name, and "[]"
     * when the list is empty.
     */
    public String getUDSTreeJSON(String action,
                             String rootStyle,
                             String elemStyle,
                             boolean isWrap)
            throws JDPBConnectException
    {
        JSONArray jArr = new JSONArray();
        JalLibResources jallibResources = new JalLibResources(con);
        List udslist = jallibResources.getScriptLibraryList();

        if (udslist.size() != 0)
            for(int i = 0; i < udslist.size(); i++) {
                JSONObject jObj = new JSONObject();
                jObj.put("text", Utils.stringToHTMLString((String)udslist.get(i)));
                jObj.put("classes", elemStyle);
                jObj.put("onclick", action + "('" + Utils.encode((String)udslist.get(i)) + "');");
                jArr.add(jObj);
            }

        return jArr.toString();
    }

    /**
     * Returns "" for guests, for operator users unless isOperator is true, and for power users
     * unless isPowerUser is true. Every other user gets a ul with the given id holding one
     * placeholder span. For example, an operator user with isOperator true, who is not a power
     * user, receives the ul.
     */
    public String getLoadTreeNode(String nodeId, User user, boolean isOperator, boolean isPowerUser) {

        if (user.isGuest() || (!isOperator && user.isOperator()) || (!isPowerUser && user.isPowerUser()))
            return "";
        else
            return "<ul id=\"" + nodeId + "\"><li><span class=\"placeholder\">&nbsp;</span></li></ul>";
    }
}
