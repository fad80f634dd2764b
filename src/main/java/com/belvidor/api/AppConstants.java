/*
 * Holds base addresses for the backend JSON endpoints, the live-call data script, the payment API
 * and two image folders.
 */
package com.belvidor.api;

public class AppConstants {
    public static String BASE_URL = "https://app-backend.example/json/";
    public static String LIVE_CALL_URL = "https://service.example/live_call_dat_get.php";
    public static String RAZOR_PAY_URL = "https://api.razorpay.com/v1/";
    public static String ImagesPath = "https://app-backend.example/admin/images/";
    public static String BannerImagesPath = "https://app-backend.example/images/banner_img/";
}
