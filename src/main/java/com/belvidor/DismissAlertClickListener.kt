/*
 * Closes the given AlertDialog whenever the attached view is tapped.
 */
package com.belvidor

import android.view.View

import androidx.appcompat.app.AlertDialog

class DismissAlertClickListener(val alert: AlertDialog) :View.OnClickListener{

    override fun onClick(v: View?) {
        alert.dismiss()
    }
}
