package com.allelia.jscheduler.common;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 *
 * Jforce JobScheduler SNMP trap generator class
 *
 *
 *
 */
public class snmpTrap {
    /**
     * This is the enterprise OID sent with every trap. The binding OID below extends it with .4.1.
     */
    public static final int []SOFTREE_OID 		= {1,3,6,1,4,1,15277};
    // OID for Scheduler Job Completion Status Notification (bindding 1)
    public static final int []SOFTREE_JOB_EVENT_OID 	= {1,3,6,1,4,1,15277
										   ,4			,1};

    private static Logger log = Logger.getLogger(snmpTrap.class);

    /**
     * A new Snmp session and UDP mapping are created on each call. Send failures surface as
     * IOException.
     */
    public void send(JID jid, String msg) throws IOException {
		// Create TransportMapping

		Snmp 		snmp		= new Snmp(new DefaultUdpTransportMapping());
		try {

		// Create Target
		CommunityTarget target = new CommunityTarget();
	// The v1 target needs a community string. Two retries at 2000 ms give up to three attempts.
	target.setCommunity(new OctetString("public"));
	// Traps go to the SNMP trap port (162) of this host, where the local trap receiver picks them up.
	target.setAddress(new UdpAddress("127.0.0.1/162"));
	target.setRetries(2);
	target.setTimeout(2000);
	target.setVersion(SnmpConstants.version1);

	log.debug("Creating new PDU v1");
	PDUv1 pdu = new PDUv1();
	pdu.setType(PDU.V1TRAP);
	pdu.setEnterprise(new OID(SOFTREE_OID));
	// ENTERPRISE_SPECIFIC tells receivers to read the specific-trap code, which comes from
	// jid.toInt().
	pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
	pdu.setSpecificTrap (jid.toInt());

	// The single binding carries msg as an OctetString under the job-event OID.
	pdu.add(new VariableBinding(new OID(SOFTREE_JOB_EVENT_OID),
					new OctetString(msg)));


	log.debug("PDU: "+pdu.toString());

	log.debug("Sending trap");
	// Send PDU
	snmp.send(pdu, target);
	log.debug("Trap sent");
		} finally {
			snmp.close();
		}

    }
}
