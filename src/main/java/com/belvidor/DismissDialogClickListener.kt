/*
 * Closes the given Dialog whenever the attached view is clicked.
 */
package com.belvidor

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(val dialog: Dialog) :View.OnClickListener{

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
