/*
 * Function object that hands every message string to the receiver's storeLog unchanged.
 */
package com.belritra.datacapture.core

internal class StoreLogCallbackSecond(
    private val receiver: B3
) : (String) -> Unit {
    override fun invoke(message: String) {
        receiver.storeLog(message)
    }
}
