/*
 * Parses a request document with the Xerces SAX reader and returns the SvcRequest that
 * SvcXmlContentHandler filled during the parse. The InputStream form only wraps the stream and
 * delegates.
 */
package svc.responders.pilote.parser;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 
 * Wrapper around the Sax Parser
 *
 */
public final class SimpleSaxParser
{
	private SimpleSaxParser() {}
	
  public static SvcRequest parse(InputSource source) throws SAXException, IOException
  {
    XMLReader parser;
    SvcXmlContentHandler contentHandler;
    SvcRequest req;
    // org.apache.xerces.parsers.SAXParser

    parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
    // no DOCTYPE, external entities or DTDs from the request
    parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    // Setting a feature the reader does not recognise throws a SAXException, so these calls also
    // rely on the Xerces reader created above.
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // Xerces-specific feature: an external DTD is never fetched.
    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    contentHandler = new SvcXmlContentHandler();

    parser.setContentHandler(contentHandler);
    // parse runs to the end of the document before it returns, so the request is complete when
    // read below. A malformed document throws instead.
    parser.parse(source);

    req = contentHandler.getSvcRequest();
    return req;
  }

  public static SvcRequest parse(InputStream istream) throws SAXException, IOException
  {
    InputSource   source = new InputSource(istream);
    return SimpleSaxParser.parse(source);
    
  }
}
