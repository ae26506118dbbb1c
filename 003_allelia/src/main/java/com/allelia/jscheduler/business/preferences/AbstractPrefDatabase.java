/*
 * Keeps the whole preferences file as one DOM document. open parses the file or creates a new
 * document, add, update and delete edit the tree and mark it changed, get and getIdsByType read
 * it, and save writes it back indented. Records are found by their id attribute anywhere in the
 * tree, and a record's children stay nested in it. Every public method holds the instance lock.
 * open must succeed first: otherwise the editing methods and save throw IllegalStateException,
 * while get and getIdsByType just find nothing.
 */
package com.allelia.jscheduler.business.preferences;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.ObjectRecordMapper;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.db.Record;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The preferences file as an XML document held in memory and written on save(). Each object is a
 * "record" element (see Record) nested in its parent's element; the root element keeps the last
 * id given out, so ids stay unique over sessions. The first objects of a new file are the
 * configuration (id 1) and the options (id 2).
 */
public class AbstractPrefDatabase implements PrefDatabase {
	private static Logger log = Logger.getLogger(AbstractPrefDatabase.class);

	public static final String DEFAULT_FILE = "preferences.xml";

	private static final String ROOT = "preferences";
	private static final String LAST_ID = "lastId";
	private static final String RECORD = "record";

	protected BusinessInternal business;

	/** absolute path of the open file */
	protected String fileName;

	protected Document doc;

	/**
	 * Set by every edit and by opening a new file, and cleared by a successful save or by close.
	 */
	private boolean changed;

	private boolean createdDuringOpen;

	private ObjectRecordMapper mapper = new ObjectRecordMapper();

	public AbstractPrefDatabase(BusinessInternal business) {
		this.business = business;
	}

	public synchronized void open(String name) throws SchedException {
		// The absolute path is stored and reused by save. It is set before parsing, so it remains
		// set even when open fails.
		fileName = new File(name == null ? DEFAULT_FILE : name).getAbsolutePath();
		File file = new File(fileName);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The parser is told not to load external general or parameter entities, so a DTD in
			// the file cannot pull outside content into the document. A parser without these
			// features fails here, and open then reports a parse error.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			createdDuringOpen = !file.exists();
			if (createdDuringOpen) {
				doc = builder.newDocument();
				Element root = doc.createElement(ROOT);
				// The id counter of a new file starts at "0", and add advances it before handing
				// out each id.
				root.setAttribute(LAST_ID, "0");
				doc.appendChild(root);
			} else {
				doc = builder.parse(file);
			}
			// A new file counts as changed, so the next save writes it even before anything is
			// added.
			changed = createdDuringOpen;
		} catch (Exception e) {
			// On any failure the document is dropped, so later edits fail with
			// IllegalStateException rather than working on a half-read tree.
			doc = null;
			throw new SchedException(SchedException.XML_PARSE_ERROR, e);
		}
	}

	public synchronized void close() {
		// Unsaved edits are discarded, because close does not call save.
		doc = null;
		changed = false;
	}

	public synchronized void save() throws SchedException {
		checkOpened();
		File file = new File(fileName);
		// Only an existing file is checked for write access; a missing file is created by the
		// transform.
		if (file.exists() && !file.canWrite())
			throw new SchedException(SchedException.PREFS_READ_ONLY, fileName);
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(doc), new StreamResult(file));
			// The flag is cleared only after the whole document has been written.
			changed = false;
		} catch (Exception e) {
			throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e);
		}
	}

	public synchronized boolean hasChanged() {
		return changed;
	}

	public synchronized boolean isCreatedDuringOpen() {
		return createdDuringOpen;
	}

	public synchronized JID add(JID parent, BusinessObject obj) throws SchedException {
		checkOpened();
		Node parentElement = parent == null ? doc.getDocumentElement() : findElement(parent);
		if (parentElement == null)
			throw new SchedException(SchedException.JOB_DB_RECORD_NOT_FOUND, "parent " + parent);
		Element root = doc.getDocumentElement();
		// The last id is read from the root, advanced with JID.nextId and stored back at once, so
		// it is saved with the file and the next add continues from it.
		JID id = JID.nextId(new JID(root.getAttribute(LAST_ID)));
		root.setAttribute(LAST_ID, id.toString());
		obj.setId(id);
		mapper.createRecordFromObject(obj).buildDOM(doc, parentElement);
		changed = true;
		return id;
	}

	/**
	 * The stored children of the object (DB profiles of an interface, templates of a group) stay.
	 */
	public synchronized void update(JID jid, BusinessObject obj) throws SchedException {
		checkOpened();
		Element old = findElement(jid);
		if (old == null)
			throw new SchedException(SchedException.JOB_DB_RECORD_NOT_FOUND, "id " + jid);
		Record record = mapper.createRecordFromObject(obj);
		record.setId(jid);
		Node parent = old.getParentNode();
		Element element = record.buildDOM(doc, parent);
		// The loop always takes the current first child, which stays correct while children are
		// being removed. Each removed child that is a record moves into the new element; every
		// other child is dropped.
		for (Node child = old.getFirstChild(); child != null; child = old.getFirstChild()) {
			old.removeChild(child);
			if (RECORD.equals(child.getNodeName()))
				element.appendChild(child);
		}
		// replaceChild puts the new element at the old one's position among its siblings.
		parent.replaceChild(element, old);
		changed = true;
	}

	public synchronized void delete(JID jid) throws SchedException {
		checkOpened();
		Element element = findElement(jid);
		if (element == null)
			throw new SchedException(SchedException.JOB_DB_RECORD_NOT_FOUND, "id " + jid);
		// Removing the element takes its whole subtree, so its child records go with it.
		element.getParentNode().removeChild(element);
		changed = true;
	}

	public synchronized void get(JID jid, BusinessObject obj) {
		// Unlike the editing methods, a closed store is not an error here; obj is simply left
		// unchanged.
		Element element = doc == null ? null : findElement(jid);
		if (element == null) {
			log.debug("get: no record " + jid);
			return;
		}
		mapper.setObjectFromRecord(new Record(element), obj);
	}

	public synchronized Set getIdsByType(JID parent, int type) {
		Set ids = new TreeSet();
		// A closed store or an unknown parent gives an empty set. Ids come back in the JIDs'
		// natural order.
		Element parentElement = doc == null ? null : parent == null ? doc.getDocumentElement() : findElement(parent);
		if (parentElement == null)
			return ids;
		NodeList children = parentElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// The name test comes before the cast because the child list also holds text nodes,
			// such as the indentation that save writes.
			if (RECORD.equals(child.getNodeName()) && parseElementType((Element) child) == type)
				ids.add(new JID(((Element) child).getAttribute("id")));
		}
		return ids;
	}

	protected Element findElement(JID jid) {
		if (jid == null)
			return null;
		// getElementsByTagName walks the whole document, so an id is found at any depth. Each
		// lookup takes time in proportion to the number of records.
		NodeList records = doc.getElementsByTagName(RECORD);
		for (int i = 0; i < records.getLength(); i++) {
			Element element = (Element) records.item(i);
			if (jid.toString().equals(element.getAttribute("id")))
				return element;
		}
		return null;
	}

	protected int parseElementType(Element element) {
		// A record without a code attribute gives an empty string here, and parseInt then throws
		// NumberFormatException.
		return Integer.parseInt(element.getAttribute("code"));
	}

	private void checkOpened() {
		if (doc == null)
			throw new IllegalStateException("preferences are not opened");
	}
}
