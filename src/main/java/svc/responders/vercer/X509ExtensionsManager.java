/*
 * Checks whether the present moment lies inside a certificate's PrivateKeyUsagePeriod extension,
 * returning an SVCError describing the problem or null when none is found. The certificate is
 * re-parsed from its DER encoding into a Bouncy Castle structure by the private helper. The
 * extension's value is then decoded as an ASN.1 sequence of tagged GeneralizedTime values: tag 0
 * is the start bound and tag 1 the end bound. Decoding failures map to the invalid-period error.
 */
package svc.responders.vercer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInputStream;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;

import svc.common.errors.ErrorTypes;
import svc.common.errors.SVCError;

/**
 * Static-only utility; the private constructor blocks instantiation.
 */
public final class X509ExtensionsManager {


	private static Logger logger = Logger
	.getLogger(X509ExtensionsManager.class);


	private  X509ExtensionsManager() {
		
	}

	/**
	 * @param c certificate to check 
	 * @return {@link SVCError} errors related to PrivateKeyUsagePeriod
	 */
	public static SVCError checkPrivateKeyUsagePeriod(X509Certificate c){
		
		// Captured once so both bounds are compared against the same instant.
		Date now= new Date();
		X509CertificateStructure certificate = generateCertificate(c);
		// A certificate that cannot be re-parsed is reported as an invalid period, not as an
		// absent one.
		if(certificate==null)	return ErrorTypes.VERCER_INVALID_PRIVATEKEYUSAGE_PERIOD;

		X509Extensions extensions = certificate.getTBSCertificate().getExtensions();
		// certificates without any extensions carry no PrivateKeyUsagePeriod
		if(extensions==null)	return null;
		X509Extension ext = extensions.getExtension(X509Extensions.PrivateKeyUsagePeriod);
		// The pattern must match the text DERGeneralizedTime.getTime returns; any mismatch raises
		// ParseException, which becomes the invalid error.
		SimpleDateFormat simpleDateFormatter=new SimpleDateFormat("yyyyMMddHHmmssz");
		// No extension means no constraint, so the check passes.
		if(ext==null)		return null;

		// The extension value is an OCTET STRING wrapping its own DER encoding, so it is decoded a
		// second time.
		byte [] extractedValue=ext.getValue().getOctets();
		ByteArrayInputStream bis=new ByteArrayInputStream(extractedValue);

		DERInputStream derStream=new DERInputStream(bis);
		ASN1Sequence sequence=null;
		try{
			Object parsed=derStream.readObject();
			if(!(parsed instanceof ASN1Sequence)) return ErrorTypes.VERCER_INVALID_PRIVATEKEYUSAGE_PERIOD;
			sequence=(ASN1Sequence) parsed;
		}
		catch(IOException ex){
			logger.error("getPrivateKeyUsagePeriod", ex);
			return ErrorTypes.VERCER_INVALID_PRIVATEKEYUSAGE_PERIOD;
		}
		// An empty sequence carries neither bound and is reported as missing.
		if(sequence.size()<1) return ErrorTypes.VERCER_MISSING_PRIVATEKEYUSAGE_PERIOD;
		try {
			for(int i=0;i<sequence.size();i++){
				Object element=sequence.getObjectAt(i);
				if(!(element instanceof DERTaggedObject)) return ErrorTypes.VERCER_INVALID_PRIVATEKEYUSAGE_PERIOD;
				DERTaggedObject  taggedObj=(DERTaggedObject)element;
				// Passing the object's own explicit flag decodes both explicitly and implicitly
				// tagged times; non-time content throws IllegalArgumentException, caught below.
				String time=DERGeneralizedTime.getInstance(taggedObj, taggedObj.isExplicit()).getTime();
				Date date=simpleDateFormatter.parse(time);
				// The first violated bound returns at once; for example, a tag 0 date later than
				// now yields not-yet-valid before any tag 1 is read.
				switch(taggedObj.getTagNo()){
				case 0:
					if(now.before(date)) return ErrorTypes.VERCER_PRIVATEKEYUSAGE_PERIOD_NOTYETVALID;
					break;
				case 1:
					if(now.after(date)) return ErrorTypes.VERCER_PRIVATEKEYUSAGE_PERIOD_EXPIRED;
					break;
				default:
					return ErrorTypes.VERCER_INVALID_PRIVATEKEYUSAGE_PERIOD;
				}
			}

		}
		catch (ParseException ex) {
			logger.error("getPrivateKeyUsagePeriod", ex);
			return ErrorTypes.VERCER_INVALID_PRIVATEKEYUSAGE_PERIOD;
		}
		catch (IllegalArgumentException ex) {
			logger.error("getPrivateKeyUsagePeriod", ex);
			return ErrorTypes.VERCER_INVALID_PRIVATEKEYUSAGE_PERIOD;
		}

		// Null signals that every present bound was satisfied.
		return null;
	}

	/**
	 * @param c certificate to parse
	 * @return structured certificate
	 */
	private static X509CertificateStructure generateCertificate(X509Certificate c) {
		ByteArrayInputStream inputStream = null;
		DERInputStream dis = null;
		X509CertificateStructure certificate = null;
		try {
			// On encoding or read failure the error is logged and null is returned, which the
			// caller turns into the invalid error.
			inputStream = new ByteArrayInputStream(c.getEncoded());
			dis = new DERInputStream(inputStream);
			ASN1Sequence obj = (ASN1Sequence) dis.readObject();
			certificate = new X509CertificateStructure(obj);
			inputStream.close();
			dis.close();
		} catch (IOException ioe) {
			logger.error("vercer unable to open a certificate ", ioe);
		} catch (CertificateEncodingException ex) {
			logger.error("vercer unable to parse a certificate ", ex);
		}
		return certificate;
	}

}
