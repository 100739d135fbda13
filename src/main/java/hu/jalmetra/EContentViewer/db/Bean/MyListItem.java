package hu.jalmetra.EContentViewer.db.Bean;

/**
 * One row of the side menu: title, icon resource and the action run on a tap.
 */
public class MyListItem {

	private String title;
	private int drawable;
	private Runnable runnable;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}
}
