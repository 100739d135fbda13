package hu.jalmetra.EContentViewer;

/**
 * Checked exceptions of the framework.
 */
public class Exceptions {

	/** A failure of the application's data handling (downloads, update checks) with a readable text. */
	public static class ApplicationException extends Exception {
		private static final long serialVersionUID = 1L;
		private final String error;

		public ApplicationException(String error, Exception cause) {
			super(error, cause);
			this.error = error;
		}

		/** The message given at construction, followed by the cause's message when there is one. */
		public String getError() {
			Throwable cause = getCause();
			if (cause != null && cause.getLocalizedMessage() != null && !cause.getLocalizedMessage().equals(error)) {
				return error + "\n" + cause.getLocalizedMessage();
			}
			return error;
		}
	}

	/** Thrown when a page of an unknown page type is asked for. */
	public static class PageTypeNotSupportedException extends Exception {
		private static final long serialVersionUID = 1L;

		public PageTypeNotSupportedException() {
		}

		public PageTypeNotSupportedException(String message) {
			super(message);
		}
	}

	/** Thrown when a content of a type no page class renders is asked for. */
	public static class ContentTypeNotSupportedException extends Exception {
		private static final long serialVersionUID = 1L;

		public ContentTypeNotSupportedException() {
		}

		public ContentTypeNotSupportedException(String message) {
			super(message);
		}
	}
}
