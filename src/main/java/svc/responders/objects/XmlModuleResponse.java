package svc.responders.objects;

import svc.common.errors.SVCError;

/**
 * the xml simple response that each module
 * should return if there is no problem
 * the module can have a return a SVCError
 *  or a technical error
 */
public class XmlModuleResponse {

	// if null --> it's ok
	// if not null, it will based on severity
	// the processing
	private SVCError moduleError = null;

	// the xml respense string itself
	// in case of an error,it's the error message
	private String xmlSimpleResponse;

	/**
	 * The StringBuffer is read once through toString, so later appends to that buffer do not reach
	 * this response.
	 */
	public XmlModuleResponse(StringBuffer xmlSimpleResponse) {
		super();
		this.xmlSimpleResponse = xmlSimpleResponse.toString();
	}

	public XmlModuleResponse(String xmlResponse) {
		super();
		this.xmlSimpleResponse = xmlResponse;
	}

	public XmlModuleResponse(StringBuffer xmlstring, SVCError moduleError) {
		super();
		this.moduleError = moduleError;
		this.xmlSimpleResponse = xmlstring.toString();
	}

	public boolean isInError() {
		if (moduleError != null)
			return true;
		else
			return false;
	}

	/**
	 * Dereferences moduleError, so call this and isStatuserror only after isInError() returns
	 * true; otherwise they throw NullPointerException.
	 */
	public boolean isTechnicalerror() {
		if (moduleError.isTechnical()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isStatuserror() {
		if (moduleError.isTechnical()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * With no error this emits a success element: <error type="S" code="0"></error>.
	 */
	public String getXmlerror() {
		StringBuffer sb = new StringBuffer();

		if (moduleError == null) {
			// success element
			sb.append("<error");
			sb.append(" type=\"S\"");
			sb.append(" code=\"");
			sb.append("0");
			sb.append("\">");
			sb.append("</error>\n");
		} else {
			sb.append(moduleError.toXml());
		}
		return sb.toString();
	}

	public void setXmlSimpleResponse(String xmlresponse) {
		this.xmlSimpleResponse = xmlresponse;
	}

	public void setXmlSimpleResponse(StringBuffer xmlstring) {
		this.xmlSimpleResponse = xmlstring.toString();
	}

	public String getXmlSimpleResponse() {
		return this.xmlSimpleResponse;
	}

	/**
	 * Leaves xmlSimpleResponse null.
	 */
	public XmlModuleResponse(SVCError moduleError) {
		super();
		this.moduleError = moduleError;
	}

	public void setModuleError(SVCError moduleError) {
		this.moduleError = moduleError;
	}

	public SVCError getModuleError() {
		return moduleError;
	}

}
