package com.jalreto.mcclient.service.signal;

import com.jalreto.features.AppUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a container for the call information returned from a parsed XML
 * message.
 */
public final class CallInfo extends CallerStub {

    private String uuid = "";

    // These strings are empty until a valid value is set.
    private String callId = "";

    private String name = "";

    private boolean inRinging = false;

    private boolean hold = false;

    private boolean onHold = false;

    // Diversion details
    private String diversionNumber = "";

    private String diversionName = "";

    private String diversionReason = "";

    // This is set to True if this is the caller or False if the call is
    // being received.
    private boolean caller;

    /**
     * This constructor takes a call XML node and parses its contents.
     */
    CallInfo(final Node xmlCall) {
        // Parse the XML call node looking for relevant information. Also
        // determines whether this call is an outgoing call or incoming call
        if ("Caller".equals(xmlCall.getNodeName())) {
            // Only "Caller" and "Callee" nodes are parsed; any other node name leaves every field
            // at its default and caller false.
            this.caller = true;
            parseChildren(xmlCall);
        } else if ("Callee".equals(xmlCall.getNodeName())) {
            this.caller = false;
            parseChildren(xmlCall);
        }
    }

    /**
     * This sets the unique UUID assigned to this call.
     */
    private void setUuid(final String id) {
        this.uuid = id;
    }

    /**
     * Parses all child tags of this call looking for relevant information.
     */
    private void parseChildren(final Node xmlCall) {
        // Grab the list of elements within this call element
        final NodeList callChildren = xmlCall.getChildNodes();
        // Children are scanned in document order, so a repeated tag overwrites the value from an
        // earlier one.
        for (int idx = 0; idx < callChildren.getLength(); idx++) {
            if ("CallId".equals(callChildren.item(idx).getNodeName())) {
                // An empty element has no text child and leaves the previous value, initially the
                // empty string, unchanged.
                if (callChildren.item(idx).getFirstChild() != null) {
                    this.callId = callChildren.item(idx).getFirstChild()
                            .getNodeValue();
                }
            } else if ("Name".equals(callChildren.item(idx).getNodeName())) {
                if (callChildren.item(idx).getFirstChild() != null) {
                    this.name = callChildren.item(idx).getFirstChild()
                            .getNodeValue();
                }
                // The 'In-Ringing' tag means that the call is ringing
            } else if ("In-Ringing".equals(callChildren.item(idx).getNodeName())) {
                this.inRinging = true;
            } else if ("UUID".equals(callChildren.item(idx).getNodeName())) {
                if (callChildren.item(idx).getFirstChild() != null) {
                    this.uuid = callChildren.item(idx).getFirstChild()
                            .getNodeValue();
                }
            } else if ("On-Hold".equals(callChildren.item(idx).getNodeName())) {
                // This flag comes from an "On-Hold" tag, while hold comes from a Status value; the
                // two are stored and reported separately.
                this.onHold = true;
            } else if ("Diversion".equals(callChildren.item(idx).getNodeName())) {
                // Only Name, Number and Reason children of Diversion are read; anything else
                // inside it is skipped.
                final NodeList divert = callChildren.item(idx).getChildNodes();
                for (int didx = 0; didx < divert.getLength(); didx++) {
                    if ("Name".equals(divert.item(didx).getNodeName())) {
                        if (divert.item(didx).getFirstChild() != null) {
                            this.diversionName = divert.item(didx)
                                    .getFirstChild().getNodeValue();
                        }
                    } else if ("Number".equals(divert.item(didx).getNodeName())) {
                        if (divert.item(didx).getFirstChild() != null) {
                            this.diversionNumber = divert.item(didx)
                                    .getFirstChild().getNodeValue();
                        }
                    } else if ("Reason".equals(divert.item(didx).getNodeName())) {
                        if (divert.item(didx).getFirstChild() != null) {
                            this.diversionReason = divert.item(didx)
                                    .getFirstChild().getNodeValue();
                        }
                    }
                }
            } else if ("Status".equals(callChildren.item(idx).getNodeName())) {
                // The match is case-insensitive, so "hold" and "HOLD" both set the flag; any other
                // status leaves it false.
                if (callChildren.item(idx).getFirstChild() != null
                        && "Hold".equalsIgnoreCase(callChildren.item(idx).getFirstChild().getNodeValue())) {
                    this.hold = true;
                }
            }
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getUuid() {
        return uuid;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getCallId() {
        return callId;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getName() {
        return name;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final boolean isCaller() {
        return caller;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final boolean isInRinging() {
        return inRinging;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final boolean equals(final Object obj) {
        // The checks stop at the first mismatch. uuid and the diversion fields are not compared.
        boolean eq = true;
        if (obj instanceof CallInfo) {
            final CallInfo c = (CallInfo) obj;
            if (!callId.equals(c.callId)) {
                eq = false;
            } else if (!name.equals(c.name)) {
                eq = false;
            } else if (caller != c.caller) {
                eq = false;
            } else if (inRinging != c.isInRinging()) {
                eq = false;
            } else if (hold != c.isHold()) {
                eq = false;
            } else if (onHold != c.isOnHold()) {
                eq = false;
            }
        } else {
            eq = false;
        }
        return eq;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final boolean isHold() {
        return hold;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final boolean isOnHold() {
        return onHold;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final boolean isDiverted() {
        // Only the diversion number decides this; a name or reason alone does not mark the call as
        // diverted.
        return AppUtils.isNotEmpty(diversionNumber);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getDiversionName() {
        return diversionName;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getDiversionNumber() {
        return diversionNumber;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getDiversionReason() {
        return diversionReason;
    }
}
