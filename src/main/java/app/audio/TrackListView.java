package app.audio;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/** The loading dialog shown while a large scan runs: how many files, how far, and Cancel. */
public class TrackListView extends JDialog implements ColumnSettings {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel();
    private final JProgressBar progress = new JProgressBar();
    private volatile int count;
    private BufferFiller loader;

    public TrackListView(Frame owner, boolean modal) {
        super(owner, "Loading", modal);
        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(evt -> {
            if (loader != null) {
                loader.fill();
            }
        });
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(label, BorderLayout.NORTH);
        add(progress, BorderLayout.CENTER);
        add(cancel, BorderLayout.SOUTH);
        setSize(320, 130);
        setLocationRelativeTo(owner);
    }

    public void setLoader(BufferFiller loader) {
        this.loader = loader;
    }

    /** Number of files found. */
    @Override
    public int getCount() {
        return count;
    }

    /** Starts a new scan from zero. */
    @Override
    public void fill() {
        count = 0;
        setOrder(0);
    }

    @Override
    public void setWidth(int width) {
        count = width;
        progress.setMaximum(width);
        label.setText("Loading " + width + " files...");
    }

    /** The window's width, as Swing lays it out; the file count is {@link #getCount()}. */
    @Override
    public int getWidth() {
        return super.getWidth();
    }

    @Override
    public void setHeight(int height) {
        progress.setValue(height);
    }

    @Override
    public void setOrder(int index) {
        progress.setValue(index);
    }

    @Override
    public void resetLayout() {
        fill();
        label.setText("");
    }
}
