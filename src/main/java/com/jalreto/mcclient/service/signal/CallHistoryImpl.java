/*
 * Parses an XML signaling-state string into lists of active calls, parked calls and alerts plus
 * one status string, and serves them through the Binder getters of CallHistoryStub. The
 * constructor does all the parsing: it looks for a top-level SignalingState element and hands it
 * to parseChildren, which fills the fields. The getters return the live lists, not copies, so a
 * caller that changes a returned list changes this object. getAlerts returns the parked calls and
 * getContacts returns the alerts.
 */
package com.jalreto.mcclient.service.signal;

import com.jalreto.mcclient.service.AppLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class CallHistoryImpl extends CallHistoryStub {
	public static final String HOLD = "Hold";

    /**
     * Initial capacity 5 only presizes the list; it grows as entries are added.
     */
    private ArrayList activeCalls = new ArrayList(5);
    private ArrayList parkedCalls = new ArrayList(5);
    /**
     * Starts empty, so getLabel returns "" when parsing fails or no Status element is present.
     */
    private String status = "";
    private ArrayList alerts = new ArrayList(5);

    public CallHistoryImpl(String data) {
        // If parsing fails, the exception is logged and all lists stay empty.
        Document dom = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // reject DOCTYPE declarations so no external entities get resolved
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException unsupported) {
                // the parser does not know this feature
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            dom = db.parse(new InputSource(new StringReader(data)));
        } catch (Exception e) {
            AppLog.logException(e);
            return;
        }
        // A Document's children are its root element plus any top-level comments or processing
        // instructions, so only a root element named SignalingState is parsed.
        NodeList nodes = dom.getChildNodes();
        Node node;
        for (int i = 0; i < nodes.getLength(); i++) {
            node = nodes.item(i);
            if ("SignalingState".equals(node.getNodeName())) {
                parseChildren(node);
            }
        }
    }

    /**
     * Scans direct children only. Example:
     * "<SignalingState><Active><x/><y/></Active><Status>Busy</Status></SignalingState>" yields two
     * active calls and status "Busy". Children with other names are ignored.
     */
    private void parseChildren(Node parent) {
        NodeList nodes = parent.getChildNodes();
        Node node;
        for (int i = 0; i < nodes.getLength(); i++) {
            node = nodes.item(i);
            if ("Active".equals(node.getNodeName())) {
                NodeList callNodes = nodes.item(i).getChildNodes();
                for (int j = 0; j < callNodes.getLength(); j++) {
                    // 3 means text node
                    if (callNodes.item(j).getNodeType() != 3) {
                        activeCalls.add(new CallInfo(callNodes.item(j)));
                    }
                }
            } else if ("Parked".equals(node.getNodeName())) {
                NodeList callNodes = nodes.item(i).getChildNodes();
                for (int j = 0; j < callNodes.getLength(); j++) {
                    // 3 means text node
                    if (callNodes.item(j).getNodeType() != 3) {
                        parkedCalls.add(new CallInfo(callNodes.item(j)));
                    }
                }
            } else if ("Status".equals(node.getNodeName())) {
                // An empty Status element has no first child, so status becomes "". When there are
                // several Status elements, the last one wins.
                Node first = nodes.item(i).getFirstChild();
                status = first != null ? first.getNodeValue() : "";
            } else if ("Alert".equals(node.getNodeName())) {
                // Unlike Active and Parked, which wrap their calls, each Alert element is itself
                // one entry, so repeated Alert siblings add one AlertInfo each.
                alerts.add(new AlertInfo(nodes.item(i)));
            }
        }
    }

    @Override
    public final List getCalls() {
        return activeCalls;
    }

    @Override
    public final List getAlerts() {
        return parkedCalls;
    }

    @Override
    public final String getLabel() {
        return status;
    }

    @Override
    public final List getContacts() {
        return alerts;
    }

    /**
     * ArrayList.equals compares elements pairwise in order, so two histories holding the same
     * calls in a different order are not equal. All four fields must match, and any other type of
     * object gives false.
     */
    @Override
    public final boolean equals(Object o) {
        boolean result = false;
        if (o instanceof CallHistoryImpl) {
            result = true;
            final CallHistoryImpl imp = (CallHistoryImpl) o;
            // compare lists
            if (!activeCalls.equals(imp.activeCalls)) {
                result = false;
            }
            // compare lists
            if (!parkedCalls.equals(imp.parkedCalls)) {
                result = false;
            }
            // compare strings
            if (!status.equals(imp.status)) {
                result = false;
            }
            // compare lists
            if (!alerts.equals(imp.alerts)) {
                result = false;
            }
        }
        return result;
    }

}
