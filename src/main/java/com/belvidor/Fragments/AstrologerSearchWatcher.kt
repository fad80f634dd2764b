/*
 * After each edit, posts a search task to the fragment's handler one second later; nothing here
 * removes earlier posts, so every edit runs its own search.
 */
package com.belvidor.Fragments

import android.text.Editable
import android.text.TextWatcher

class AstrologerSearchWatcher(internal val fragment: AstrologersLstForCall) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        fragment.handler!!.postDelayed(AstrologerSearchTask(this), 1000)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
