/*
 * Binds each amount string into a row, prefixing the rupee sign, and attaches a click listener to
 * the row's card. Every listener shares this binder, so the checked and tv refs track one
 * highlighted card across all rows.
 */
package com.belvidor

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.cardview.widget.CardView

import kotlin.jvm.internal.Ref

class AmountCategoryBinder(val activity: MainActivity,
                           val checked: Ref.ObjectRef<CardView?>,
                           val tv: Ref.ObjectRef<TextView?>,
                           val tvTAmt: TextView,
                           val tvGstAt: TextView,
                           val tvTPA: TextView,
                           val etAmt: EditText) :Function2<View,String,Unit>{


    override fun invoke(view: View, item: String) {
        view.findViewById<TextView>(R.id.tvCategory).text = "\u20B9 "+item
        // Each bound row gets its own listener, holding that row's view and amount.
        view.findViewById<CardView>(R.id.card_view).setOnClickListener(AmountCardClickListener(this,view,item))
    }

}
