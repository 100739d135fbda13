package hu.jalmetra.EContentViewer.Bean;

/**
 * One rating of a page: the rated attribute, its value and an optional comment. The value reads 0
 * until set, and is sent as it is.
 */
public class Rating {
	int attribute;
	int value;
	String comment;
	
	public int getAttribute() {
		return attribute;
	}
	public void setAttribute(int attribute) {
		this.attribute = attribute;
	}
	public int getValue() {
		return value;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

}
