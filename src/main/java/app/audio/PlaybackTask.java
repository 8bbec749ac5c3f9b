/*
 * Plays a track on a daemon thread by pulling blocks from the player's engine. It stops when the
 * engine returns null or an EmptyAudioBlock, or when stop is called. Progress is reported as
 * roughly one hundred advanceTrack calls spread over the track by frame count. pause and resume
 * park and wake the loop through this object's monitor, and stop also wakes it. When the loop
 * ends, the player is marked not playing and closed, and any listener is told on the Swing event
 * thread whether the end of the data was reached.
 */
package app.audio;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Plays a track: pulls the blocks of the player's chain on its own thread. */
public class PlaybackTask implements Runnable {

    private final TrackPlayer player;
    private PlaybackListener playbackListener;
    private volatile boolean paused;
    private volatile boolean stopped;

    public PlaybackTask(TrackPlayer player) {
        this.player = player;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    public void play() {
        final Thread thread = new Thread(this, "Playback");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        final OutputUnit engine = player.getEngine();
        final MetaInformation format = engine.getFormat();
        // The step is one hundredth of the track in frames. For example, 1,764,000 bytes of 16-bit
        // stereo is 441,000 frames, which gives a step of 4410. max keeps the step at least 1 for
        // short tracks or a zero size.
        final long step = Math.max(1, format.getTrackSize() / format.getBitDepth().getBytes() / format.getChannelCount() / 100);
        long frames = 0;
        long nextStep = step;
        boolean endOfFile = false;
        player.setPlaying(true);
        try {
            while (!stopped) {
                synchronized (this) {
                    // The wait sits in a loop so that a wake from resume, from stop or a spurious
                    // wake rechecks both flags.
                    while (paused && !stopped) {
                        wait();
                    }
                }
                // Checked again so that a stop during a pause does not pull another block.
                if (stopped) {
                    break;
                }
                final AudioBlock block = engine.nextBlock();
                if (block == null || block instanceof EmptyAudioBlock) {
                    endOfFile = true;
                    break;
                }
                frames += block.getFrameCount();
                // One large block can cross several steps, so advanceTrack runs once for each step
                // crossed.
                for (; frames >= nextStep; nextStep += step) {
                    player.advanceTrack();
                }
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException ex) {
            // a track that cannot be read or played to its end stops as if stopped
            Logger.getLogger(PlaybackTask.class.getName()).log(Level.SEVERE, null, ex);
        }
        player.setPlaying(false);
        player.close();
        if (playbackListener != null) {
            // Copied to a final local so the lambda, which runs later on the event thread, can use
            // it.
            final boolean finished = endOfFile;
            EventQueue.invokeLater(() -> playbackListener.onFinished(finished));
        }
    }

    /**
     * Only sets the flag: the loop parks before it pulls its next block.
     */
    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    public boolean isPaused() {
        return paused;
    }

    public synchronized void stop() {
        stopped = true;
        notifyAll();
    }
}
