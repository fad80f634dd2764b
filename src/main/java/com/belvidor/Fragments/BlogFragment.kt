/*
 * Shows a web page inside a WebView with a progress bar and a back button. onViewCreated sets up
 * the title and the back listener, enables JavaScript and file access on the WebView, and calls
 * getWebview with a fixed address. getWebview attaches a WebViewClient that shows the progress bar
 * when a link is followed and hides it when a page finishes. It then shows the bar and starts the
 * first load. Pressing back clears the WebView's state, destroys it and pops the fragment back
 * stack, so the WebView must not be touched after that.
 */
package com.belvidor.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belvidor.R
import com.belvidor.Utils.Utilities
import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [BlogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BlogFragment : Fragment(), View.OnClickListener {
    private var utilities: Utilities? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_search).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_title).text = "Blog"
        utilities = Utilities()

        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener(this)

        // Pages loaded here may run scripts, and the WebView may read file URLs; both settings
        // apply to every later load in this view.
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true;
        requireView().findViewById<WebView>(R.id.webView).settings.allowFileAccess = true

        getWebview("https://app.example/blog/")

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_blog, container, false)
    }

    private fun showSnackBarMsg(msg: String) {
        // Shows msg in a snackbar anchored to the ll_support layout; utilities must already have
        // been set by onViewCreated.
        utilities!!.snackBar(requireView().findViewById<LinearLayout>(R.id.ll_support), msg)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): BlogFragment {
            val fragment = BlogFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.img_back -> {
                // Clears find-in-page highlights, the in-memory cache (false keeps the disk
                // files), saved form data and back history before the WebView is destroyed.
                requireView().findViewById<WebView>(R.id.webView).clearMatches();
                requireView().findViewById<WebView>(R.id.webView).clearCache(false)
                requireView().findViewById<WebView>(R.id.webView).clearFormData()
                requireView().findViewById<WebView>(R.id.webView).clearHistory()
                if (requireView().findViewById<WebView>(R.id.webView).canGoBack())
                    requireView().findViewById<WebView>(R.id.webView).goBack()
                // After destroy the WebView must receive no further calls, so popping the back
                // stack is the last step.
                requireView().findViewById<WebView>(R.id.webView).destroy()
                requireActivity().supportFragmentManager.popBackStack()
            }
        }
    }

    fun getWebview(myurl: String?) {
        // The client is installed before loadUrl so that the first load's onPageFinished hides the
        // bar.
        requireView().findViewById<WebView>(R.id.webView).webViewClient =
            object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    // The view is read through the fragment with safe calls, so a callback
                    // arriving after the view is gone does nothing. Returning the base result lets
                    // the WebView load the link itself.
                    this@BlogFragment.view?.findViewById<ProgressBar>(R.id.pbWebView)?.visibility =
                        View.VISIBLE
                    return super.shouldOverrideUrlLoading(view, url)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    this@BlogFragment.view?.findViewById<ProgressBar>(R.id.pbWebView)?.visibility =
                        View.GONE
                    super.onPageFinished(view, url)
                }
            }
        requireView().findViewById<ProgressBar>(R.id.pbWebView).visibility =
            View.VISIBLE
        // Throws NullPointerException if myurl is null.
        requireView().findViewById<WebView>(R.id.webView).loadUrl(myurl!!)
    }
}
