/*
 * Builds and drives the main Swing window of an audio transcoder. The window has a settings column
 * on the left, a track table with a small player on the right and a progress bar below. Picked or
 * dropped files go into the shared TrackTableModel, which BatchProcessor also holds and updates
 * while a batch runs. Table events, progress callbacks and state callbacks come back here to
 * refresh buttons, totals and the locked or unlocked controls. readConfig turns the current widget
 * values into EncodingSettings for the batch, the preview player, the filename preview and the
 * settings file. initComponents must run before the constructor wires anything, and the
 * initialized flag gates readConfig's field reads.
 */
package com.ixtavik.htl.gui.main;

import com.ixtavik.htl.HToLTranscoder;
import com.ixtavik.htl.icons.Icons;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import app.audio.ActivationListener;
import app.audio.ActivationManager;
import app.audio.FileExtension;
import app.audio.BatchProcessor;
import app.audio.BitDepth;
import app.audio.FileChooserMode;
import app.audio.FileChooserOptions;
import app.audio.FileConsumer;
import app.audio.FileDialogHelper;
import app.audio.FileDropListener;
import app.audio.FileNameParser;
import app.audio.FlacCompressionLevel;
import app.audio.LicenseMode;
import app.audio.PlatformUtils;
import app.audio.BatchState;
import app.audio.PlaybackListener;
import app.audio.ProgressListener;
import app.audio.SelectionMode;
import app.audio.SettingsModel;
import app.audio.StatusListener;
import app.audio.Stoppable;
import app.audio.ThreadMode;
import app.audio.TrackPlayer;
import app.audio.TranscodeException;
import app.audio.PlaybackTask;

/**
 * GUI.
 */
public class MainFrame extends JFrame implements TableModelListener,
		StatusListener, Stoppable, ProgressListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Identity keys for FileDialogHelper. initFileChoosers stores one options object under each
	 * key, and the same key is passed again when that dialog is shown. Each dialog therefore keeps
	 * its own mode, selection rules and parent.
	 */
	private static final Object settingsFileKey = new Object();
	private static final Object inputFilesKey = new Object();
	private static final Object outputFolderKey = new Object();

	/**
	 * BatchProcessor singleton that runs the batch. It shares trackTableModel with this window and
	 * reports back through the listener methods registered in registerTranscoderListeners.
	 */
	private final BatchProcessor transcoder;
	/**
	 * Adds picked or dropped files to trackTableModel. setControlsEnabled turns its acceptance off
	 * while a batch is locked in.
	 */
	private final FileDropListener dropHandler;
	/**
	 * grammarFieldKeyTyped compares each typed key against these characters and refuses any match.
	 */
	private final char[] invalidNameChars = { '/', '\\', ':', '*', '?', '<',
			'>', '|' };

	/**
	 * Model behind threadModeCombo. The constructor adds MULTITHREAD first, so that mode is
	 * selected until the user picks another.
	 */
	private final DefaultComboBoxModel<ThreadMode> threadModeModel = new DefaultComboBoxModel<>();

	/**
	 * Player for the track being previewed, built in play. While it is set, changes to the
	 * sliders, the volume or bypass push a fresh readConfig into it.
	 */
	private TrackPlayer currentJob;
	/**
	 * Playback task wrapping currentJob. play only starts a new task while this is null, so
	 * stopPlayback must clear it before another track can play.
	 */
	private PlaybackTask currentTask;
	/**
	 * Last batch state reported through onStateChanged. startButtonActionPerformed chooses start
	 * or stop from it, and resetProgress only clears progress while it is STOPPED.
	 */
	private BatchState state = BatchState.STOPPED;
	
	/**
	 * Output folder passed into EncodingSettings. It is set by the folder chooser or by typing in
	 * outputPathField, and stays null until one of those happens.
	 */
	private String outputPath;
	/**
	 * Row under the pointer at the last right-click on the table. showTableMenu records it for
	 * deleteMenuItemActionPerformed; it is -1 when the click hit no row.
	 */
	private int selectedRow = -1;

	/**
	 * True while startProcessing has accepted a batch and the controls are locked. While it holds,
	 * the table menu is disabled; a stop callback or a STOPPED state clears it.
	 */
	private boolean controlsLocked;
	/**
	 * Stays false until the constructor has set up the formatted fields. Until then readConfig
	 * uses its built-in defaults for race, delay and volume, because the fields may not yet hold a
	 * Double and unboxing an empty value would fail.
	 */
	private boolean initialized = false;

	private JButton aboutButton;
	private JPanel outputFormatPanel;
	private JPanel basePanel;
	private JCheckBox bypassCheckBox;
	private JPanel bypassPanel;
	private JComboBox compressionLevelCombo;
	private JLabel compressionLevelLabel;
	private JPanel transportButtons;
	private JLabel dateTokenDescriptionLabel;
	private JLabel dateTokenNameLabel;
	private JPanel dateTokenPanel;
	private JLabel dateTokenSeparatorLabel;
	private JLabel delayLabel;
	private JPanel delayPanel;
	private JSeparator formatSeparator;
	private JMenuItem deleteAllMenuItem;
	private JMenuItem deleteFinishedMenuItem;
	private JMenuItem deleteMenuItem;
	private JLabel dragAndDropLabel;
	private JPanel dragAndDropPanel;
	private JLabel dragAndDropSubLabel;
	private JFileChooser fileChooser;
	private JComboBox outputFormatCombo;
	private JLabel filenameCheckLabel;
	private Box.Filler filenameSpacer;
	private Box.Filler volumeSpacer;
	private JLabel filterTokenDescriptionLabel;
	private JLabel filterTokenNameLabel;
	private JPanel filterTokenPanel;
	private JLabel filterTokenSeparatorLabel;
	private JSeparator namingSeparator;
	private JTextField filenamePreviewField;
	private JPanel tokenPanel;
	private JPanel grammarPanel;
	private JPanel filenameCheckPanel;
	private JLabel raceLabel;
	private JLabel volumeIconLabel;
	private JLabel settingsLabel;
	private JPanel settingsPanel;
	private JPanel startPanel;
	private JPanel leftPanel;
	private JPanel topPanel;
	private JPopupMenu.Separator popupSeparator;
	private JSeparator settingsSeparator;
	private JSeparator bypassSeparator;
	private JPanel leftMenuPanel;
	private JButton loadButton;
	private JButton loadSettingsButton;
	private JPanel settingsContentPanel;
	private JPanel menuPanel;
	private JSeparator menuSeparator;
	private JTextField grammarField;
	private JLabel nameTokenDescriptionLabel;
	private JLabel nameTokenNameLabel;
	private JPanel nameTokenPanel;
	private JLabel nameTokenSeparatorLabel;
	private JPanel namingPanel;
	private JSeparator outputSeparator;
	private JButton nextTrackButton;
	private JButton openPathButton;
	private JLabel outputFormatLabel;
	private JPanel outputPanel;
	private JCheckBox outputPathCheckBox;
	private JTextField outputPathField;
	private JProgressBar progressBar;
	private JPanel trackListContainer;
	private JButton pauseButton;
	private JLabel placeholderLabel;
	private JButton playButton;
	private JPanel playerPanel;
	private JButton previousTrackButton;
	private JComboBox threadModeCombo;
	private JSeparator statusSeparator;
	private JPanel racePanel;
	private JSeparator raceSeparator;
	private JCheckBox replaceFileCheckBox;
	private JPanel rightMenuPanel;
	private ItemCellRenderer selectedRowRenderer;
	private JLabel sampleRateDescriptionLabel;
	private JLabel sampleRateNameLabel;
	private JPanel sampleRatePanel;
	private JLabel sampleRateSeparatorLabel;
	private JButton saveSettingsButton;
	private JScrollPane leftScrollPane;
	private JSplitPane mainSplitPane;
	private JSlider delaySlider;
	private JFormattedTextField delayField;
	private JButton startButton;
	private JPanel playPausePanel;
	private JPanel statePanel;
	private JButton stopButton;
	private JSlider raceSlider;
	private JFormattedTextField raceField;
	private BitRateCellRenderer bitRateRenderer;
	private JButton clearButton;
	private JPanel tablePanel;
	private JMenu tableMenu;
	private TrackTableModel trackTableModel;
	private ProgressCellRenderer progressRenderer;
	private JScrollPane tableScrollPane;
	private JPanel rightPanel;
	private JTable trackTable;
	private JPanel volumePanel;
	private JSlider volumeSlider;

	/**
	 * Builds the widgets, then swaps in the percent formatters, fills the combo boxes and sets
	 * starting values. Only after that does it set initialized and wire the transcoder, the file
	 * dialogs and the button states. The order matters because setting slider values and adding
	 * combo items already fires the listeners attached in initComponents.
	 */
	public MainFrame() {
		initComponents();
		// On macOS the drop hint panel gets a white background and the window a fixed 900 by 850
		// size, replacing the size pack chose.
		if (PlatformUtils.isMac()) {
			dragAndDropPanel.setBackground(Color.white);
			setSize(new Dimension(900,850));
		}
		// Replaces the 280-pixel divider position set in initComponents.
		mainSplitPane.setDividerLocation(300);

		settingsContentPanel.requestFocus();
		fileChooser = new JFileChooser();
		// The drop listener writes straight into trackTableModel, and the same model is handed to
		// the batch processor, so both work on one track list.
		dropHandler = new FileDropListener(trackTableModel);
		installDropTarget(dropHandler);
		transcoder = BatchProcessor.getInstance();
		transcoder.setTableModel(trackTableModel);
		// From here on every model change reaches tableChanged, which keeps totals, navigation
		// buttons and the drop hint in step.
		trackTableModel.addTableModelListener(this);
		// Both formatted fields show whole numbers from 0 to 100 with a percent suffix. The
		// DEFAULT formatter serves display and the EDIT one serves typing, replacing the
		// two-decimal formatters set in initComponents.
		BoundedNumberFormatter dbDefaultFormatter = new BoundedNumberFormatter(
				" %", BoundedNumberFormatter.FormatMode.DEFAULT, 0, 0d,
				100.0d);
		BoundedNumberFormatter dbEditFormatter = new BoundedNumberFormatter(
				" %", BoundedNumberFormatter.FormatMode.EDIT, 0, 0d, 100.0d);
		BoundedNumberFormatter muSecondsDefaultFormatter = new BoundedNumberFormatter(
				" %", BoundedNumberFormatter.FormatMode.DEFAULT, 0, 0d, 100.0d);
		BoundedNumberFormatter muSecondsEditFormatter = new BoundedNumberFormatter(
				" %", BoundedNumberFormatter.FormatMode.EDIT, 0, 0d, 100.0d);
		// DefaultFormatterFactory takes the default, display and edit formatters in that order, so
		// the default formatter fills both the first and second slots.
		raceField.setFormatterFactory(new DefaultFormatterFactory(
				dbDefaultFormatter, dbDefaultFormatter, dbEditFormatter));
		delayField.setFormatterFactory(new DefaultFormatterFactory(
				muSecondsDefaultFormatter, muSecondsDefaultFormatter,
				muSecondsEditFormatter));
		// Insertion order sets the combo order, and the first element added becomes the selection.
		threadModeModel.addElement(ThreadMode.MULTITHREAD);
		threadModeModel.addElement(ThreadMode.SINGLETHREAD);
		threadModeCombo.setModel(threadModeModel);

		// The compression combo must be filled before the format combo. Adding the first format
		// fires outputFormatComboActionPerformed, and its readConfig call casts the selected
		// compression level, which would fail on an empty combo.
		for (FlacCompressionLevel item : FlacCompressionLevel.values()) {
			compressionLevelCombo.addItem(item);
		}

		// FLAC_5 is preselected but stays disabled until FLAC becomes the output format.
		compressionLevelCombo.setSelectedItem(FlacCompressionLevel.FLAC_5);
		compressionLevelCombo.setEnabled(false);

		// Adding WAV to the empty combo selects it and fires the action listener once, so WAV is
		// the starting format.
		outputFormatCombo.addItem(FileExtension.WAV);
		outputFormatCombo.addItem(FileExtension.AIFF);
		outputFormatCombo.addItem(FileExtension.FLAC);

		// Each setValue fires the slider's change listener, which writes 75.0 into the matching
		// field. initialized is still false at this point, so the readConfig calls inside the
		// listeners use the defaults. When the race slider fires, delayField has not yet received
		// a value.
		raceSlider.setValue(75);
		delaySlider.setValue(75);

		// Loads six window icons. i doubles from 16 to 512, giving icon16.png, icon32.png and so
		// on up to icon512.png, resolved next to the Icons class.
		ArrayList<Image> images = new ArrayList<>(0);

		for (int i = 0x10; i <= 0x200; i *= 2) {
			images.add(new ImageIcon(Icons.class.getResource("icon" + i
					+ ".png")).getImage());
		}

		// Keeps the replace-file box in step with the activation state. FREE unticks and disables
		// it, ACTIVE enables it, and any other state leaves it as it is.
		ActivationManager.getInstance().setActivationListener(
				new ActivationListener() {

					@Override
					public void onStateChanged(ActivationManager manager) {
						switch (manager.getState()) {
						case FREE:
							replaceFileCheckBox.setSelected(false);
							replaceFileCheckBox.setEnabled(false);
							break;
						case ACTIVE:
							replaceFileCheckBox.setEnabled(true);
							break;
						default:
							break;
						}
					}
				});

		setIconImages(images);

		// With a null argument the window is centred on the screen.
		setLocationRelativeTo(null);

		// Play and pause share one overlay slot, so exactly one of them is shown. Stop stays
		// disabled until a track plays.
		playButton.setVisible(true);
		pauseButton.setVisible(false);
		stopButton.setEnabled(false);

		// From this point readConfig reads the real field and slider values.
		initialized = true;

		// These calls come after initialized is set, so updateFilenamePreview builds its preview
		// from the real settings rather than the defaults.
		registerTranscoderListeners();
		initFileChoosers();
		updateNavigationButtons();
		updateFilenamePreview();
	}

	/**
	 * Registers this window as the batch's progress listener, as one of its status listeners and
	 * as one of its stoppables. This is what makes onProgress, onStateChanged and stop get called
	 * back.
	 */
	private void registerTranscoderListeners() {
		transcoder.setProgressListener(this);
		transcoder.addStatusListener(this);
		transcoder.addStoppable(this);
	}

	/**
	 * Stores three dialog setups. Input files use open mode, files and folders, and multi-select.
	 * The settings file uses files only, single selection, and a mode set at each use. The output
	 * folder uses save mode, folders only, and single selection.
	 */
	private void initFileChoosers() {

		FileChooserOptions fileChooserSettings = new FileChooserOptions();

		fileChooserSettings.setDialogMode(FileChooserMode.OPEN);
		fileChooserSettings.setSelectionMode(SelectionMode.FILES_AND_DIRECTORIES);
		fileChooserSettings.setMultiSelectionEnabled(true);
		fileChooserSettings.setParent(this);

		FileDialogHelper.getInstance().putSettings(inputFilesKey,
				fileChooserSettings);

		// No dialog mode is set here. The load and save handlers set OPEN or SAVE on this shared
		// options object just before showing the dialog.
		FileChooserOptions settingsChooserSettings = new FileChooserOptions();

		settingsChooserSettings.setSelectionMode(SelectionMode.FILES_ONLY);
		settingsChooserSettings.setMultiSelectionEnabled(false);
		settingsChooserSettings.setParent(this);

		FileDialogHelper.getInstance().putSettings(settingsFileKey,
				settingsChooserSettings);

		FileChooserOptions outputChooserSettings = new FileChooserOptions();

		outputChooserSettings.setDialogMode(FileChooserMode.SAVE);
		outputChooserSettings.setSelectionMode(SelectionMode.DIRECTORIES_ONLY);
		outputChooserSettings.setMultiSelectionEnabled(false);
		outputChooserSettings.setParent(this);

		FileDialogHelper.getInstance().putSettings(outputFolderKey,
				outputChooserSettings);
	}

	private void setSelectedRow(int listIndex) {
		selectedRow = listIndex;
	}

	/**
	 * Collects the current widget values into a new EncodingSettings object. The batch, the
	 * preview player, the filename preview and the settings file all read from it. Race and delay
	 * come from the formatted fields cut to whole numbers, volume is the slider value divided by
	 * ten, and format, compression, grammar, folder and replace flags come straight from their
	 * widgets.
	 */
	public EncodingSettings readConfig() {

		// Fallback values, used only while initialized is false.
		int raceValue = -2;
		double volume = 0;
		int delayValue = 25;
		FileExtension fileExtension = FileExtension.WAV;

		String grammar = grammarField.getText();
		boolean outputFolderActive = outputPathCheckBox.isSelected();
		boolean overrideFile = replaceFileCheckBox.isSelected();

		// The format combo's selection always replaces the WAV fallback.
		fileExtension = (FileExtension) outputFormatCombo.getSelectedItem();

		// Needs a selected compression level. The constructor fills this combo before anything
		// calls readConfig.
		int compressionRate = ((FlacCompressionLevel) compressionLevelCombo
				.getSelectedItem()).getLevel();

		if (initialized) {
			// The casts rely on the fields holding Double values, which the slider listeners
			// guarantee by writing doubles. The int cast drops the fraction, so 42.9 becomes 42.
			raceValue = (int) (((Double) raceField.getValue())).doubleValue();
			delayValue = (int) (((Double) delayField.getValue())).doubleValue();
			
			// The volume slider runs from -600 to 0, so this yields -60.0 to 0.0. A slider at -250
			// gives -25.0.
			volume = volumeSlider.getValue() / 10.0;
		}

		// The flag passed on is the inverse of the checkbox. With the box ticked, as it starts,
		// false is sent.
		boolean bypass = !bypassCheckBox.isSelected();

		return new EncodingSettings(raceValue, delayValue, bypass,
				outputFolderActive, overrideFile, outputPath, grammar,
				fileExtension, compressionRate, volume);
	}

	/**
	 * Makes the whole frame a drop target for the given listener, so files can be dropped anywhere
	 * on the window.
	 */
	private void installDropTarget(DropTargetListener dropTargetListener) {
		DropTarget mainDropTarget = new DropTarget(this, dropTargetListener);
		setDropTarget(mainDropTarget);
	}

	/**
	 * Creates every widget, connects each event to its handler method and builds the nested
	 * GroupLayouts. In the GroupLayout size triples, -1 is DEFAULT_SIZE, -2 is PREFERRED_SIZE and
	 * 32767 is Short.MAX_VALUE. For example, -2, 176, -2 fixes a component at 176 pixels, while
	 * -1, -1, 32767 lets it grow without limit.
	 */
	private void initComponents() {
		tableMenu = new JMenu();
		deleteMenuItem = new JMenuItem();
		deleteFinishedMenuItem = new JMenuItem();
		popupSeparator = new JPopupMenu.Separator();
		deleteAllMenuItem = new JMenuItem();
		fileChooser = new JFileChooser();
		trackTableModel = new TrackTableModel();
		progressRenderer = new ProgressCellRenderer();
		selectedRowRenderer = new ItemCellRenderer();
		bitRateRenderer = new BitRateCellRenderer();
		basePanel = new JPanel();
		menuPanel = new JPanel();
		menuSeparator = new JSeparator();
		topPanel = new JPanel();
		rightMenuPanel = new JPanel();
		clearButton = new JButton();
		aboutButton = new JButton();
		leftMenuPanel = new JPanel();
		loadButton = new JButton();
		startPanel = new JPanel();
		startButton = new JButton();
		threadModeCombo = new JComboBox<>();
		mainSplitPane = new JSplitPane();
		leftPanel = new JPanel();
		leftScrollPane = new JScrollPane();
		settingsContentPanel = new JPanel();
		bypassPanel = new JPanel();
		bypassCheckBox = new JCheckBox();
		bypassSeparator = new JSeparator();
		racePanel = new JPanel();
		raceLabel = new JLabel();
		raceSlider = new JSlider();
		raceField = new JFormattedTextField();
		raceSeparator = new JSeparator();
		delayPanel = new JPanel();
		delayLabel = new JLabel();
		delaySlider = new JSlider();
		delayField = new JFormattedTextField();
		formatSeparator = new JSeparator();
		outputFormatPanel = new JPanel();
		outputFormatLabel = new JLabel();
		outputFormatCombo = new JComboBox<>();
		compressionLevelLabel = new JLabel();
		compressionLevelCombo = new JComboBox<>();
		namingSeparator = new JSeparator();
		namingPanel = new JPanel();
		grammarPanel = new JPanel();
		filenameCheckPanel = new JPanel();
		filenameCheckLabel = new JLabel();
		filenameSpacer = new Box.Filler(new Dimension(5, 0), new Dimension(5, 0), new Dimension(5, 32767));
		filenamePreviewField = new JTextField();
		grammarField = new JTextField();
		placeholderLabel = new JLabel();
		tokenPanel = new JPanel();
		nameTokenPanel = new JPanel();
		nameTokenNameLabel = new JLabel();
		nameTokenSeparatorLabel = new JLabel();
		nameTokenDescriptionLabel = new JLabel();
		dateTokenPanel = new JPanel();
		dateTokenNameLabel = new JLabel();
		dateTokenSeparatorLabel = new JLabel();
		dateTokenDescriptionLabel = new JLabel();
		filterTokenPanel = new JPanel();
		filterTokenNameLabel = new JLabel();
		filterTokenSeparatorLabel = new JLabel();
		filterTokenDescriptionLabel = new JLabel();
		sampleRatePanel = new JPanel();
		sampleRateNameLabel = new JLabel();
		sampleRateSeparatorLabel = new JLabel();
		sampleRateDescriptionLabel = new JLabel();
		replaceFileCheckBox = new JCheckBox();
		outputSeparator = new JSeparator();
		outputPanel = new JPanel();
		outputPathCheckBox = new JCheckBox();
		outputPathField = new JTextField();
		openPathButton = new JButton();
		settingsPanel = new JPanel();
		saveSettingsButton = new JButton();
		loadSettingsButton = new JButton();
		settingsLabel = new JLabel();
		settingsSeparator = new JSeparator();
		rightPanel = new JPanel();
		trackListContainer = new JPanel();
		dragAndDropPanel = new JPanel();
		dragAndDropLabel = new JLabel();
		dragAndDropSubLabel = new JLabel();
		tablePanel = new JPanel();
		tableScrollPane = new JScrollPane();
		trackTable = new JTable();
		playerPanel = new JPanel();
		transportButtons = new JPanel();
		previousTrackButton = new JButton();
		stopButton = new JButton();
		playPausePanel = new JPanel();
		playButton = new JButton();
		pauseButton = new JButton();
		nextTrackButton = new JButton();
		volumePanel = new JPanel();
		volumeIconLabel = new JLabel();
		volumeSpacer = new Box.Filler(new Dimension(8, 0), new Dimension(8, 0), new Dimension(8, 32767));
		volumeSlider = new JSlider();
		statePanel = new JPanel();
		progressBar = new JProgressBar();
		statusSeparator = new JSeparator();
		// Every visible text comes from this resource bundle, so wording changes belong in the
		// bundle rather than here.
		ResourceBundle bundle = ResourceBundle.getBundle("com/ixtavik/htl/gui/main/Bundle");
		tableMenu.setText(bundle.getString("MainFrame.tableMenu.text"));
		tableMenu.setPreferredSize(new Dimension(100, 22));
		// Key code 127 is KeyEvent.VK_DELETE, and modifier 0 means Delete alone triggers the
		// single-row delete. The next two items use modifier 2, CTRL_MASK, giving Ctrl+F (code 70)
		// and Ctrl+Delete.
		deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(127, 0));
		deleteMenuItem.setText(bundle.getString("MainFrame.deleteMenuItem.text"));
		deleteMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.deleteMenuItemActionPerformed(evt);
			}
		});
		tableMenu.add(deleteMenuItem);
		deleteFinishedMenuItem.setAccelerator(KeyStroke.getKeyStroke(70, 2));
		deleteFinishedMenuItem.setText(bundle.getString("MainFrame.deleteFinishedMenuItem.text"));
		deleteFinishedMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.deleteFinishedMenuItemActionPerformed(evt);
			}
		});
		tableMenu.add(deleteFinishedMenuItem);
		tableMenu.add(popupSeparator);
		deleteAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(127, 2));
		deleteAllMenuItem.setText(bundle.getString("MainFrame.deleteAllMenuItem.text"));
		deleteAllMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.deleteAllMenuItemActionPerformed(evt);
			}
		});
		tableMenu.add(deleteAllMenuItem);
		// Dialog type 2 is CUSTOM_DIALOG and selection mode 1 is DIRECTORIES_ONLY. The constructor
		// assigns a new default chooser to this field afterwards.
		fileChooser.setDialogType(2);
		fileChooser.setApproveButtonText(bundle.getString("MainFrame.fileChooser.approveButtonText"));
		fileChooser.setControlButtonsAreShown(false);
		fileChooser.setFileSelectionMode(1);
		progressRenderer.setText(bundle.getString("MainFrame.tableProgressRenderer.text"));
		selectedRowRenderer.setText(bundle.getString("MainFrame.rowSelectedRenderer.text"));
		bitRateRenderer.setText(bundle.getString("MainFrame.tabelBitRateCellRenderer.text"));
		// Close operation 3 is EXIT_ON_CLOSE. JFrame runs window listeners before the default
		// close action, so formWindowClosing removes the temporary folder before the process
		// exits.
		setDefaultCloseOperation(3);
		setTitle(bundle.getString("MainFrame.title"));
		setMinimumSize(new Dimension(825, 400));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				MainFrame.this.formWindowClosing(evt);
			}
		});
		menuPanel.setBackground(basePanel.getBackground());
		menuPanel.setPreferredSize(new Dimension(860, 37));
		menuSeparator.setBackground(basePanel.getBackground());
		menuSeparator.setForeground(new Color(102, 102, 102));
		menuSeparator.setMinimumSize(new Dimension(0, 3));
		menuSeparator.setPreferredSize(new Dimension(0, 3));
		rightMenuPanel.setBackground(basePanel.getBackground());
		// One row and two cells with a 100-pixel gap, holding the clear and about buttons.
		rightMenuPanel.setLayout(new GridLayout(1, 2, 100, 0));
		clearButton.setBackground(basePanel.getBackground());
		clearButton.setText(bundle.getString("MainFrame.tabelClearButton.text"));
		clearButton.setFocusable(false);
		clearButton.setMaximumSize(new Dimension(120, 23));
		clearButton.setMinimumSize(new Dimension(120, 23));
		clearButton.setPreferredSize(new Dimension(120, 23));
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.clearButtonActionPerformed(evt);
			}
		});
		rightMenuPanel.add(clearButton);
		aboutButton.setBackground(basePanel.getBackground());
		aboutButton.setText(bundle.getString("MainFrame.aboutButton.text"));
		aboutButton.setFocusable(false);
		aboutButton.setMaximumSize(new Dimension(120, 23));
		aboutButton.setMinimumSize(new Dimension(120, 23));
		aboutButton.setPreferredSize(new Dimension(120, 23));
		aboutButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.aboutButtonActionPerformed(evt);
			}
		});
		rightMenuPanel.add(aboutButton);
		leftMenuPanel.setBackground(basePanel.getBackground());
		loadButton.setBackground(basePanel.getBackground());
		loadButton.setText(bundle.getString("MainFrame.loadButton.text"));
		loadButton.setFocusable(false);
		loadButton.setMaximumSize(new Dimension(100, 23));
		loadButton.setPreferredSize(new Dimension(100, 23));
		loadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.loadButtonActionPerformed(evt);
			}
		});
		startButton.setBackground(basePanel.getBackground());
		startButton.setText(bundle.getString("MainFrame.startButton.text"));
		startButton.setFocusable(false);
		startButton.setMargin(new Insets(2, 0, 2, 0));
		startButton.setMaximumSize(new Dimension(120, 23));
		startButton.setMinimumSize(new Dimension(120, 23));
		startButton.setPreferredSize(new Dimension(120, 23));
		startButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.startButtonActionPerformed(evt);
			}
		});
		threadModeCombo.setFocusable(false);
		// Places the thread mode combo at 176 pixels and the start button at 70 pixels on one
		// baseline. A gap that can stretch up to Short.MAX_VALUE pushes the button to the right
		// edge.
		GroupLayout jPanel2Layout = new GroupLayout(startPanel);
		startPanel.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				jPanel2Layout.createSequentialGroup().addComponent(threadModeCombo, -2, 176, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
				.addComponent(startButton, -2, 70, -2)));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				jPanel2Layout.createSequentialGroup().addGap(0, 0, 32767)
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(startButton, -2, 24, -2).addComponent(threadModeCombo, -2, 22, -2))));
		GroupLayout leftMenuPanelLayout = new GroupLayout(leftMenuPanel);
		leftMenuPanel.setLayout(leftMenuPanelLayout);
		// The load button keeps a fixed 120-pixel width, with 18 pixels before the start panel,
		// which takes the remaining width.
		leftMenuPanelLayout.setHorizontalGroup(leftMenuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(leftMenuPanelLayout.createSequentialGroup().addComponent(loadButton, -2, 120, -2)
				.addGap(18, 18, 18).addComponent(startPanel, -1, -1, 32767)));
		leftMenuPanelLayout.setVerticalGroup(leftMenuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(loadButton, -2, 24, -2).addComponent(startPanel, -2, -1, -2));
		GroupLayout jPanel4Layout = new GroupLayout(topPanel);
		topPanel.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel4Layout.createSequentialGroup().addGap(0, 0, 0)
				.addComponent(leftMenuPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
				.addComponent(rightMenuPanel, -2, -1, -2).addGap(0, 0, 0)));
		jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel4Layout.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(rightMenuPanel, -1, -1, 32767).addComponent(leftMenuPanel, -1, -1, 32767))
				.addGap(0, 0, 0)));
		GroupLayout menuPanelLayout = new GroupLayout(menuPanel);
		menuPanel.setLayout(menuPanelLayout);
		menuPanelLayout.setHorizontalGroup(menuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(menuPanelLayout.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(menuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(topPanel, -1, -1, 32767).addComponent(menuSeparator, -1, -1, 32767))));
		// Between the top row and the separator, a gap of 0 to Short.MAX_VALUE (preferred 4)
		// absorbs spare height.
		menuPanelLayout.setVerticalGroup(menuPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(menuPanelLayout.createSequentialGroup().addComponent(topPanel, -2, -1, -2)
				.addGap(0, 4, 32767).addComponent(menuSeparator, -2, 7, -2)));
		mainSplitPane.setBorder(null);
		mainSplitPane.setDividerLocation(280);
		mainSplitPane.setDoubleBuffered(true);
		mainSplitPane.setFocusable(false);
		mainSplitPane.setName("");
		leftScrollPane.setBorder(null);
		leftScrollPane.setMinimumSize(new Dimension(0, 0));
		leftScrollPane.setName("");
		leftScrollPane.setPreferredSize(new Dimension(320, 5));
		settingsContentPanel.setBackground(basePanel.getBackground());
		settingsContentPanel.setForeground(basePanel.getForeground());
		settingsContentPanel.setMinimumSize(new Dimension(0, 0));
		bypassPanel.setBackground(basePanel.getBackground());
		bypassCheckBox.setBackground(basePanel.getBackground());
		bypassCheckBox.setForeground(basePanel.getForeground());
		// Starts ticked, which readConfig turns into a false bypass flag and which leaves the
		// settings controls enabled.
		bypassCheckBox.setSelected(true);
		bypassCheckBox.setText(bundle.getString("MainFrame.bypassCheckBox.text"));
		bypassCheckBox.setFocusable(false);
		bypassCheckBox.setMargin(new Insets(2, -2, 2, 2));
		bypassCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.bypassCheckBoxActionPerformed(evt);
			}
		});
		GroupLayout bypassPanelLayout = new GroupLayout(bypassPanel);
		bypassPanel.setLayout(bypassPanelLayout);
		bypassPanelLayout.setHorizontalGroup(bypassPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(bypassPanelLayout.createSequentialGroup().addComponent(bypassCheckBox, -2, 100, -2)
				.addContainerGap(-1, 32767)));
		bypassPanelLayout.setVerticalGroup(bypassPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(bypassCheckBox));
		bypassSeparator.setBackground(basePanel.getBackground());
		bypassSeparator.setForeground(new Color(102, 102, 102));
		racePanel.setBackground(basePanel.getBackground());
		raceLabel.setForeground(basePanel.getForeground());
		raceLabel.setText(bundle.getString("MainFrame.jLabel2.text"));
		raceSlider.setBackground(basePanel.getBackground());
		raceSlider.setForeground(basePanel.getForeground());
		raceSlider.setMajorTickSpacing(25);
		raceSlider.setMinorTickSpacing(5);
		raceSlider.setPaintLabels(true);
		raceSlider.setPaintTicks(true);
		// Set to 0 before its listener is attached, so no event fires here; the constructor later
		// sets it to 75.
		raceSlider.setValue(0);
		raceSlider.setCursor(new Cursor(0));
		raceSlider.setFocusable(false);
		raceSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				MainFrame.this.raceSliderStateChanged(evt);
			}
		});
		// Placeholder two-decimal formatter; the constructor replaces it with the percent
		// formatters.
		raceField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00"))));
		raceField.setHorizontalAlignment(0);
		// Losing focus and pressing Enter both copy the typed value into the slider, so either way
		// of leaving the field takes effect.
		raceField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				MainFrame.this.raceFieldFocusLost(evt);
			}
		});
		raceField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.raceFieldActionPerformed(evt);
			}
		});
		GroupLayout racePanelLayout = new GroupLayout(racePanel);
		racePanel.setLayout(racePanelLayout);
		racePanelLayout.setHorizontalGroup(racePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(raceLabel, -1, -1, 32767)
				.addGroup(racePanelLayout.createSequentialGroup().addComponent(raceField, -2, 64, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(raceSlider, -1, -1, 32767)));
		racePanelLayout.setVerticalGroup(racePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(racePanelLayout.createSequentialGroup().addComponent(raceLabel).addGap(0, 0, 0)
				.addGroup(racePanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(raceField, -2, -1, -2).addComponent(raceSlider, -2, -1, -2))
				.addGap(0, 0, 0)));
		raceSeparator.setBackground(basePanel.getBackground());
		raceSeparator.setForeground(new Color(102, 102, 102));
		delayPanel.setBackground(basePanel.getBackground());
		delayLabel.setForeground(basePanel.getForeground());
		delayLabel.setText(bundle.getString("MainFrame.delayLabel.text"));
		delaySlider.setBackground(basePanel.getBackground());
		delaySlider.setForeground(basePanel.getForeground());
		delaySlider.setMajorTickSpacing(25);
		delaySlider.setMinorTickSpacing(5);
		delaySlider.setPaintLabels(true);
		delaySlider.setPaintTicks(true);
		// Like the race slider, it starts at 0 with no listener yet, and the constructor later
		// moves it to 75.
		delaySlider.setValue(0);
		delaySlider.setFocusable(false);
		delaySlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				MainFrame.this.delaySliderStateChanged(evt);
			}
		});
		delayField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00"))));
		delayField.setHorizontalAlignment(0);
		delayField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				MainFrame.this.delayFieldFocusLost(evt);
			}
		});
		delayField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.delayFieldActionPerformed(evt);
			}
		});
		GroupLayout delayPanelLayout = new GroupLayout(delayPanel);
		delayPanel.setLayout(delayPanelLayout);
		delayPanelLayout.setHorizontalGroup(delayPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(delayLabel, -1, -1, 32767)
				.addGroup(delayPanelLayout.createSequentialGroup().addComponent(delayField, -2, 64, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(delaySlider, -1, -1, 32767)));
		delayPanelLayout.setVerticalGroup(delayPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(delayPanelLayout.createSequentialGroup().addComponent(delayLabel, -2, 14, -2)
				.addGap(0, 0, 0)
				.addGroup(delayPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(delaySlider, -2, -1, -2).addComponent(delayField, -2, -1, -2))
				.addGap(0, 0, 0)));
		formatSeparator.setBackground(basePanel.getBackground());
		formatSeparator.setForeground(new Color(102, 102, 102));
		outputFormatPanel.setBackground(basePanel.getBackground());
		outputFormatPanel.setForeground(basePanel.getForeground());
		// Four rows spaced 5 pixels apart: format label, format combo, compression label,
		// compression combo.
		outputFormatPanel.setLayout(new GridLayout(4, 1, 0, 5));
		outputFormatLabel.setForeground(basePanel.getForeground());
		outputFormatLabel.setText(bundle.getString("MainFrame.outputFormatLabel.text"));
		outputFormatPanel.add(outputFormatLabel);
		outputFormatCombo.setFocusable(false);
		outputFormatCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.outputFormatComboActionPerformed(evt);
			}
		});
		outputFormatPanel.add(outputFormatCombo);
		compressionLevelLabel.setForeground(basePanel.getForeground());
		compressionLevelLabel.setText(bundle.getString("MainFrame.compressionLevelLabel.text"));
		outputFormatPanel.add(compressionLevelLabel);
		compressionLevelCombo.setFocusable(false);
		compressionLevelCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.compressionLevelComboActionPerformed(evt);
			}
		});
		outputFormatPanel.add(compressionLevelCombo);
		namingSeparator.setBackground(basePanel.getBackground());
		namingSeparator.setForeground(new Color(102, 102, 102));
		namingPanel.setBackground(basePanel.getBackground());
		grammarPanel.setBackground(basePanel.getBackground());
		filenameCheckPanel.setBackground(basePanel.getBackground());
		// Axis 2 is BoxLayout.LINE_AXIS, which lays the label, a 5-pixel spacer and the preview
		// field side by side.
		filenameCheckPanel.setLayout(new BoxLayout(filenameCheckPanel, 2));
		filenameCheckLabel.setForeground(basePanel.getForeground());
		filenameCheckLabel.setText(bundle.getString("MainFrame.filenameCheckLabel.text"));
		filenameCheckPanel.add(filenameCheckLabel);
		filenameCheckPanel.add(filenameSpacer);
		// Read-only field that updateFilenamePreview fills with the grammar applied to a sample
		// name.
		filenamePreviewField.setEditable(false);
		filenamePreviewField.setBackground(basePanel.getBackground());
		filenamePreviewField.setForeground(basePanel.getForeground());
		filenamePreviewField.setHorizontalAlignment(2);
		filenamePreviewField.setBorder(null);
		filenamePreviewField.setSelectionColor(new Color(255, 255, 255));
		filenameCheckPanel.add(filenamePreviewField);
		grammarField.setText(bundle.getString("MainFrame.nameGrammarField.text"));
		// keyTyped filters forbidden characters before they are inserted. keyReleased refreshes
		// the preview and the start button after each edit has landed.
		grammarField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				MainFrame.this.grammarFieldKeyReleased(evt);
			}

			@Override
			public void keyTyped(KeyEvent evt) {
				MainFrame.this.grammarFieldKeyTyped(evt);
			}
		});
		placeholderLabel.setForeground(basePanel.getForeground());
		placeholderLabel.setText(bundle.getString("MainFrame.placeholderLabel.text"));
		tokenPanel.setBackground(basePanel.getBackground());
		// Four rows, one help line each for the name, date, filter and sample rate tokens.
		tokenPanel.setLayout(new GridLayout(4, 0, 5, 6));
		nameTokenPanel.setBackground(basePanel.getBackground());
		nameTokenPanel.setLayout(new BoxLayout(nameTokenPanel, 2));
		nameTokenNameLabel.setForeground(basePanel.getForeground());
		nameTokenNameLabel.setText(bundle.getString("MainFrame.nameTokenNameLabel.text"));
		nameTokenNameLabel.setMaximumSize(new Dimension(100, 14));
		nameTokenPanel.add(nameTokenNameLabel);
		nameTokenSeparatorLabel.setForeground(basePanel.getForeground());
		nameTokenSeparatorLabel.setHorizontalAlignment(2);
		nameTokenSeparatorLabel.setText(bundle.getString("MainFrame.nameTokenSeparatorLabel.text"));
		nameTokenSeparatorLabel.setMaximumSize(new Dimension(25, 14));
		nameTokenPanel.add(nameTokenSeparatorLabel);
		nameTokenDescriptionLabel.setForeground(basePanel.getForeground());
		nameTokenDescriptionLabel.setText(bundle.getString("MainFrame.nameTokenDescriptionLabel.text"));
		nameTokenPanel.add(nameTokenDescriptionLabel);
		tokenPanel.add(nameTokenPanel);
		dateTokenPanel.setBackground(basePanel.getBackground());
		dateTokenPanel.setLayout(new BoxLayout(dateTokenPanel, 2));
		dateTokenNameLabel.setForeground(basePanel.getForeground());
		dateTokenNameLabel.setText(bundle.getString("MainFrame.dateTokenNameLabel.text"));
		dateTokenNameLabel.setMaximumSize(new Dimension(100, 14));
		dateTokenPanel.add(dateTokenNameLabel);
		dateTokenSeparatorLabel.setForeground(basePanel.getForeground());
		dateTokenSeparatorLabel.setText(bundle.getString("MainFrame.dateTokenSeparatorLabel.text"));
		dateTokenSeparatorLabel.setMaximumSize(new Dimension(25, 14));
		dateTokenPanel.add(dateTokenSeparatorLabel);
		dateTokenDescriptionLabel.setForeground(basePanel.getForeground());
		dateTokenDescriptionLabel.setText(bundle.getString("MainFrame.dateTokenDescriptionLabel.text"));
		dateTokenPanel.add(dateTokenDescriptionLabel);
		tokenPanel.add(dateTokenPanel);
		filterTokenPanel.setBackground(basePanel.getBackground());
		filterTokenPanel.setLayout(new BoxLayout(filterTokenPanel, 2));
		filterTokenNameLabel.setForeground(basePanel.getForeground());
		filterTokenNameLabel.setText(bundle.getString("MainFrame.filterTokenNameLabel.text"));
		filterTokenNameLabel.setMaximumSize(new Dimension(100, 14));
		filterTokenPanel.add(filterTokenNameLabel);
		filterTokenSeparatorLabel.setForeground(basePanel.getForeground());
		filterTokenSeparatorLabel.setText(bundle.getString("MainFrame.filterTokenSeparatorLabel.text"));
		filterTokenSeparatorLabel.setMaximumSize(new Dimension(25, 14));
		filterTokenPanel.add(filterTokenSeparatorLabel);
		filterTokenDescriptionLabel.setForeground(basePanel.getForeground());
		filterTokenDescriptionLabel.setText(bundle.getString("MainFrame.filterTokenDescriptionLabel.text"));
		filterTokenPanel.add(filterTokenDescriptionLabel);
		tokenPanel.add(filterTokenPanel);
		sampleRatePanel.setBackground(basePanel.getBackground());
		sampleRatePanel.setLayout(new BoxLayout(sampleRatePanel, 2));
		sampleRateNameLabel.setForeground(basePanel.getForeground());
		sampleRateNameLabel.setText(bundle.getString("MainFrame.sampleRateTokenNameLabel.text"));
		sampleRateNameLabel.setMaximumSize(new Dimension(100, 14));
		sampleRatePanel.add(sampleRateNameLabel);
		sampleRateSeparatorLabel.setForeground(basePanel.getForeground());
		sampleRateSeparatorLabel.setText(bundle.getString("MainFrame.sampleRateTokenSeparatorLabel.text"));
		sampleRateSeparatorLabel.setMaximumSize(new Dimension(25, 14));
		sampleRatePanel.add(sampleRateSeparatorLabel);
		sampleRateDescriptionLabel.setForeground(basePanel.getForeground());
		sampleRateDescriptionLabel.setText(bundle.getString("MainFrame.sampleRateTokenDescriptionLabel.text"));
		sampleRatePanel.add(sampleRateDescriptionLabel);
		tokenPanel.add(sampleRatePanel);
		GroupLayout grammarPanelLayout = new GroupLayout(grammarPanel);
		grammarPanel.setLayout(grammarPanelLayout);
		grammarPanelLayout.setHorizontalGroup(grammarPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(filenameCheckPanel, -1, -1, 32767).addComponent(tokenPanel, -1, 270, 32767)
				.addComponent(placeholderLabel, -1, -1, 32767).addComponent(grammarField));
		grammarPanelLayout.setVerticalGroup(grammarPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				grammarPanelLayout.createSequentialGroup().addGap(0, 0, 32767)
				.addComponent(filenameCheckPanel, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(grammarField, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(placeholderLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(tokenPanel, -2, -1, -2).addContainerGap()));
		replaceFileCheckBox.setBackground(basePanel.getBackground());
		replaceFileCheckBox.setForeground(basePanel.getForeground());
		replaceFileCheckBox.setText(bundle.getString("MainFrame.replaceFileBox.text"));
		replaceFileCheckBox.setFocusable(false);
		replaceFileCheckBox.setMargin(new Insets(2, -2, 2, 2));
		GroupLayout namingPanelLayout = new GroupLayout(namingPanel);
		namingPanel.setLayout(namingPanelLayout);
		namingPanelLayout.setHorizontalGroup(namingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(namingPanelLayout.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(namingPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(replaceFileCheckBox, -1, -1, 32767)
				.addComponent(grammarPanel, GroupLayout.Alignment.LEADING, -1, -1, 32767)).addGap(0, 0, 0)));
		namingPanelLayout.setVerticalGroup(namingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(namingPanelLayout.createSequentialGroup().addGap(0, 0, 0)
				.addComponent(grammarPanel, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(replaceFileCheckBox).addGap(0, 0, 0)));
		outputSeparator.setBackground(basePanel.getBackground());
		outputSeparator.setForeground(new Color(102, 102, 102));
		outputPanel.setBackground(basePanel.getBackground());
		outputPathCheckBox.setBackground(basePanel.getBackground());
		outputPathCheckBox.setForeground(basePanel.getForeground());
		outputPathCheckBox.setText(bundle.getString("MainFrame.outputPathActive.text"));
		outputPathCheckBox.setFocusable(false);
		outputPathCheckBox.setMargin(new Insets(2, -2, 2, 2));
		outputPathCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.outputPathCheckBoxActionPerformed(evt);
			}
		});
		outputPathField.setText(bundle.getString("MainFrame.outputPathField.text"));
		// The field and its browse button start disabled and later follow the output folder
		// checkbox.
		outputPathField.setEnabled(false);
		outputPathField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				MainFrame.this.outputPathFieldKeyReleased(evt);
			}
		});
		openPathButton.setBackground(basePanel.getBackground());
		openPathButton.setText(bundle.getString("MainFrame.openPathBoxButton.text"));
		openPathButton.setEnabled(false);
		openPathButton.setFocusable(false);
		openPathButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.openPathButtonActionPerformed(evt);
			}
		});
		GroupLayout outputPanelLayout = new GroupLayout(outputPanel);
		outputPanel.setLayout(outputPanelLayout);
		outputPanelLayout.setHorizontalGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(outputPanelLayout.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addGroup(GroupLayout.Alignment.LEADING,
				outputPanelLayout.createSequentialGroup().addComponent(outputPathField)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(openPathButton, -2, 35, -2))
				.addComponent(outputPathCheckBox, GroupLayout.Alignment.LEADING, -1, -1, 32767)).addGap(0, 0, 0)));
		outputPanelLayout.setVerticalGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(outputPanelLayout.createSequentialGroup().addGap(0, 0, 0).addComponent(outputPathCheckBox)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(outputPathField, -2, -1, -2).addComponent(openPathButton, -2, 20, -2))
				.addGap(0, 0, 32767)));
		settingsPanel.setBackground(basePanel.getBackground());
		saveSettingsButton.setBackground(basePanel.getBackground());
		saveSettingsButton.setText(bundle.getString("MainFrame.saveSettingsButton.text"));
		saveSettingsButton.setFocusable(false);
		saveSettingsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.saveSettingsButtonActionPerformed(evt);
			}
		});
		loadSettingsButton.setBackground(basePanel.getBackground());
		loadSettingsButton.setText(bundle.getString("MainFrame.loadSettingsButton.text"));
		loadSettingsButton.setFocusable(false);
		loadSettingsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.loadSettingsButtonActionPerformed(evt);
			}
		});
		settingsLabel.setForeground(basePanel.getForeground());
		settingsLabel.setText(bundle.getString("MainFrame.jLabel6.text"));
		GroupLayout jPanel1Layout = new GroupLayout(settingsPanel);
		settingsPanel.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup().addComponent(settingsLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(loadSettingsButton, -2, 77, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(saveSettingsButton, -2, 77, -2)
				.addContainerGap(-1, 32767)));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(settingsLabel).addComponent(saveSettingsButton).addComponent(loadSettingsButton))
				.addGap(0, 0, 32767)));
		settingsSeparator.setBackground(basePanel.getBackground());
		settingsSeparator.setForeground(new Color(102, 102, 102));
		GroupLayout mainPanelLayout = new GroupLayout(settingsContentPanel);
		settingsContentPanel.setLayout(mainPanelLayout);
		mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				mainPanelLayout.createSequentialGroup().addComponent(namingPanel, -1, -1, 32767)
				.addContainerGap())
				.addGroup(GroupLayout.Alignment.TRAILING,
				mainPanelLayout.createSequentialGroup()
				.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(settingsSeparator, GroupLayout.Alignment.LEADING)
				.addComponent(settingsPanel, GroupLayout.Alignment.LEADING, -1, -1, 32767)
				.addComponent(formatSeparator, GroupLayout.Alignment.LEADING)
				.addComponent(raceSeparator, GroupLayout.Alignment.LEADING)
				.addComponent(racePanel, -1, -1, 32767)
				.addComponent(bypassSeparator, GroupLayout.Alignment.LEADING)
				.addComponent(bypassPanel, GroupLayout.Alignment.LEADING, -1, -1, 32767)
				.addComponent(outputSeparator, GroupLayout.Alignment.LEADING)
				.addComponent(namingSeparator, GroupLayout.Alignment.LEADING)
				.addComponent(outputFormatPanel, GroupLayout.Alignment.LEADING, -1, -1, 32767)
				.addComponent(outputPanel, -1, -1, 32767)
				.addComponent(delayPanel, GroupLayout.Alignment.LEADING, -1, -1, 32767)).addGap(7, 7, 7)));
		mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(mainPanelLayout.createSequentialGroup().addComponent(bypassPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(bypassSeparator, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(settingsPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(settingsSeparator, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(racePanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(raceSeparator, -2, -1, -2)
				.addGap(5, 5, 5).addComponent(delayPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(formatSeparator, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(outputFormatPanel, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(namingSeparator, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(namingPanel, -2, -1, -2)
				.addGap(7, 7, 7).addComponent(outputSeparator, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(outputPanel, -2, -1, -2)
				.addContainerGap(-1, 32767)));
		// The whole settings column scrolls inside leftScrollPane when the window is shorter than
		// the column.
		leftScrollPane.setViewportView(settingsContentPanel);
		GroupLayout jPanel3Layout = new GroupLayout(leftPanel);
		leftPanel.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 280, 32767)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(leftScrollPane, -1, 280, 32767)));
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 594, 32767)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(leftScrollPane, GroupLayout.Alignment.TRAILING, -1, -1, 32767)));
		mainSplitPane.setLeftComponent(leftPanel);
		rightPanel.setBackground(basePanel.getBackground());
		rightPanel.setMinimumSize(new Dimension(450, 250));
		rightPanel.setName("");
		// OverlayLayout stacks the drop hint panel over the table panel in one area. tableChanged
		// hides the hint once the table has rows.
		trackListContainer.setLayout(new OverlayLayout(trackListContainer));
		dragAndDropPanel.setBackground(new Color(255, 255, 255));
		dragAndDropPanel.setMaximumSize(new Dimension(400, 100));
		dragAndDropPanel.setLayout(new GridLayout(3, 0));
		dragAndDropLabel.setBackground(basePanel.getBackground());
		// Font style 0 is PLAIN; this is the large hint line, with 16 points for the line below.
		dragAndDropLabel.setFont(new Font("Tahoma", 0, 24));
		dragAndDropLabel.setForeground(new Color(102, 102, 102));
		dragAndDropLabel.setHorizontalAlignment(0);
		dragAndDropLabel.setText(bundle.getString("MainFrame.dragAndDropLabel.text"));
		dragAndDropPanel.add(dragAndDropLabel);
		dragAndDropSubLabel.setBackground(basePanel.getBackground());
		dragAndDropSubLabel.setFont(new Font("Tahoma", 0, 16));
		dragAndDropSubLabel.setForeground(new Color(102, 102, 102));
		dragAndDropSubLabel.setHorizontalAlignment(0);
		dragAndDropSubLabel.setText(bundle.getString("MainFrame.dragAndDropSubLabelB.text"));
		dragAndDropPanel.add(dragAndDropSubLabel);
		trackListContainer.add(dragAndDropPanel);
		tablePanel.setBackground(basePanel.getBackground());
		tableScrollPane.setBorder(null);
		tableScrollPane.setForeground(basePanel.getForeground());
		// A right-click on the scroll pane outside the table also opens the table menu. The source
		// is not a JTable there, so the single-row delete stays disabled.
		tableScrollPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				MainFrame.this.tableScrollPaneMouseClicked(evt);
			}
		});
		trackTable.setModel(trackTableModel);
		trackTable.setColumnSelectionAllowed(true);
		trackTable.setCursor(new Cursor(0));
		trackTable.setDoubleBuffered(true);
		// The table fills the viewport height, so clicks below the last row still reach
		// trackTableMouseClicked. For those clicks rowAtPoint returns -1.
		trackTable.setFillsViewportHeight(true);
		trackTable.setGridColor(basePanel.getBackground());
		trackTable.setIntercellSpacing(new Dimension(4, 2));
		trackTable.setSelectionBackground(new Color(204, 204, 204));
		trackTable.setSelectionForeground(new Color(0, 0, 0));
		trackTable.setShowHorizontalLines(false);
		trackTable.setShowVerticalLines(false);
		trackTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				MainFrame.this.trackTableMouseClicked(evt);
			}
		});
		tableScrollPane.setViewportView(trackTable);
		// Mode 0 is ListSelectionModel.SINGLE_SELECTION, applied to column selection.
		trackTable.getColumnModel().getSelectionModel().setSelectionMode(0);
		// The check only needs one column, but the block styles columns 0 through 5, so the model
		// must offer at least six. Column 0 uses the item renderer, column 2 the bit rate renderer
		// and column 5 the progress renderer.
		if (trackTable.getColumnModel().getColumnCount() > 0) {
			trackTable.getColumnModel().getColumn(0).setMinWidth(80);
			trackTable.getColumnModel().getColumn(0).setPreferredWidth(80);
			trackTable.getColumnModel().getColumn(0)
					.setHeaderValue(bundle.getString("MainFrame.trackTable.columnModel.title0"));
			trackTable.getColumnModel().getColumn(0).setCellRenderer(selectedRowRenderer);
			trackTable.getColumnModel().getColumn(1).setMinWidth(60);
			trackTable.getColumnModel().getColumn(1).setPreferredWidth(60);
			trackTable.getColumnModel().getColumn(1).setMaxWidth(200);
			trackTable.getColumnModel().getColumn(1)
					.setHeaderValue(bundle.getString("MainFrame.trackTable.columnModel.title1"));
			trackTable.getColumnModel().getColumn(2).setMinWidth(60);
			trackTable.getColumnModel().getColumn(2).setPreferredWidth(80);
			trackTable.getColumnModel().getColumn(2).setMaxWidth(80);
			trackTable.getColumnModel().getColumn(2)
					.setHeaderValue(bundle.getString("MainFrame.trackTable.columnModel.title2"));
			trackTable.getColumnModel().getColumn(2).setCellRenderer(bitRateRenderer);
			trackTable.getColumnModel().getColumn(3).setMinWidth(40);
			trackTable.getColumnModel().getColumn(3).setPreferredWidth(40);
			trackTable.getColumnModel().getColumn(3).setMaxWidth(200);
			trackTable.getColumnModel().getColumn(3)
					.setHeaderValue(bundle.getString("MainFrame.trackTable.columnModel.title3"));
			trackTable.getColumnModel().getColumn(4).setMinWidth(60);
			trackTable.getColumnModel().getColumn(4).setPreferredWidth(80);
			trackTable.getColumnModel().getColumn(4).setMaxWidth(80);
			trackTable.getColumnModel().getColumn(4)
					.setHeaderValue(bundle.getString("MainFrame.trackTable.columnModel.title4"));
			trackTable.getColumnModel().getColumn(5)
					.setHeaderValue(bundle.getString("MainFrame.trackTable.columnModel.title5"));
			trackTable.getColumnModel().getColumn(5).setCellRenderer(progressRenderer);
		}
		playerPanel.setBackground(basePanel.getBackground());
		transportButtons.setBackground(basePanel.getBackground());
		transportButtons.setLayout(new GridLayout(1, 0, 5, 0));
		previousTrackButton.setBackground(basePanel.getBackground());
		previousTrackButton.setIcon(new ImageIcon(getClass().getResource("/com/ixtavik/htl/icons/skip_to_start-24.png")));
		previousTrackButton.setText(bundle.getString("MainFrame.previousTrackButton.text"));
		previousTrackButton.setFocusable(false);
		previousTrackButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.previousTrackButtonActionPerformed(evt);
			}
		});
		transportButtons.add(previousTrackButton);
		stopButton.setBackground(basePanel.getBackground());
		stopButton.setIcon(new ImageIcon(getClass().getResource("/com/ixtavik/htl/icons/stop-24.png")));
		stopButton.setText(bundle.getString("MainFrame.stopButton.text"));
		stopButton.setFocusable(false);
		stopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.stopButtonActionPerformed(evt);
			}
		});
		transportButtons.add(stopButton);
		playPausePanel.setBackground(basePanel.getBackground());
		// Play and pause sit stacked in one overlay cell. play, pauseButtonActionPerformed and
		// stopPlayback toggle which one is visible.
		playPausePanel.setLayout(new OverlayLayout(playPausePanel));
		playButton.setBackground(basePanel.getBackground());
		playButton.setIcon(new ImageIcon(getClass().getResource("/com/ixtavik/htl/icons/play-24.png")));
		playButton.setText(bundle.getString("MainFrame.playButton.text"));
		playButton.setFocusable(false);
		playButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.playButtonActionPerformed(evt);
			}
		});
		playPausePanel.add(playButton);
		pauseButton.setBackground(basePanel.getBackground());
		pauseButton.setIcon(new ImageIcon(getClass().getResource("/com/ixtavik/htl/icons/pause-24.png")));
		pauseButton.setText(bundle.getString("MainFrame.pauseButton.text"));
		pauseButton.setFocusable(false);
		pauseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.pauseButtonActionPerformed(evt);
			}
		});
		playPausePanel.add(pauseButton);
		transportButtons.add(playPausePanel);
		nextTrackButton.setBackground(basePanel.getBackground());
		nextTrackButton.setIcon(new ImageIcon(getClass().getResource("/com/ixtavik/htl/icons/end-24.png")));
		nextTrackButton.setText(bundle.getString("MainFrame.nextTrackButton.text"));
		nextTrackButton.setFocusable(false);
		nextTrackButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MainFrame.this.nextTrackButtonActionPerformed(evt);
			}
		});
		transportButtons.add(nextTrackButton);
		volumePanel.setBackground(basePanel.getBackground());
		volumePanel.setLayout(new BoxLayout(volumePanel, 2));
		volumeIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/ixtavik/htl/icons/speaker-16.png")));
		volumeIconLabel.setFocusable(false);
		volumePanel.add(volumeIconLabel);
		volumePanel.add(volumeSpacer);
		volumeSlider.setBackground(basePanel.getBackground());
		// Lowering the maximum to 0 first pulls the model's default value of 50 down to 0, then
		// the minimum drops to -600. The slider therefore starts at 0, and no change event fires
		// because the listener is attached afterwards.
		volumeSlider.setMaximum(0);
		volumeSlider.setMinimum(-600);
		volumeSlider.setFocusable(false);
		volumeSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				MainFrame.this.volumeSliderStateChanged(evt);
			}
		});
		volumePanel.add(volumeSlider);
		GroupLayout playerPanelLayout = new GroupLayout(playerPanel);
		playerPanel.setLayout(playerPanelLayout);
		// Transport buttons keep their preferred width and the volume panel is fixed at 145
		// pixels, with a stretchable gap between them.
		playerPanelLayout.setHorizontalGroup(playerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(playerPanelLayout.createSequentialGroup().addComponent(transportButtons, -2, -1, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
				.addComponent(volumePanel, -2, 145, -2)));
		playerPanelLayout.setVerticalGroup(playerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(transportButtons, -2, -1, -2).addComponent(volumePanel, -2, 33, -2));
		GroupLayout tabelPanelLayout = new GroupLayout(tablePanel);
		tablePanel.setLayout(tabelPanelLayout);
		tabelPanelLayout.setHorizontalGroup(tabelPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(tabelPanelLayout.createSequentialGroup().addGap(7, 7, 7)
				.addGroup(tabelPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(playerPanel, -1, -1, 32767).addComponent(tableScrollPane, -1, 513, 32767))
				.addContainerGap()));
		// The table scroll pane takes all spare height (preferred 555), and the player row keeps
		// its preferred height below it.
		tabelPanelLayout.setVerticalGroup(tabelPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(tabelPanelLayout.createSequentialGroup().addComponent(tableScrollPane, -1, 555, 32767)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(playerPanel, -2, -1, -2)
				.addGap(0, 0, 0)));
		trackListContainer.add(tablePanel);
		GroupLayout trackListPanelLayout = new GroupLayout(rightPanel);
		rightPanel.setLayout(trackListPanelLayout);
		trackListPanelLayout.setHorizontalGroup(trackListPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(trackListContainer, -1, -1, 32767));
		trackListPanelLayout.setVerticalGroup(trackListPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(trackListContainer, GroupLayout.Alignment.TRAILING, -1, -1, 32767));
		mainSplitPane.setRightComponent(rightPanel);
		statePanel.setBackground(basePanel.getBackground());
		statePanel.setMinimumSize(new Dimension(0, 31));
		progressBar.setBackground(basePanel.getBackground());
		progressBar.setAutoscrolls(true);
		progressBar.setDoubleBuffered(true);
		progressBar.setFocusable(false);
		progressBar.setMaximumSize(new Dimension(32767, 23));
		progressBar.setMinimumSize(new Dimension(10, 23));
		progressBar.setOpaque(true);
		progressBar.setPreferredSize(new Dimension(146, 23));
		progressBar.setRequestFocusEnabled(false);
		// Paints the percentage derived from value over maximum, both of which onProgress sets.
		progressBar.setStringPainted(true);
		statusSeparator.setBackground(basePanel.getBackground());
		statusSeparator.setForeground(new Color(102, 102, 102));
		GroupLayout statePanelLayout = new GroupLayout(statePanel);
		statePanel.setLayout(statePanelLayout);
		statePanelLayout.setHorizontalGroup(statePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(statePanelLayout.createSequentialGroup().addGap(0, 0, 0)
				.addGroup(statePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(progressBar, -1, -1, 32767).addComponent(statusSeparator)).addGap(0, 0, 0)));
		statePanelLayout.setVerticalGroup(statePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(statePanelLayout.createSequentialGroup().addGap(0, 0, 0)
				.addComponent(statusSeparator, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(progressBar, -1, -1, 32767).addGap(0, 0, 0)));
		GroupLayout basePanelLayout = new GroupLayout(basePanel);
		basePanel.setLayout(basePanelLayout);
		basePanelLayout.setHorizontalGroup(basePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(basePanelLayout.createSequentialGroup().addContainerGap()
				.addGroup(basePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(basePanelLayout.createSequentialGroup()
				.addGroup(basePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(statePanel, -1, -1, 32767).addComponent(menuPanel, -1, 809, 32767))
				.addContainerGap()).addComponent(mainSplitPane, GroupLayout.Alignment.TRAILING))));
		// Stacks the menu row at a fixed 35 pixels, then the split pane taking the remaining
		// height, then the status panel, with 6-pixel margins at top and bottom.
		basePanelLayout.setVerticalGroup(basePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(basePanelLayout.createSequentialGroup().addGap(6, 6, 6)
				.addComponent(menuPanel, -2, 35, -2).addGap(3, 3, 3).addComponent(mainSplitPane)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(statePanel, -2, -1, -2)
				.addGap(6, 6, 6)));
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(basePanel, -1, -1, 32767));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addGap(0, 0, 0).addComponent(basePanel, -1, -1, 32767)));
		// Sizes the window to its layout's preferred size; on macOS the constructor then replaces
		// this with a fixed size.
		pack();
	}

	/**
	 * The same button starts or stops a batch depending on state. In STOPPED it asks the processor
	 * to start with the current settings and the chosen thread mode, and locks the controls only
	 * if the processor reports true. setControlsEnabled(false) never disables startButton, so the
	 * button stays usable for stopping. States other than RUNNING and STOPPED ignore the click.
	 */
	private void startButtonActionPerformed(ActionEvent evt) {
		switch (state) {
		case RUNNING:
			transcoder.stop();
			break;
		case STOPPED:
			controlsLocked = transcoder.startProcessing(readConfig(),
					(ThreadMode) threadModeCombo.getSelectedItem());
			if (controlsLocked) {
				setControlsEnabled(false);
				clearButton.setEnabled(false);
				outputFormatCombo.setEnabled(false);
				compressionLevelCombo.setEnabled(false);
				threadModeCombo.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A left double-click on a row selects it, stops any current playback and plays it. The stop
	 * has to come first because play does nothing while a task exists. A right-click opens the
	 * table menu, passing the lock state as the running flag together with an empty-list flag.
	 */
	private void trackTableMouseClicked(MouseEvent evt) {
		switch (evt.getButton()) {
		case MouseEvent.BUTTON1:
			// Needs exactly two clicks, a JTable source and a non-empty model. rowAtPoint gives -1
			// for a click below the last row.
			if (evt.getClickCount() == 2 && evt.getSource() instanceof JTable
					&& trackTableModel.getRowCount() > 0) {
				JTable table = (JTable) evt.getSource();
				trackTableModel.selectTrack(table.rowAtPoint(evt.getPoint()));
				stopPlayback();
				play(trackTableModel.getSelectedTrack());
			}
			break;
		case MouseEvent.BUTTON3:
			showTableMenu(controlsLocked, trackTableModel.getRowCount() <= 0, evt);
			break;
		default:
			break;
		}
	}

	private void aboutButtonActionPerformed(ActionEvent evt) {
		HToLTranscoder.showAboutDialog();
	}

	/**
	 * Empties the batch's futures list and the track table, then stops preview playback.
	 */
	private void clearButtonActionPerformed(ActionEvent evt) {
		transcoder.getFutures().clear();
		trackTableModel.clearTracks();
		stopPlayback();
	}

	/**
	 * Shows the input dialog and passes each chosen file or folder to the drop listener. refresh
	 * runs once after the whole list rather than once per file. A null list adds nothing.
	 */
	private void loadButtonActionPerformed(ActionEvent evt) {
		FileDialogHelper.getInstance().show(inputFilesKey, new FileConsumer() {
			@Override
			public void handleFiles(FileChooserMode mode, List<File> files) {
				if (files != null) {
					for (File file : files) {
						dropHandler.loadFile(file);
					}
					dropHandler.refresh();
				}
			}
		});
	}

	/**
	 * Deletes the temporary folder and everything in it as the window closes; the boolean result
	 * is ignored.
	 */
	private void formWindowClosing(WindowEvent evt) {
		deleteDirectory(HToLTranscoder.getTempDir().toFile());
	}

	/**
	 * Only the right button opens the menu here; other clicks on the scroll pane do nothing.
	 */
	private void tableScrollPaneMouseClicked(MouseEvent evt) {
		if (evt.getButton() == MouseEvent.BUTTON3) {
			showTableMenu(controlsLocked, trackTableModel.getRowCount() <= 0, evt);
		}
	}

	/**
	 * Stores the absolute path of the first chosen folder in outputPath and shows it in the field.
	 * updateStartButton then rechecks the field text.
	 */
	private void openPathButtonActionPerformed(ActionEvent evt) {
		FileDialogHelper.getInstance().show(outputFolderKey, new FileConsumer() {
			@Override
			public void handleFiles(FileChooserMode mode, List<File> files) {
				outputPath = files.get(0).getAbsolutePath();
				outputPathField.setText(outputPath);
			}
		});
		updateStartButton();
	}

	/**
	 * The field and the browse button follow the checkbox. The start button is rechecked because a
	 * ticked box requires an existing directory.
	 */
	private void outputPathCheckBoxActionPerformed(ActionEvent evt) {
		openPathButton.setEnabled(outputPathCheckBox.isSelected());
		outputPathField.setEnabled(outputPathCheckBox.isSelected());
		updateStartButton();
	}

	/**
	 * Consuming a keyTyped event stops the text field from inserting that character; all other
	 * characters pass through unchanged.
	 */
	private void grammarFieldKeyTyped(KeyEvent evt) {
		// Reject characters that are not allowed in file names
		for (char c : invalidNameChars) {
			if (c == evt.getKeyChar()) {
				evt.consume();
			}
		}
	}

	/**
	 * Runs on key release, after the typed character is in the field, so the preview and the start
	 * button see the current text.
	 */
	private void grammarFieldKeyReleased(KeyEvent evt) {
		updateFilenamePreview();
		updateStartButton();
	}

	/**
	 * Copies the committed field value into the slider, dropping the fraction. The slider model
	 * clamps to its range, so 150 becomes 100. If the slider value actually changes, its listener
	 * writes the clamped value back into the field.
	 */
	private void raceFieldActionPerformed(ActionEvent evt) {
		raceSlider.setValue((int) ((Double) raceField.getValue()).doubleValue());
	}

	private void delayFieldActionPerformed(ActionEvent evt) {
		delaySlider.setValue((int) ((Double) delayField.getValue()).doubleValue());
	}

	/**
	 * Writes the slider value into the field as a Double, which readConfig's cast expects. It then
	 * pushes the new settings into a playing track, refreshes the filename preview and clears
	 * progress if no batch runs.
	 */
	private void raceSliderStateChanged(ChangeEvent evt) {
		raceField.setValue((double) raceSlider.getValue());
		if (currentJob != null) {
			currentJob.applyConfig(readConfig());
		}
		updateFilenamePreview();
		resetProgress();
	}

	/**
	 * Runs the same chain as raceSliderStateChanged for the delay slider and field.
	 */
	private void delaySliderStateChanged(ChangeEvent evt) {
		delayField.setValue((double) delaySlider.getValue());
		if (currentJob != null) {
			currentJob.applyConfig(readConfig());
		}
		updateFilenamePreview();
		resetProgress();
	}

	/**
	 * Stops preview playback first, then removes every row from the table.
	 */
	private void deleteAllMenuItemActionPerformed(ActionEvent evt) {
		stopPlayback();
		trackTableModel.clearTracks();
	}

	/**
	 * Removes every FINISHED row and stops playback if a removed row is the one playing. The index
	 * only advances when a row stays, because a removal shifts the next row into the same index.
	 * For rows FINISHED, PENDING, FINISHED: index 0 is removed, PENDING moves to 0 and is kept, i
	 * becomes 1, and the last row, now at 1, is removed.
	 */
	private void deleteFinishedMenuItemActionPerformed(ActionEvent evt) {
		int i = 0;
		while (i < trackTableModel.getRowCount()) {
			TrackEntry tableItem = trackTableModel.getTrack(i);
			if (tableItem.getState() == JobState.FINISHED) {
				if (tableItem.isPlaying()) {
					stopPlayback();
				}
				trackTableModel.removeTrack(i);
				continue;
			}
			i++;
		}
	}

	/**
	 * Deletes the row recorded by showTableMenu at the right-click. The menu item is only enabled
	 * when that click hit a table row, so selectedRow is at least 0 whenever the item is
	 * clickable.
	 */
	private void deleteMenuItemActionPerformed(ActionEvent evt) {
		if (trackTableModel.getTrack(selectedRow).isPlaying()) {
			stopPlayback();
		}
		trackTableModel.removeTrack(selectedRow);
	}

	/**
	 * A paused task resumes, and the buttons switch back to showing pause. Otherwise, if there are
	 * rows, the selected track plays; when none is selected, the first row is selected and played.
	 * stopPlayback runs before play because play needs currentTask to be null.
	 */
	private void playButtonActionPerformed(ActionEvent evt) {
		if (currentTask != null && currentTask.isPaused()) {
			currentTask.resume();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					pauseButton.setVisible(true);
					playButton.setVisible(false);
				}
			});
			return;
		}
		if (trackTableModel.getRowCount() > 0) {
			TrackEntry selectedTableItem = trackTableModel.getSelectedTrack();
			if (selectedTableItem == null) {
				trackTableModel.selectTrack(0);
				selectedTableItem = trackTableModel.getTrack(0);
			}
			stopPlayback();
			play(selectedTableItem);
		}
	}

	/**
	 * Starts a preview only while no task exists. It builds a player from the track and the
	 * current settings, wraps it in a task whose end-of-file callback moves on to the next row,
	 * starts the task, and shows pause with stop enabled. A TranscodeException from these steps
	 * leaves the buttons as they were.
	 */
	private void play(TrackEntry tableItem) {
		if (currentTask == null) {
			try {
				currentJob = new TrackPlayer(tableItem, readConfig());
				currentTask = new PlaybackTask(currentJob);
				currentTask.setPlaybackListener(new PlaybackListener() {
					@Override
					public void onFinished(boolean endOfFile) {
						// Only a callback reporting end of file moves on to the next row; when
						// endOfFile is false nothing follows.
						if (endOfFile) {
							playNext();
						}
					}
				});
				currentTask.play();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						pauseButton.setVisible(true);
						playButton.setVisible(false);
						stopButton.setEnabled(true);
					}
				});
				pauseButton.setVisible(true);
				playButton.setVisible(false);
				stopButton.setEnabled(true);
			} catch (TranscodeException x) {
				// playback could not be started; the controls stay unchanged
			}
		}
	}

	/**
	 * Ticking the box enables the race and delay controls and the settings file buttons; clearing
	 * it disables them. A playing track receives the new bypass flag right away.
	 */
	private void bypassCheckBoxActionPerformed(ActionEvent evt) {
		setSettingsEnabled(bypassCheckBox.isSelected());
		if (currentJob != null) {
			currentJob.applyConfig(readConfig());
		}
	}

	private void nextTrackButtonActionPerformed(ActionEvent evt) {
		playNext();
	}

	/**
	 * Moves the selection one row down and plays that row. With the last row selected the new
	 * index equals the row count, so playback stops instead. If indexOfTrack returns -1, the index
	 * becomes 0 and the first row plays.
	 */
	private void playNext() {
		if (trackTableModel.getRowCount() > 0) {
			TrackEntry selectedTableItem = trackTableModel.getSelectedTrack();
			int index = trackTableModel.indexOfTrack(selectedTableItem) + 1;
			if (index >= 0 && index < trackTableModel.getRowCount()) {
				trackTableModel.selectTrack(index);
				stopPlayback();
				play(trackTableModel.getSelectedTrack());
			} else {
				stopPlayback();
			}
		}
	}

	/**
	 * Moves the selection one row up and plays that row. On the first row the index is -1, so
	 * nothing changes and the current track keeps playing.
	 */
	private void previousTrackButtonActionPerformed(ActionEvent evt) {
		if (trackTableModel.getRowCount() > 0) {
			TrackEntry selectedTableItem = trackTableModel.getSelectedTrack();
			int index = trackTableModel.indexOfTrack(selectedTableItem) - 1;
			if (index >= 0 && index < trackTableModel.getRowCount()) {
				trackTableModel.selectTrack(index);
				stopPlayback();
				play(trackTableModel.getSelectedTrack());
			}
		}
	}

	private void stopButtonActionPerformed(ActionEvent evt) {
		stopPlayback();
	}

	/**
	 * Volume is read inside readConfig, so the whole settings object goes to the playing track.
	 * With nothing playing, the next play call reads the new volume.
	 */
	private void volumeSliderStateChanged(ChangeEvent evt) {
		if (currentJob != null) {
			currentJob.applyConfig(readConfig());
		}
	}

	/**
	 * Opens the settings dialog in OPEN mode and reads one SettingsModel object from the first
	 * chosen file. Only race and delay are restored, by setting the sliders, whose listeners then
	 * update the fields, a playing track and the preview. A read error, or a class the filter
	 * rejects, lands in the catch and leaves the current values in place.
	 */
	private void loadSettingsButtonActionPerformed(ActionEvent evt) {
		FileDialogHelper chooserManager = FileDialogHelper.getInstance();
		FileChooserOptions settings = chooserManager.getSettings(settingsFileKey);
		settings.setDialogMode(FileChooserMode.OPEN);
		chooserManager.show(settingsFileKey, settings, new FileConsumer() {
			@Override
			public void handleFiles(FileChooserMode mode, List<File> files) {
				if (files != null && files.size() > 0) {
					ObjectInputStream objectInputStream = null;
					try (FileInputStream fileInputStream = new FileInputStream(files.get(0))) {
						objectInputStream = new ObjectInputStream(fileInputStream);
						// The filter has to be installed before readObject, because
						// ObjectInputStream refuses a new filter once reading has started.
						objectInputStream.setObjectInputFilter(MainFrame::checkSettingsClass);
						SettingsModel settingsModel = (SettingsModel) objectInputStream.readObject();
						raceSlider.setValue(settingsModel.getRaceValue());
						delaySlider.setValue(settingsModel.getDelayValue());
					} catch (IOException | ClassNotFoundException e) {
						// unreadable settings file, keep the current values
					} finally {
						// try-with-resources has already closed the file stream; this closes the
						// object stream on top of it and ignores any close error.
						try {
							if (objectInputStream != null) {
								objectInputStream.close();
							}
						} catch (IOException e) {
						}
					}
				}
			}
		});
	}

	/**
	 * Decides on each class met while reading. Arrays are judged by their innermost component
	 * type; SettingsModel, primitives and java.lang classes are allowed and every other class is
	 * rejected. Checks with no class, which the stream makes for limits such as depth or
	 * references, return UNDECIDED, which does not reject. For example int[] resolves to int and
	 * is allowed, String[][] resolves to String and is allowed, and java.util.ArrayList is
	 * rejected.
	 */
	private static ObjectInputFilter.Status checkSettingsClass(ObjectInputFilter.FilterInfo info) {
		Class<?> type = info.serialClass();
		if (type == null) {
			return ObjectInputFilter.Status.UNDECIDED;
		}
		while (type.isArray()) {
			type = type.getComponentType();
		}
		if (type == SettingsModel.class || type.isPrimitive() || "java.lang".equals(type.getPackageName())) {
			return ObjectInputFilter.Status.ALLOWED;
		}
		return ObjectInputFilter.Status.REJECTED;
	}

	/**
	 * Opens the settings dialog in SAVE mode and writes a SettingsModel holding only the strength
	 * and delay values from readConfig to the first chosen file. A write failure shows its message
	 * in an error dialog titled with the save button's text, and the stream is closed in finally.
	 */
	private void saveSettingsButtonActionPerformed(ActionEvent evt) {
		FileDialogHelper chooserManager = FileDialogHelper.getInstance();
		FileChooserOptions settings = chooserManager.getSettings(settingsFileKey);
		settings.setDialogMode(FileChooserMode.SAVE);
		chooserManager.show(settingsFileKey, settings, new FileConsumer() {
			@Override
			public void handleFiles(FileChooserMode mode, List<File> files) {
				if (files != null && files.size() > 0) {
					ObjectOutputStream objectOutputStream = null;
					try {
						EncodingSettings config = readConfig();
						SettingsModel settingsModel = new SettingsModel(config.getStrength(),
								config.getDelay());
						objectOutputStream = new ObjectOutputStream(new FileOutputStream(files.get(0)));
						objectOutputStream.writeObject(settingsModel);
					} catch (IOException e) {
						// the settings file could not be written
						JOptionPane.showMessageDialog(MainFrame.this, e.getMessage(), saveSettingsButton.getText(),
								JOptionPane.ERROR_MESSAGE);
					} finally {
						try {
							if (objectOutputStream != null) {
								objectOutputStream.close();
							}
						} catch (IOException e) {
						}
					}
				}
			}
		});
	}

	/**
	 * Pushes the new settings into the track model, enables compression only for FLAC and re-marks
	 * every row. Under FLAC, rows deeper than 24 bits are marked invalid and IGNORED and the rest
	 * PENDING, so a 32-bit file becomes IGNORED and a 16-bit one PENDING. Any other format marks
	 * every row valid and PENDING. Progress is then cleared if no batch runs.
	 */
	private void outputFormatComboActionPerformed(ActionEvent evt) {
		FileExtension extension = (FileExtension) outputFormatCombo.getSelectedItem();
		trackTableModel.setEncoderSettings(readConfig());
		compressionLevelCombo.setEnabled(extension == FileExtension.FLAC);
		for (int i = 0; i < trackTableModel.getRowCount(); i++) {
			if (readConfig().getFileExtension() == FileExtension.FLAC) {
				trackTableModel.getTrack(i)
						.setBitDepthValid(trackTableModel.getTrack(i).getBitsPerSample()
						.getBits() <= BitDepth.BIT_24.getBits());
				trackTableModel.getTrack(i).setState(trackTableModel.getTrack(i).isBitDepthValid() ? JobState.PENDING : JobState.IGNORED);
			} else {
				trackTableModel.getTrack(i).setBitDepthValid(true);
				trackTableModel.getTrack(i).setState(JobState.PENDING);
			}
		}
		resetProgress();
	}

	/**
	 * Clears progress when the level changes, but only while no batch runs.
	 */
	private void compressionLevelComboActionPerformed(ActionEvent evt) {
		resetProgress();
	}

	/**
	 * commitEdit parses the text into the field's value before it is copied into the slider. Text
	 * the formatter cannot parse is logged, and the slider keeps its value. The action handler is
	 * called with null because it never reads its event.
	 */
	private void raceFieldFocusLost(FocusEvent evt) {
		try {
			((JFormattedTextField) evt.getSource()).commitEdit();
			raceFieldActionPerformed(null);
		} catch (ParseException ex) {
			Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Same commit-then-sync sequence as raceFieldFocusLost, for the delay pair.
	 */
	private void delayFieldFocusLost(FocusEvent evt) {
		try {
			((JFormattedTextField) evt.getSource()).commitEdit();
			delayFieldActionPerformed(null);
		} catch (ParseException ex) {
			Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * The typed text replaces outputPath on every key release, so typing overrides a path chosen
	 * in the dialog.
	 */
	private void outputPathFieldKeyReleased(KeyEvent evt) {
		outputPath = outputPathField.getText();
		updateStartButton();
	}

	/**
	 * Pauses the task and shows play again; pressing play then takes its resume branch. Nothing
	 * happens when no task exists.
	 */
	private void pauseButtonActionPerformed(ActionEvent evt) {
		if (currentTask != null) {
			currentTask.pause();
			playButton.setVisible(true);
			pauseButton.setVisible(false);
			stopButton.setEnabled(true);
		}
	}

	/**
	 * Stops the task and sets currentTask to null so play can start a new one; the button reset is
	 * queued on the event thread. With no task this does nothing.
	 */
	private void stopPlayback() {
		if (currentTask != null) {
			currentTask.stop();
			currentTask = null;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					playButton.setVisible(true);
					pauseButton.setVisible(false);
					stopButton.setEnabled(false);
				}
			});
		}
	}

	/**
	 * Formats the grammar text against the sample name AudioFile and the current settings, showing
	 * what an output name would look like.
	 */
	private void updateFilenamePreview() {
		FileNameParser parser = new FileNameParser(readConfig(), "AudioFile");
		filenamePreviewField.setText(parser.format(grammarField.getText()));
	}

	/**
	 * Only while no batch runs, resets every row's progress and sets the bar to 0 of 100. During a
	 * batch the call is ignored, so live progress is not wiped.
	 */
	private void resetProgress() {
		if (state == BatchState.STOPPED) {
			for (int i = 0; i < trackTableModel.getRowCount(); i++) {
				trackTableModel.getTrack(i).reset();
			}
			onProgress(0L, 100L);
		}
	}

	/**
	 * Prepares the table menu for a right-click. Everything is off while running; delete-all and
	 * delete-finished also need rows; single delete additionally needs the click to hit a table
	 * row. The hit row is recorded before the menu appears at the click point on the clicked
	 * component.
	 */
	private void showTableMenu(boolean running, boolean listEmpty, MouseEvent evt) {
		tableMenu.setEnabled(!running);
		deleteAllMenuItem.setEnabled(!running && !listEmpty);
		deleteFinishedMenuItem.setEnabled(!running && !listEmpty);
		deleteMenuItem.setEnabled(!running && !listEmpty && evt.getSource() instanceof JTable
				&& ((JTable) evt.getSource()).rowAtPoint(evt.getPoint()) >= 0);
		JPopupMenu popupMenu = tableMenu.getPopupMenu();
		if (evt.getSource() instanceof JTable) {
			JTable table = (JTable) evt.getSource();
			setSelectedRow(table.rowAtPoint(evt.getPoint()));
		}
		popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	}

	/**
	 * Locks or unlocks the batch-related controls, but some widgets also depend on other state.
	 * The settings controls need the bypass box ticked, and the output field needs its checkbox.
	 * The start button is only ever enabled here, never disabled, so it stays usable to stop a
	 * running batch.
	 */
	private void setControlsEnabled(boolean enabled) {
		setSettingsEnabled(enabled && bypassCheckBox.isSelected());
		trackTable.setEnabled(enabled);
		grammarField.setEnabled(enabled);
		outputPathCheckBox.setEnabled(enabled);
		outputPathField.setEnabled(enabled && outputPathCheckBox.isSelected());
		dropHandler.setAcceptingDrops(enabled);
		clearButton.setEnabled(enabled);
		loadButton.setEnabled(enabled);
		outputFormatCombo.setEnabled(enabled);
		threadModeCombo.setEnabled(enabled);
		// Outside ACTIVE the replace box keeps the state the activation listener gave it, so
		// unlocking never re-enables it in FREE mode.
		if (ActivationManager.getInstance().getState() == LicenseMode.ACTIVE) {
			replaceFileCheckBox.setEnabled(enabled);
		}
		// Compression only follows the lock while FLAC is selected; under other formats it stays
		// disabled.
		if ((FileExtension) outputFormatCombo.getSelectedItem() == FileExtension.FLAC) {
			compressionLevelCombo.setEnabled(enabled);
		}
		if (enabled) {
			startButton.setEnabled(enabled);
		}
	}

	private void setSettingsEnabled(boolean enabled) {
		raceSlider.setEnabled(enabled);
		raceField.setEnabled(enabled);
		delaySlider.setEnabled(enabled);
		delayField.setEnabled(enabled);
		saveSettingsButton.setEnabled(enabled);
		loadSettingsButton.setEnabled(enabled);
	}

	/**
	 * Enables start only when the grammar is non-empty and accepted by FileNameParser. With an
	 * output folder required, the field must also be non-empty and name an existing directory, so
	 * a typed path to a missing folder keeps start disabled.
	 */
	private void updateStartButton() {
		boolean enable = true;
		FileNameParser configFileNameParser = new FileNameParser();
		enable &= configFileNameParser.isValid(grammarField.getText());
		enable &= !grammarField.getText().isEmpty();
		if (outputPathCheckBox.isSelected()) {
			enable &= !outputPathField.getText().isEmpty();
			enable &= new File(outputPathField.getText()).isDirectory();
		}
		startButton.setEnabled(enable);
	}

	/**
	 * Switches to the Nimbus look and feel if it is installed and keeps the default otherwise; a
	 * failure is logged and startup continues. The window is built and shown on the event dispatch
	 * thread.
	 */
	public static void main(String[] args) {
		try {
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
			Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
		}
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new MainFrame().setVisible(true);
			}
		});
	}

	/**
	 * Sets the maximum before the value because the bar clamps the value to its current maximum.
	 * With an old maximum of 100, setting 150 first would stick at 100 even after the maximum rose
	 * to 300. Both longs are cut to int.
	 */
	@Override
	public void onProgress(long currentValue, long maxValue) {
		progressBar.setMaximum((int) maxValue);
		progressBar.setValue((int) currentValue);
	}

	/**
	 * A STOPPED state unlocks the controls. Every state is then stored, sets the start button text
	 * and triggers a recount of total progress.
	 */
	@Override
	public void onStateChanged(BatchState state) {
		switch (state) {
		case STOPPED:
			setControlsEnabled(true);
			controlsLocked = false;
			break;
		default:
			break;
		}
		this.state = state;
		startButton.setText(state.getButtonText());
		updateTotalProgress();
	}

	/**
	 * Called back by the processor through Stoppable; recounts progress and unlocks the controls.
	 */
	@Override
	public void stop() {
		updateTotalProgress();
		setControlsEnabled(true);
		controlsLocked = false;
	}

	/**
	 * Each row adds 100 to the maximum and its own progress to the current value. Three rows at
	 * 100, 50 and 0 give 150 of 300, a half-full bar. An empty table shows 0 of 100.
	 */
	public void updateTotalProgress() {
		if (trackTableModel.getRowCount() > 0) {
			int current = 0;
			int max = 0;
			for (int i = 0; i < trackTableModel.getRowCount(); i++) {
				TrackEntry tableItem = trackTableModel.getTrack(i);
				current += tableItem.getProgress();
				max += 100;
			}
			onProgress(current, max);
		} else {
			onProgress(0L, 100L);
		}
	}

	/**
	 * Runs on every model change. It refreshes total progress and navigation, shows the drop hint
	 * only while the table is empty, and repaints.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		updateTotalProgress();
		updateNavigationButtons();
		dragAndDropPanel.setVisible(trackTableModel.getRowCount() <= 0);
		repaint();
	}

	/**
	 * With no selection the index counts as 0, so previous is off and next is on whenever there
	 * are at least two rows. With three rows and the last one selected, index 2 enables previous,
	 * and 2 + 1 < 3 fails, which disables next. Play needs at least one row.
	 */
	private void updateNavigationButtons() {
		TrackEntry selectedItem = trackTableModel.getSelectedTrack();
		int selectedIndex;
		if (selectedItem == null) {
			selectedIndex = 0;
		} else {
			selectedIndex = trackTableModel.indexOfTrack(selectedItem);
		}
		previousTrackButton.setEnabled(selectedIndex > 0);
		playButton.setEnabled(trackTableModel.getRowCount() > 0);
		nextTrackButton.setEnabled(selectedIndex + 1 < trackTableModel.getRowCount());
	}

	/**
	 * Deletes depth-first: files are deleted directly, subfolders recurse, and then the folder
	 * itself goes. Only the result of that last delete is returned, which is false for a missing
	 * folder. If listFiles returns null the contents are skipped, and the final delete fails on a
	 * non-empty folder.
	 */
	private boolean deleteDirectory(File directory) {
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (null != files) {
				for (File file : files) {
					if (file.isDirectory()) {
						deleteDirectory(file);
					} else {
						file.delete();
					}
				}
			}
		}
		return directory.delete();
	}
}
