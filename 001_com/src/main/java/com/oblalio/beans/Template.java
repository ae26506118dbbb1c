package com.oblalio.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The template data of a job: template name, file, the raw name=value text
 * and its parsed blocks.
 */
public class Template extends Basic {

	private String file = "";
	private String content = "";
	private List blocks = new ArrayList();

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List getBlocks() {
		return blocks;
	}

	public void setBlocks(List blocks) {
		this.blocks = blocks;
	}
}
