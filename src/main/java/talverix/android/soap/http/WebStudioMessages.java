package talverix.android.soap.http;

/**
 * The messages a server attaches to a response, one X-WebStudio-message header each. A header
 * reads "code, text": the code is sent back in the x-msg header of the next request as an
 * acknowledgement.
 */
public class WebStudioMessages {

	public static class WebStudioMessage {

		private final int code;
		private final String message;

		public WebStudioMessage(String header) {
			String[] parts = header.split("\\s*,\\s*", 2);
			this.code = Integer.parseInt(parts[0].trim());
			this.message = parts.length > 1 ? parts[1] : "";
		}

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			return code + ", " + message;
		}
	}
}
