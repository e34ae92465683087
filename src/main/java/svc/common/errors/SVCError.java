package svc.common.errors;

/**
 * An error returned by a module: technical (system) or functional, with a code and a message.
 */
public class SVCError {

	private boolean technical;
	private int code;
	private String message;

	public SVCError(boolean technical, int code, String message) {
		super();
		this.technical = technical;
		this.code = code;
		this.message = message;
	}

	public boolean isTechnical() {
		return technical;
	}

	/**
	 * Same form as the success element of XmlModuleResponse, with type T (technical) or F
	 * (functional) and the message as text.
	 */
	public StringBuffer toXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<error");
		sb.append(" type=\"");
		sb.append(technical ? "T" : "F");
		sb.append("\" code=\"");
		sb.append(code);
		sb.append("\">");
		sb.append(message);
		sb.append("</error>\n");
		return sb;
	}
}
