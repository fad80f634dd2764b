/*
 * Sets up a chat screen: it inflates the layout, sends clicks from the back and send views to
 * onClick, and configures the message RecyclerView as a vertical list that fills from the bottom
 * with dividers between rows. The activity is its own click listener, so onClick picks an action
 * by the clicked view's id.
 */
package com.belvidor.Fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvidor.R
import com.belvidor.Utils.SharedPref
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.interfaces.ApiService
import kotlinx.android.synthetic.main.activity_p2_pchat.*
import javax.inject.Inject

class P2PChatDetail : AppCompatActivity(), View.OnClickListener {

    var TAG = "P2PChatDetail "
    var utilities = Utilities()
    var sharedPref: SharedPref? = null
    var ctx: Context? = null
    /**
     * Set to an empty ArrayList in onCreate, so it is non-null once the activity is created.
     */
    var invitationChatModel: List<AllApiResponse.ChatWithAstroMessagesRes>? = null

    @Inject
    internal lateinit var apiService: ApiService

    override fun onClick(v: View?) {

        // The non-null assertion throws if the view is null, and only the back button's id leads
        // to an action.
        when (v!!.id) {
            R.id.img_back -> this.onBackPressed()


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2_pchat)

        img_back.setOnClickListener(this@P2PChatDetail)
        fl_sendMsg.setOnClickListener(this@P2PChatDetail)

        tv_title.text = "Chat "



        sharedPref = SharedPref(this@P2PChatDetail)

        invitationChatModel = ArrayList()

        ctx = this@P2PChatDetail.applicationContext

        fl_sendMsg.setOnClickListener(this@P2PChatDetail)
        val linearLayoutManager = LinearLayoutManager(this@P2PChatDetail)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_recievedChat.setLayoutManager(linearLayoutManager)
        // With stackFromEnd, the list is anchored at the bottom, so the latest messages sit at the
        // bottom, as in a chat feed.
        linearLayoutManager.stackFromEnd = true
        rv_recievedChat.addItemDecoration(
            DividerItemDecoration(
                this@P2PChatDetail,
                LinearLayoutManager.VERTICAL
            )
        )

    }
}
