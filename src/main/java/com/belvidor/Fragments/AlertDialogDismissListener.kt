/*
 * Click listener that dismisses the dialog it was built with, whatever view was clicked.
 */
package com.belvidor.Fragments

import android.app.Dialog
import android.view.View

class AlertDialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
