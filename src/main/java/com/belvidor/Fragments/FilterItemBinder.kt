/*
 * Puts a category string, which may be null, into a row's tvCategory text view.
 */
package com.belvidor.Fragments

import android.view.View
import android.widget.TextView
import com.belvidor.R

internal object FilterItemBinder : (View, String?) -> Unit {
    override fun invoke(root: View, category: String?) {
        root.findViewById<TextView>(R.id.tvCategory).text = category
    }
}
