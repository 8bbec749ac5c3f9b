package app.audio;

public interface ColumnSettings {
	void setWidth(int width);
	
	int getWidth();
	
	void setHeight(int height);
	
	void setOrder(int index);
	
	void setVisible(boolean visible);
	
	boolean isVisible();
	
	void resetLayout();

	int getCount();

	void fill();
}
