/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jalreto.mcclient.gui.call;

final class CallCardHelper {
}
