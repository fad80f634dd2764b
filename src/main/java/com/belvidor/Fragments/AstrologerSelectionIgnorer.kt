/*
 * Receives an astrologer item, its view and its position, ignores all three, and serves as a no-op
 * item callback.
 */
package com.belvidor.Fragments

import android.view.View
import com.belvidor.api.AllApiResponse

internal object AstrologerSelectionIgnorer : (AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel, View, Int) -> Unit {
    override fun invoke(item: AllApiResponse.AllAstroForCallRes.AllAstroForCallItemModel, view: View, position: Int) {

    }
}
