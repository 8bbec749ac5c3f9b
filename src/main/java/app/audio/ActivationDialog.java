/*
 * Shows a dialog for licensing the product. The user can enter a mail address and a key, activate
 * through an ActivationService, open a store link in the browser, or continue with the free
 * version. The constructor builds and packs the components and compiles the key pattern. Each
 * later key release trims the key field down to the first match of that pattern. Showing the
 * dialog reads the license state from ActivationManager to choose the activation or deactivation
 * button row and to refresh the info text. An activate click builds an ActivationRequest, disables
 * the controls, and calls the service on a new thread; its callback shows a result popup and
 * enables the controls again.
 */
package app.audio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.OverlayLayout;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Hidden rather than disposed by its own buttons, so the same instance can be shown again, and
 * setVisible(true) then re-reads the license state each time.
 */
public class ActivationDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** With which button has the user closed the dialog. */
    private ActivationAction currentAction = ActivationAction.CLICKED_FREE;

    /** Task requesting the respective operations. */
    private ActivationRequest activationRequest = null;


    /** Product identifier provided by the constructor. */
    private final String productId;

    /** Wrapped activation logic provided by constructor. */
    private final ActivationService activationService;

    /** Activation key pattern provided by the constructor. */
    private final Pattern keyPattern;

    /** Resource bundle of this dialog. */
    private final ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/htl/gui/activation/Bundle");


    /**
     * Creates a new activation dialog instance.
     * @param parent Parent frame.
     * @param modal should it be modal?
     * @param productId product identifier.
     * @param pattern activation keys pattern.
     * @param service activation logic.
     */
    public ActivationDialog(Frame parent, boolean modal,
                            String productId, String pattern, ActivationService service)
    {
        // initComponents runs before the final fields are set, which works because its listeners
        // read productId, activationService and keyPattern only when events fire after
        // construction. pack() inside initComponents must come before setLocationRelativeTo(null),
        // which centers the sized dialog on the screen rather than on the parent.
        super (parent, modal);
        initComponents ();
        setLocationRelativeTo(null);
        this.productId = productId;
        this.activationService = service;
        // Pattern.compile throws PatternSyntaxException for an invalid pattern and
        // NullPointerException for null, so construction fails in either case.
        this.keyPattern = Pattern.compile(pattern);
    }

    // Builds the dialog's components and layout

    private void initComponents () {
        // Every component is created before any layout code, because the group layouts below
        // reference them all.
        inputPanel = new JPanel ();
        mailPanel = new JPanel ();
        mailLabel = new JLabel ();
        mailField = new JTextField ();
        keyPanel = new JPanel ();
        keyLabel = new JLabel ();
        keyField = new JTextField ();
        bottomPanel = new JPanel ();
        buttonPanel = new JPanel ();
        activationPanel = new JPanel ();
        buyButton = new JButton ();
        activateButton = new JButton ();
        freeButton = new JButton ();
        deactivationPanel = new JPanel ();
        deactivateButton = new JButton ();
        infoScrollPane = new JScrollPane ();
        infoPane = new JTextPane ();

        // Closing through the title bar disposes the dialog without touching currentAction, which
        // keeps its last value, initially CLICKED_FREE.
        setDefaultCloseOperation (javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // This local lookup shadows the field of the same name; both load the same base name.
        ResourceBundle bundle = ResourceBundle.getBundle ("com/ixtavik/htl/gui/activation/Bundle");
        setTitle (bundle.getString ("ActivationFormular.title"));
        setResizable (false);

        // Two rows, with the column count derived from the component count, so the two panels
        // added below stack with mail above key.
        inputPanel.setLayout (new GridLayout (2, 0));

        mailLabel.setText (bundle.getString ("ActivationFormular.jLabel9.text"));

        mailField.setText (bundle.getString ("ActivationFormular.jTextFieldMail.text"));

        // Label over field; the field's vertical size is pinned to its preferred height so the row
        // does not stretch.
        GroupLayout mailLayout = new GroupLayout(mailPanel);
        mailPanel.setLayout (mailLayout);
        mailLayout.setHorizontalGroup (
            mailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mailLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(mailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(mailLayout.createSequentialGroup()
                        .addComponent(mailLabel)
                        .addContainerGap ())
                    .addComponent(mailField))));
        mailLayout.setVerticalGroup (
            mailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mailLayout.createSequentialGroup()
                .addContainerGap ()
                .addComponent(mailLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap ()));

        inputPanel.add (mailPanel);

        keyLabel.setText (bundle.getString ("ActivationFormular.jLabel8.text"));

        keyField.setHorizontalAlignment (javax.swing.JTextField.LEFT);
        keyField.setText (bundle.getString ("ActivationFormular.jTextFieldKeyA.text"));
        // Runs after each key release, so text typed or pasted into the key field is reduced to
        // its pattern match.
        keyField.addKeyListener (new KeyAdapter () {
                @Override
                public void keyReleased (KeyEvent evt) {
                    onKeyReleased (evt);
                }
            });

        GroupLayout keyLayout = new GroupLayout(keyPanel);
        keyPanel.setLayout (keyLayout);
        keyLayout.setHorizontalGroup (
            keyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(keyLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(keyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(keyLayout.createSequentialGroup()
                        .addComponent(keyLabel)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(keyField))));
        keyLayout.setVerticalGroup (
            keyLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(keyLayout.createSequentialGroup()
                .addContainerGap ()
                .addComponent(keyLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(keyField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap ()));

        inputPanel.add (keyPanel);

        // OverlayLayout puts activationPanel and deactivationPanel in the same space; setVisible
        // hides one of them, so only the row for the current license state appears.
        buttonPanel.setLayout (new OverlayLayout(buttonPanel));

        buyButton.setText (bundle.getString ("ActivationFormular.jButtonBuy.text"));
        buyButton.addActionListener (new ActionListener () {
                @Override
                public void actionPerformed (ActionEvent evt) {
                    onBuyClicked (evt);
                }
            });

        activateButton.setText (bundle.getString ("ActivationFormular.jButtonActivate.text"));
        activateButton.addActionListener (new ActionListener () {
                @Override
                public void actionPerformed (ActionEvent evt) {
                    onActivateClicked (evt);
                }
            });

        freeButton.setText (bundle.getString ("ActivationFormular.jButtonFree.text"));
        freeButton.addActionListener (new ActionListener () {
                @Override
                public void actionPerformed (ActionEvent evt) {
                    onFreeClicked (evt);
                }
            });

        // Buy sits at the left and free and activate at the right, 18 pixels apart; the gap
        // between them is at least 417 pixels and grows with the width.
        GroupLayout activationLayout = new GroupLayout(activationPanel);
        activationPanel.setLayout (activationLayout);
        activationLayout.setHorizontalGroup (
            activationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(activationLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(buyButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 417, Short.MAX_VALUE)
                .addComponent(freeButton)
                .addGap(18, 18, 18)
                .addComponent(activateButton)
                .addGap(0, 0, 0)));
        // Baseline alignment keeps the three button captions on one text line.
        activationLayout.setVerticalGroup (
            activationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(activationLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(activationLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(activateButton)
                    .addComponent(freeButton)
                    .addComponent(buyButton))
                .addGap(0, 0, 0)));

        buttonPanel.add (activationPanel);

        deactivateButton.setText (bundle.getString ("ActivationFormular.jButtonDeactivate.text"));
        deactivateButton.addActionListener (new ActionListener () {
                @Override
                public void actionPerformed (ActionEvent evt) {
                    onDeactivateClicked (evt);
                }
            });

        GroupLayout deactivationLayout = new GroupLayout(deactivationPanel);
        deactivationPanel.setLayout (deactivationLayout);
        // A container gap of at least 535 pixels pushes the 119 pixel wide deactivate button to
        // the right edge, lining it up with the activation row it overlays.
        deactivationLayout.setHorizontalGroup (
            deactivationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, deactivationLayout.createSequentialGroup()
                .addContainerGap(535, Short.MAX_VALUE)
                .addComponent(deactivateButton, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)));
        deactivationLayout.setVerticalGroup (
            deactivationLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(deactivationLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(deactivateButton)
                .addGap(0, 0, 0)));

        buttonPanel.add(deactivationPanel);

        GroupLayout bottomLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomLayout);
        // The button panel stretches to the full width of the bottom panel, so the right-aligned
        // buttons reach the dialog's right margin.
        bottomLayout.setHorizontalGroup (
            bottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(buttonPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        bottomLayout.setVerticalGroup (
            bottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomLayout.createSequentialGroup()
                .addContainerGap ()
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap (GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        infoScrollPane.setBorder (null);

        infoPane.setEditable (false);
        infoPane.setBackground (new Color (240, 240, 240));
        infoPane.setBorder (null);
        // The HTML content type renders the bundle text as markup with links, and because the pane
        // is not editable, clicking a link delivers ACTIVATED events to the listener below.
        infoPane.setContentType ("text/html");
        infoPane.setText (bundle.getString ("ActivationFormular.activation.info"));
        infoPane.setFocusable (false);
        infoPane.addHyperlinkListener (new HyperlinkListener () {
                @Override
                public void hyperlinkUpdate (HyperlinkEvent evt) {
                    onHyperlinkActivated (evt);
                }
            });
        infoScrollPane.setViewportView (infoPane);

        // Horizontally there are 19 pixel margins on both sides. Vertically the info pane takes
        // 200 pixels and absorbs any extra height, while the input and button panels keep their
        // preferred heights.
        GroupLayout contentLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentLayout);
        contentLayout.setHorizontalGroup (
            contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, contentLayout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(infoScrollPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(bottomPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(inputPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(19, 19, 19)));
        contentLayout.setVerticalGroup (
            contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(inputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));

        // Sizes the dialog to its preferred layout, which stays fixed because resizing is turned
        // off above.
        pack ();
    }

// Event handlers for controls

    private void onFreeClicked (ActionEvent evt) {
        // Clicked on "free version", so do nothing anymore and exit.
        this.currentAction = ActivationAction.CLICKED_FREE;
        // Goes through the overridden setVisible, which for false only hides the window.
        setVisible(false);
    }

    /**
     * Reads the inputs, disables the controls, and hands the request to the service on a separate
     * thread, so the event thread is not blocked while the answer is pending.
     */
    private void onActivateClicked (ActionEvent evt) {
        // Connect to activation service
        final Component activationFrame = this;
        // Resets the title to the bundle value before each attempt.
        setTitle(bundle.getString("ActivationFormular.title"));
        this.currentAction = ActivationAction.CLICKED_ACTIVATE;
        // Disabling a panel does not disable its children; the text fields themselves are disabled
        // by setControlsEnabled(false) further down.
        this.inputPanel.setEnabled(false);
        // Both inputs are trimmed of surrounding whitespace; an empty key or mail address is still
        // wrapped and sent.
        final SerialKey keyModel = new SerialKey(keyField.getText().trim());
        this.activationRequest = new ActivationRequest(this.productId, keyModel, mailField.getText().trim ());
        // Wrap activation in worker thread :)
        Thread activationThread = new Thread(new Runnable() {
            @Override
            public void run () {
                // Try activation
                if (ActivationDialog.this.activationService != null) {
                    // The result arrives through the callback, not as a return value.
                    ActivationDialog.this.activationService.activate(ActivationDialog.this.activationRequest, new ActivationCallback () {
                        @Override
                        public void onResult (boolean activated) {
                            // On success a modal popup blocks until it is dismissed, then the
                            // dialog is hidden. On failure the dialog stays open so the key can be
                            // corrected.
                            if (activated) {
                                JOptionPane.showMessageDialog(activationFrame, ActivationDialog.this.bundle.getString("Popup.activation.success"),
                                    ActivationDialog.this.bundle.getString("Popup.title"), JOptionPane.DEFAULT_OPTION, null);
                                ActivationDialog.this.setVisible(false);
                            } else {
                                JOptionPane.showMessageDialog(activationFrame, ActivationDialog.this.bundle.getString("Popup.activation.error"),
                                        ActivationDialog.this.bundle.getString("Popup.title"), JOptionPane.DEFAULT_OPTION, null);
                                ActivationDialog.this.inputPanel.setEnabled(true);
                            }
                            // Runs after either branch. Besides enabling the controls, it replaces
                            // the waiting text with the info text for the license state current at
                            // that time.
                            ActivationDialog.this.setControlsEnabled(true);
                        }
                    });
                }
            }
        });

        // Disable all controls while we wait for an answer, enable them otherwise
        setControlsEnabled(false);
        // The controls are disabled before the thread starts, so a second activate click cannot
        // start a parallel request, and the callback's re-enable always follows this disable.
        activationThread.start();
    }

    /**
     * The store address comes from the bundle; if the desktop cannot browse, nothing happens. Any
     * failure, such as a malformed address or a missing key, is caught and ignored.
     */
    private void onBuyClicked (ActionEvent evt) {
        try {
            URL url = new URL(bundle.getString ("ActivationFormular.jButtonBuy.storeLink"));
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            if ((desktop != null) && desktop.isSupported(Desktop.Action.BROWSE))
                desktop.browse(url.toURI());
        } catch (Exception ex) {
            // Exception was thrown, so it seems that no default browser can be
            // opened - so there is nothing we can do in this case
        }
    }

    private void onHyperlinkActivated (HyperlinkEvent evt) {
        // Only clicks count; ENTERED and EXITED events from hovering over a link are ignored.
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                // A link whose address cannot be turned into a URL or URI throws inside the try
                // and is ignored with everything else.
                if ((desktop != null) && desktop.isSupported(Desktop.Action.BROWSE))
                    desktop.browse(evt.getURL().toURI());
            } catch (Exception ex) {
                // Exception was thrown, so it seems that no default browser can be
                // opened - so there is nothing we can do in this case
            }
        }
    }

    private void onDeactivateClicked (ActionEvent evt) {
        // Intentionally does nothing.
    }

    /**
     * Event handler for a released key press in the text box.
     * @param evt event.
     */
    private void onKeyReleased (KeyEvent evt) {
        // Registered only on the key field, so the cast holds.
        JTextField keyField = (JTextField)evt.getSource ();

        // With an empty field, start 0, end 0 and length 0 all match, so this returns too. With
        // "abc" fully selected (0 to 3), for example after select-all, the text is left alone so
        // setText does not drop the selection.
        if ((keyField.getSelectionStart () == 0) && (keyField.getSelectionEnd () == keyField.getText ().length ())) {
            // Whole text is selected, so do nothing
            return;
        } else {
            // Someone actually typed something
            String input = keyField.getText ();

            // find() takes the first match anywhere in the text and replaces the whole field with
            // it. With a pattern for four digits, input "key: 1234x" becomes "1234". When nothing
            // matches, the text is left unchanged.
            Matcher keyMatcher = keyPattern.matcher (input);
            if (keyMatcher.find ()) {
                String keyGroup = keyMatcher.group ();
                keyField.setText (keyGroup);
            }
        }
    }

    private void setControlsEnabled (boolean enabled) {
        // The state is re-read on each call, so after a successful activation the info text
        // reflects the new state.
        LicenseMode systemMode = ActivationManager.getInstance ().getState ();

        // Set control enable status
        this.keyField.setEnabled (enabled);
        // Each of the five controls gets the same flag. The buy button is not included and stays
        // clickable while a request is pending.
        this.mailField.setEnabled (enabled);
        this.freeButton.setEnabled (enabled);
        this.activateButton.setEnabled (enabled);
        this.deactivateButton.setEnabled (enabled);

        // Update input, waiting and control labels according to current system state
        switch (systemMode) {
        case FREE: {
            if (enabled) {
                // setText replaces the whole document, so the alignment must be set again
                // afterwards. It is applied from 0 to the document length, merging into the
                // existing attributes because replace is false.
                this.infoPane.setText (this.bundle.getString ("ActivationFormular.activation.info"));
                StyledDocument outDoc = this.infoPane.getStyledDocument ();
                SimpleAttributeSet leftSet = new SimpleAttributeSet ();
                StyleConstants.setAlignment (leftSet, StyleConstants.ALIGN_LEFT);
                outDoc.setParagraphAttributes (0, outDoc.getLength (), leftSet, false);
            } else {
                // While waiting, the please-wait text is centered instead of left aligned.
                this.infoPane.setText (this.bundle.getString ("ActivationFormular.activation.pleaseWaitText"));
                StyledDocument outDoc = this.infoPane.getStyledDocument ();
                SimpleAttributeSet centerSet = new SimpleAttributeSet ();
                StyleConstants.setAlignment (centerSet, StyleConstants.ALIGN_CENTER);
                outDoc.setParagraphAttributes (0, outDoc.getLength (), centerSet, false);
            }
        }
        break;
        // Same as FREE, but with the deactivation texts.
        case ACTIVE: {
            if (enabled) {
                this.infoPane.setText (this.bundle.getString ("ActivationFormular.deactivation.info"));
                StyledDocument outDoc = this.infoPane.getStyledDocument ();
                SimpleAttributeSet leftSet = new SimpleAttributeSet ();
                StyleConstants.setAlignment (leftSet, StyleConstants.ALIGN_LEFT);
                outDoc.setParagraphAttributes (0, outDoc.getLength (), leftSet, false);
            } else {
                this.infoPane.setText (this.bundle.getString ("ActivationFormular.deactivation.pleaseWaitText"));
                StyledDocument outDoc = this.infoPane.getStyledDocument ();
                SimpleAttributeSet centerSet = new SimpleAttributeSet ();
                StyleConstants.setAlignment (centerSet, StyleConstants.ALIGN_CENTER);
                outDoc.setParagraphAttributes (0, outDoc.getLength (), centerSet, false);
            }
        }
        break;
        // For any other state, only the enabled flags change and the info text stays as it was.
        default:
            break;
        }
    }

    @Override
    public void setVisible (boolean visible) {
        // The panel choice and the text refresh must happen before super.setVisible, because for a
        // modal dialog that call blocks until the dialog is hidden. Hiding skips the state lookup.
        if (visible) {
            LicenseMode systemMode = ActivationManager.getInstance().getState ();

            // Switch panel according to current license mode
            this.activationPanel.setVisible (systemMode == LicenseMode.FREE);
            // Only a FREE or ACTIVE state makes a row visible; any other state leaves both rows
            // hidden in the overlay.
            this.deactivationPanel.setVisible (systemMode == LicenseMode.ACTIVE);
            setControlsEnabled(true);
        }
        super.setVisible(visible);
    }

    // UI components
    private JButton activateButton;
    private JButton buyButton;
    private JButton deactivateButton;
    private JButton freeButton;
    private JLabel keyLabel;
    private JLabel mailLabel;
    private JPanel keyPanel;
    private JPanel buttonPanel;
    private JPanel mailPanel;
    private JPanel bottomPanel;
    /**
     * Shares buttonPanel with deactivationPanel through the overlay layout; setVisible shows at
     * most one of the two.
     */
    private JPanel activationPanel;
    private JPanel inputPanel;
    private JPanel deactivationPanel;
    private JScrollPane infoScrollPane;
    private JTextField keyField;
    private JTextField mailField;
    private JTextPane infoPane;

}
