package com.oblalio.beans;

/**
 * The bean to represent an action with a job:
 * its description, disabled letters, button, image
 * and the action to invoke.
 */
public class JobActions {
	private String Description;
	private String[] DisabledLetters;
	private String Button;
	private String Image;
	private String Action;

	public JobActions( ) { }

	public String getDescription() {
		return Description;
	}

	public String[] getDisabledLetters() {
		return DisabledLetters;
	}

	public String getButton() {
		return Button;
	}

	public String getImage() {
		return Image;
	}

	public String getAction() {
		return Action;
	}

	public void setDescription( String Description ) {
		this.Description = Description;
	}

	public void setDisabledLetters( String[] DisabledLetters ) {
		this.DisabledLetters = DisabledLetters;
	}

	public void setButton( String Button ) {
		this.Button = Button;
	}

	public void setImage( String Image ) {
		this.Image = Image;
	}

	public void setAction( String Action ) {
		this.Action = Action;
	}
}
