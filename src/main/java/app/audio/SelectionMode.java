package app.audio;

import javax.swing.JFileChooser;

/** What a file dialog lets the user choose. */
public enum SelectionMode {
    FILES_ONLY(JFileChooser.FILES_ONLY),
    DIRECTORIES_ONLY(JFileChooser.DIRECTORIES_ONLY),
    FILES_AND_DIRECTORIES(JFileChooser.FILES_AND_DIRECTORIES);

    private final int value;

    /**
     * The value is the matching JFileChooser selection-mode constant.
     */
    SelectionMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
