// Stands in for Checkout of the payment gateway's Android SDK (com.razorpay), a billing service that can't
// run here (its checkout screen spins an endless animation under Robolectric): a small replacement written
// from the app's calls. open() starts the gateway's checkout screen with the options, as the SDK does; no
// payment is ever reported by it, so onPaymentSuccess/onPaymentError reach the app only from a test's own call.
package com.razorpay;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class Checkout {
    private String keyId;
    private int image;

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void open(Activity activity, JSONObject options) {
        Intent intent = new Intent().setClassName(activity, "com.razorpay.CheckoutActivity")
                .putExtra("OPTIONS", options.toString())
                .putExtra("KEY_ID", keyId)
                .putExtra("IMAGE", image);
        activity.startActivityForResult(intent, 62442);
    }
}
