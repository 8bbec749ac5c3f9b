/*
 * Contract for a loading view: count, size, progress, visibility, clearing, restart.
 */
package app.audio;

public interface LoadingView {
	void setFileCount(int count);
	
	int getWidth();
	
	void setHeight(int height);
	
	void setProgress(int progress);
	
	void setVisible(boolean visible);
	
	boolean isVisible();
	
	void clear();

	int getCount();

	void restart();
}
