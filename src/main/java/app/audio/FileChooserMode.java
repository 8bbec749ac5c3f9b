package app.audio;

import javax.swing.JFileChooser;

/** Whether a file dialog opens or saves. */
public enum FileChooserMode {
    /**
     * The value is the dialog type constant of JFileChooser.
     */
    OPEN(JFileChooser.OPEN_DIALOG),
    SAVE(JFileChooser.SAVE_DIALOG);

    private final int value;

    FileChooserMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
