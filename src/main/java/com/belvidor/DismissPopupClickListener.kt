/*
 * Click listener that dismisses the Dialog it was built with.
 */
package com.belvidor

import android.app.Dialog
import android.view.View

class DismissPopupClickListener(val dialog: Dialog) :View.OnClickListener{

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
