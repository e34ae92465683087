/*
 * Holds the values read from a request as a map from lower-cased names to strings and exposes them
 * through getters with fixed keys. The handler stores element text under the element name and
 * attributes as element_attribute, so getSvcversion reads a version attribute on a svc element
 * under svc_version. getX509Certificate builds a certificate object from the text stored under
 * certificate.
 */
package svc.responders.pilote.parser;

import BV.parsing.FormatType;

import codec.x509.X509Certificate;

import java.net.URL;
import java.security.cert.CertificateException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class SvcRequest 
{

  private static Logger logger = Logger.getLogger(SvcRequest.class);

  /**
   * The map grows past five entries.
   */
  private static final int  INITIAL_CAPACITY = 5;
  private HashMap       hashmap;
  
  public SvcRequest()
  {
    hashmap = new HashMap(INITIAL_CAPACITY);
  }

  /**
   * Set the attribute value
   */                    
  public void set(String att, String value)
  {
  	
    // Empty values become null, so a getter cannot tell an empty element from an absent one. A
    // repeated name keeps the last value, and a null name is dropped.
    if(value!=null && value.equals("")) value = null;
	if(att!=null) hashmap.put(att.toLowerCase(), value);
  }

  /**
   * return an instancied certitificat
   */                  
  public X509Certificate getX509Certificate() throws CertificateException
  {
  	String pem = null;
  	byte[] b = null;
    
	pem = (String) hashmap.get("certificate");
    // An empty certificate element also ends up here, because set stored it as null.
    if(pem==null) throw new CertificateException("pas de pem pour le certificat");
    
    // This block only logs. Any Throwable is caught, so a failure here, such as a null class
    // loader in displayLoadPath, does not stop the certificate from being decoded.
    try {
	    int size = pem.getBytes().length;
	    
	    logger.debug("Parsing certificate size " + size);
	    logger.debug("Parsing certificate value " + pem);
	    logger.error("log4j level " + logger.getEffectiveLevel());
	    displayLoadPath(X509Certificate.class);
    }catch(Throwable t) {
    	logger.error("catched ", t);
    }
    
    // The PEM text is turned into bytes with the platform default charset and passed through
    // FormatType.elementFormat before the X509Certificate constructor decodes it.
    b = FormatType.elementFormat(pem.getBytes());
    return new X509Certificate(b);
  }
  
  private void displayLoadPath(Class aclass) {
  	String name = aclass.getName();
  	// Turns the class name into a resource path, so codec.x509.X509Certificate becomes
  	// codec/x509/X509Certificate.class.
  	name = name.replaceAll("\\.", "/");
  	name += ".class";
  	URL url = aclass.getClassLoader().getResource(name);
  	logger.debug(aclass + " : loaded from path " + url);
  } 
  
  /**
   * returns a PEM encoded String of the certificate
   */
  public String getCertificate()
  {
    return (String) hashmap.get("certificate");
  }

  /**
   * returns the nonce value
   */
  public String getNonce()
  {
    return (String) hashmap.get("nonce");
  }

  /**
   * returns the request's version value
   */
  public String getSvcversion()
  {
    return (String) hashmap.get("svc_version");
  }
  /**
   * returns the trustdom value
   */
  public String getTrustdom()
  {
    return (String) hashmap.get("trustdom");
  }

  /**
   * returns the validationpolicy value
   */
  public String getValidationpolicy()
  {
    return (String) hashmap.get("validationpolicy");
  }
  /**
   * returns the certificate policy of certificate value
   */
  public String getCertPC()
  {
  	return (String) hashmap.get("oidpc");
  }
  /**
   * for debugging
   */                       
  public String toString()
  {
    StringBuffer buffer;
    buffer = new StringBuffer();

    buffer.append("svc version=");
    buffer.append(this.getSvcversion());
    buffer.append("\n");
    buffer.append("trustdom=");
    buffer.append(this.getTrustdom());
    buffer.append("\n");
    buffer.append("validationpolicy=");
    buffer.append(this.getValidationpolicy());
    buffer.append("\n");
    buffer.append("certificate=");
    buffer.append(this.getCertificate());
    buffer.append("\n");
    buffer.append("nonce=");
    buffer.append(this.getNonce());
    buffer.append("\n");
    // The certpc line is added only when that value is present, while the other fields print null
    // when missing.
    if(this.getCertPC() != null) {
    	buffer.append("certpc=");
    	buffer.append(this.getCertPC());
    	buffer.append("\n");    	
    }
    
    return buffer.toString();
  }
}
