/*
 * Shows the About Us text fetched from the server in a fragment with a back button. onAttach
 * injects apiService through the application's component. onViewCreated then builds utilities and
 * calls getAboutUs, which needs both, so that order matters. getAboutUs shows a progress dialog
 * and enqueues an asynchronous request. Its callback dismisses the dialog and either puts the
 * first returned entry's long description into the text view or shows an error snackbar. The back
 * icon pops the activity's fragment back stack.
 */
package com.belvidor.Fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belvidor.R
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppController
import com.belvidor.api.interfaces.ApiService
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AboutUs : Fragment(), View.OnClickListener {
    private var ctx: Context? = null

    /**
     * Filled by the component.inject call in onAttach; reading it before then throws because it is
     * lateinit.
     */
    @Inject
    internal lateinit var apiService: ApiService
    private var utilities: Utilities? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_search).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_title).text = "About Us"
        // Must be set before getAboutUs, which dereferences utilities with !! to build both the
        // dialog and the snackbar.
        utilities = Utilities()
        getAboutUs()
        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    private fun getAboutUs() {
        val dialog = utilities!!.dialog(requireActivity())

        // The dialog is not shown for an activity that is already finishing, and it is not shown a
        // second time if it is already up.
        if (!requireActivity().isFinishing && !dialog.isShowing) dialog.show()

        // The request runs asynchronously, and its callbacks arrive later on the main thread,
        // possibly after this fragment's view is gone.
        apiService.getAboutUs("fetch_mobile_pages").enqueue(object : Callback<AllApiResponse.AboutUs?> {
            override fun onResponse(
                call: Call<AllApiResponse.AboutUs?>,
                response: Response<AllApiResponse.AboutUs?>
            ) {
                if (dialog.isShowing) dialog.dismiss()

                // An empty data list or a detached view throws here. The exception is caught, so
                // the text stays unchanged and no message appears.
                try {
                    // With status false or a failed HTTP call, the snackbar shows the body's
                    // message if there is one, else the HTTP reason phrase, for example "Sorry!
                    // Not Found" for a 404 with no body.
                    if (response.isSuccessful && response.body()!!.status) {
                        requireView().findViewById<TextView>(R.id.tvAboutUs).text =
                            response.body()!!.data[0].longDesc
                    } else showSnackBarMsg("Sorry! " + (response.body()?.message ?: response.message()))
                } catch (e: Exception) {
                }
            }

            // Network or parsing failures only log the stack trace and close the dialog; the user
            // sees no message, and the text keeps its layout default.
            override fun onFailure(call: Call<AllApiResponse.AboutUs?>, t: Throwable) {
                t.printStackTrace()
                if (dialog.isShowing) dialog.dismiss()

            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    private fun showSnackBarMsg(msg: String) {
        utilities!!.snackBar(requireView().findViewById<LinearLayout>(R.id.ll_support), msg)
    }

    companion object {
        /**
         * Stores both strings in the arguments bundle under the param1 and param2 keys, which
         * survive fragment re-creation.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): AboutUs {
            val fragment = AboutUs()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context must be an Activity whose application is an AppController, or the casts
        // below throw ClassCastException.
        this.ctx = context
        ((context as Activity).application as AppController).component.inject(this)
    }

    override fun onClick(v: View?) {
        // v is assumed non-null, and any id other than img_back is ignored.
        when (v!!.id) {
            R.id.img_back -> {
                requireActivity().supportFragmentManager.popBackStack()
            }
        }
    }
}
