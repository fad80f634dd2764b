/*
 * Each tap reopens the busy chat screen from the stored intent, with request code 200.
 */
package com.belvidor

import android.content.Intent
import android.view.View

class OpenBusyChatListener(val callback: BusyStatusCallback, val intentDetail: Intent) : View.OnClickListener {

    override fun onClick(v: View?) {
        callback.activity.startActivityForResult(intentDetail,200)
    }

}
