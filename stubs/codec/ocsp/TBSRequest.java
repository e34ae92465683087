/*
 * Stand-in (stubs/) for TBSRequest of the outside codec ASN.1/OCSP library, which no registry
 * serves: the request list of an OCSP request.
 */
package codec.ocsp;

import org.bouncycastle.asn1.ASN1Sequence;

public class TBSRequest {

  private final Request[] requests;

  TBSRequest(org.bouncycastle.asn1.ocsp.TBSRequest tbsRequest) {
    ASN1Sequence list = tbsRequest.getRequestList();
    requests = new Request[list.size()];
    for (int i = 0; i < requests.length; i++) {
      requests[i] = new Request(org.bouncycastle.asn1.ocsp.Request.getInstance(list.getObjectAt(i)));
    }
  }

  public int getNumberOfRequests() {
    return requests.length;
  }

  public Request getRequest(int index) {
    return requests[index];
  }
}
