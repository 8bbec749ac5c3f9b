package app.audio;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/** The loading dialog shown while a large scan runs: how many files, how far, and Cancel. */
public class LoadingDialog extends JDialog implements LoadingView {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel();
    private final JProgressBar progress = new JProgressBar();
    /**
     * Volatile, so a count written on one thread is seen by reads on another.
     */
    private volatile int count;
    private Cancellable loader;

    public LoadingDialog(Frame owner, boolean modal) {
        super(owner, "Loading", modal);
        final JButton cancel = new JButton("Cancel");
        // Cancel does nothing until a loader is set.
        cancel.addActionListener(evt -> {
            if (loader != null) {
                loader.cancel();
            }
        });
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(label, BorderLayout.NORTH);
        add(progress, BorderLayout.CENTER);
        add(cancel, BorderLayout.SOUTH);
        setSize(320, 130);
        setLocationRelativeTo(owner);
    }

    public void setLoader(Cancellable loader) {
        this.loader = loader;
    }

    /** Number of files found. */
    @Override
    public int getCount() {
        return count;
    }

    /** Starts a new scan from zero. */
    @Override
    public void restart() {
        // Resets the count and the bar's value; the bar's maximum and the label stay.
        count = 0;
        setProgress(0);
    }

    @Override
    public void setFileCount(int count) {
        this.count = count;
        // The bar's maximum is the file count, so the progress value is the number of files done.
        progress.setMaximum(count);
        label.setText("Loading " + count + " files...");
    }

    /** The window's width, as Swing lays it out; the file count is {@link #getCount()}. */
    @Override
    public int getWidth() {
        return super.getWidth();
    }

    @Override
    public void setHeight(int height) {
        // Sets the progress bar's value, as setProgress does; the dialog's size is not changed.
        progress.setValue(height);
    }

    @Override
    public void setProgress(int index) {
        progress.setValue(index);
    }

    @Override
    public void clear() {
        // Same as restart, but also blanks the label.
        restart();
        label.setText("");
    }
}
