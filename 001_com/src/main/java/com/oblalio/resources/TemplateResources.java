package com.oblalio.resources;

import com.oblalio.ConnectorWrapper;
import com.oblalio.beans.Template;
import com.oblalio.beans.TemplateQuestion;
import com.oblalio.utils.AlphaComparator;
import com.oblalio.utils.CSVParser;
import com.oblalio.utils.DataBlock;
import com.oblalio.utils.INIParser;
import com.oblalio.utils.JDPBConnectException;
import com.oblalio.utils.Utils;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps the remote calls for job templates and parses their INI and name=value content.
 */
public class TemplateResources extends BasicResources {
	
	public TemplateResources(ConnectorWrapper connector){
		super(connector);
	}

	/**
	 * Deletes a specified job template.
	 * 
	 * @param folder template folder
	 * @param name job template name
	 * @param force force flag passed to the server
	 * @throws JDPBConnectException if some error occured
	 */
	public void deleteTemplate(String folder, String name, boolean force) throws JDPBConnectException{
		try {
			Integer result = this.con.getRemoteControl().deletetemplate(folder, name, new Boolean(force));
			// A status of 1 means success; anything else is thrown with the server's last error
			// text.
			if(result.intValue() != 1)
				throw new JDPBConnectException(this.con.getRemoteControl().getLasterror());
		}
		catch (RemoteException e){
			throw new JDPBConnectException(e.getMessage());
		}
		logMessage(null, null, "deleted job template " + name);
	}
	

	public void setTemplate(String file, String content) throws JDPBConnectException {
		try {
			Integer result = this.con.getRemoteControl().settemplate(file, content);
			if(result.intValue() != 1)
				throw new JDPBConnectException(this.con.getRemoteControl().getLasterror());
		}
		catch (RemoteException e){
			throw new JDPBConnectException(e.getMessage());
		}
		logMessage(null, null, "updated job template script in file " + file);
	}

	/**
	 * Serialises questions as one "name=value" line each, ending in CRLF. For example, "%DB%" with
	 * "x" becomes "%DB%=x\r\n". An empty list sends an empty string.
	 */
	public void setJobTemplateData(String jobID, String name, String file, 
									List questions) throws JDPBConnectException {
		String data = "";
		Iterator it = questions.iterator();
		while (it.hasNext()) {
			TemplateQuestion question = (TemplateQuestion) it.next();
			data = data + question.getName() + "=" + question.getValue() + "\r\n";
		}
		setJobTemplateData(jobID, name, file, data);
	}
	
	public void setJobTemplateData(String jobID, String name, String file, 
 												String data) throws JDPBConnectException {
		try {
			Integer result = this.con.getRemoteControl().setjobtemplatedata(jobID, name, file, data);
			if(result.intValue() != 1)
				throw new JDPBConnectException(this.con.getRemoteControl().getLasterror());
		}
		catch (RemoteException e){
			throw new JDPBConnectException(e.getMessage());
		}
	}
	
	
	public void addTemplate(String section, String name, String file, String content) throws JDPBConnectException {
		try {
			Integer result = this.con.getRemoteControl().addtemplate(section, name, file, content);
			if(result.intValue() != 1)
				throw new JDPBConnectException(this.con.getRemoteControl().getLasterror());
		}
		catch (RemoteException e){
			throw new JDPBConnectException(e.getMessage());
		}
		logMessage(null, null, "created job template " + name);
	}
	
	public String getBlankTemplateContent() {
		File blank = new File(".");
		String content ="";
		String[] ret = blank.list();
		if (ret!=null) {
			for (int i=0; i<ret.length; i++) {
			}
		}
		return content;
	}
	
	public String getTemplate(String name) throws JDPBConnectException {
		StringHolder sh = new StringHolder("");
		try {
			Integer result = this.con.getRemoteControl().gettemplate(name, sh);
			if(result.intValue() != 1)
				throw new JDPBConnectException(this.con.getRemoteControl().getLasterror());
		}
		catch (RemoteException e){
			throw new JDPBConnectException(e.getMessage());
		}
		return (String)sh.getValue();
	}
	
	/**
	 * Returns the template data of a given job
	 * 
	 * @param jobID - job identifier
	 * @return template with name, file, content and parsed name-value blocks
	 */
	public Template getJobTemplateData(String jobID) throws JDPBConnectException {
		StringHolder name = new StringHolder("");
		StringHolder file = new StringHolder("");
		StringHolder data = new StringHolder("");
		try {
			Integer result = this.con.getRemoteControl().getjobtemplatedata(jobID, name, file, data);
			if(result.intValue() != 1)
				throw new JDPBConnectException(this.con.getRemoteControl().getLasterror());
		}
		catch (RemoteException e){
			throw new JDPBConnectException(e.getMessage());
		}
		Template template = new Template();
		template.setName((String)name.getValue());
		template.setFile((String)file.getValue());
		template.setContent((String)data.getValue());
		// Each line of data is split at "=" into a name and content block, while the raw text is
		// also kept as the template content.
		CSVParser parser = new CSVParser((String)data.getValue(), "=");
		List values = new ArrayList();
		while (parser.hasLines()) {
			parser.nextLine();
			DataBlock val = new DataBlock();	
			val.setName(parser.getElement());
			val.setContent(parser.getElement());	
			values.add(val);
		}
		template.setBlocks(values);
		return template;		
	}
	
	/** 
	 * Returns the parsed INI content of a template script.
	 * 
	 * @param name script name
	 * @return collection of DataBlock's with parsed contents of the
	 * 		script blocks
	 */
	public List getParsedTemplate(String name) throws JDPBConnectException {
		INIParser parser = new INIParser(getTemplate(name));
		return parser.getParsedBlocks(false);
	}
	
	/**
	 * Get template questions
	 * 
	 * @param name template name
	 * @return collection of template questions 
	 */
	public List getTemplateQuestions(String name) throws JDPBConnectException{
		List quests = new ArrayList ();
		// Only needed for list-type questions, but created on every call.
		SupplyResources sr = new SupplyResources(this.con);
		List blocks = getNamedBlockContent(name, "Variables");
		Iterator it = blocks.iterator();
		while (it.hasNext()){
			DataBlock block =  (DataBlock) it.next();
			// A question variable name has at least 3 characters and begins and ends with '%',
			// e.g. "%DB%".
			if (block.getName().length()>2 && block.getName().charAt(0)=='%' && 
					block.getName().charAt(block.getName().length()-1)=='%') {
				// now check the content
				String[] content = block.getContent().split("\\,");
				if (content.length>1 && Utils.isValidQuestionType(content[0])){
					// this is in fact is a question - process content
					TemplateQuestion quest = new TemplateQuestion();
					quest.setName(block.getName()); // name
					quest.setType(content[0]); // type
					for (int i=1; i<content.length; i++) {
						// put description
						quest.setDescription(quest.getDescription()+(i>1 ? "," : "")+content[i]); // question
					}
					// check if the question is a DB list
					if (quest.getType().equals("DB PROFILE LIST"))
						quest.setListContent(sr.getDatabasesForWizard());
					// check if the question is an agent list
					if (quest.getType().equals("REMOTE AGENT LIST"))
						quest.setListContent(sr.getAgentsForWizard());
					quests.add(quest);
				}
			}
		}
		return quests;
	}
	
	/**
	 * Finds the block with name blockName in the parsed template and
	 * returns its values.
	 * 
	 * @param fileName template name
	 * @param blockName block to find
	 * @return values of the block, or an empty list if it is not found
	 */
	public List getNamedBlockContent(String fileName, String blockName)  throws JDPBConnectException{
		List blocks = getParsedTemplate(fileName);
		Iterator it = blocks.iterator();
		while (it.hasNext()){
			DataBlock block =  (DataBlock) it.next();
			// The block name match is exact and case-sensitive, and the first matching block wins.
			// If none matches, an empty list is returned rather than null.
			if (blockName.equals(block.getName()))
				return block.getValues();
		}
		return new ArrayList ();
	}
	
	
	/**
	 * Returns template catalog.
	 *
	 * @return sorted collection of parsed catalog blocks
	 */
	public List getTemplateCatalog() throws JDPBConnectException{
		List ret = new ArrayList();
		StringHolder buffer = new StringHolder("");
		try {
			Integer result = getRemoteControl().gettemplatecatalog(buffer);
			if(result.intValue() != 1)
				throw new JDPBConnectException(getRemoteControl().getLasterror());
			//NOW PARSE THE RESULT
			INIParser iparser = new INIParser((String)buffer.getValue());
			ret = iparser.getParsedBlocks(true);
		}
		catch (RemoteException e){
			throw new JDPBConnectException(e.getMessage());
		}
		// sort the list
		Collections.sort(ret, new AlphaComparator());		
		return ret;
	}
	
}
