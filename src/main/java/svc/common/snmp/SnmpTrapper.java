package svc.common.snmp;

import java.lang.management.ManagementFactory;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import svc.common.environment.Environment;

/**
 * Sends SNMPv2c traps to the supervisor named in the settings.
 */
public class SnmpTrapper {

	private static Logger logger = Logger.getLogger(SnmpTrapper.class);

	// under the enterprise number set aside for documentation (RFC 5612)
	private static final OID TRAP_OID = new OID("1.3.6.1.4.1.32473.1");

	/**
	 * Sends one trap carrying the object, the event name and the severity; a failure to send is
	 * logged, never thrown.
	 */
	public void trap(String object, String event, int severity) {
		String address = "udp:" + Environment.getProperty("snmp.manager.host", "127.0.0.1") + "/"
				+ Environment.getProperty("snmp.manager.port", "162");
		try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
			CommunityTarget target = new CommunityTarget(GenericAddress.parse(address),
					new OctetString(Environment.getProperty("snmp.community", "public")));
			target.setVersion(SnmpConstants.version2c);
			PDU pdu = new PDU();
			pdu.setType(PDU.TRAP);
			pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(ManagementFactory.getRuntimeMXBean().getUptime() / 10)));
			pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, TRAP_OID));
			pdu.add(new VariableBinding(new OID(TRAP_OID).append(1), new OctetString(object)));
			pdu.add(new VariableBinding(new OID(TRAP_OID).append(2), new OctetString(event)));
			pdu.add(new VariableBinding(new OID(TRAP_OID).append(3), new Integer32(severity)));
			snmp.send(pdu, target);
		} catch (Exception e) {
			logger.error("trap " + object + " " + event + " not sent to " + address, e);
		}
	}
}
