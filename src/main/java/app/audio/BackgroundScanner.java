/*
 * Scans files in the background by running a directory task and then a storage task for each added
 * path on an executor, which is single-threaded by default. Two daemon timer tasks poll every 500
 * ms. One shows the loading view once its count passes 10. The other drops finished futures and,
 * after everything has been started and has finished, clears the task lists and hides the view.
 * Call addScan for each path and then start. Later addScan and start calls submit only the scans
 * not yet submitted.
 */
package app.audio;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

public class BackgroundScanner<T> implements Cancellable, ItemStore<T> {

	private final Object lock = new Object();

	private LoadingView loadingDialog;

	/**
	 * Runs the submitted tasks; with the default single thread, tasks run in submission order.
	 */
	private ExecutorService executor;
	private LinkedList<StorageScanTask<T>> storageTasks;
	private LinkedList<DirectoryScanTask<T>> directoryTasks;
	/**
	 * Futures of the submitted tasks. The cleanup timer prunes them and treats an empty queue as
	 * everything finished.
	 */
	private ConcurrentLinkedQueue<Future<?>> futures;

	private ItemStore<T> storage;
	private ArrayList<T> results;

	private Timer timer;
	// whether every added scan has been started, so the cleanup may drop the tasks
	private boolean started;
	// how many of the added scans have been submitted
	private int submitted;
	private TimerTask dialogTask;
	private TimerTask cleanupTask;

	public BackgroundScanner(ItemStore<T> storage, LoadingView loadingDialog) {
		this(storage, loadingDialog, Executors.newSingleThreadExecutor());
	}

	public BackgroundScanner(ItemStore<T> storage, LoadingView loadingDialog, ExecutorService executorService) {
		this.loadingDialog = loadingDialog;
		this.executor = executorService;
		this.storage = storage;

		directoryTasks = new LinkedList<>();
		storageTasks = new LinkedList<>();
		futures = new ConcurrentLinkedQueue<>();
		results = new ArrayList<>(0);

		// A daemon timer, so a pending poll does not keep the JVM alive.
		timer = new Timer(true);
		dialogTask = new DialogShowTask();
		cleanupTask = new CleanupTask();

		timer.schedule(dialogTask, 500, 500);
		timer.schedule(cleanupTask, 500, 500);
	}

	/**
	 * Ignores paths that do not exist. Clears started so the cleanup cannot drop this scan before
	 * start submits it.
	 */
	public synchronized void addScan(File item, boolean recursive, FileParser<T> callback) {
		if (!item.exists()) {
			return;
		}

		int depth = (recursive) ? Integer.MAX_VALUE : 1;

		directoryTasks.offer(new DirectoryScanTask<>(item, depth, loadingDialog));
		storageTasks.offer(new StorageScanTask<>(item, depth, storage, callback, loadingDialog));
		started = false;

	}

	public synchronized void start() {
		// Begins at index submitted, so only scans added since the last start run. For example,
		// with two scans already submitted and one new scan, this submits only index 2 from each
		// list.
		for (DirectoryScanTask<T> worker : directoryTasks.subList(submitted, directoryTasks.size())) {
			futures.offer(executor.submit(worker));
		}

		// Directory tasks of a batch are queued ahead of its storage tasks.
		for (StorageScanTask<T> worker : storageTasks.subList(submitted, storageTasks.size())) {
			futures.offer(executor.submit(worker));
		}
		// Both lists grow together in addScan, so the storage list size also counts the directory
		// tasks.
		submitted = storageTasks.size();
		started = true;
	}

	@Override
	public synchronized void cancel() {
		for (DirectoryScanTask<T> worker : directoryTasks) {
			worker.setActive(false);
		}

		for (StorageScanTask<T> worker : storageTasks) {
			worker.setActive(false);
		}

	}

	@Override
	public synchronized void add(T item) {
		results.add(item);
	}

	public LoadingView getLoadingDialog() {
		return loadingDialog;
	}

	private void setDialogVisible(final boolean visible) {
		if (loadingDialog != null) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					loadingDialog.setVisible(visible);
				}
			});
		}
	}

	private class DialogShowTask extends TimerTask {

		@Override
		public void run() {
			synchronized (lock) {
				// Shows the view only after more than 10 items have been counted, so short scans
				// finish without it appearing.
				if (loadingDialog != null && !loadingDialog.isVisible() && loadingDialog.getCount() > 10) {
					setDialogVisible(true);
				}
			}
		}

	}

	private class CleanupTask extends TimerTask {
		@Override
		public void run() {
			synchronized (BackgroundScanner.this) {
				for (Future<?> item : futures) {
					if (item.isDone() || item.isCancelled()) {
						// Removing while iterating is allowed because ConcurrentLinkedQueue
						// iterators never throw ConcurrentModificationException.
						futures.remove(item);
					}
				}

				if (loadingDialog != null && futures.isEmpty() && started) {
					futures.clear();
					storageTasks.clear();
					directoryTasks.clear();
					// Reset to 0 because the lists were just emptied; a stale count would make
					// start's subList skip new scans or go out of range.
					submitted = 0;
					loadingDialog.clear();
					setDialogVisible(false);
				}

			}

		}
	}

}
