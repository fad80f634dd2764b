/*
 * Item callback taking a name, view and index that does nothing.
 */
package com.belvidor.Fragments

import android.view.View

object NoOpItemHandler : (String, View, Int) -> Unit {
        override fun invoke(name: String, view: View, index: Int) {
        }
    }
