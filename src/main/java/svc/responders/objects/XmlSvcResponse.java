/*
 * Builds the XML body of a certificate-validation response and, when a signature is attached, the
 * full document around it. Each constructor fills the fields through initConstructor, sets the
 * status and error data, and then calls buildBodyMessage, which fixes bodyMessage from that point
 * on; setSignature does not rebuild it. A caller signs the text from getmessageToSign, passes the
 * result to setSignature, and then calls getMessage, which adds the signature and certificate
 * elements only when signed.
 */
package svc.responders.objects;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import svc.common.environment.Environment;
import svc.common.errors.SVCError;

public class XmlSvcResponse {

    
	public static final String VALIDATED = "validated";
	public static final String REJECTED = "rejected";
	
	public static final String SVC_VERSION = "2.50"; 
	
	private SimpleDateFormat df = Environment.getResponseXMLDateFormat();
	
	// attributs
	private String svcversion;
	private String validationpolicy;
	private BigInteger certid;
	private String responsestatus;
	private Date date;
	private String nonce;
	private Vector xmlModuleResponses;
	private String xmlError;
	private String xmlModules;
	private String bodyMessage; 
	private String signature;
	private String svcCertificate;
	private String caCertificate;
	
	private boolean isSigned;
	
	/*
	 * svc response when success !!
	 */ 
	public  XmlSvcResponse(String trustdom, int validationpolicy, BigInteger certserialnumber, Date date, String nonce, Vector xmlModuleResponses) {
		// The policy string joins trustdom and the number with a dot, so trustdom "TD" and policy
		// 3 give "TD.3". The capacity of 3 is only a starting size, and the buffer grows as
		// needed.
		StringBuffer sb = new StringBuffer(3);
		sb.append(trustdom);
		sb.append(".");
		sb.append(validationpolicy);
		initConstructor(SVC_VERSION, sb.toString(), certserialnumber, date, nonce, xmlModuleResponses);
		// With a null vector the module step is skipped. responsestatus stays null, so an empty
		// responsestatus element is written with no error or module fragments.
		if (xmlModuleResponses != null)
			getModulesMessages();
		buildBodyMessage();
	}

	/*
	 * svc reponse when rejected ==> import : system error .!!
	 */
	public XmlSvcResponse(String trustdom, BigInteger certserialnumber, Date date, String nonce, SVCError error) {
		// Here trustdom alone becomes the validationpolicy text, with no policy number appended.
		this.initConstructor(SVC_VERSION, trustdom, certserialnumber,date, nonce, null);
		this.responsestatus = REJECTED;
		// The error XML replaces the empty default from initConstructor and is written between
		// responsestatus and producedat.
		this.xmlError = error.toXml().toString();
		buildBodyMessage();
	}

	private void initConstructor(String svcversion, String validationpolicy, BigInteger cert, Date date, String nonce, Vector xmlModulesVector) {
		this.svcversion = svcversion;
		this.validationpolicy = validationpolicy;
		this.certid = cert;
		this.date = date;
		this.nonce = nonce;
		this.xmlModuleResponses = xmlModulesVector;
		this.xmlError = "";
		this.xmlModules = "";
		this.isSigned = false;
	}
	
	private void buildBodyMessage() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<svcresponse>\n");
		sb.append("<svc version=\"");
		if (this.svcversion!=null) sb.append(this.svcversion);
		sb.append("\"/>\n");
		
		sb.append("<certid>");
		if (this.certid !=null) sb.append(this.certid.toString());
		sb.append("</certid>\n");
		
		sb.append("<validationpolicy>");
		// Only validationpolicy and nonce pass through escapeXml. The error and module fragments,
		// the signature and the certificates are appended as given.
		if (this.validationpolicy !=null) sb.append(escapeXml(this.validationpolicy));
		sb.append("</validationpolicy>\n");
			
		sb.append("<responsestatus>");
		if (this.responsestatus !=null) sb.append(this.responsestatus);
		sb.append("</responsestatus>\n");
		
		sb.append(this.xmlError);
		
		sb.append("<producedat>");
		if (this.date !=null) sb.append(df.format(this.date));
		sb.append("</producedat>\n");
		
		sb.append("<nonce>");
		if (this.nonce !=null) sb.append(escapeXml(this.nonce));
		sb.append("</nonce>\n");
		
		sb.append(this.xmlModules);
		
		sb.append("</svcresponse>");
		bodyMessage = sb.toString();
		
	}

	/**
	 * Replaces the five XML special characters with entities, so a nonce of a<b&c becomes
	 * a&lt;b&amp;c, and copies every other character unchanged. Both callers check for null before
	 * calling it.
	 */
	private static String escapeXml(String s) {
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	// get the SVC XML Full msg
	public String getMessage() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\"");
		sb.append(" encoding=\"UTF-8\"?>\n");
		sb.append("<certvalidation>\n");
		
		sb.append(bodyMessage);
		sb.append("\n");
		
		// isSigned stays false until setSignature runs, so an unsigned response ends right after
		// the body.
		if (isSigned) {
		    sb.append("<signature>");
		    sb.append(this.signature);
		    sb.append("</signature>\n");
		    sb.append("<certs>\n");
		    sb.append("<certificate>");
		    sb.append(this.svcCertificate);
		    sb.append("</certificate>\n");
		    sb.append("<cacertificate>");
		    sb.append(this.caCertificate);
		    sb.append("</cacertificate>\n");
		    sb.append("</certs>\n");
		}
		
		sb.append("</certvalidation>\n");
		
		return sb.toString();

	}
	public void setSignature(String signature, String svcCertificate, String caCertificate) {
	    this.signature = signature;
	    this.svcCertificate = svcCertificate;
	    this.caCertificate = caCertificate;
	    isSigned = true;
	}
	public String getmessageToSign() {
		return bodyMessage;
	}
	private void getModulesMessages() {
		StringBuffer sb = new StringBuffer();
		Enumeration enumeration = null;
		XmlModuleResponse current = null;
		enumeration = this.xmlModuleResponses.elements();
		// An empty vector returns here before any field is set, which gives the same output as a
		// null vector.
		if (!enumeration.hasMoreElements()) {
			// options pas de modules !!
			return;
		}
		while (enumeration.hasMoreElements()) {
			current = (XmlModuleResponse) enumeration.nextElement();
			sb.append(current.getXmlSimpleResponse());
		}
		// je recupere la derniere erreur dans le cas où il en a
		if (current != null && current.isInError())
			this.responsestatus = REJECTED;
		else
			this.responsestatus = VALIDATED;
		// Status and error come from the last module only. Modules [failed, succeeded] give
		// validated and the success error element, while [succeeded, failed] give rejected and the
		// failing module's error.
		this.xmlError = current.getXmlerror();
		this.xmlModules = sb.toString();
	}


	
	
}
