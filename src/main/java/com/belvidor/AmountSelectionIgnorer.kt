package com.belvidor

import android.view.View

/**
 * A stateless singleton, so one instance can serve every list.
 */
object AmountSelectionIgnorer : Function3<String?, View, Int, Unit> {

    // Item selection needs no action; the amount cards handle their own clicks.
    override fun invoke(item: String?, view: View, pos: Int) {
    }
}
