/*
 * Lets the recharge flow call back into the screen that started it, either to re-enable its button
 * or to clear its form.
 */
package com.cytalio.callbacks;

/**
 * Implemented by a recharge screen to hear how a recharge sent by BaseActivity ended.
 */
public interface RechargeCallback {

    void enableRechargeButton(int callbackId);

    void resetForm();
}
