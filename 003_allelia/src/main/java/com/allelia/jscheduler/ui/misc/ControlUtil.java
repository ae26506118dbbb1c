/*
 * Factories and helpers for Swing controls: sized text, password, number, slider, check box and
 * combo box fields, date and time spinners with input repair, message wrapping by pixel width, and
 * a component name checker. The name checker walks a component tree and records problems in two
 * static fields, which it resets on each run. checkNames and printNames are synchronized because
 * they share that state. The date spinner pairs a non-lenient formatter with a per-type scheme
 * that rewrites the character after the caret when a typed digit leaves the text unparsable.
 */
package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.common.util.DateUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

public class ControlUtil {
	private static Logger log = Logger.getLogger(ControlUtil.class);
	/**
	 * These symbols are shared by non-simple number fields. The minus sign is set to the zero
	 * character, so a typed '-' is not read as a negative sign.
	 */
	private static DecimalFormatSymbols sym = new DecimalFormatSymbols();
	static {
		sym.setMinusSign((char) 0);
	}

	/**
	 * These are the type codes accepted by createDateSpinner. Any other value makes it throw.
	 */
	public static final int DATE_USUAL = 1;
	public static final int TIME_WITHOUT_SECONDS = 2;
	public static final int TIME_24_HOURS = 3;

	// Each scheme row: { caret position, min digit, max digit }
	private static int DATE_USUAL_LENGTH = 10;
	/**
	 * Row {0,1,1] forces the character after caret 0 to '0' when a 1 is typed there. Row {3,2,3}
	 * does the same after caret 3 for a 2 or 3. The length is the longest text the formatter
	 * accepts.
	 */
	private static int[][] DATE_USUAL_SCHEME = { { 0, 1, 1 },
			{ 3, 2, 3 }
	};

	/**
	 * Eight characters at most. Only caret 0 has a rule: a typed 1 turns the next character into
	 * '0'.
	 */
	private static int TIME_WITHOUT_SECONDS_LENGTH = 8;
	private static int[][] TIME_WITHOUT_SECONDS_SCHEME = { { 0, 1, 1 },
	};

	private static int TIME_24_HOURS_LENGTH = 5;
	/**
	 * Five characters at most. A typed 2 at caret 0 turns the next character into '0'.
	 */
	private static int[][] TIME_24_HOURS_SCHEME = { { 0, 2, 2 },
	};

	/**
	 * Finds the tree's drag gesture listener by its class name, removes it and registers it again,
	 * which places it after the other mouse listeners.
	 */
	public static void fixJTreeDragAndDropBug(JTree tree) {
		final String dndClassName = "javax.swing.plaf.basic.BasicTreeUI$TreeDragGestureRecognizer";
		MouseListener dndListener = null;
		MouseListener[] mls = tree.getMouseListeners();
		for (int i = 0; i < mls.length; i++) {
			MouseListener ml = mls[i];
			if (ml.getClass().getName().equals(dndClassName)) {
				dndListener = ml;
				tree.removeMouseListener(dndListener);
			}
		}
		// Re add the listener
		if (dndListener != null) {
			tree.addMouseListener(dndListener);
		}
	}

	public static JSlider createSliderField(String name, int min, int max,
			int value) {
		JSlider sl = new JSlider(JSlider.HORIZONTAL, min, max, value);
		sl.setName(name);
		sl.setPaintTicks(true);
		sl.setPaintLabels(true);
		sl.setPaintTrack(true);
		// Integer division sets the spacing. A range of 0..100 gives minor 10 and major 20, while
		// a range under 10 gives minor spacing 0.
		sl.setMinorTickSpacing((max - min) / 10);
		sl.setMajorTickSpacing((max - min) / 5);
		return sl;
	}

	public static JCheckBox createCheckBoxField(String name, String label,
			boolean checked) {
		JCheckBox cb = new JCheckBox();
		cb.setName(name);
		cb.setText(label);
		cb.setSelected(checked);
		return cb;
	}

	public static JTextField createTextField(String name) {
		JTextField attrField = new JTextField();
		setupTextField(attrField, name);
		return attrField;
	}

	public static JPasswordField createPasswordField(String name) {
		JPasswordField attrField = new JPasswordField();
		setupTextField(attrField, name);
		return attrField;
	}

	private static void setupTextField(JTextField attrField, String name) {
		attrField.setName(name);
		Dimension prefSize = attrField.getPreferredSize();
		// Setting back the size just computed freezes the empty field's preferred size, so typed
		// text no longer changes it.
		attrField.setPreferredSize(prefSize);
	}

	public static JTextField createTextField(String name, int charCount) {
		JTextField attrField = createTextField(name);
		attrField.setColumns(charCount);
		return attrField;
	}

	/**
	 * Builds an integer field limited to charCount digits, with no grouping. On commit, empty
	 * text, and 0 when allowZero is false, is replaced by defValue. For example, with defValue 5
	 * and allowZero false, "0" commits as 5.
	 */
	public static JFormattedTextField createNumberTextField(boolean simple,
			final boolean allowZero, int charCount, String name,
			int defValue) {
		final int fDefValue = defValue;
		final DecimalFormat format = (DecimalFormat) NumberFormat
				.getIntegerInstance();
		// Extra high-order digits are dropped when formatting. With charCount 3, the value 12345
		// shows as 345.
		format.setMaximumIntegerDigits(charCount);
		format.setGroupingUsed(false);
		if (!simple) {
			format.setDecimalFormatSymbols(sym);
		}
		NumberFormatter formatter = new NumberFormatter(format) {
			public Object stringToValue(String text) throws ParseException {
				// -1 marks text that parseInt rejects. Only an exact 0 triggers the default, so
				// non-numeric text still reaches the format and fails there.
				int val = -1;
				try {
					val = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					// handle the error by following code 
				}
				if (text == null || "".equals(text) || (!allowZero && val == 0)) { 
					text = Integer.toString(fDefValue);
				}
				return super.stringToValue(text);
			}
		};
		// Invalid edits are allowed while typing. Commits produce Integer values.
		formatter.setAllowsInvalid(true);
		formatter.setValueClass(Integer.class);

		JFormattedTextField formattedTextField = new JFormattedTextField(
				formatter) {
			private int columnWidth = 0;

			// The column width is the width of '3', cached on first use. This makes
			// setColumns(charCount) size the field to about charCount digits.
			protected int getColumnWidth() {
				if (columnWidth == 0) {
					FontMetrics metrics = getFontMetrics(getFont());
					columnWidth = metrics.charWidth('3');
				}
				return columnWidth;
			}
		};

		formattedTextField.setName(name);
		formattedTextField.setColumns(charCount);

		return formattedTextField;
	}

	public static JComboBox createComboBox() {
		JComboBox comboBox = new JComboBox();
		Dimension dim = new Dimension(41, 21);
		comboBox.setPreferredSize(dim);
		// The colors are captured once at creation. Later color changes on the combo do not reach
		// the renderer.
		final Color lc = comboBox.getBackground();
		final Color fc = comboBox.getForeground();
		comboBox.setRenderer(new BasicComboBoxRenderer() {
			final Color selectionColor = new Color(27, 20, 100);

			/**
			 * Returns the label, set up to display the text of the given
			 * value.
			 */
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				String label = "";
				if (value != null) {
					label = value.toString();
				}
				int compWidth = list.getSize().width;
				setPreferredSize(new Dimension(compWidth, 21));
				// The dark selection colors apply only to a selected row without focus. A focused
				// selected row keeps the captured combo colors.
				setBackground(isSelected && !cellHasFocus ? selectionColor : lc);
				setForeground(isSelected && !cellHasFocus ? Color.WHITE : fc);
				setText(label);
				return this;
			}
		});

		return comboBox;
	}

	/**
	 * Normalizes line breaks to the system separator, then wraps only if the whole text measures
	 * wider than widthLimit pixels. The scan measures from the start of the current line to i; at
	 * the limit it breaks at a space found up to 10 characters back, or at i-1 otherwise. For
	 * example, "aaaa bbb" with 10-pixel characters and a limit of 50 becomes "aaaa", a separator,
	 * then " bbb", so the space starts the new line.
	 */
	public static String breakMessage(String text, int widthLimit,
			JComponent component) {
		FontMetrics metric = component.getFontMetrics(component.getFont());
		String sp = System.getProperty("line.separator");
		String newLine = text.replaceAll("\r\n", "\n").replaceAll("\n", sp);
		int lineWidth = SwingUtilities.computeStringWidth(metric, newLine);
		int len = newLine.length();
		if (lineWidth > widthLimit) {
			int start = 0;
			int spLen = sp.length();
			for (int i = 0; i < len; i++) {
				lineWidth = SwingUtilities.computeStringWidth(metric, newLine
						.substring(start, i));
				if (lineWidth >= widthLimit) {
					int str = i - 1;
					// If the look-back passes index 0, the text built so far is returned and
					// wrapping stops. This happens with a long unbroken word near the start.
					for (int x = str; x > str - 10; x--) {
						if (x < 0) {
							return newLine;
						}
						if (newLine.charAt(x) == ' ') {
							str = x;
							break;
						}
					}
					String l1 = newLine.substring(0, str);
					String l2 = newLine.substring(str, len);
					newLine = l1 + sp + l2;
					// The scan resumes at the break point, and len grows by the inserted separator
					// so the loop covers the longer string. Each later line is measured from
					// start, which includes the separator.
					i = str;
					len += spLen;
					start = str;
				}
			}
		}
		return newLine;
	}

	/**
	 * Builds a date spinner whose editor uses a non-lenient SimpleDateFormat, built from the
	 * DateUtil pattern for the given type. Unknown types throw IllegalArgumentException.
	 */
	static public JSpinner createDateSpinner(String name, int type) {
		SpinnerDateModel model = new SpinnerDateModel();
		JSpinner spinner = new JSpinner(model);
		final JFormattedTextField jft = ((JSpinner.DateEditor) spinner
				.getEditor()).getTextField();
		String formatStr = null;
		int[][] relScheme = null;
		int fLength = 0;
		switch (type) {
		case DATE_USUAL:
			formatStr = DateUtil.getDateFormatUsual().toPattern();
			relScheme = DATE_USUAL_SCHEME;
			fLength = DATE_USUAL_LENGTH;
			break;
		case TIME_WITHOUT_SECONDS:
			formatStr = DateUtil.getTimeWithoutSeconds().toPattern();
			relScheme = TIME_WITHOUT_SECONDS_SCHEME;
			fLength = TIME_WITHOUT_SECONDS_LENGTH;
			break;
		case TIME_24_HOURS:
			formatStr = DateUtil.getTime24Hours().toPattern();
			relScheme = TIME_24_HOURS_SCHEME;
			fLength = TIME_24_HOURS_LENGTH;
			break;
		default:
			throw new IllegalArgumentException("invalid type");
		}
		final int fType = type;
		final int[][] fRelScheme = relScheme;

		SimpleDateFormat dFormat_1 = new SimpleDateFormat(formatStr);
		final int finalLength = fLength;
		dFormat_1.setLenient(false);
		DateFormatter dFormatter_1 = new DateFormatter(dFormat_1) {
			public Object stringToValue(String text) throws ParseException {
				// Text longer than the type's length is rejected before any parsing.
				if (text.length() > finalLength) {
					throw new ParseException("Too long", 0);
				}
				try {
					return super.stringToValue(text);
				} catch (ParseException e) {
					// If parsing fails, one repaired version of the text is tried. A digit or
					// index problem, or a null repair, rethrows the original error.
					try {
						String fixStr = parseDateDigitAt(jft.getCaretPosition(),
								text);
						if (fixStr != null) {
							return super.stringToValue(fixStr);
						}
					} catch (NumberFormatException e2) {
					} catch (IndexOutOfBoundsException e3) {
					}
					throw e;
				}
			}

			// Reads the digit at the caret and looks for a scheme row for that caret. If the digit
			// is within the row's range, the next character becomes '0'. For DATE_USUAL, a 1 at
			// caret 0 turns "19" into "10". For DATE_USUAL and TIME_WITHOUT_SECONDS, an
			// out-of-range 0 followed by '0' turns "00" into "01". Returns null when no rule
			// applies.
			private String parseDateDigitAt(int caret, String text)
					throws NumberFormatException {
				// A caret at the end of the text makes substring throw, and a non-digit makes
				// parseInt throw. The caller catches both.
				String numStr = text.substring(caret, caret + 1);
				int num = Integer.parseInt(numStr);
				for (int i = 0; i < fRelScheme.length; i++) {
					if (caret == fRelScheme[i][0]) {
						if (num >= fRelScheme[i][1] && num <= fRelScheme[i][2]) {
							char[] fixChars = text.toCharArray();
							fixChars[caret + 1] = '0';
							String fixStr = new String(fixChars);
							return fixStr;
						} else if ((fType == DATE_USUAL || fType == TIME_WITHOUT_SECONDS)
								&& num == 0 && text.charAt(caret + 1) == '0') {
							char[] fixChars = text.toCharArray();
							fixChars[caret + 1] = '1';
							String fixStr = new String(fixChars);
							return fixStr;
						}
					}
				}
				return null; // no fix pattern
			}
		};

		// Because invalid edits are rejected, each keystroke is parsed at once, so the caret
		// repair runs per edit. Overwrite mode keeps the text length fixed.
		dFormatter_1.setAllowsInvalid(false);
		dFormatter_1.setOverwriteMode(true);
		jft.setFormatterFactory(new DefaultFormatterFactory(dFormatter_1));
		spinner.setName(name);
		return spinner;
	}

	/**
	 * All swing components with name and button are validated. Each button's
	 * name should end with 'Button'.
	 */
	static public synchronized void checkNames(Container container) {
		String LH = "checkNames(...) : ";
		// The shared walk state is reset before each run.
		hasErrors = false;
		names = new HashSet();
		passRecursive(container, false);
		// Only missing names and wrong suffixes set hasErrors. Duplicates and types with no known
		// suffix are just logged.
		if (hasErrors) {
			log.error(LH + "Incomplete class: "
					+ container.getClass().getName());
		}
	}

	/**
	 * Debug purpose method. Logs the names of all relevant swing components.
	 */
	static public synchronized void printNames(Container container) {
		String LH = "printNames(...) : ";
		// This walk only logs names at debug level and never sets hasErrors.
		hasErrors = false;
		names = new HashSet();
		log.debug(LH + "GUI container: " + container.getClass().getName());
		passRecursive(container, true);
	}

	/**
	 * Walk state shared by passRecursive. It is meaningful only during a checkNames or printNames
	 * call.
	 */
	private static boolean hasErrors = false;
	private static Set names = null;

	/**
	 * Checks comp, then walks its children depth-first. Look-and-feel helper classes and
	 * JFormattedTextField are not checked themselves, but their children are still visited. Only
	 * windows, dialogs, option panes, file choosers, buttons, text components, combos, spinners
	 * and tables are checked.
	 */
	private static void passRecursive(Component comp, boolean justPrint) {
		String LH = "passRecursive(...) : ";
		String compClassName = comp.getClass().getName();
		if (!compClassName.startsWith("com.sun.java.swing.plaf")
				&& !compClassName.startsWith("javax.swing.plaf")
				&& !(comp instanceof JFormattedTextField)) {
			if (comp instanceof JDialog || comp instanceof JFrame
					|| comp instanceof JOptionPane
					|| comp instanceof JFileChooser
					|| comp instanceof AbstractButton
					|| comp instanceof JTextComponent
					|| comp instanceof JComboBox || comp instanceof JSpinner
					|| comp instanceof JTable) {

				if (justPrint) {
					log.debug(LH + comp.getClass().getName() + " name: "
							+ comp.getName());
				} else {
					if (comp.getName() == null) {
						log.debug(LH + comp.getClass().getName()
								+ " name undefined.");
						hasErrors = true;
					} else {
						String part = null; // expected name suffix
						// The order matters because subclasses are tested before their parents.
						// JCheckBox and JRadioButton come before JToggleButton, and JMenu before
						// JMenuItem. LinkButton comes before JButton. A JCheckBoxMenuItem
						// therefore needs the suffix "MenuItem".
						if (comp instanceof JDialog) {
							part = "Dialog";
						} else if (comp instanceof JFrame) {
							part = "Frame";
						} else if (comp instanceof JOptionPane) {
							part = "OptionPane";
						} else if (comp instanceof JFileChooser) {
							part = "FileChooser";
						} else if (comp instanceof JCheckBox) {
							part = "Check";
						} else if (comp instanceof JSpinner) {
							part = "Spinner";
						} else if (comp instanceof JRadioButton) {
							part = "Radio";
						} else if (comp instanceof LinkButton) {
							part = "Link";
						} else if (comp instanceof JButton
								|| comp instanceof JToggleButton) {
							part = "Button";
						} else if (comp instanceof JMenu) {
							part = "Menu";
						} else if (comp instanceof JMenuItem) {
							part = "MenuItem";
						} else if (comp instanceof JTextComponent) {
							part = "Text";
						} else if (comp instanceof JComboBox) {
							part = "Combo";
						} else if (comp instanceof JTable) {
							part = "Table";
						}
						// A type with no known suffix is logged only and does not count as an
						// error.
						if (part == null) {
							log.debug(LH + "can't find postfix for "
									+ comp.getClass().getName() + " "
									+ comp.getName());
						} else if (!comp.getName().endsWith(part)) {
							log.debug(LH + comp.getClass().getName() + " name"
									+ " is invalid: " + comp.getName());
							hasErrors = true;
						}
						// A repeated name is logged but does not set hasErrors.
						if (names.contains(comp.getName())) {
							log.debug(LH + comp.getClass().getName() + " name"
									+ " is duplicated: " + comp.getName());
						}
						names.add(comp.getName());
					}
				}
			}
		}

		if (comp instanceof Container) {
			Container cont = (Container) comp;
			Component[] comps = cont.getComponents();
			int compsLenght = cont.getComponentCount();
			// A JMenu's items live in its popup rather than its child list, so its menu components
			// are walked instead.
			if (cont instanceof JMenu) {
				compsLenght = ((JMenu) cont).getMenuComponentCount();
				comps = ((JMenu) cont).getMenuComponents();
			}
			for (int i = 0; i < compsLenght; i++) {
				passRecursive(comps[i], justPrint);
			}
		}
	}
}
