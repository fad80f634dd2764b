// Stands in for OtpTextView of the OtpTextView library (in.aabhasjindal.otptextview), which no
// registry here serves: a small replacement written from the app's calls. It is a numeric field
// of a fixed length (layout attribute app:length, default 4) that reports each change and the
// complete code to its otpListener.
package `in`.aabhasjindal.otptextview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.belvidor.R

class OtpTextView(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    var otpListener: OTPListener? = null

    private val length: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.OtpTextView)
        length = a.getInt(R.styleable.OtpTextView_length, 4)
        a.recycle()
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
        setEms(length)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                otpListener?.onInteractionListener()
                if (s.length == length) otpListener?.onOTPComplete(s.toString())
            }
        })
    }

    fun requestFocusOTP() {
        requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, 0)
    }
}
