// Stands in for the OTPListener of the OtpTextView library (in.aabhasjindal.otptextview),
// which no registry here serves: a small replacement written from the app's calls.
package `in`.aabhasjindal.otptextview

interface OTPListener {
    /** Called on every change of the entered code. */
    fun onInteractionListener()

    /** Called once all digits of the code are entered. */
    fun onOTPComplete(otp: String)
}
