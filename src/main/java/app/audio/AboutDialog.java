/*
 * Shows an about window with HTML text from a resource bundle, a version line, license buttons and
 * a close button. The constructor builds all components in initComponents, then fills the version
 * line with the running version. Clicking that line's VERSION link starts a background thread that
 * reads the latest version number and posts the result back to the Swing thread. Other links, and
 * the buy button, open in the system browser when browsing is supported. Each time the dialog is
 * shown, setVisible reads the license state to decide which button row appears.
 */
package app.audio;

import com.ixtavik.htl.HToLTranscoder;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A class for displaying information about this program
 * 
 */
public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/htl/gui/about/Bundle");
	/**
	 * Keeps the last version-check thread so that a second click while it is still running starts
	 * no other; it is only touched from hyperlink events on the event dispatch thread.
	 */
	private Thread versionCheckThread;
	private javax.swing.JButton activateButton;
	private javax.swing.JButton buyButton;
	private javax.swing.JButton closeButton;
	private javax.swing.JButton deactivateButton;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel activationPanel;
	private javax.swing.JPanel deactivationPanel;
	private javax.swing.JScrollPane aboutScrollPane;
	private javax.swing.JScrollPane versionScrollPane;
	private javax.swing.JTextPane aboutText;
	private javax.swing.JTextPane versionText;

	/**
	 * Creates the about dialog
	 */
	public AboutDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		// Placeholder text offering the check; it stays until a finished version check replaces
		// it.
		versionText.setText(String.format(bundle.getString("AboutBox.jTextPaneVersion.check"), HToLTranscoder.version.formatUpTo(2)));
		// Passing null centres the dialog on the screen rather than on the parent frame.
		setLocationRelativeTo(null);
	}

	/**
	 * Creates and lays out the components of this dialog
	 */
	private void initComponents() {
		mainPanel = new javax.swing.JPanel();
		closeButton = new javax.swing.JButton();
		versionScrollPane = new javax.swing.JScrollPane();
		versionText = new javax.swing.JTextPane();
		aboutScrollPane = new javax.swing.JScrollPane();
		aboutText = new javax.swing.JTextPane();
		buttonPanel = new javax.swing.JPanel();
		deactivationPanel = new javax.swing.JPanel();
		deactivateButton = new javax.swing.JButton();
		activationPanel = new javax.swing.JPanel();
		activateButton = new javax.swing.JButton();
		buyButton = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/htl/gui/about/Bundle");
		setTitle(bundle.getString("AboutBox.title"));
		// The width 558 is the 16-pixel left gap plus the 528-pixel about pane plus the 14-pixel
		// right gap of the horizontal layout below; turning off resizing keeps the window at that
		// layout.
		setMinimumSize(new java.awt.Dimension(558, 303));
		setResizable(false);
		
		closeButton.setText(bundle.getString("AboutBox.jButtonClose.text"));
		closeButton.setFocusable(false);
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onCloseClicked(evt);
			}
		});

		versionScrollPane.setBorder(null);
		versionScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		versionScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		versionText.setEditable(false);
		versionText.setBackground(new java.awt.Color(240, 240, 240));
		versionText.setBorder(null);
		// HTML content on a non-editable pane is what lets links in the bundle text fire hyperlink
		// events; the same holds for the about pane below.
		versionText.setContentType("text/html");
		versionText.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
				onVersionLinkActivated(evt);
			}
		});
		versionScrollPane.setViewportView(versionText);

		aboutScrollPane.setBorder(null);
		aboutScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		aboutScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		aboutText.setEditable(false);
		aboutText.setBackground(new java.awt.Color(240, 240, 240));
		aboutText.setBorder(null);
		aboutText.setContentType("text/html");
		aboutText.setText(bundle.getString("AboutBox.jTextAbout.text"));
		aboutText.setFocusable(false);
		aboutText.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
				openLink(evt);
			}
		});
		aboutScrollPane.setViewportView(aboutText);

		// OverlayLayout stacks the deactivation and activation panels in one spot, so whichever
		// one setVisible leaves visible fills the button row.
		buttonPanel.setLayout(new javax.swing.OverlayLayout(buttonPanel));

		deactivateButton.setText(bundle.getString("AboutBox.jButtonDeactivate.text"));
		deactivateButton.setFocusable(false);
		deactivateButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onReactivateClicked(evt);
			}
		});

		javax.swing.GroupLayout jPanelDeactivationLayout = new javax.swing.GroupLayout(deactivationPanel);
		deactivationPanel.setLayout(jPanelDeactivationLayout);
		jPanelDeactivationLayout.setHorizontalGroup(
				jPanelDeactivationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanelDeactivationLayout.createSequentialGroup()
								.addComponent(deactivateButton, javax.swing.GroupLayout.PREFERRED_SIZE, 118,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGap(0, 121, Short.MAX_VALUE)));
		jPanelDeactivationLayout.setVerticalGroup(
				jPanelDeactivationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanelDeactivationLayout.createSequentialGroup().addGap(0, 0, 0)
								.addComponent(deactivateButton).addGap(0, 0, 0)));

		buttonPanel.add(deactivationPanel);

		activateButton.setText(bundle.getString("AboutBox.jButtonActivate.text"));
		activateButton.setFocusable(false);
		activateButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onActivateClicked(evt);
			}
		});

		buyButton.setText(bundle.getString("AboutBox.jButtonBuy.text"));
		buyButton.setFocusable(false);
		buyButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				openStore(evt);
			}
		});

		javax.swing.GroupLayout jPanelActivationLayout = new javax.swing.GroupLayout(activationPanel);
		activationPanel.setLayout(jPanelActivationLayout);
		jPanelActivationLayout.setHorizontalGroup(
				jPanelActivationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanelActivationLayout.createSequentialGroup().addGap(0, 0, 0).addComponent(buyButton)
								.addGap(18, 18, 18)
								.addComponent(activateButton, javax.swing.GroupLayout.PREFERRED_SIZE, 118,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addContainerGap()));
		jPanelActivationLayout.setVerticalGroup(
				jPanelActivationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanelActivationLayout.createSequentialGroup().addGap(0, 0, 0)
								.addGroup(jPanelActivationLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(buyButton).addComponent(activateButton))
								.addGap(0, 0, 0)));

		buttonPanel.add(activationPanel);

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(mainPanel);
		mainPanel.setLayout(jPanel1Layout);
		// Horizontally, the about pane, version pane and button row share one column between the
		// 16 and 14 pixel margins; in the button row a stretchable gap pushes the 106-pixel close
		// button to the right edge.
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup().addGap(16, 16, 16)
						.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(aboutScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 528, Short.MAX_VALUE)
								.addComponent(versionScrollPane)
								.addGroup(jPanel1Layout.createSequentialGroup()
										.addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
										.addComponent(closeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 106,
												javax.swing.GroupLayout.PREFERRED_SIZE)))
						.addGap(14, 14, 14)));
		// Vertically, from the top: a 14-pixel gap, the version pane fixed at 21 pixels, the about
		// pane fixed at 215 pixels, then the close button and button panel aligned at their tops,
		// then the container gap.
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addGap(14, 14, 14)
						.addComponent(versionScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 21,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(aboutScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 215,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(closeButton)
								.addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1,
										javax.swing.GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(mainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(mainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE));
		// Sizes the window from the preferred sizes of the layouts, no smaller than the minimum
		// size set above.
		pack();
	}

	/**
	 * Closes this dialog when the close button was clicked
	 * 
	 * @param evt The event related to the click
	 */
	private void onCloseClicked(java.awt.event.ActionEvent evt) {
		// Only hides the dialog; DISPOSE_ON_CLOSE applies to the window's own close control, so
		// after this button the same instance can be shown again through setVisible.
		setVisible(false);
	}

	/**
	 * Opens the web shop link
	 * 
	 * @param evt The event related to the click
	 */
	private void openStore(java.awt.event.ActionEvent evt) {
		try {
			// A malformed link raises MalformedURLException, which is an IOException, so it is
			// caught below with the browse failures; all of them are dropped and the click then
			// does nothing.
			URL url = new URL(bundle.getString("AboutBox.jButtonBuy.storeLink"));
			// When the desktop or its browse action is unsupported, nothing happens and no message
			// is shown.
			Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
			if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
				desktop.browse(url.toURI());
			}
		} catch (URISyntaxException | IOException ignored) {
		}
	}

	/**
	 * Opens the clicked link in the browser
	 * 
	 * @param evt The event related to which link has been clicked
	 */
	private void openLink(javax.swing.event.HyperlinkEvent evt) {
		// ENTERED and EXITED events, fired as the mouse moves over a link, are ignored here.
		if (evt.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
			Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
			if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
				try {
					desktop.browse(evt.getURL().toURI());
				} catch (URISyntaxException | IOException ignored) {
				}
			}
		}
	}

	/**
	 * Hides this dialog and starts the activation
	 * 
	 * @param evt The event related to the click
	 */
	private void onActivateClicked(java.awt.event.ActionEvent evt) {
		setVisible(false);
		// Hides the dialog first, then calls the static job runner on the event thread, so this
		// handler returns only once that call has.
		HToLTranscoder.runArgumentJob();
	}

	/**
	 * Handles what should happen when a link is clicked to open the link itself, or
	 * check for software updates
	 * 
	 * @param evt The event related to the click
	 */
	private void onVersionLinkActivated(javax.swing.event.HyperlinkEvent evt) {
		if (evt.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
			// The description is the href as written, so the VERSION pseudo-link is matched here
			// and never reaches openLink.
			if (evt.getDescription().equals("VERSION")) {
				// Starts a new check only when none has run yet or the previous one has finished;
				// clicks during a running check are ignored.
				if (versionCheckThread == null || (versionCheckThread != null && !versionCheckThread.isAlive())) {
					versionCheckThread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The system property htl.versionUrl, when set, replaces the
								// built-in address.
								URL website = new URL(System.getProperty("htl.versionUrl", "https://www.vendor.example/downloads/HPEX-Version.txt"));
								String versionString;
								try (BufferedReader reader = new BufferedReader(new InputStreamReader(website.openStream()))) {
									// Only the first line is read and any further lines are
									// ignored; try-with-resources closes the stream even when
									// reading fails.
									versionString = reader.readLine();
								}
								// A file without lines yields null, which is turned into an
								// IOException so it is logged like a network failure.
								if (versionString == null) {
									throw new IOException("The version file is empty: " + website);
								}
								// Trimming removes spaces around the number before it is split on
								// dots.
								versionString = versionString.trim();
								VersionNumber latestVersion = new VersionNumber(versionString, "\\.", new FourPartVersionScheme());
								// The text is set through invokeLater because this code runs off
								// the event dispatch thread, where Swing components should not be
								// changed; a running version equal to or newer than the latest
								// shows the same-version message.
								if (HToLTranscoder.version.isLessThan(latestVersion))
									SwingUtilities.invokeLater(() -> versionText.setText(String.format(bundle.getString("AboutBox.jTextPaneVersion.newVersion"),
											HToLTranscoder.version.formatUpTo(2), latestVersion.formatUpTo(2))));
								else
									SwingUtilities.invokeLater(() -> versionText.setText(String.format(bundle.getString("AboutBox.jTextPaneVersion.sameVersion"),
											HToLTranscoder.version.formatUpTo(2))));
							} catch (MalformedURLException ex) {
								// Failures are only logged, so the version line keeps its previous
								// text.
								Logger.getLogger(AboutDialog.class.getName()).log(Level.SEVERE, null, ex);
							} catch (IOException ex) {
								Logger.getLogger(AboutDialog.class.getName()).log(Level.SEVERE, null, ex);
							}
						}
					});
					// The download runs on this thread, so the dialog stays responsive while it
					// waits for the network.
					versionCheckThread.start();
				}
			} else
				openLink(evt);
		}
	}

	/**
	 * Hides this dialog and shows the activation manager's dialog on a separate
	 * thread
	 * 
	 * @param evt The event related to the click
	 */
	private void onReactivateClicked(java.awt.event.ActionEvent evt) {
		setVisible(false);
		// Shows the activation manager's dialog from a new thread, so this handler returns at once
		// even if showing that dialog blocks.
		Thread activation = new Thread(new Runnable() {
			@Override
			public void run() {
				ActivationManager.getInstance().getDialog().setVisible(true);
			}
		});
		activation.start();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			LicenseMode systemMode = ActivationManager.getInstance().getState();
			// The activation row appears only in FREE mode; in any other mode both rows are hidden
			// and only the close button remains.
			activationPanel.setVisible(systemMode == LicenseMode.FREE);
			// The deactivation row is hidden every time the dialog is shown.
			deactivationPanel.setVisible(false);
			// Centres the dialog again on every show.
			setLocationRelativeTo(null);
		}
		super.setVisible(visible);
	}
}
