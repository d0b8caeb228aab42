/*
 * Turns one alert XML element into a fixed record and serves it locally through AlertStub as the
 * Alert binder interface. The constructor reads the element's text and a set of named attributes
 * into string fields. The getters only return those fields. Every field starts as an empty string,
 * so a missing attribute leaves its getter returning "" and not null. Equality looks only at type,
 * number and name.
 */
package com.jalreto.mcclient.service.signal;

import com.jalreto.features.AppUtils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This is a container for the alert information returned from a parsed XML
 * message.
 */
public final class AlertInfo extends AlertStub {

    // Alert attributes
    private String type = "";

    /**
     * Set from the element's text first, then overwritten by the number attribute when that
     * attribute exists.
     */
    private String number = "";

    private String name = "";

    private String uuid = "";

    /**
     * The only input to isDiverted; the diversion name plays no part in that test.
     */
    private String diversionNumber = "";

    private String diversionName = "";

    /**
     * This constructor takes an alert XML node and parses its contents.
     */
    AlertInfo(final Node xmlAlert) {
        // Read the attributes and the first child of the alert XML
        final NamedNodeMap alertAttributes = xmlAlert.getAttributes();
        final Node firstXmlChild = xmlAlert.getFirstChild();

        // Only non-empty text is taken; otherwise number stays "" unless the attribute below
        // supplies it.
        if (firstXmlChild != null && firstXmlChild.getNodeValue() != null
                && !firstXmlChild.getNodeValue().isEmpty()) {
            this.number = xmlAlert.getFirstChild().getNodeValue();
        }
        // Each attribute is looked up by its exact name; getNamedItem returns null when it is
        // absent, which keeps the field's empty default.
        if (alertAttributes.getNamedItem("type") != null) {
            this.type = alertAttributes.getNamedItem("type").getNodeValue();
        }
        // Runs after the text check so the attribute wins: an element with text 100 and number
        // attribute 200 ends with number "200", and with no attribute it keeps "100".
        if (alertAttributes.getNamedItem("number") != null) {
            this.number = alertAttributes.getNamedItem("number")
                    .getNodeValue();
        }
        if (alertAttributes.getNamedItem("name") != null) {
            this.name = alertAttributes.getNamedItem("name").getNodeValue();
        }
        if (alertAttributes.getNamedItem("uuid") != null) {
            this.uuid = alertAttributes.getNamedItem("uuid").getNodeValue();
        }
        if (alertAttributes.getNamedItem("diversion-name") != null) {
            this.diversionName = alertAttributes.getNamedItem(
                    "diversion-name").getNodeValue();
        }
        if (alertAttributes.getNamedItem("diversion-number") != null) {
            this.diversionNumber = alertAttributes.getNamedItem(
                    "diversion-number").getNodeValue();
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getType() {
        return type;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final String getNumber() {
        return number;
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
    public final String getUuid() {
        return uuid;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final boolean isDiverted() {
        // A diversion name with no diversion number does not count as diverted.
        return AppUtils.isNotEmpty(diversionNumber);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public final boolean equals(final Object obj) {
        boolean eq = true;
        // instanceof is false for null and for any other Alert implementation, such as AlertProxy,
        // so those never compare equal.
        if (obj instanceof AlertInfo) {
            final AlertInfo a = (AlertInfo) obj;
            // uuid and the diversion fields are not compared, so two alerts that differ only there
            // are equal.
            if (!type.equals(a.type)) {
                eq = false;
            }
            if (!number.equals(a.number)) {
                eq = false;
            }
            if (!name.equals(a.name)) {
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
}
