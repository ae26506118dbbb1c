package com.allelia.jscheduler.ui.dialogs.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.apache.log4j.Logger;

/** Implements Editor undo mechanics with incremental edits detection */
public class EditorUndoManager extends UndoManager  {
	private static Logger log = Logger.getLogger(EditorUndoManager.class); 
	
	/**
	 * Public and shared with the inner edit classes, which end and reset the open group.
	 */
	public CompoundEdit compoundEdit = null;             // opened compound edit
	private int lastOffset;             // offset of the last edit
	private boolean absorb = false;     // should be absorb 

	public EditorUndoManager() {
		super();
		log.debug("create()");
	}

	/**
	 * true ends the open group, so the next edit starts a new one, and every later edit joins it
	 * while absorbing. false ends the open group; a group must be open then.
	 */
	public void setAbsorb(boolean v) {
		log.debug("setAbsorb(): "+v);
		if (v == true) {
			if (this.compoundEdit != null) {
				this.compoundEdit.end();
			}
			this.compoundEdit = null;
		} 
		else {
			// finish current group
			this.compoundEdit.end();
			this.compoundEdit = null;
		}
		this.absorb = v;
	}

	public void undoableEditHappened(UndoableEditEvent e) {
		
		log.debug("undoableEditHappened(): e="+e.getEdit());
		
		if (compoundEdit == null) {
			log.debug("compoundEdit is null");
			compoundEdit = startCompoundEdit(e.getEdit());
		}
		else {
			log.debug("checking for incremental edit, absorb="+absorb);
			// Without absorb, inserts, removals and non-document edits each close the group and
			// start a new one. Document CHANGE events (attribute updates) join the open group and
			// are undone with it.
			if (!absorb &&
					(!(e.getEdit() instanceof AbstractDocument.DefaultDocumentEvent) ||
					 (((AbstractDocument.DefaultDocumentEvent)e.getEdit()).getType() !=
						DocumentEvent.EventType.CHANGE))) 
			{
				log.debug("adding NONincremental edit, close prev edit & start a new one");
				compoundEdit.end();
				compoundEdit = startCompoundEdit(e.getEdit());
			}
			else {
				log.debug("adding incremental edit");
				compoundEdit.addEdit(e.getEdit());
			}
		}
	}

	private CompoundEdit startCompoundEdit(UndoableEdit anEdit) {
		log.debug("startCompoundEdit()");

		// start compound edit
		compoundEdit = new EditorCompoundEdit();

		// add undo edits - if only present
		if(anEdit!=null) {
			log.debug("adding e="+anEdit);
			compoundEdit.addEdit(anEdit);
		}

		log.debug("add compoundEdit to the undoManager");
		// The group is added to the manager at once, while still collecting edits, so it can be
		// undone before it is ended.
		super.addEdit(compoundEdit);

		return compoundEdit;
	}

	
	/////////////////////////////////////////////////////////////////////////
	// Private helper classes
	/////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Editor compound edit - customized compound edit
	 */
	private class EditorCompoundEdit extends CompoundEdit
	{
		/**
		 * Always reports not in progress. A plain open CompoundEdit cannot be undone, and the open
		 * group sits in the manager.
		 */
		public boolean isInProgress() {
			return false;
		}

		// custom undo - close open group first
		public void undo() throws CannotUndoException {
			// Ends the open group before undoing, so later edits cannot be added to an undone
			// group. Clearing it makes the next edit start a fresh group.
			if (compoundEdit != null) {
				compoundEdit.end();
			}
			super.undo();
			compoundEdit = null;
		}
	}

	
	/**
	 * Non significant undoable edit, which works as proxy for subedits
	 */
	private class NonSignificantEdit extends CompoundEdit
	{
		public NonSignificantEdit(UndoableEdit subEdit)
		{
			super();
			super.addEdit(subEdit);
			super.end();
		}

		/**
		 * Not significant, so the manager undoes and redoes it together with the neighbouring
		 * significant edit.
		 */
		public boolean isSignificant()
		{
			return false;
		}
	}

}
