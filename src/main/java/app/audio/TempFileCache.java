/*
 * Pools temporary files in one directory: acquire hands back a released file if any is pooled,
 * otherwise creates a new one, and release returns a file to the pool. The instance is also a
 * TimerTask on its own daemon timer, running every 60 seconds after a first 60-second delay, and
 * each run deletes pooled files released more than 60 seconds earlier or no longer on disk. The
 * pooled-entry queue is shared by these methods, all of which synchronise on the cache.
 */
package app.audio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TempFileCache extends TimerTask {

    private final Path directory;
    private String prefix;
    private String suffix;
    private final long maxAgeMillis = 60000;
    private ConcurrentLinkedQueue<TimedFile> entries;

    public TempFileCache(Path resourcePath) {
        directory = resourcePath;
        entries = new ConcurrentLinkedQueue<>();
        Timer timer = new Timer(true);
        // A daemon timer does not keep the JVM alive on exit.
        timer.schedule(this, maxAgeMillis, maxAgeMillis);
    }

    public synchronized File acquire() throws IOException {
        File resourceFile;
        if (!entries.isEmpty()) {
            resourceFile = entries.poll().getFile();
        } else {
            resourceFile = Files.createTempFile(directory, prefix, suffix).toFile();
        }
        return resourceFile;
    }

    public synchronized boolean release(File file) {
        TimedFile temporaryResourceItem = new TimedFile(file);
        // Only files still on disk and not already pooled are accepted; duplicates are detected by
        // absolute path through TimedFile.equals.
        if (file.exists() && !entries.contains(temporaryResourceItem)) {
            return entries.add(new TimedFile(file));
        }
        return false;
    }

    public synchronized void removeExpired() {
        long currentTime = System.currentTimeMillis();
        // The concurrent queue's iterator tolerates removal during the loop without throwing
        // ConcurrentModificationException.
        for (TimedFile item : entries) {
            // The timestamp is taken at release, so age counts from when the file was returned,
            // not created.
            long itemLifetime = item.getCreatedAt() + maxAgeMillis;
            if (itemLifetime < currentTime || !item.getFile().exists()) {
                item.getFile().delete();
                entries.remove(item);
            }
        }
    }

    @Override
    public void run() {
        removeExpired();
    }

    /**
     * Pairs a pooled file with the time it was released; equality and hash use only the absolute
     * path, so two entries for one path match.
     */
    private class TimedFile {

        private final File cachedFile;
        private final long createdAt;

        TimedFile(File cachedFile) {
            this.cachedFile = cachedFile;
            this.createdAt = System.currentTimeMillis();
        }

        public File getFile() {
            return cachedFile;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof TimedFile) {
                TimedFile tempObj = (TimedFile) obj;
                return tempObj.cachedFile.getAbsolutePath().equals(this.cachedFile.getAbsolutePath());
            }
            return false;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 47 * hash + Objects.hashCode(this.cachedFile.getAbsolutePath());
            return hash;
        }

    }

}
