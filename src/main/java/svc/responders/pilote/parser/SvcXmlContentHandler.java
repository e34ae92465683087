/*
 * Receives SAX events and copies element text and attributes into one SvcRequest, which
 * getSvcRequest returns after parsing. currentTag, currentvalue and isInsideTag carry state
 * between startElement, characters and endElement, so one handler serves one document at a time.
 */
package svc.responders.pilote.parser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.LocatorImpl;

public class SvcXmlContentHandler implements ContentHandler
{

  private Locator locator;
  private SvcRequest svcRequest;
  private String currentTag;
  private StringBuffer 	currentvalue;
  private boolean	isInsideTag;
  
  public SvcXmlContentHandler()
  {
    super();
    // A placeholder until the parser supplies its own locator through setDocumentLocator.
    locator = new LocatorImpl();
    svcRequest = new SvcRequest();
    currentvalue = new StringBuffer();
  }

  public void setDocumentLocator(Locator locator)
  {
    this.locator = locator;
  }

  public void startDocument() throws SAXException
  {
    isInsideTag=false;
    return;
  }

  public void endDocument() throws SAXException
  {
    return;
  }

  public void startPrefixMapping(String p, String u) throws SAXException
  {
  }

  public void endPrefixMapping(String p) throws SAXException
  {
  }

  public void startElement(  String namespaceURI,
                             String localName,
                             String qName,
                             Attributes attributes)
                      throws SAXException
  {
    currentTag = localName;
    isInsideTag = true;
    currentvalue.setLength(0);
    // Attributes are stored at start time as tag_attribute, so <svc version="2.50"> sets
    // svc_version to 2.50.
    for(int i=0;i<attributes.getLength();i++) {
    	svcRequest.set(currentTag + "_" + attributes.getLocalName(i), attributes.getValue(i));
    }
  }

  public void endElement(String namespaceURI, String localName, String qName)
                  throws SAXException
  {
  	// Only an element closed right after its own start stores text. A container's end tag arrives
  	// with isInsideTag already false, so it stores nothing. startElement empties the buffer, so
  	// text before a child's start tag does not reach the child's value.
  	if(isInsideTag) {
    	svcRequest.set(currentTag,currentvalue.toString());
    }
  	isInsideTag = false;
    // For <request><nonce>abc</nonce></request>, nonce is stored as abc and request stores
    // nothing. The buffer is replaced only when it held text.
    if(currentvalue.length()!=0) currentvalue = new StringBuffer(); 
  }

  public void characters(char ch[], int start, int length)
                  throws SAXException
  {
  	// Text may arrive in several chunks, and each is appended. Between an end tag and the next
  	// start tag isInsideTag is false, so whitespace there is dropped.
  	if(isInsideTag) {	currentvalue.append(ch,start,length); }
  }

  public void ignorableWhitespace(char ch[], int start, int length)
                           throws SAXException
  {
  }

  public void processingInstruction(String target, String data)
                             throws SAXException
  {
  }

  public void skippedEntity(String name) throws SAXException
  {
  }

  public SvcRequest getSvcRequest()
  {
    return svcRequest;
  }
}
