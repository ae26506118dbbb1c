/*
 * Treats five XML files as an in-memory record database, with one XMLStore per file keyed by the
 * store-type constants. open loads each file into a flat map from id to Record, or creates an
 * empty root when the file is absent. getRecord, add, update and delete then work only on those
 * maps, and the three that change them set the changed flag. save writes the last issued id into
 * the settings root and rebuilds every file as a nested tree from each record's parent-id field.
 * All stores draw ids from one shared counter, and every other public method throws until open has
 * succeeded.
 */
package com.allelia.jscheduler.business.preferences.converter;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.db.Field;
import com.allelia.jscheduler.db.Record;
import com.allelia.jscheduler.db.drivers.RecordFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The class provides access to the xml files as a database.
 */
public class XMLFileDb {

	private static Logger log = Logger.getLogger(XMLFileDb.class);

	/**
	 * These are the keys passed as storeType to every public method; init maps each one to its own
	 * XMLStore.
	 */
	public static final int SETTINGS_STORAGE = 1;
	public static final int QUEUE_STORAGE = 2;
	public static final int AGENT_STORAGE = 3;
	public static final int DB_PROFILE_STORAGE = 4;
	public static final int JOB_CALENDAR_STORAGE = 5;

	/**
	 * These are relative names, so each file is resolved against the process working directory.
	 */
	public static final String SETTINGS_FILE = "settings.xml";
	public static final String QUEUE_FILE = "queues.xml";
	public static final String AGENT_FILE = "agents.xml";
	public static final String DB_PROFILE_FILE = "db_profiles.xml";
	public static final String JOB_CALENDAR_FILE = "calendars.xml";
	public static final String JOB_TEMPLATE_PATH_FILE = "template.ini";
	public static final String JOB_TEMPLATE_FOLDER = "Template";

	/*
	 * Last (max) Id value is stored as a record field
	 */
	public static final int LAST_ID_FIELD_CODE = 1;

	/*
	 * Each of records may contain a reference to its parent by this field
	 */
	public static final int PARENT_ID_FIELD_CODE = 9999;

	/**
	 * Set only after every file has opened; checkOpened uses it to guard all other public calls.
	 */
	private boolean opened;

	/**
	 * Set by any add, update or delete and by creating a missing file's root; cleared only by a
	 * successful save.
	 */
	private boolean changed;

	/**
	 * Maps each store-type Integer to its XMLStore; init rebuilds it, so reopening discards
	 * in-memory state.
	 */
	private Map changeCache;

	/**
	 * Last issued id, one counter shared by all five stores; it is read from and written to the
	 * settings root.
	 */
	private JID lastId;

	public XMLFileDb() {
		init();
	}

	public void open() throws SchedException {
		if (!opened) {
			try {
				// Resets every store before reading, so records left from an earlier open and any
				// unsaved edits are dropped.
				init();
				// Settings must load first: it sets lastId, which addRecord needs when a later
				// file is missing and gets a new root.
				openXMLFile(SETTINGS_STORAGE);
				openXMLFile(QUEUE_STORAGE);
				openXMLFile(AGENT_STORAGE);
				openXMLFile(DB_PROFILE_STORAGE);
				openXMLFile(JOB_CALENDAR_STORAGE);
				opened = true;
				// A missing file produced a new root and set changed, so the files are written at
				// once; that write is also what marks the store firstCreated.
				if (changed) {
					save();
				}
			} catch (IOException e) {
				// Read or parse failures are wrapped with one shared code; opened stays false, so
				// the db is unusable until a later open succeeds.
				throw new SchedException(8, e);
			} catch (ParserConfigurationException e) {
				throw new SchedException(8, e);
			} catch (SAXException e) {
				throw new SchedException(8, e);
			}
		}
	}

	/**
	 * True only when a save found this store's file absent and created it.
	 */
	public boolean isCreatedDuringOpen(int storeType) {
		checkOpened();
		XMLStore store = getXMLStore(storeType);
		return store.isFirstCreated();
	}

	public boolean isChanged() {
		checkOpened();
		return changed;
	}

	public void close() {
		checkOpened();
		// Only clears the flag; nothing is saved, and the next open rereads the files and drops
		// unsaved changes.
		opened = false;
	}

	public Record getRecord(int storeType, JID id) {
		checkOpened();
		XMLStore store = getXMLStore(storeType);
		// A null id selects the store root; any other id must be in the index or the call throws.
		Record record = (id == null) ? store.getRoot() : (Record) store.idIndex().get(id);
		if (record == null) {
			throw new IllegalStateException("XML record is not found. Id = " + id);
		}
		return record;
	}

	public Set getRecordIds(int storeType, RecordFilter filter) {
		checkOpened();
		Set ids = new HashSet();
		// Scans every id including the root; the filter is called once per record and must not be
		// null.
		for (Iterator itr = getXMLStore(storeType).idIndex().keySet().iterator(); itr.hasNext();) {
			JID id = (JID) itr.next();
			if (filter.match(getRecord(storeType, id))) {
				ids.add(id);
			}
		}
		return ids;
	}

	public void update(int storeType, JID id, Record record) {
		checkOpened();
		// Throws if id is absent; a null id updates the root.
		Record toUpdate = getRecord(storeType, id);
		toUpdate.setFieldsFromRecord(record);
		changed = true;
	}

	public JID add(int storeType, JID parent, Record record) {
		checkOpened();
		// Stores a new Record built from the argument rather than the argument itself; addRecord
		// assigns its id and parent link.
		Record toAdd = new Record(record);
		XMLStore store = getXMLStore(storeType);
		JID id = addRecord(store, toAdd, parent);
		return id;
	}

	public void delete(int storeType, JID id) {
		checkOpened();
		// Unlike in getRecord, a null id does not stand for the root here; it is rejected.
		if (id == null) {
			throw new IllegalStateException("Invalid xml record id = " + id);
		}
		XMLStore store = getXMLStore(storeType);
		Record record = (Record) store.idIndex().get(id);
		if (record == null) {
			throw new IllegalStateException("XML record is not found. Id = " + id);
		}

		/* delete all records belonged to this record from index */
		Set ids = new HashSet();
		Map idIndex = store.idIndex();
		// Collects the record and all its descendants first, because removing entries during the
		// recursive key scans would break those iterations. Example: deleting 5, whose child 7 has
		// child 9, collects {5, 7, 9}.
		getAllTreeRecords(ids, idIndex, id);
		// The loop body is empty; each id is removed in the update clause. Only index entries go,
		// and the files change on the next save.
		for (Iterator itr = ids.iterator(); itr.hasNext(); idIndex.remove(itr.next())) {
		}

		changed = true;
	}

	public void save() throws SchedException {
		checkOpened();
		try {
			XMLStore settingsStore = getXMLStore(SETTINGS_STORAGE);
			Record root = settingsStore.getRoot();
			// Stores the counter in the settings root before writing, so the next open resumes
			// from it.
			root.setField(new Field(LAST_ID_FIELD_CODE, BusinessObject.ID_TYPE, lastId));
			saveXMLFile(SETTINGS_STORAGE);
			saveXMLFile(QUEUE_STORAGE);
			saveXMLFile(AGENT_STORAGE);
			saveXMLFile(JOB_CALENDAR_STORAGE);
			saveXMLFile(DB_PROFILE_STORAGE);
			changed = false;
		} catch (ParserConfigurationException e) {
			throw new SchedException(8, e);
		} catch (TransformerException e) {
			throw new SchedException(8, e);
		} catch (IOException e) {
			throw new SchedException(8, e);
		}
	}

	private void checkOpened() {
		if (!opened)
			throw new IllegalStateException("XML db is not opened.");
	}

	private void openXMLFile(int storeType) throws ParserConfigurationException, IOException, SAXException {
		XMLStore store = getXMLStore(storeType);
		File file = new File(store.getFile());
		if (file.exists()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These two features stop the parser from resolving external general and parameter
			// entities in the files.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = factory.newDocumentBuilder().parse(file);
			parseXMLStore(store, doc.getDocumentElement());
			if (storeType == SETTINGS_STORAGE) {
				// The settings root's last-id field seeds the shared counter; loading the other
				// stores never touches lastId.
				lastId = new JID(store.getRoot().getField(LAST_ID_FIELD_CODE).idValue());
			}
		} else {
			// record type 3 marks the root record of a store
			Record root = new Record(BusinessObject.XML_ROOT_TYPE);
			if (storeType == SETTINGS_STORAGE) {
				// A new settings file starts the counter from zero, so its root gets the first
				// issued id.
				lastId = new JID(0L);
			}
			// addRecord gives the root a fresh id and a null parent link, and sets changed so that
			// open saves the file.
			addRecord(store, root, null);
			store.setRoot(root);
		}
	}

	private void parseXMLStore(XMLStore store, Element root) {

		// Each element becomes one Record; only the one with the root code becomes the store root,
		// and every record, root or not, is indexed by its id.
		Record record = new Record(root);

		if (record.getCode() == BusinessObject.XML_ROOT_TYPE) {
			store.setRoot(record);
		}

		store.idIndex().put(record.getId(), record);

		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) child;
				// Descends only into child elements named record; other elements and text are
				// skipped.
				if ("record".equals(element.getNodeName())) {
					parseXMLStore(store, element);
				}
			}
		}
	}

	private JID addRecord(XMLStore store, Record toAdd, JID parent) {
		// The counter advances before the checks, so a thrown error still uses up that id.
		lastId = JID.nextId(lastId);
		if (store.idIndex().containsKey(lastId)) {
			throw new IllegalStateException("Duplicated ID! Id=" + lastId);
		}
		// A record naming itself as parent would make buildRecordDOM and getAllTreeRecords recurse
		// into it forever.
		if (lastId.equals(parent)) {
			throw new IllegalArgumentException("Parent record id equal to newly created record id!");
		}
		toAdd.setId(lastId);
		// The parent link is kept as a field, not as DOM nesting; buildRecordDOM and
		// getAllTreeRecords rebuild the tree from it.
		toAdd.setField(new Field(PARENT_ID_FIELD_CODE, BusinessObject.ID_TYPE, parent));
		store.idIndex().put(lastId, toAdd);
		changed = true;
		return lastId;
	}

	private void saveXMLFile(int storeType) throws ParserConfigurationException, TransformerException, IOException {
		XMLStore store = getXMLStore(storeType);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document doc = factory.newDocumentBuilder().newDocument();
		Record root = store.getRoot();
		buildRecordDOM(doc, doc, store.idIndex(), root);
		DOMSource domSource = new DOMSource(doc);
		File file = new File(store.getFile());
		// Checked before the stream is opened, since opening creates the file; this is the only
		// place firstCreated is set.
		if (!file.exists()) {
			store.setFirstCreated(true);
		}
		// Overwrites the whole file; the finally block closes the stream even when transform
		// fails.
		FileOutputStream outSteam = new FileOutputStream(file);
		try {
			StreamResult result = new StreamResult(outSteam);
			createTransformer().transform(domSource, result);
		} finally {
			outSteam.close();
		}
	}

	private Transformer createTransformer() throws TransformerConfigurationException {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Processor-specific key for two-space indentation; INDENT alone sets no width.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		return transformer;
	}

	/**
	 * Writes record under parent, then recurses into every index entry whose parent id equals
	 * record's id. Each level scans the full index, so cost grows with the square of the record
	 * count; records with a null parent link are never written as children.
	 */
	private void buildRecordDOM(Document doc, Node parent, Map idIndex, Record record) {
		Element newE = record.buildDOM(doc, parent);
		for (Iterator itr = idIndex.keySet().iterator(); itr.hasNext();) {
			Record r = (Record) idIndex.get(itr.next());
			JID id = r.getField(PARENT_ID_FIELD_CODE).idValue();
			if (id == null)
				continue;
			if (id.equals(record.getId())) {
				buildRecordDOM(doc, newE, idIndex, r);
			}
		}
	}

	private XMLStore getXMLStore(int storeType) {
		// Returns null for a type other than the five constants, which makes callers fail with
		// NullPointerException.
		return (XMLStore) changeCache.get(new Integer(storeType));
	}

	/**
	 * Adds id, then recurses into each record whose parent link equals it; recursion depth follows
	 * tree depth.
	 */
	private void getAllTreeRecords(Set ids, Map idIndex, JID id) {
		ids.add(id);
		for (Iterator itr = idIndex.keySet().iterator(); itr.hasNext();) {
			JID recId = (JID) itr.next();
			Record rec = (Record) idIndex.get(recId);
			JID parentId = rec.getField(PARENT_ID_FIELD_CODE).idValue();
			if (parentId == null)
				continue;
			if (parentId.equals(id)) {
				getAllTreeRecords(ids, idIndex, recId);
			}
		}
	}

	/**
	 * Each store starts with a null root and an empty index, and open fills them.
	 */
	private void init() {
		opened = false;
		changed = false;
		changeCache = new HashMap();
		changeCache.put(new Integer(SETTINGS_STORAGE), new XMLStore(null, SETTINGS_FILE));
		changeCache.put(new Integer(QUEUE_STORAGE), new XMLStore(null, QUEUE_FILE));
		changeCache.put(new Integer(AGENT_STORAGE), new XMLStore(null, AGENT_FILE));
		changeCache.put(new Integer(DB_PROFILE_STORAGE), new XMLStore(null, DB_PROFILE_FILE));
		changeCache.put(new Integer(JOB_CALENDAR_STORAGE), new XMLStore(null, JOB_CALENDAR_FILE));
	}
}
