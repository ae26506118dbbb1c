package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Grid of font, style and size columns (label, text field, list), OK/Cancel at the right, and a
 * sample panel below.
 */
public class SFontChooser extends JComponent {

    /**
     * Return value from showDialog()
     */
    private static final int ERROR_OPTION = -1;
    /**
     * Return value from showDialog() which is APPROVE button
     */
    private static final int APPROVE_OPTION = 1;
    private static final int CANCEL_OPTION = 0;
    /**
     * Default button labels for the chooser buttons
     */
    private static final String APPROVE_BUTTON_TEXT = "OK";
    private static final String CANCEL_BUTTON_TEXT = "Cancel";
    /**
     * Default labels for label in the GUI
     */
    private static final String FONT_LABEL_TEXT = "Font:";
    private static final String STYLE_LABEL_TEXT = "Font style:";
    private static final String SIZE_LABEL_TEXT = "Font size:";
    private static final String SAMPLE_PANEL_TEXT = "Sample";
    /**
     * Button labels for chooser's buttons
     */
    private String approveButtonText;
    private String cancelButtonText;
    /**
     * Labels for label in the GUI
     */
    private String fontLabelText;
    private String styleLabelText;
    private String sizeLabelText;
    private String samplePanelText;
    /**
     * Font selected
     */
    private Font selectedFont;
    /**
     * Return value from centered dialog
     */
    private int returnValue;
    /**
     * Dialog shown when showDialog is called
     */
    private JDialog dialog;
    /**
     * Lists the user picks the font family, style and size from
     */
    private JList fontList;
    private JList styleList;
    private JList sizeList;
    /**
     * Font style constants in the order of the style list entries
     */
    private static final int[] STYLE_VALUES = { Font.PLAIN, Font.ITALIC, Font.BOLD, Font.BOLD | Font.ITALIC };

    /**
     * Returns text shown on approve Button
     */
    public String getApproveButtonText() {
        // Each getter falls back to the English default only while its field is null.
        return approveButtonText != null ? approveButtonText : APPROVE_BUTTON_TEXT;
    }

    /**
     * Returns text shown on cancel Button
     */
    public String getCancelButtonText() {
        return cancelButtonText != null ? cancelButtonText : CANCEL_BUTTON_TEXT;
    }

    /**
     * Returns text shown next to the font name panel
     */
    public String getFontLabelText() {
        return fontLabelText != null ? fontLabelText : FONT_LABEL_TEXT;
    }

    /**
     * Returns text shown next to the style panel
     */
    public String getStyleLabelText() {
        return styleLabelText != null ? styleLabelText : STYLE_LABEL_TEXT;
    }

    /**
     * Returns text shown next to the size panel
     */
    public String getSizeLabelText() {
        return sizeLabelText != null ? sizeLabelText : SIZE_LABEL_TEXT;
    }

    /**
     * Returns text shown next to the sample panel
     */
    public String getSamplePanelText() {
        return samplePanelText != null ? samplePanelText : SAMPLE_PANEL_TEXT;
    }

    public SFontChooser(Font font) {

		setName("FontChooserDialog");
    	selectedFont = font;

		// Initialize the label texts from the resources.
		approveButtonText = Resources.get("approveButton");
		cancelButtonText = Resources.get("cancelButton");
		fontLabelText = Resources.get("fontLabel");
		styleLabelText = Resources.get("styleLabel");
		sizeLabelText = Resources.get("sizeLabel");
		samplePanelText = Resources.get("samplePanel");

        // createUI is protected and runs inside this constructor. An override runs before subclass
        // fields are initialized.
        createUI();
    }

    /**
     * Creates the UI components and adds them to the components.
     */
    protected void createUI() {

        // Row 0 holds labels, row 1 text fields, row 2 lists. Column 3 holds the buttons, row 3
        // the sample.
        setLayout(new GridBagLayout());

	    Insets zeroInsets = new Insets(0, 0, 0, 0);

        // Creates the font name text field with a label
        add(new JLabel(getFontLabelText()), new GridBagConstraints(
            0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, zeroInsets, 0, 0));
        add(new JTextField(), new GridBagConstraints(
            0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, zeroInsets, 0, 0));
        // Family names come from the local graphics environment, so the list differs between
        // machines.
        add(new JScrollPane(fontList = new JList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())), new GridBagConstraints(
            0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, zeroInsets, 0, 0));

        // Creates the font style text field with a label
        add(new JLabel(getStyleLabelText()), new GridBagConstraints(
            1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, zeroInsets, 0, 0));
        add(new JTextField(), new GridBagConstraints(
            1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, zeroInsets, 0, 0));
        String[] styleStrings = new String[] { "Regular", "Italic", "Bold", "Bold Italic" };
        add(new JScrollPane(styleList = new JList(styleStrings)), new GridBagConstraints(
            1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, zeroInsets, 0, 0));

        // Creates the font size text field with a label
        add(new JLabel(getSizeLabelText()), new GridBagConstraints(
            2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, zeroInsets, 0, 0));
        add(new JTextField(), new GridBagConstraints(
            2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, zeroInsets, 0, 0));
        String[] pointSizeStrings = new String[] { "8", "10", "12"};
        add(new JScrollPane(sizeList = new JList(pointSizeStrings)), new GridBagConstraints(
                2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, zeroInsets, 0, 0));

        // Creates the approve and cancel buttons stacked in the top right corner
        JPanel okcancel = new JPanel(new GridLayout(2, 1));

	    JButton okButton = new SButton(getApproveButtonText());
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                approveSelection();
            }
        } );
        okcancel.add(okButton);
	    JButton cancelButton = new SButton(getCancelButtonText());
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancelSelection();
            }
        } );
        okcancel.add(cancelButton);
        // gridheight 2 spans the text field and list rows. Zero weights keep the buttons from
        // growing.
        add(okcancel, new GridBagConstraints(
            3, 1, 1, 2, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, zeroInsets, 0, 0) );

        // Creates the sample panel with a sample text
        JPanel samplePanel = new JPanel(new FlowLayout(FlowLayout.CENTER) );
        samplePanel.setBorder( BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), getSamplePanelText()) );
        JLabel sampleTxtLabel = new JLabel("AaBbYyZz" );
        sampleTxtLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        sampleTxtLabel.setFont(new Font("Helvetica", Font.BOLD, 20));
        samplePanel.add(sampleTxtLabel);

        // Starts at column 1 and spans 2, so it sits under the style and size columns only.
        add(samplePanel, new GridBagConstraints(
	        1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, zeroInsets, 0, 0));
    }

    /**
     * Cancels the chooser and disposes the dialog.
     */
    protected void cancelSelection() {
        // Requires showDialog to have created the dialog. The assignment after dispose is still
        // seen by showDialog, because the modal loop returns only after this handler finishes.
        dialog.dispose();
        returnValue = CANCEL_OPTION;
    }

    /**
     * Approves the chooser and disposes the dialog.
     */
    protected void approveSelection() {
        if (!fontList.isSelectionEmpty() || !styleList.isSelectionEmpty() || !sizeList.isSelectionEmpty()) {
            String family = fontList.isSelectionEmpty() ? selectedFont.getFamily() : (String) fontList.getSelectedValue();
            int style = styleList.isSelectionEmpty() ? selectedFont.getStyle() : STYLE_VALUES[styleList.getSelectedIndex()];
            int size = sizeList.isSelectionEmpty() ? selectedFont.getSize() : Integer.parseInt((String) sizeList.getSelectedValue());
            selectedFont = new Font(family, style, size);
        }
        dialog.dispose();
        returnValue = APPROVE_OPTION;
    }

    /**
     * Pops up a dialog to let the user select a font.
     *
     * @param  component  parent component
     * @param  title      the String containing the dialog's title
     * @return APPROVE_OPTION or CANCEL_OPTION
     */
    public int showDialog(Component component, String title)
            {

        // Without a Frame ancestor this is null, and Swing gives the dialog a shared hidden owner
        // frame.
        Frame frame = (component instanceof Frame)?
            (Frame)component :
            (Frame)SwingUtilities.getAncestorOfClass(Frame.class, component);
        // A new dialog on each call. Adding this component to it removes it from any earlier
        // parent.
        dialog = new JDialog(frame, title, true);

        // Routes the window's close box through the same path as Cancel.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent w) {
                cancelSelection();
            }
        });

        dialog.getContentPane().setLayout(new BorderLayout());

        dialog.getContentPane().add(this, BorderLayout.CENTER);

        // Packs first so centering uses the final size.
        dialog.pack();
        dialog.setLocationRelativeTo(component);

        dialog.setVisible(true);

        // The field starts at 0, which equals CANCEL_OPTION.
        return returnValue;

    }

    /**
     * Gets the font selected
     */
    public Font getSelectedFont() {
        // Returns the font given to the constructor, or the one picked when the dialog was approved.
        return selectedFont;
    }

}
