/*
 * Shows an order detail screen with a title and a back button, and forwards interaction events to
 * its host. onAttach stores the context, requires the host to implement
 * OnFragmentInteractionListener and injects dependencies. onCreate reads the two string arguments
 * set by newInstance. onViewCreated then builds SharedPref and a dialog from the stored context
 * and wires the click listeners. onDetach drops the listener, so onButtonPressed forwards events
 * only while the fragment is attached.
 */
package com.belvidor.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belvidor.Listeners.OnFragmentInteractionListener
import com.belvidor.R
import com.belvidor.Utils.SharedPref
import com.belvidor.Utils.Utilities
import com.belvidor.api.AppController
import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [OrderDetailFrag.newInstance] factory method to
 * create an instance of this fragment.
 */
class OrderDetailFrag : Fragment(), View.OnClickListener {
    var ctx: Context? = null
    var dialog: Dialog? = null
    /**
     * Set to the host in onAttach and cleared in onDetach.
     */
    private var listener: OnFragmentInteractionListener? = null
    private var param1: String? = null
    private var param2: String? = null
    var TAG = "OrderDetailFrag "
    var sharedPref: SharedPref? = null
    var utilities = Utilities()
    /**
     * Clicks on the order detail layout also arrive here but match no branch; only img_back pops
     * the back stack.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.img_back -> {
                activity!!.supportFragmentManager.popBackStack()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built without newInstance, and then param1 and
        // param2 stay null.
        if (arguments != null) {
            param1 = requireArguments().getString(ARG_PARAM1)
            param2 = requireArguments().getString(ARG_PARAM2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ctx!! relies on onAttach having run, which the fragment lifecycle does before the view
        // is created.
        sharedPref = SharedPref(ctx!!)
        dialog = utilities.dialog(ctx!!)
        requireView().findViewById<TextView>(R.id.tv_title).text = "Order Detail"
        // Setting a click listener makes this layout clickable, so taps on it are consumed here.
        requireView().findViewById<LinearLayout>(R.id.fl_orderDetailFragment)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_search).visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_detail, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // A host that is not a listener makes attachment fail with RuntimeException before
        // injection runs.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        ((context as Activity).application as AppController).component.inject(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Releases the host so that the detached fragment holds no reference to it.
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): OrderDetailFrag {
            val fragment = OrderDetailFrag()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
