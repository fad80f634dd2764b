/*
 * Handles the reply to a busy-status request and decides where the user goes next, based on
 * chooseMenuName. With no menu choice or a notification origin, a busy chat is shown on a card on
 * the main screen, and is opened at once when the check came from a notification. For the chat or
 * call menu entries, a busy user is sent back into the chat or told where they are busy, and a
 * free user gets the astrologer list. Most branches close the activity's progress dialog when it
 * is showing.
 */
package com.belvidor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.belvidor.Fragments.AstrologersLstForCall
import com.belvidor.Fragments.AstrologersLstForChat
import com.belvidor.api.AllApiResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BusyStatusCallback(val activity: MainActivity,
                         val chooseMenuName : String): Callback<AllApiResponse.UserBusyStatusRes> {




    override fun onResponse(call: Call<AllApiResponse.UserBusyStatusRes>, response: Response<AllApiResponse.UserBusyStatusRes>) {
        if(response.isSuccessful) {
            // A successful reply with no body makes this throw.
            var res = response.body()!!

            /**[status] true means llyt open
             * false clk on acc wise option **/

            if(res.status){
                // With no menu choice, only a busy "Chat" session is restored. Other busy kinds
                // only close the progress dialog.
                if(chooseMenuName == "" ||  chooseMenuName == "fromNotification"){
                    //automatic llyt and fll card details
                    if(res.userBusyIn == "Chat"){
                        // Concatenating with "" turns each field into text, so a null field
                        // becomes the string "null".
                        var chatOrderID = "" + res.orderId
                        var chatOppositPersonId = "" + res.astroId
                        var astroName = "" + res.astroName
                        var astroPrice = "" + res.astroPrice

                        var intent = Intent(activity,P2PChatDetailJava::class.java)
                        val b = Bundle()
                        b.putString("chatOrderID", chatOrderID)
                        b.putString("oppositPersonId", chatOppositPersonId)
                        // The image extra is always sent empty here.
                        b.putString("oppositPersonImg", "")
                        b.putString("astroName", astroName)
                        b.putString("astroPrice", astroPrice)
                        b.putString("status", "" + res.chatStatus)
                        if (activity.dialog != null && activity.dialog!!.isShowing) {
                            activity.dialog!!.dismiss()
                        }
                        intent.putExtras(b)

                        // The card on the main screen shows the busy session, and tapping it
                        // replays the same intent through OpenBusyChatListener.
                        activity.findViewById<CardView>(R.id.cardVw_Chat).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.tv_chatStatus).text = "Busy"
                        activity.findViewById<TextView>(R.id.tv_userNameForChat).text = ""+res.astroName
                        activity.findViewById<TextView>(R.id.tv_orderIdForChat).text = ""+res.orderId
                        activity.findViewById<TextView>(R.id.tv_astroIdForChat).text = ""+res.astroId

                        activity.findViewById<CardView>(R.id.cardVw_Chat).setOnClickListener(OpenBusyChatListener(this,intent))

                        // Only a check started from a notification opens the chat at once; with an
                        // empty choice the user must tap the card.
                        if(chooseMenuName == "fromNotification"){
                            // Request code 200 is the same one OpenBusyChatListener uses, so both
                            // paths report back to the activity with one code.
                            activity.startActivityForResult(intent,200)
                        }



                    }else if (activity.dialog != null && activity.dialog!!.isShowing) {
                        activity.dialog!!.dismiss()
                    }


                }else{
                    // Choosing chat while already chatting reopens that chat directly, and being
                    // busy in anything else shows an alert instead.
                    if(chooseMenuName.equals("Chat with Astrologer")){
                        if(res.userBusyIn == "Chat"){
                            var chatOrderID = "" + res.orderId
                            var chatOppositPersonId = "" + res.astroId
                            var astroName = "" + res.astroName
                            var astroPrice = "" + res.astroPrice

                            var intent = Intent(activity,P2PChatDetailJava::class.java)
                            val b = Bundle()
                            b.putString("chatOrderID", chatOrderID)
                            b.putString("oppositPersonId", chatOppositPersonId)
                            b.putString("oppositPersonImg", "")
                            b.putString("astroName", astroName)
                            b.putString("astroPrice", astroPrice)
                            b.putString("status", "" + res.chatStatus)
                            if (activity.dialog != null && activity.dialog!!.isShowing) {
                                activity.dialog!!.dismiss()
                            }
                            intent.putExtras(b)
                            activity.startActivityForResult(intent,200)
                        }else{
                            if (activity.dialog != null && activity.dialog!!.isShowing) {
                                activity.dialog!!.dismiss()
                            }
                            // With message "Busy", userBusyIn "Call" and astroName "A", the alert
                            // reads "Busy in Call with Astrolodger A".
                            activity.utilities.alertDialogVersion(activity,res.message+" in "+res.userBusyIn+" with Astrolodger "+res.astroName,true,8,"")
                        }

                    }else if(chooseMenuName.equals("Call with Astrologer")){
                        if (activity.dialog != null && activity.dialog!!.isShowing) {
                            activity.dialog!!.dismiss()
                        }
                        // Choosing call while busy in a call or a chat shows the alert, and a busy
                        // status of any other kind still opens the call list.
                        if (res.userBusyIn == "Call" || res.userBusyIn == "Chat") {

                            activity.utilities.alertDialogVersion(activity,res.message+" in "+res.userBusyIn+" with Astrolodger "+res.astroName,true,8,"")
                        } else {
                            activity.utilities.enterNextReplaceFragment(
                                R.id.drawer_layout,
                                AstrologersLstForCall.newInstance("call",""),
                                activity.supportFragmentManager
                            )
                        }
                    }
                }
            }else{
                // A status of false means the user is free: the list matching the menu choice
                // opens, and any other choice only closes the dialog.
                if (activity.dialog != null && activity.dialog!!.isShowing) {
                    activity.dialog!!.dismiss()
                }
                if(chooseMenuName.equals("Chat with Astrologer")){
                    activity.utilities.enterNextReplaceFragment(
                        R.id.drawer_layout,
                        AstrologersLstForChat.newInstance("chat",""),
                        activity.supportFragmentManager
                    )
                }else if(chooseMenuName.equals("Call with Astrologer")){
                    activity.utilities.enterNextReplaceFragment(
                        R.id.drawer_layout,
                        AstrologersLstForCall.newInstance("call",""),
                        activity.supportFragmentManager
                    )
                }

            }
        }else{
            // An unsuccessful HTTP reply is treated like a free user, so the menu choice alone
            // picks the chat or call list.
            if (activity.dialog != null && activity.dialog!!.isShowing) {
                activity.dialog!!.dismiss()
            }
            if(chooseMenuName.equals("Chat with Astrologer")){
                activity.utilities.enterNextReplaceFragment(
                    R.id.drawer_layout,
                    AstrologersLstForChat.newInstance("chat",""),
                    activity.supportFragmentManager
                )
            }else if(chooseMenuName.equals("Call with Astrologer")){
                activity.utilities.enterNextReplaceFragment(
                    R.id.drawer_layout,
                    AstrologersLstForCall.newInstance("call",""),
                    activity.supportFragmentManager
                )
            }
        }
    }

    /**
     * On a network failure there is no navigation; the user stays on the current screen with a
     * snackbar.
     */
    override fun onFailure(call: Call<AllApiResponse.UserBusyStatusRes>, t: Throwable) {
        t.printStackTrace()
        if (activity.dialog != null && activity.dialog!!.isShowing) {
            activity.dialog!!.dismiss()
        }
        activity.showSnackBar("Something went wrong")
    }

}
