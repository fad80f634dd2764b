/*
 * Runs one astrologer search with the fragment's current et_chatMsgC text; any exception,
 * including one from a missing view, is ignored.
 */
package com.belvidor.Fragments

import android.widget.EditText
import com.belvidor.R

internal class AstrologerSearchTask(private val textWatcher: AstrologerSearchWatcher) : Runnable {
    override fun run() {
        try {
            textWatcher.fragment.getAllAstrologersLst("", "", textWatcher.fragment.view!!.findViewById<EditText>(R.id.et_chatMsgC).text.toString(), false)

        }catch (ex : Exception){
        }
    }
}
