/*
 * Declares an empty public class with no fields or methods.
 */
package com.symezo.app.bluetoothlehelper;

public class OTADeviceListAdapter {
}
