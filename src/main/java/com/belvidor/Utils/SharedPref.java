/*
 * Persists single user and app settings in Android shared preferences, keeping each value in its
 * own private preferences file named the same as its key. Setters write through apply, which
 * updates the in-memory copy at once and writes to disk in the background, so a getter called
 * right after sees the new value. Getters return a fixed default when nothing is stored: an empty
 * string for text values, 60 for the cancel-request wait, 5 for both minimum times, false for the
 * chat-screen flag and 0 for the review value.
 */
package com.belvidor.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    /**
     * Context used to open each preferences file by name. It is held for the life of this object.
     */
    Context context;
    public SharedPref(Context context) {
        this.context = context;
    }

    /**
     * Stores the user id. Passing null removes the key, after which getUserId returns the empty
     * default again.
     */
    public void setUserId(String userId) {
        // Each accessor reopens its file by name. The framework caches one instance per name, so
        // repeated calls do not reread the disk.
        SharedPreferences sharedPreferences = context.getSharedPreferences("userId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userId", userId);
        editor.apply();
    }

    public String getUserId() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userId", Context.MODE_PRIVATE);
        // Returns an empty string when no id is stored, so callers cannot tell an unset id from
        // one saved as empty.
        return sharedPreferences.getString("userId", "");
    }

    /**
     * Same pattern as setUserId, but with its own file and key named email.
     */
    public void setEmail(String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("email", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("email", email);
        editor.apply();
    }

    public String getEmail() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("email", Context.MODE_PRIVATE);
        return sharedPreferences.getString("email", "");
    }

    public void setName(String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("name", name);
        editor.apply();
    }

    public String getName() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
        return sharedPreferences.getString("name", "");
    }

    public void setMobile(String mobile) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mobile", mobile);
        editor.apply();
    }

    public String getMobile() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("mobile", Context.MODE_PRIVATE);
        return sharedPreferences.getString("mobile", "");
    }

    /**
     * The device token uses its own file and key. Like the other string setters, passing null
     * clears it back to the empty default.
     */
    public void setDeviceToken(String deviceToken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("deviceToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("deviceToken", deviceToken);
        editor.apply();
    }

    public String getDeviceToken() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("deviceToken", Context.MODE_PRIVATE);
        return sharedPreferences.getString("deviceToken", "");
    }

    /**
     * The parameter is a boxed Long, so a null argument throws NullPointerException when it is
     * unboxed for putLong.
     */
    public void setWaitTimeForCancelRequest(Long timeInMillis){
        SharedPreferences sharedPreferences = context.getSharedPreferences("waitTimeForCancelRequest", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("waitTimeForCancelRequest", timeInMillis);
        editor.apply();
    }

    /**
     * Stored as a long and boxed on return. It reads 60 until a value is first saved.
     */
    public Long getWaitTimeForCancelRequest(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("waitTimeForCancelRequest", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("waitTimeForCancelRequest", 60);
    }

    /**
     * Kept as an int in a file and key named minimumTimeForChat. The getter falls back to 5.
     */
    public void setMinimumTimeForChatInMinute(int timeInMinute){
        SharedPreferences sharedPreferences = context.getSharedPreferences("minimumTimeForChat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("minimumTimeForChat", timeInMinute);
        editor.apply();
    }

    public int getMinimumTimeForChatInMinute(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("minimumTimeForChat", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("minimumTimeForChat", 5);
    }

    /**
     * Mirrors the chat setting but uses the minimumTimeForCall file and key, so the two values
     * change independently.
     */
    public void setMinimumTimeForCallInMinute(int timeInMinute){
        SharedPreferences sharedPreferences = context.getSharedPreferences("minimumTimeForCall", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("minimumTimeForCall", timeInMinute);
        editor.apply();
    }

    public int getMinimumTimeForCallInMinute(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("minimumTimeForCall", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("minimumTimeForCall", 5);
    }

    /**
     * The flag lives in a file and key named isOpen rather than a name tied to chat, and it reads
     * false until first set.
     */
    public void setIsChatScreenOpened(boolean isOpen) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("isOpen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isOpen", isOpen);
        editor.apply();
    }
    public boolean getIsChatScreenOpened() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("isOpen", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isOpen", false);
    }

    /**
     * Stored under review_mnt in a file of the same name. The getter returns 0 when nothing is
     * saved.
     */
    public void setReviewMnt(int reviewMnt){
        SharedPreferences sharedPreferences = context.getSharedPreferences("review_mnt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("review_mnt", reviewMnt);
        editor.apply();
    }

    public int getReviewMnt(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("review_mnt", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("review_mnt", 0);
    }
}
