// Stands in for PaymentResultListener of the payment gateway's Android SDK (com.razorpay): the result
// callbacks that the app's payment screens implement.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
