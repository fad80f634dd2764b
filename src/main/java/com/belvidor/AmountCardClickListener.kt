/*
 * Handles a tap on one amount card. It resets the previously highlighted card to white with a
 * black label, then highlights this card in the accent colour. It stores this card and its label
 * in the binder's shared refs so the next tap can undo the highlight. Finally it shows the amount,
 * GST and total, and stores the amount on the activity.
 */
package com.belvidor

import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

class AmountCardClickListener(val binder: AmountCategoryBinder,
                              val itemView: View,
                              val amount: String):View.OnClickListener {

    override fun onClick(v: View?) {
        if(binder.checked.element != null) {
            // The label ref is set together with the card ref below, so a non-null card means the
            // label is set too.
            binder.tv.element!!.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.black
                )
            );
            binder.checked.element!!.setCardBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.white
                )
            );
        }

        itemView.findViewById<CardView>(R.id.card_view).
        setCardBackgroundColor(ContextCompat.getColor(itemView.context,R.color.colorAccent));
        binder.checked.element = itemView.findViewById(R.id.card_view)
        binder.tv.element = itemView.findViewById(R.id.tvCategory)
        itemView.findViewById<TextView>(R.id.tvCategory).setTextColor(ContextCompat.getColor(itemView.context,R.color.white));

        binder.tvTAmt.text =amount
        // Integer arithmetic truncates: amount "500" with gst 18 gives 90 and a total of 590,
        // while "99" gives 17. A non-numeric amount makes toInt throw.
        var gstAmount = amount.toInt() * (binder.activity.gst) / 100
        var total = amount.toInt() + gstAmount
        binder.tvGstAt.text = "\u20B9 "+gstAmount.toString()
        binder.tvTPA.text = "\u20B9 "+total.toString()

        binder.activity.enteredAmount = amount.toInt()
        // Clears any typed amount so the card choice is the only amount entered.
        binder.etAmt.setText(null)
    }
}
