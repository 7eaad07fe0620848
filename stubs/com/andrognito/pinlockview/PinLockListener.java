/*
 * Stand-in for the PinLockView library's listener (not served by any registry); written from the
 * app's callers.
 */
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
