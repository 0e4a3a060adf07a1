/*
 * Callback for a quantity field gaining focus; adds product_id to pendingFocus (no change if
 * already present), which OrderScreenFocusOff later removes.
 */
package com.allavan.ordering.ui.order

import com.allavan.ordering.data.models.SessionItem
import java.util.HashSet

internal class OrderScreenFocusOn(private val pendingFocus: HashSet<Int>, private val item: SessionItem) : () -> Unit {
    override fun invoke() {
        pendingFocus.add(item.product_id)
    }
}
