/*
 * Adapts the receiver into a string callback that forwards each message to storeLog.
 */
package com.belritra.datacapture.core

internal class StoreLogCallback(
    private val receiver: B3
) : (String) -> Unit {
    override fun invoke(message: String) {
        receiver.storeLog(message)
    }
}
