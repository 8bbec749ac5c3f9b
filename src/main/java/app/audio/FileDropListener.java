/*
 * Takes files dropped onto a track table and turns each one into a table row. drop queues each
 * dropped File on the background loader, then restarts the loading dialog and starts the loader.
 * createItem opens a file with one shared decoder, reads its output format and builds a TrackEntry
 * only for 16, 24 or 32-bit audio. add then hands each entry to the table model on the event
 * thread. The acceptingDrops flag gates both dragOver and drop.
 */
package app.audio;

import com.ixtavik.htl.gui.main.SampleRate;
import com.ixtavik.htl.gui.main.TrackEntry;
import com.ixtavik.htl.gui.main.TrackTableModel;
import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class FileDropListener implements DropTargetListener, FileParser, ItemStore<TrackEntry> {

    /**
     * Used only as the rate given to the DSD source.
     */
    private final static SampleRate SAMPLE_RATE = SampleRate.HZ_352800;
    /**
     * createItem makes a track only for these depths; any other depth yields null.
     */
    private final static ArrayList<BitDepth> SUPPORTED_BIT_DEPTHS = new ArrayList<>(0);
        
    static{
        SUPPORTED_BIT_DEPTHS.add(BitDepth.BIT_16);
        SUPPORTED_BIT_DEPTHS.add(BitDepth.BIT_24);
        SUPPORTED_BIT_DEPTHS.add(BitDepth.BIT_32);
    }
    
    private final BackgroundScanner<TrackEntry> loader;
    private final LoadingDialog loadingDialog;
    private final AudioDecoder decoder;
    private final TrackTableModel tableModel;
    
    // Whether drops are currently accepted.
    private boolean acceptingDrops = true;
    
    public FileDropListener(TrackTableModel model) {
        tableModel = model;
        // One decoder serves every createItem call, so open, getOutputFormat and reset must run in
        // that order per file.
        decoder = new AudioDecoder(
                new WavFileSource(),
                new AiffFileSource(),
                new Mp3FileSource(),
                new WaveFileSource(),
                new FlacCodec(),
                new M4aDecoder(),
                new DsdFileSource(SAMPLE_RATE.getHz())
        );
        // The loader needs the dialog to be built, so the dialog gets its loader afterwards.
        loadingDialog = new LoadingDialog(null, true);
        loader = new BackgroundScanner<>(this, loadingDialog);
        loadingDialog.setLoader(loader);
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) { 
        
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        // On macOS this method neither accepts nor rejects the drag.
        if (!PlatformUtils.isMac()) {
            if (!acceptingDrops){
                dtde.rejectDrag();
                return;
            }
            
            // The drag is accepted first and only rejected below if the data does not qualify.
            dtde.acceptDrag(DnDConstants.ACTION_LINK);
            
            Transferable transferable = dtde.getTransferable();
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                try {
                    @SuppressWarnings("rawtypes")
                    List data = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
                    if (data instanceof List) {
                        // A single entry must be a file, several entries are accepted as they are
                        if (data.size() != 1 || 
                            data.iterator().next() instanceof File){
                            // An empty list also ends here, since its size is not one, so the drag
                            // stays accepted.
                            return;
                        }
                    }
                } catch (UnsupportedFlavorException | IOException e) { }
            } 
            
            // Reached when the flavor is missing, reading the data fails, or the single entry is
            // not a File.
            dtde.rejectDrag();
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        // The drop is accepted before the flag is checked; dropComplete reports the real outcome.
        dtde.acceptDrop(DnDConstants.ACTION_LINK);
        Transferable transferable = dtde.getTransferable();
        boolean loaded = false;
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor) && acceptingDrops) {
            try {
                @SuppressWarnings("rawtypes")
                List data = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
                if (data instanceof List) {
                    if (data.size() > 0) {
                        for (Object o: data) {
                            if(o instanceof File){
                                this.loadFile((File)o);
                            }
                        }
                    }
                }
                // Set even when the list is empty or holds no File.
                loaded = true;
            } catch (UnsupportedFlavorException | IOException e) { }
        }
        // tell the source whether the files were taken
        dtde.dropComplete(loaded);

        // Runs even when drops are disabled or nothing was queued.
        refresh();
    }

    /**
     * Only queues the file; refresh starts the scan.
     */
    public void loadFile(File file) {
        loader.addScan(file, true, this);
    }
    
    public void refresh() {
        loader.getLoadingDialog().restart();
        loader.start();
    }

    public void setAcceptingDrops(boolean enabled){
        acceptingDrops = enabled;
    }
    
    /**
     * The lambda runs later on the event thread, so the caller returns before the row is added.
     */
    public synchronized void add(TrackEntry entry) {
        // the table is changed on the event thread, as the tracks notify it
        EventQueue.invokeLater(() -> tableModel.addTrack(entry));
    }

    /**
     * relativeToPath must have a parent. For example, with /music/album and file
     * /music/album/a.wav, the path is taken relative to /music, giving album/a.wav. The result is
     * null if the file cannot be opened, has no format, or has an unsupported depth.
     */
    public synchronized TrackEntry createItem(File file, Path relativeToPath) throws Exception {
        TrackEntry entry = null;
 
        try {
            if (decoder.open(file.getAbsolutePath())) {
                final Path relativePath = relativeToPath.getParent().relativize(file.toPath());
                MetaInformation metainfo = decoder.getOutputFormat();

                // Create track for supported bit depths
                if (metainfo != null && SUPPORTED_BIT_DEPTHS.contains(metainfo.getBitDepth())) {
                    entry = new TrackEntry(
                            file,
                            relativePath,
                            SampleRate.fromHz(metainfo.getSampleRate()),
                            metainfo.getBitDepth(),
                            metainfo.getTrackLength()
                    );
                }
            }
        } finally {
            // Close source resources
            decoder.reset();
        }

        return entry;
    }

    @Override
    public Object parse(File file, Path relativeToPath) throws Exception {
        return createItem(file, relativeToPath);
    }
}
