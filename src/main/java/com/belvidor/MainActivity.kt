/*
 * Runs the app's home screen: a navigation drawer, a grid of menu tiles, a banner slider and a
 * wallet balance shown in the toolbar, all fed by Retrofit calls through an injected ApiService.
 * onCreate wires the views, builds the tile list and, when online, starts the settings, version,
 * account-status, banner, balance and busy-status requests, whose callbacks write shared
 * preferences or update the UI. Adding money is a chain: showEnterAmountPopup sets enteredAmount,
 * createOrder asks the Razorpay API for an order, startPayment opens Checkout, and
 * onPaymentSuccess either forwards the result to a registered fragment listener or credits the
 * wallet and reloads the balance. The progress dialog, the gst rate and enteredAmount are fields
 * shared across these callbacks, and gst stays 0 until getSettingsData loads it, so totals shown
 * before then include no tax.
 */
package com.belvidor

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belvidor.Fragments.AboutUs
import com.belvidor.Fragments.BlogFragment
import com.belvidor.Fragments.ChatCallHistory
import com.belvidor.Fragments.ProfileFrag
import com.belvidor.Fragments.SupportFrag
import com.belvidor.Fragments.WalletTransactions
import com.belvidor.Listeners.OnFragmentInteractionListener
import com.belvidor.Utils.SharedPref
import com.belvidor.Utils.Utilities
import com.belvidor.api.AllApiResponse
import com.belvidor.api.AppConstants
import com.belvidor.api.AppController
import com.belvidor.api.HttpModule
import com.belvidor.api.MyJobItemModel
import com.belvidor.api.interfaces.ApiService
import com.belvidor.interfaces.BalanceAmountInterf
import com.belvidor.recyclerview.setUp
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.slidertypes.TextSliderView
import com.google.android.material.navigation.NavigationView
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.squareup.picasso.Picasso

import javax.inject.Inject

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own listener for drawer items, back-stack changes, header clicks, balance updates,
 * pull-to-refresh and Razorpay payment results, so those events all arrive at methods of this
 * activity.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    OnFragmentInteractionListener, FragmentManager.OnBackStackChangedListener, View.OnClickListener,
    BalanceAmountInterf, PaymentResultListener, SwipeRefreshLayout.OnRefreshListener {
    private lateinit var sharedPref: SharedPref
    /**
     * Shared progress dialog that checkUserBusyStatus and getAllBannersLst show and that onPause
     * dismisses and clears; this class assigns it only in onCreate.
     */
    var dialog: Dialog? = null
    /**
     * Backing list for the home grid; entry order defines the positions the tile click handler
     * switches on.
     */
    private var homeMenusListModel: MutableList<MyJobItemModel>? = null
    private lateinit var toggle: ActionBarDrawerToggle
    private lateinit var swipe_refresh: SwipeRefreshLayout
    private var TAG = "MainActivity"
    private lateinit var navigationView: NavigationView
    /**
     * Base top-up amount before GST, set by the amount popup and later read by createOrder and
     * insertShopCredits, so it must still hold the chosen value when the payment succeeds.
     */
    var enteredAmount = 0
    /**
     * GST percentage taken from the settings response; used as a whole-number percent in the popup
     * totals and in createOrder.
     */
    var gst = 0
    var utilities = Utilities()


    /**
     * Filled by the dependency graph in onCreate; being lateinit, any use before that injection
     * throws.
     */
    @Inject
    internal lateinit var apiService: ApiService
    /**
     * Required by OnFragmentInteractionListener but does nothing here.
     */
    override fun onFragmentInteraction(uri: Uri?) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppController).component.inject(this)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Any exception thrown during the setup below is caught and discarded, so the steps after
        // the throwing one are skipped without a message.
        try {
            navigationView = findViewById(R.id.navigation_view);
            navigationView.setNavigationItemSelectedListener(this)
            homeMenusListModel = ArrayList()
            sharedPref = SharedPref(applicationContext)
            // Records that the chat screen is not open while the home screen starts.
            sharedPref.setIsChatScreenOpened(false)
            dialog = utilities.dialog(this@MainActivity)
            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
            toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close)
            drawer.addDrawerListener(toggle)
            // Syncs the hamburger icon with the drawer's current open or closed state.
            toggle.syncState()
            // An empty stored user id means nobody is signed in; only signed-in users get the
            // account check, the email and name in the drawer header, the balance box and a logout
            // icon.
            if (sharedPref.getUserId() != "") {
                userStatusCheck()
                val headerLayout: View = navigationView.getHeaderView(0)
                val tv_sidebarEmail = headerLayout.findViewById<TextView>(R.id.tv_sidebarEmail)
                tv_sidebarEmail.visibility = View.VISIBLE
                tv_sidebarEmail.text = "" + sharedPref.getEmail()
                val tv_sidebarName = headerLayout.findViewById<TextView>(R.id.tv_sidebarName)
                tv_sidebarName.text = "Welcome :  " + sharedPref.getName()
                findViewById<FrameLayout>(R.id.flTotalBal).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivLoginLogout).setImageResource(R.drawable.ic_logout)
            }
            findViewById<RecyclerView>(R.id.rv_homeMenus).setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.rv_homeMenus).layoutManager = GridLayoutManager(applicationContext, 2)
            // The click lambda maps tile positions to actions, following the add order in
            // setHomeMenuListData: 0 about, 1 contact, 2 and 3 chat or call, 4 blog. The sixth
            // tile (position 5) has no branch, so tapping it does nothing.
            findViewById<RecyclerView>(R.id.rv_homeMenus).setUp(homeMenusListModel!!,
                R.layout.item_home_menu, CategoryItemBinder)
            { view, position ->
                when (position) {
                    // About Us
                    0 -> {
                        // Checks the drawer item at index 5 and then reuses the drawer handler
                        // with the about item, so tile and drawer navigation take the same path.
                        val item = navigationView.getMenu().getItem(5)
                        item.setChecked(true)
                        onNavigationItemSelected(navigationView.getMenu()
                            .findItem(R.id.nav_aboutUs))
                    }
                    // Contact Us
                    1 -> {
                        utilities.enterNextReplaceFragment(R.id.drawer_layout, SupportFrag.newInstance("", ""),
                            supportFragmentManager)
                    }
                    // Chat or call with an astrologer
                    2, 3 -> {
                        // Proceeds only when the tile's name is one of the two consult labels, and
                        // passes that name on so BusyStatusCallback receives which tile started
                        // the check.
                        val menuName = homeMenusListModel!![position].itemName
                        if (menuName == "Chat with Astrologer" || menuName == "Call with Astrologer") {
                            checkUserBusyStatus(menuName)
                        }
                    }
                    // Blog
                    4 -> {
                        utilities.enterNextReplaceFragment(R.id.drawer_layout, BlogFragment.newInstance("", ""),
                            supportFragmentManager)
                    }
                }
            }
            // A failure while building the tile list is caught here so the rest of onCreate still
            // runs.
            try {
                setHomeMenuListData()
            }catch (e:Exception){

            }
            // Sets the grid layout manager again with the same two-column span.
            findViewById<RecyclerView>(R.id.rv_homeMenus).layoutManager = GridLayoutManager(applicationContext, 2)
            findViewById<TextView>(R.id.tv_headerTotalBalance).setOnClickListener(this)
            // Lets onBackStackChanged swap the drawer icon for an up arrow whenever fragments are
            // stacked.
            supportFragmentManager.addOnBackStackChangedListener(this)
            supportActionBar!!.title = "Home"
            // All startup requests are skipped when offline; only a snackbar is shown.
            if (utilities.isConnected(this)) {
                getSettingsData()
                fetchUserVersion()
                userStatusCheck()
                getAllBannersLst()
                getWalletTotalBalance()
                checkUserBusyStatus("")
            } else {
                showSnackBar(applicationContext.getString(R.string.please_check_your_internet_connection))
            }
            if (intent != null) {
                val intentResolver = intent.resolveActivity(packageManager)
                // Extras are acted on only when the intent resolves to an activity in this app's
                // own package: "orders" opens the chat and call history, and "fromNotification"
                // starts a busy-status check.
                if (intentResolver.packageName == BuildConfig.APPLICATION_ID) {
                    if (intent.getBooleanExtra("orders", false)) {
                        val item = navigationView.getMenu().getItem(3)
                        item.isChecked = true
                        utilities.enterNextReplaceFragment(R.id.drawer_layout,
                            ChatCallHistory.newInstance("", ""),
                            supportFragmentManager)
                    } else if (intent.getBooleanExtra("fromNotification", false)) {
                        checkUserBusyStatus("fromNotification")
                    }
                }
            }
            // For guests the logout drawer item is relabelled as login with a profile icon, and
            // the same item id then routes to SignInScreen.
            if (sharedPref.getUserId() == "") {
                navigationView.getMenu().findItem(R.id.nav_logout).setTitle(R.string.login)
                navigationView.getMenu().findItem(R.id.nav_logout)
                    .setIcon(R.drawable.ic_user_profile)
            }
            // The toolbar icon either sends a guest to sign-in, finishing this screen, or asks a
            // signed-in user to confirm logout.
            findViewById<ImageView>(R.id.ivLoginLogout).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    if (sharedPref.getUserId() == "") {
                        startActivity(Intent(this@MainActivity, SignInScreen::class.java))
                        finish()
                    } else {
                        alertLogoutDialog("Do you want to Logout?")
                    }
                }
            })
            // Shows the installed version name as the title of a drawer item.
            navigationView.getMenu().findItem(R.id.navVersion).setTitle("Version: " + BuildConfig.VERSION_NAME)
            swipe_refresh = findViewById(R.id.swipe_refresh)
            // Pull-to-refresh calls onRefresh on this activity.
            swipe_refresh.setOnRefreshListener(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Builds its own client from HttpModule.getAppClient; the local apiService shadows the
     * injected field for this request only.
     */
    private fun getSettingsData() {
        val apiService = HttpModule.getAppClient().create(ApiService::class.java)
        apiService.getAllSettings("setting").enqueue(object :
            Callback<AllApiResponse.GetAllSettingsRes> {
            override fun onResponse(call: Call<AllApiResponse.GetAllSettingsRes>,
                                    response: Response<AllApiResponse.GetAllSettingsRes>) {
                // Reads only the first settings record, and only when status is true and data is
                // not empty; each value that fails to parse is skipped, leaving whatever was
                // stored before.
                if (response.body()?.status == true && response.body()!!.data.isNotEmpty()) {
                    if (response.body()!!.data[0].waitTime.toLongOrNull() != null) {
                        // The wait time is multiplied by 1000 before storing, so "45" is saved as
                        // 45000.
                        sharedPref.setWaitTimeForCancelRequest(response.body()!!.data[0].waitTime.toLong() * 1000)
                    }
                    if (response.body()!!.data[0].minTimeCall.toIntOrNull() != null) {
                        // Integer division turns the value into whole minutes, dropping any
                        // remainder: "150" becomes 2, and "59" becomes 0.
                        sharedPref.setMinimumTimeForCallInMinute(response.body()!!.data[0].minTimeCall.toInt() / 60)
                    }
                    if (response.body()!!.data[0].minTimeChat.toIntOrNull() != null) {
                        sharedPref.setMinimumTimeForChatInMinute(response.body()!!.data[0].minTimeChat.toInt() / 60)
                    }
                    if (response.body()!!.data[0].gst_deduct != null) {
                        if (response.body()!!.data[0].gst_deduct.toIntOrNull() != null) {
                            // For example "18" sets gst to 18, which the amount popup shows as
                            // Gst@18% and createOrder adds to the charge.
                            gst = response.body()!!.data[0].gst_deduct.toInt()
                        }
                    }
                    if (response.body()!!.data[0].review_min_mnt != null) {
                        if (response.body()!!.data[0].review_min_mnt.toIntOrNull() != null) {
                            sharedPref.setReviewMnt(response.body()!!.data[0].review_min_mnt.toInt())
                        }
                    }
                    // The welcome dialog appears only when both title and image are non-empty and
                    // this activity was started with the "fromLogin" extra set, so ordinary
                    // launches never show it.
                    if (response.body()!!.data[0].welcome_title != null) {
                        if (response.body()!!.data[0].welcome_title != "") {

                            if (response.body()!!.data[0].welcome_image != null) {
                                if (response.body()!!.data[0].welcome_image != "") {
                                    if (intent != null) {
                                        val intentResolver = intent.resolveActivity(packageManager)
                                        if (intentResolver.packageName == BuildConfig.APPLICATION_ID) {
                                            if (intent.getBooleanExtra("fromLogin", false)) {
                                                welcomeAlert(response.body()!!.data[0].welcome_title,
                                                    response.body()!!.data[0].welcome_image!!)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Uses the body's message when there is a body, otherwise the HTTP status
                    // message.
                    showSnackBar(response.body()?.message ?: response.message())
                }
            }

            // A failed settings request is ignored, so the stored settings and gst keep their
            // earlier values.
            override fun onFailure(call: Call<AllApiResponse.GetAllSettingsRes>, t: Throwable) {
            }
        })
    }

    /**
     * All snackbars in this screen anchor on the ll_mainView layout.
     */
    fun showSnackBar(strMsg: String) {
        utilities.snackBar(findViewById(R.id.ll_mainView), strMsg)
    }

    /**
     * Shows the shared progress dialog unless the activity is finishing, the dialog has been
     * cleared or it is already visible; the response, with menuName, is handled by
     * BusyStatusCallback.
     */
    private fun checkUserBusyStatus(menuName: String) {
        if (!this.isFinishing) {
            if (dialog != null) {
                if (!dialog!!.isShowing) {
                    dialog!!.show()
                }
            }
        }
        apiService.checkUserBusyStatus("user_busy_status", sharedPref.getUserId())
            .enqueue(BusyStatusCallback(this, menuName))
    }

    /**
     * Reloads the wallet balance into the toolbar; it is called at startup, on refresh, after a
     * wallet credit and from balanceAmountInterfFun.
     */
    private fun getWalletTotalBalance() {
        apiService.getWalletTotalBalance("fetch_wallet_total_balance", sharedPref.getUserId())
            .enqueue(object : Callback<AllApiResponse.FetchWalletTotalBalanceRes> {
                override fun onResponse(call: Call<AllApiResponse.FetchWalletTotalBalanceRes>,
                                        response: Response<AllApiResponse.FetchWalletTotalBalanceRes>) {
                    // A null body makes the !! throw, and the catch leaves the previous balance
                    // text in place.
                    try {
                        val walletTotalBalance = response.body()!!.data
                        // Prefixes the raw balance string with a currency sign.
                        findViewById<TextView>(R.id.tv_headerTotalBalance).text = "\u20B9 $walletTotalBalance"
                    } catch (e: Exception) {
                    }
                }

                override fun onFailure(call: Call<AllApiResponse.FetchWalletTotalBalanceRes>,
                                       t: Throwable) {
                    t.printStackTrace()
                }
            })
    }

    /**
     * Compares the server's version number with this build's versionCode and raises the update
     * dialog when the server's is higher, e.g. server "12" against code 11.
     */
    private fun fetchUserVersion() {
        apiService.getVersionRes("fetch_user_version")
            .enqueue(object : Callback<AllApiResponse.FetchUserVersionRes> {
                override fun onResponse(call: Call<AllApiResponse.FetchUserVersionRes>,
                                        response: Response<AllApiResponse.FetchUserVersionRes>) {
                    if (response.isSuccessful) {
                        if (response.body()!!.status) {
                            // The version string must parse as an Int; the response callback does
                            // not catch a NumberFormatException here.
                            if (response.body()!!.data[0].version.toInt() > BuildConfig.VERSION_CODE) {
                                utilities.alertDialogVersion(this@MainActivity,
                                    response.body()!!.message, false, 0, "version")
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<AllApiResponse.FetchUserVersionRes>, t: Throwable) {
                    t.printStackTrace()
                }
            })
    }


    /**
     * Loads banner images into the slider behind the shared progress dialog; called at startup and
     * from onRefresh.
     */
    private fun getAllBannersLst() {
        if (!this.isFinishing) {
            if (dialog != null) {
                if (!dialog!!.isShowing) {
                    dialog!!.show()
                }
            }
        }
        apiService.getBannersRes("user_banner").enqueue(object : Callback<AllApiResponse.BannerImgsRes> {
            override fun onResponse(call: Call<AllApiResponse.BannerImgsRes>,
                                    response: Response<AllApiResponse.BannerImgsRes>) {
                // The dialog is dismissed before the body is parsed, so it closes even when
                // parsing throws.
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                }
                try {
                    if (response.isSuccessful) {
                        if (response.body()!!.status != null && response.body()!!.status) {
                            val getImage = response.body()!!.data
                            // Existing slides are removed first so a refresh replaces the banners
                            // rather than appending duplicates.
                            findViewById<SliderLayout>(R.id.slider).removeAllSliders()
                            for (i in getImage.indices) {
                                val textSliderView = TextSliderView(this@MainActivity)
                                // Each slide's URL is BannerImagesPath joined with the banner's
                                // file name, and a progress bar shows while it loads.
                                textSliderView
                                    .image(AppConstants.BannerImagesPath + getImage[i].bamer_image)
                                    .setProgressBarVisible(true)
                                findViewById<SliderLayout>(R.id.slider).addSlider(textSliderView)
                            }
                        } else {
                            showSnackBar(response.body()!!.message)
                        }
                    } else {
                        showSnackBar(response.body()!!.message)
                    }
                } catch (e: Exception) {
                }
            }

            // Network failures dismiss the dialog and show a generic message.
            override fun onFailure(call: Call<AllApiResponse.BannerImgsRes>, t: Throwable) {
                t.printStackTrace()
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                }
                showSnackBar("Something went wrong")
            }
        })
    }

    /**
     * Installed as the toolbar navigation action while fragments are on the back stack, so the up
     * arrow acts like the back button.
     */
    private val navigationBackPressListener: View.OnClickListener = View.OnClickListener { onBackPressed() }

    /**
     * Adds six tiles in a fixed order; that order must match the positions in the click handler
     * set up in onCreate.
     */
    private fun setHomeMenuListData() {
        var lstdata = MyJobItemModel()
        lstdata.itemColor = "#876543"
        lstdata.itemName = "Belvidor about"
        lstdata.itemDrawable = R.drawable.about
        homeMenusListModel!!.add(lstdata)
        lstdata = MyJobItemModel()
        lstdata.itemColor = "#234567"
        lstdata.itemName = "Contact Us"
        lstdata.itemDrawable = R.drawable.contact
        homeMenusListModel!!.add(lstdata)
        lstdata = MyJobItemModel()
        lstdata.itemColor = "#69C0CB"
        lstdata.itemName = "Chat with Astrologer"
        lstdata.itemDrawable = R.drawable.chat
        homeMenusListModel!!.add(lstdata)
        lstdata = MyJobItemModel()
        lstdata.itemColor = "#69C0CB"
        lstdata.itemName = "Call with Astrologer"
        lstdata.itemDrawable = R.drawable.call
        homeMenusListModel!!.add(lstdata)
        lstdata = MyJobItemModel()
        lstdata.itemColor = "#69C0CB"
        lstdata.itemName = "Blog"
        lstdata.itemDrawable = R.drawable.blog
        homeMenusListModel!!.add(lstdata)
        lstdata = MyJobItemModel()
        lstdata.itemColor = "#69C0CB"
        lstdata.itemName = "Belvidor Services"
        lstdata.itemDrawable = R.drawable.setting
        homeMenusListModel!!.add(lstdata)
    }

    /**
     * Back first closes an open drawer; only when the drawer is closed does it pop a fragment or
     * finish.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * With one or more fragments stacked, the toolbar shows an up arrow wired to
     * navigationBackPressListener; at zero entries the drawer icon returns.
     */
    override fun onBackStackChanged() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            // Turning off the drawer indicator is what lets the toolbar show the home-as-up arrow
            // instead of the hamburger.
            toggle.isDrawerIndicatorEnabled = false
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            toggle.setToolbarNavigationClickListener(navigationBackPressListener)
        } else {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            supportActionBar!!.setDisplayShowHomeEnabled(false)
            toggle.isDrawerIndicatorEnabled = true
            // Passes the toggle's current toolbar navigation listener back to the toggle.
            toggle.setToolbarNavigationClickListener(toggle.toolbarNavigationClickListener)
        }
    }

    /**
     * Items that need an account (wallet, add money, history, profile, logout) send guests to
     * SignInScreen and finish this activity; the others act directly.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_share -> socialShareDialog()
            R.id.nav_aboutUs -> utilities.enterNextReplaceFragment(R.id.drawer_layout,
                AboutUs.newInstance("", ""),
                supportFragmentManager)
            R.id.nav_walletTrans -> if (sharedPref.getUserId() == "") {
                startActivity(Intent(this@MainActivity, SignInScreen::class.java))
                finish()
            } else {
                utilities.enterNextReplaceFragment(R.id.drawer_layout,
                    WalletTransactions.newInstance("", ""),
                    supportFragmentManager)
            }
            // Home restarts this activity with a fade and finishes the current one, which clears
            // any stacked fragments.
            R.id.nav_home -> {
                startActivity(Intent(this@MainActivity, MainActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
            R.id.nav_addMoney -> if (sharedPref.getUserId() == "") {
                startActivity(Intent(this@MainActivity, SignInScreen::class.java))
                finish()
            } else {
                showEnterAmountPopup()
            }
            R.id.nav_rateUs -> rateUsLink()
            R.id.nav_orderHistory -> if (sharedPref.getUserId() == "") {
                startActivity(Intent(this@MainActivity, SignInScreen::class.java))
                finish()
            } else {
                utilities.enterNextReplaceFragment(R.id.drawer_layout,
                    ChatCallHistory.newInstance("", ""),
                    supportFragmentManager)
            }
            R.id.nav_profile -> if (sharedPref.getUserId() == "") {
                startActivity(Intent(this@MainActivity, SignInScreen::class.java))
                finish()
            } else {
                utilities.enterNextReplaceFragment(R.id.drawer_layout,
                    ProfileFrag.newInstance("", ""),
                    supportFragmentManager)
            }

            R.id.nav_logout -> if (sharedPref.getUserId() == "") {
                startActivity(Intent(this@MainActivity, SignInScreen::class.java))
                finish()
            } else {
                alertLogoutDialog("Want to Logout ?")
            }
        }
        // The drawer closes after every selection, and returning true marks the item as selected.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Tries the store app's market URI first; when no activity can handle it, startActivity throws
     * and the catch opens the web page instead.
     */
    private fun rateUsLink() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.belvidor")))
        } catch (e: Exception) {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.belvidor")))
        }
    }

    /**
     * Opens a system chooser for sharing a plain-text invitation message.
     */
    private fun socialShareDialog() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        // FLAG_ACTIVITY_NEW_DOCUMENT lets the share target open as its own document task.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Belvidor App")
        shareIntent.putExtra(Intent.EXTRA_TEXT,
            "Belvidor App. \nDownload the Belvidor app from :-\n https://play.google.com/store/apps/details?id=com.belvidor")
        startActivity(Intent.createChooser(shareIntent, "Share to Friends !"))
    }

    /**
     * Builds a confirmation dialog that cannot be cancelled by back or an outside tap, so the user
     * must press No or Yes; Yes closes it and calls logout.
     */
    fun alertLogoutDialog(msg: String) {
        val logoutDialog = Dialog(this)
        logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        logoutDialog.setCancelable(false)
        logoutDialog.setContentView(R.layout.dialog_alert)
        logoutDialog.findViewById<TextView>(R.id.tvMsg).text = msg
        logoutDialog.findViewById<Button>(R.id.btnNo).visibility = View.VISIBLE
        logoutDialog.findViewById<Button>(R.id.btnNo).setOnClickListener(DismissDialogClickListener(logoutDialog))
        logoutDialog.findViewById<Button>(R.id.btnYes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                logoutDialog.dismiss()
                logout()
            }
        })
        // Showing a dialog on a finishing activity would fail, so this check guards the show.
        if (!this.isFinishing) {
            logoutDialog.show()
        }
    }

    /**
     * Uses its own progress dialog, separate from the shared one, so onPause clearing the shared
     * field does not affect it.
     */
    private fun logout() {
        val progressDialog = utilities.dialog(this)
        if (!this@MainActivity.isFinishing) {
            if (!progressDialog.isShowing) {
                progressDialog.show()
            }
        }
        apiService.logout("user_logout", sharedPref.getUserId())
            .enqueue(object : Callback<AllApiResponse.UserForgetPsdRes> {
                override fun onResponse(call: Call<AllApiResponse.UserForgetPsdRes>,
                                        response: Response<AllApiResponse.UserForgetPsdRes>) {
                    if (response.isSuccessful) {
                        if (response.body()!!.status) {
                            if (progressDialog.isShowing) {
                                progressDialog.dismiss()
                            }
                            // A confirmed logout clears the stored id, email, name, mobile and
                            // device token and restarts at SplashScreen; userStatusCheck performs
                            // the same clearing.
                            val sharedPref = SharedPref(this@MainActivity)
                            sharedPref.setUserId("")
                            sharedPref.setEmail("")
                            sharedPref.setName("")
                            sharedPref.setMobile("")
                            sharedPref.setDeviceToken("")
                            startActivity(Intent(this@MainActivity, SplashScreen::class.java))
                            finish()
                        } else {
                            if (progressDialog.isShowing) {
                                progressDialog.dismiss()
                            }
                            showSnackBar("User not logout")
                        }
                    } else {
                        if (progressDialog.isShowing) {
                            progressDialog.dismiss()
                        }
                        showSnackBar("User not logout")
                    }
                }

                // On a network failure only the dialog closes and the stored session stays as it
                // was.
                override fun onFailure(call: Call<AllApiResponse.UserForgetPsdRes>, t: Throwable) {
                    t.printStackTrace()
                    if (progressDialog.isShowing) {
                        progressDialog.dismiss()
                    }
                }
            })
    }

    /**
     * Payment errors reach a fragment only when one has registered a listener; otherwise they are
     * dropped.
     */
    override fun onPaymentError(errorCode: Int, response: String?) {
        try {
            if (paymentResultListener != null) {
                paymentResultListener!!.onPaymentError(errorCode, response)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in onPaymentSuccess", e)
        }
    }

    /**
     * Set by a fragment through setFragmentRefreshListener; while it is null, this activity
     * handles a successful payment itself.
     */
    private var paymentResultListener: PaymentResultListener? = null
    /**
     * Razorpay delivers results to the activity that opened Checkout, so success either goes to
     * the registered fragment or, when none is registered, to insertShopCredits for a wallet
     * top-up.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        try {
            if (paymentResultListener != null) {
                paymentResultListener!!.onPaymentSuccess(razorpayPaymentId)
            } else {
                insertShopCredits(razorpayPaymentId)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in onPaymentSuccess", e)
        }
    }

    /**
     * Passing null returns payment handling to the activity.
     */
    fun setFragmentRefreshListener(fragmentRefreshListener: PaymentResultListener?) {
        paymentResultListener = fragmentRefreshListener
    }

    /**
     * When the server answers with user_status true, the stored session is cleared and the app
     * restarts at SplashScreen.
     */
    private fun userStatusCheck() {
        apiService.userStatusCheck("user_status_check", "" + sharedPref.getUserId())
            .enqueue(object : Callback<AllApiResponse.UserStatusCheck> {
                override fun onResponse(call: Call<AllApiResponse.UserStatusCheck>,
                                        response: Response<AllApiResponse.UserStatusCheck>) {
                    if (response.isSuccessful) {
                        // A null user_status is checked before the value is read as a Boolean.
                        if (response.body()!!.user_status != null && response.body()!!.user_status) {
                            val sharedPref = SharedPref(this@MainActivity)
                            sharedPref.setUserId("")
                            sharedPref.setEmail("")
                            sharedPref.setName("")
                            sharedPref.setMobile("")
                            sharedPref.setDeviceToken("")
                            startActivity(Intent(this@MainActivity, SplashScreen::class.java))
                            finish()
                        }
                    }
                }

                override fun onFailure(call: Call<AllApiResponse.UserStatusCheck>, t: Throwable) {
                    t.printStackTrace()
                }
            })
    }

    /**
     * Only the header balance is handled: tapping it opens the wallet transactions fragment.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_headerTotalBalance -> {
                utilities.enterNextReplaceFragment(R.id.drawer_layout,
                    WalletTransactions.newInstance("", ""),
                    supportFragmentManager)
            }
        }
    }

    /**
     * Opens a full-screen dialog where the user picks a preset amount or types one, with GST and
     * the total computed live.
     */
    private fun showEnterAmountPopup() {
        // Reset to 0 so OK is refused until a package is picked or an amount is typed.
        enteredAmount = 0
        val dialogPopUp = Dialog(this)
        dialogPopUp.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPopUp.setCancelable(false)
        dialogPopUp.setContentView(R.layout.dialog_choose_pkg)
        val tvTitle: TextView = dialogPopUp.findViewById(R.id.tvTitle)
        val rvPackages: RecyclerView = dialogPopUp.findViewById(R.id.rvPackages)
        val tvBtnCancel: TextView = dialogPopUp.findViewById(R.id.tvBtnCancel)
        val tvBtnOk: TextView = dialogPopUp.findViewById(R.id.tvBtnOk)
        val etAmt: EditText = dialogPopUp.findViewById(R.id.etAmt)
        val tvTAmt: TextView = dialogPopUp.findViewById(R.id.tvTAmt)
        val tvGstAtL = dialogPopUp.findViewById<TextView>(R.id.tvGstAtL)
        // Shows the current rate in the label, e.g. Gst@18%; with settings not yet loaded it reads
        // Gst@0%.
        tvGstAtL.text = "Gst@$gst%"
        val tvGstAt: TextView = dialogPopUp.findViewById(R.id.tvGstAt)
        val tvTPA: TextView = dialogPopUp.findViewById(R.id.tvTPA)
        // Selected package card and its label, shared with the package list binder
        val checked = Ref.ObjectRef<CardView?>()
        checked.element = null
        val tv = Ref.ObjectRef<TextView?>()
        tv.element = null
        // Preset amounts come from the R.array.amount resource; AmountCategoryBinder gets the
        // shared selection refs, the amount field and the three total views.
        rvPackages.setUp(resources.getStringArray(R.array.amount).toMutableList(), R.layout.package_item,
            AmountCategoryBinder(this, checked, tv, tvTAmt, tvGstAt, tvTPA, etAmt), AmountSelectionIgnorer,
            GridLayoutManager(this, 2))
        // OK goes on to order creation only when enteredAmount is non-zero; otherwise a snackbar
        // asks for an amount.
        tvBtnOk.setOnClickListener {
            if (enteredAmount != 0) {
                dialogPopUp.dismiss()
                createOrder()
            } else {
                utilities.snackBar(tvTitle, "Please choose amount")
            }
        }
        tvBtnCancel.setOnClickListener(DismissPopupClickListener(dialogPopUp))
        etAmt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Runs on each edit of the amount field: with gst 18 and input 500 it shows 500, a GST
            // of 90 and a total of 590.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val amount: String = etAmt.getText().toString()
                if (!TextUtils.isEmpty(amount.trim())) {
                    tvTAmt.setText(etAmt.getText().toString())
                    // Integer arithmetic truncates the tax: 99 at 18% gives 1782 / 100 = 17.
                    val gstAmt: Int = etAmt.getText().toString().toInt()*gst/100
                    val pAmt: Int = etAmt.getText().toString().toInt()+gstAmt
                    tvGstAt.setText("\u20B9 $gstAmt")
                    tvTPA.setText("\u20B9 $pAmt")
                    enteredAmount=etAmt.getText().toString().toInt();
                    // A typed amount replaces any preset, so a highlighted package card is reset
                    // to white with black text and the selection cleared.
                    if (checked.element != null) {
                        tv.element!!.setTextColor(ContextCompat.getColor(this@MainActivity,R.color.black));
                        checked.element!!.setCardBackgroundColor(ContextCompat.getColor(this@MainActivity,R.color.white));
                        checked.element=null;
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Make the dialog fill the screen
        val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
        // Copies the window's current attributes so that only width and height change.
        layoutParams.copyFrom(dialogPopUp.window!!.attributes)
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT
        dialogPopUp.getWindow()!!.setAttributes(layoutParams)
        dialogPopUp.show()
    }

    /**
     * Dismisses and clears the shared progress dialog; since this class assigns it only in
     * onCreate, later calls to checkUserBusyStatus and getAllBannersLst find it null and show no
     * spinner.
     */
    override fun onPause() {
        super.onPause()
        if (dialog != null) {
            dialog!!.dismiss()
        }
        dialog = null
    }

    /**
     * The passed balance is ignored; the balance is fetched again from the server instead.
     */
    override fun balanceAmountInterfFun(balanceAmount: String) {
        getWalletTotalBalance()
    }

    /**
     * Shows a cancellable welcome dialog whose image is loaded from ImagesPath plus the given file
     * name, falling back to the launcher icon when loading fails.
     */
    private fun welcomeAlert(welcomeTitle: String, welcomeImage: String) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(true)
        val view: View =
            layoutInflater.inflate(R.layout.dialog_welcome, null)
        val ivLogo = view.findViewById<ImageView>(R.id.ivLogo)
        val tvAppointmentReq = view.findViewById<TextView>(R.id.tvAppointmentReq)
        tvAppointmentReq.text = welcomeTitle
        Picasso.with(this).load(Uri.parse(AppConstants.ImagesPath + welcomeImage))
            .error(R.mipmap.ic_launcher_round).into(ivLogo)
        builder.setView(view)
        val alertDialog = builder.create()
        view.findViewById<View>(R.id.ivCancel)
            .setOnClickListener(DismissAlertClickListener(alertDialog))
        alertDialog.show()
    }

    /**
     * Creates a Razorpay order for the amount plus GST, then passes the same amount and the
     * returned order id to startPayment.
     */
    private fun createOrder() {
        // The amount is in paise, the smallest INR unit: 500 with gst 18 gives (500 + 90) * 100 =
        // 59000.
        val amt: Int = (enteredAmount + gst*enteredAmount/100) * 100
        val credinals: AllApiResponse.Creadinals = AllApiResponse.Creadinals()
        credinals.setAmount(amt)
        credinals.setCurrency("INR")
        credinals.setPayment_capture(true)
        // The order request goes through a client built from the key id and secret string
        // resources, not through the injected apiService.
        HttpModule.getRazorPayClient(
            resources.getString(R.string.razor_Pay_key_id),
            resources.getString(R.string.razor_secret_key)
        )
            .create(ApiService::class.java)
            .createOrder(credinals)
            .enqueue(object : Callback<AllApiResponse.CreateOrder> {
                override fun onResponse(
                    call: Call<AllApiResponse.CreateOrder>,
                    response: Response<AllApiResponse.CreateOrder>
                ) {
                    if (response.isSuccessful) {
                        // Checkout is opened only for a non-null, non-empty order id; other
                        // responses show an "Order Not Created" toast.
                        if (response.body()!!.getId() != null && response.body()!!.getId() != "") {
                            startPayment(amt, response.body()!!.getId()!!)
                        } else {
                            Toast.makeText(this@MainActivity, "Order Not Created", Toast.LENGTH_LONG)
                                .show()
                        }
                    } else {
                        Toast.makeText(this@MainActivity, "Order Not Created", Toast.LENGTH_LONG)
                            .show()

                    }
                }

                // A failed order request only prints the stack trace and shows the user nothing.
                override fun onFailure(call: Call<AllApiResponse.CreateOrder>, t: Throwable) {
                    t.printStackTrace()
                }
            })
    }

    /**
     * Opens Razorpay Checkout for an existing order, with the email and mobile from preferences
     * prefilled; the result arrives in onPaymentSuccess or onPaymentError.
     */
    private fun startPayment(amt: Int, order_id: String) {
        val co = Checkout()
        co.setKeyID(resources.getString(R.string.razor_Pay_key_id))
        co.setImage(R.mipmap.ic_launcher_round)
        try {
            val options = JSONObject()
            // This amount must equal the one the order was created with, which is why createOrder
            // passes amt through.
            options.put("amount", amt)
            options.put("currency", "INR")
            options.put("payment_capture", true)
            options.put("order_id", order_id)
            options.put("name", "Belvidor")
            options.put("description", "Package Charges")
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png")
            val preFill = JSONObject()
            preFill.put("email", sharedPref.getEmail())
            preFill.put("contact", sharedPref.getMobile())
            options.put("prefill", preFill)
            co.open(this@MainActivity, options)
        } catch (e: Exception) {
            Toast.makeText(this@MainActivity, "Error in payment: " + e.message, Toast.LENGTH_LONG)
                .show()
            e.printStackTrace()
        }
    }
    /**
     * Credits the wallet through the server with the payment id; the credited amount is
     * enteredAmount, the base value without GST.
     */
    private fun insertShopCredits(txn_id: String?) {
        val progressDialog = utilities.dialog(this)
        if (!this@MainActivity.isFinishing) {
            if (!progressDialog.isShowing) progressDialog.show()
        }
        apiService.getInsertUserCredits("add_wallet_money", sharedPref.getUserId(),
            "" + enteredAmount, "user", sharedPref.getName(),
            txn_id).enqueue(object : Callback<AllApiResponse.AddWalletMoneyRes> {
            override fun onResponse(call: Call<AllApiResponse.AddWalletMoneyRes>,
                                    response: Response<AllApiResponse.AddWalletMoneyRes>) {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                // The balance is reloaded after any response, whatever its status.
                getWalletTotalBalance()
            }

            override fun onFailure(call: Call<AllApiResponse.AddWalletMoneyRes>, t: Throwable) {
                t.printStackTrace()
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            }
        })
    }


    /**
     * Handles intents delivered to an already running instance; only "fromNotification" is acted
     * on, and since setIntent is not called, getSettingsData still reads the original launch
     * intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val intentResolver = intent.resolveActivity(packageManager)
            if (intentResolver.packageName == BuildConfig.APPLICATION_ID) {
                if (intent.getBooleanExtra("fromNotification", false)) {
                    checkUserBusyStatus("fromNotification")
                }
            }
        }
    }

    /**
     * Stops the refresh spinner at once rather than waiting, then reloads the balance and banners
     * in the background.
     */
    override fun onRefresh() {
        swipe_refresh.isRefreshing=false
        getWalletTotalBalance()
        getAllBannersLst()
    }
}
