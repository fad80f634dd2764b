/*
 * Serves the tests' fake server from one in-memory JsonObject. action() picks a handler by action
 * name, and the handlers find, add and change rows in its arrays (users, chat_orders, calls,
 * wallet_history, reviews, messages and more), answering with status/message/data objects built by
 * obj, list and the fail helpers. action, liveCall, paymentOrder, hasImage, astro and lastOtp are
 * synchronized on the instance, so only one of them runs at a time. After sign-up, balances change
 * only through wallet(), which updates _wallet and appends a history row; chats are charged in
 * endChat, and calls once liveCall's reads move them to ended. Times come from the system clock
 * plus an offset that astro("advance") pushes forward, while s() reads a missing key as "" and
 * num() an unparsable number as 0.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's backend: the actions of astro_json.php (AppConstants.BASE_URL), the payment
 * gateway's order creation (RAZOR_PAY_URL + "orders") and the call provider's live-call data. State is
 * in memory, seeded from seed.json; keys starting with "_" are the stand-in's own and never sent.
 */
final class Backend {
    final JsonObject db;
    final Map<String, byte[]> docs = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Random random = new Random();
    private long offsetMs;

    Backend(JsonObject seed) {
        db = seed;
        for (JsonObject m : each("messages")) {
            String f = s(m, "msg_upload");
            if (!f.isEmpty()) docs.put(f, f.endsWith(".png") ? BackendStub.png(f) : ("Sample file " + f).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- the app's actions (field names as ApiService sends them) ----

    synchronized JsonObject action(String action, Map<String, String> p, Map<String, byte[]> files) {
        JsonObject u = user(p.get("user_id"));
        JsonObject a = find("astrologers", "id", p.get("astrolodger_id"));
        switch (action) {
            case "signup_astrouser": return signUp(p);
            case "astro_otp_verify": {
                JsonObject v = userBy(p.get("phone_number"));
                if (v == null) return fail("Mobile number not registered");
                if (s(v, "_otp").isEmpty() || !s(v, "_otp").equals(p.get("otp_code"))) return fail("Invalid OTP");
                v.remove("_otp");
                v.addProperty("isActive", "1");
                return obj("status", true, "message", "OTP verified successfully", "user_id", s(v, "id"));
            }
            case "astro_otp_resend": {
                JsonObject v = userBy(p.get("phone_number"));
                if (v == null) return fail("Mobile number not registered");
                if (is(v, "isActive", "1")) return fail("Account already verified");
                sendOtp(v);
                return ok("OTP sent successfully");
            }
            case "login_astrouser": {
                JsonObject v = userBy(p.get("us_username"));
                if (v == null || !s(v, "us_pass").equals(p.get("us_pass"))) return listFail("Invalid email/phone or password");
                if (is(v, "_blocked", "1")) return listFail("Your account is blocked");
                if (!is(v, "isActive", "1")) return listFail("Please verify your mobile number first");
                if (!str(p, "mobile_token").isEmpty()) v.addProperty("mobile_token", p.get("mobile_token"));
                return list("Login successfully", out(v));
            }
            case "user_forget_password": {
                JsonObject v = userBy(p.get("us_email"));
                if (v == null) return fail("Email not registered");
                log("password reminder sent to " + s(v, "us_email"));
                return ok("Your password has been sent to your registered email");
            }
            case "user_logout":
                if (u == null) return fail("User not found");
                u.addProperty("mobile_token", "");
                return ok("Logout successfully");
            case "user_status_check":
                if (u == null) return obj("user_status", false, "message", "User not found");
                return obj("user_status", is(u, "_blocked", "1"), "message", is(u, "_blocked", "1") ? "Your account is blocked" : "Active");
            case "fetch_user_profile":
                return u == null ? listFail("User not found") : list("Profile found", out(u));
            case "update_user_profile": return updateProfile(u, p);
            case "fetch_wallet_total_balance":
                if (u == null) return obj("status", false, "message", "User not found", "data", 0.0);
                return obj("status", true, "message", "Wallet balance", "data", bal(u));
            case "fetch_wallet_history": {
                if (u == null) return listFail("User not found");
                List<JsonObject> l = where("wallet_history", "user_id", s(u, "id"));
                Collections.reverse(l);
                return l.isEmpty() ? listFail("No transaction found") : list("Wallet history", l.toArray());
            }
            case "add_wallet_money": return addMoney(u, p);
            case "user_balance_for_chat_check": {
                if (u == null) return obj("status", false, "message", "Please login first", "data", 0);
                double price = num(str(p, "astrolodger_price"));
                if (price <= 0) return obj("status", false, "message", "Invalid price", "data", 0);
                return obj("status", true, "message", "Balance checked", "data", (long) Math.floor(bal(u) * 60 / price));
            }
            case "setting": return list("Settings", db.get("settings"));
            case "fetch_user_version": return list("A new version is available, please update the app", obj("version", s(db, "version")));
            case "user_banner":
                return db.getAsJsonArray("banners").size() == 0 ? listFail("No banner found") : list("Banners", db.getAsJsonArray("banners"));
            case "fetch_mobile_pages": return list("Pages", db.getAsJsonArray("pages"));
            case "support_detail": return list("Support", db.get("support"));
            case "fetch_astrolodger_for_chat":
            case "fetch_astrolodger_for_call": return astrologers(p);
            case "fetch_astrolodger_profile":
                return a == null ? listFail("Astrologer not found") : list("Astrologer profile", astroOut(a));
            case "fetch_astrolodger_reviews": {
                if (a == null) return listFail("Astrologer not found");
                List<JsonObject> l = where("reviews", "astroledger_id", s(a, "id"));
                Collections.reverse(l);
                return list(l.isEmpty() ? "No reviews yet" : "Reviews", l.toArray());
            }
            case "astro_busy_status": return astroBusy(a);
            case "user_busy_status": return userBusy(u);
            case "sms_notification_for_user":
                if (u == null) return fail("Please login first");
                if (a == null) return fail("Astrologer not found");
                arr("notify_requests").add(obj("user_id", s(u, "id"), "astrolodger_id", s(a, "id"), "wait_time_max", str(p, "wait_time_max"), "created", now()));
                log("SMS to " + s(u, "us_phone") + ": " + s(a, "display_name") + " will be free in about " + str(p, "wait_time_max") + " s");
                return ok("You will get an SMS when " + s(a, "display_name") + " is available");
            case "startChatMessage": return startChat(u, a);
            case "chat_status_updated_and_start": {
                JsonObject o = find("chat_orders", "chat_order_id", p.get("chat_order_id"));
                if (o == null) return fail("Order not found");
                String err = setChatStatus(o, str(p, "update_chat_status"), str(p, "updated_by"), str(p, "rejected_reason"));
                return err != null ? fail(err) : list("Chat " + s(o, "chat_status"), out(o));
            }
            case "sendChatMessage":
            case "send_upload_ChatMessage": {
                JsonObject o = find("chat_orders", "chat_order_id", p.get("chat_order_id"));
                if (o == null) return fail0("Order not found");
                String file = str(p, "Msg_chat_upload");
                if (action.startsWith("send_upload")) {
                    if (files.get("Msg_chat_upload") == null) return fail0("No file uploaded");
                    file = newId() + "_" + file.replaceAll("[^A-Za-z0-9._-]", "_");
                } else if (str(p, "Msg_chat").trim().isEmpty()) return fail0("Please enter message");
                String err = addMessage(o, str(p, "message_by"), str(p, "Msg_chat"), file);
                if (err != null) return fail0(err);
                if (files.get("Msg_chat_upload") != null) docs.put(file, files.get("Msg_chat_upload"));
                return messages(o, "Message sent");
            }
            case "fetchChatMessages": {
                JsonObject o = find("chat_orders", "chat_order_id", p.get("chat_order_id"));
                return o == null ? fail0("Order not found") : messages(o, "Messages");
            }
            case "chat_history_by_id": {
                JsonObject o = find("chat_orders", "chat_order_id", p.get("chat_order_id"));
                return o == null ? listFail("Order not found") : list("Chat", where("messages", "chat_order_id", s(o, "chat_order_id")).toArray());
            }
            case "remaining_user_chat_time": {
                JsonObject o = find("chat_orders", "chat_order_id", p.get("chat_order_id"));
                if (o == null || !is(o, "chat_status", "accepted")) return fail("Chat is not active");
                long left = maxSeconds(user(s(o, "user_id")), num(s(o, "astrolodger_price"))) - (ms() - (long) num(s(o, "_start_ms"))) / 1000;
                return obj("status", true, "message", "Remaining time", "data", Math.max(0, left));
            }
            case "endChatMessage": {
                JsonObject o = find("chat_orders", "chat_order_id", p.get("chat_order_id"));
                if (o == null) return fail0("Order not found");
                String err = endChat(o, str(p, "chat_end_by"));
                return err != null ? fail0(err) : obj("status", "1", "message", "Chat ended", "data", array(out(o)));
            }
            case "fetch_chat_history": {
                if (u == null) return listFail("User not found");
                List<JsonObject> l = where("chat_orders", "user_id", s(u, "id"));
                Collections.reverse(l);
                return list("Chat history", l.toArray());
            }
            case "add_review": return addReview(p);
            case "scratch_card_get":
            case "scratch_card_bonus": return scratch(action, p);
            case "call_to_astrolodger": return callAstrologer(u, a);
            case "update_astrolodger_call_status":
                if (a == null) return fail("Astrologer not found");
                a.addProperty("call_status", str(p, "call_status"));
                return ok("Call status updated");
            case "fetch_call_order_id": {
                JsonObject c = find("calls", "call_id", p.get("call_id"));
                if (c == null) return fail("Call not found");
                return obj("status", true, "message", "Call order", "data",
                        obj("order_id", s(c, "order_id"), "answered_seconds", s(c, "answered_seconds"), "astro_name", s(c, "astro_name")));
            }
            case "fetch_user_call_history": {
                if (u == null) return listFail("User not found");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : where("calls", "user_id", s(u, "id")))
                    if (!s(c, "_state").matches("ringing|answered")) l.add(0, c);
                return list("Call history", l.toArray());
            }
            default: return fail("Unknown action " + action);
        }
    }

    private JsonObject signUp(Map<String, String> p) {
        String email = str(p, "us_email").trim(), phone = str(p, "us_phone").trim(), ref = str(p, "refer_by");
        if (email.isEmpty() || phone.isEmpty() || str(p, "us_name").trim().isEmpty() || str(p, "us_pass").isEmpty())
            return listFail("Please fill all the fields");
        if (userBy(email) != null) return listFail("Email already registered");
        if (userBy(phone) != null) return listFail("Mobile number already registered");
        if (!ref.isEmpty() && find("users", "refer_code", ref) == null) return listFail("Invalid referral code");
        String id = newId();
        JsonObject u = obj("id", id, "us_name", str(p, "us_name"), "us_email", email, "user_profile_img", "", "us_phone", phone,
                "register_from", str(p, "register_from"), "us_pass", str(p, "us_pass"), "refer_code", "REF" + id, "refer_by", ref,
                "isActive", "0", "created_on", now(), "mobile_token", str(p, "mobile_token"), "_wallet", 0.0, "_blocked", "0");
        arr("users").add(u);
        sendOtp(u);
        return list("Registered successfully, a verification code has been sent", out(u));
    }

    private JsonObject updateProfile(JsonObject u, Map<String, String> p) {
        if (u == null) return listFail("User not found");
        String email = str(p, "us_email").trim(), phone = str(p, "us_phone").trim();
        if (email.isEmpty() || phone.isEmpty() || str(p, "us_name").trim().isEmpty() || str(p, "us_pass").isEmpty())
            return listFail("Please fill all the fields");
        JsonObject other = userBy(email);
        if (other != null && other != u) return listFail("Email already registered");
        other = userBy(phone);
        if (other != null && other != u) return listFail("Mobile number already registered");
        u.addProperty("us_name", str(p, "us_name"));
        u.addProperty("us_email", email);
        u.addProperty("us_phone", phone);
        u.addProperty("us_pass", str(p, "us_pass"));
        return list("Profile updated successfully", out(u));
    }

    private JsonObject addMoney(JsonObject u, Map<String, String> p) {
        if (u == null) return listFail("User not found");
        double amount = num(str(p, "wallet_amount"));
        if (amount <= 0) return listFail("Invalid amount");
        String txn = str(p, "transction_id");
        if (!txn.isEmpty() && find("wallet_history", "transction_id", txn) != null) return listFail("Transaction already recorded");
        JsonObject h = wallet(u, amount, str(p, "added_by"), txn, "", null, "", "");
        return list("Money added successfully", obj("id", s(h, "id"), "user_id", s(u, "id"), "user_name", s(u, "us_name"),
                "wallet_amount", money(amount), "transction_id", txn, "added_by", str(p, "added_by"), "added_on", s(h, "created_on")));
    }

    private JsonObject astrologers(Map<String, String> p) {
        String search = str(p, "search_name").trim().toLowerCase(Locale.ROOT), key = str(p, "order_by");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : each("astrologers"))
            if (s(a, "display_name").toLowerCase(Locale.ROOT).contains(search)) l.add(astroOut(a));
        if (!key.isEmpty()) {
            Comparator<JsonObject> c = (x, y) -> {
                String sx = s(x, key), sy = s(y, key);
                return sx.matches("[0-9.]+") && sy.matches("[0-9.]+") ? Double.compare(num(sx), num(sy)) : sx.compareToIgnoreCase(sy);
            };
            l.sort("desc".equalsIgnoreCase(str(p, "sort_by")) ? c.reversed() : c);
        }
        return l.isEmpty() ? listFail("No astrologer found") : list("Astrologers", l.toArray());
    }

    /** One astrologer as the lists read it: prices after discount, busy flags, rating and review count. */
    private JsonObject astroOut(JsonObject a) {
        JsonObject o = out(a);
        String id = s(a, "id");
        o.addProperty("chat_per_mnt", money(price(a, "chat")));
        o.addProperty("per_min_charge", money(price(a, "call")));
        JsonObject chat = active("chat_orders", "astrolodger_id", id), call = active("calls", "astrolodger_id", id);
        o.addProperty("chat_status", is(a, "chat_status", "1") || chat != null ? "1" : "0");
        o.addProperty("call_status", is(a, "call_status", "1") || call != null ? "1" : "0");
        if (chat != null && is(chat, "chat_status", "accepted")) {
            long left = maxSeconds(user(s(chat, "user_id")), price(a, "chat")) - (ms() - (long) num(s(chat, "_start_ms"))) / 1000;
            o.addProperty("user_max_remain_time", String.valueOf(Math.max(0, left)));
        }
        List<JsonObject> reviews = where("reviews", "astroledger_id", id);
        double sum = 0;
        for (JsonObject r : reviews) sum += num(s(r, "review_rate"));
        o.addProperty("review_by_user", reviews.isEmpty() ? "" : money(sum / reviews.size()));
        o.addProperty("total_review", reviews.isEmpty() ? "" : String.valueOf(reviews.size()));
        return o;
    }

    private JsonObject astroBusy(JsonObject a) {
        if (a == null) return fail("Astrologer not found");
        JsonObject chat = active("chat_orders", "astrolodger_id", s(a, "id")), call = active("calls", "astrolodger_id", s(a, "id"));
        if (chat == null && call == null && !is(a, "chat_status", "1") && !is(a, "call_status", "1"))
            return obj("status", false, "message", "Astrologer is free", "data", new JsonArray());
        boolean inChat = chat != null || (call == null && is(a, "chat_status", "1"));
        JsonObject o = chat != null ? chat : call; // null when busy by the astrologer's own status
        return obj("status", true, "message", "Astrologer is busy", "request", inChat ? "chat" : "call",
                "request_time", s(o, inChat ? "created" : "created_on"), "User_Id", s(o, "user_id"), "User_name", s(o, "user_name"),
                "Order_id", s(o, inChat ? "chat_order_id" : "order_id"), "Astro_busy_in", inChat ? "Chat" : "Call",
                "Chat_status", s(o, inChat ? "chat_status" : "_state"), "data", new JsonArray());
    }

    private JsonObject userBusy(JsonObject u) {
        if (u == null) return obj("status", false, "message", "User not found");
        JsonObject chat = active("chat_orders", "user_id", s(u, "id")), call = active("calls", "user_id", s(u, "id"));
        if (chat != null)
            return obj("status", true, "message", "You are already busy", "User_busy_in", "Chat", "Astro_name", s(chat, "astro_name"),
                    "Astro_Price", s(chat, "astrolodger_price"), "Chat_status", s(chat, "chat_status"), "Order_id", s(chat, "chat_order_id"),
                    "Astro_Id", s(chat, "astrolodger_id"));
        if (call != null)
            return obj("status", true, "message", "You are already busy", "User_busy_in", "Call", "Astro_name", s(call, "astro_name"),
                    "Astro_Price", s(call, "astro_per_mnt_charges"), "Chat_status", s(call, "_state"), "Order_id", s(call, "order_id"),
                    "Astro_Id", s(call, "astrolodger_id"));
        return obj("status", false, "message", "User is free");
    }

    private JsonObject startChat(JsonObject u, JsonObject a) {
        String err = u == null ? "User not found" : a == null ? "Astrologer not found" : canConsult(u, a, "chat");
        if (err != null) return fail0(err);
        String id = newId();
        JsonObject o = obj("id", id, "chat_order_id", id, "astrolodger_id", s(a, "id"), "astro_name", s(a, "display_name"),
                "astrolodger_price", money(price(a, "chat")), "user_id", s(u, "id"), "user_name", s(u, "us_name"),
                "chat_start_time", "", "chat_end_time", "", "chat_status", "pending", "token", s(u, "mobile_token"), "created", now(),
                "request_time", now(), "amount_deduct", "0", "time_diff", "", "rejected_by", "", "reason_by", "", "chat_end_by", "",
                "update_chat_status", "", "message_status", "", "review_rate", "", "review_msg", "", "scratch_card_bonus", "");
        arr("chat_orders").add(o);
        log("chat request " + id + " from user " + s(u, "id") + " to astrologer " + s(a, "id") + " (accept: POST /astro/accept?chat_order_id=" + id + ")");
        return obj("status", "1", "message", "Chat request sent", "data", array(out(o)));
    }

    /** Why the user can't start a chat or call with this astrologer now, or null. */
    private String canConsult(JsonObject u, JsonObject a, String kind) {
        if (is(a, kind.equals("chat") ? "astro_chat_active" : "astro_call_active", "0")) return "Astrologer is offline";
        if (astroBusy(a).get("status").getAsBoolean()) return "Astrologer is busy. Please try after some time again.";
        if (userBusy(u).get("status").getAsBoolean()) return "You are already busy in a chat or call";
        int minutes = (int) num(s(db.getAsJsonObject("settings"), kind.equals("chat") ? "sec_time_chat" : "sec_time_call")) / 60;
        if (bal(u) < minutes * price(a, kind)) return "Insufficient balance, you need at least " + minutes + " minutes balance";
        return null;
    }

    String setChatStatus(JsonObject o, String status, String by, String reason) {
        if (!is(o, "chat_status", "pending")) return "Chat is already " + s(o, "chat_status");
        if (status.equals("accepted")) {
            o.addProperty("chat_start_time", now());
            o.addProperty("_start_ms", ms());
        } else if (status.equals("rejected")) {
            o.addProperty("rejected_by", by);
            o.addProperty("reason_by", reason);
            o.addProperty("chat_end_time", now());
        } else return "Invalid chat status " + status;
        o.addProperty("chat_status", status);
        o.addProperty("update_chat_status", status);
        return null;
    }

    String addMessage(JsonObject o, String by, String text, String file) {
        if (!is(o, "chat_status", "accepted")) return "Chat is not active";
        arr("messages").add(obj("id", newId(), "chat_order_id", s(o, "chat_order_id"), "astrolodger_id", s(o, "astrolodger_id"),
                "user_id", s(o, "user_id"), "user_name", s(o, "user_name"), "astro_name", s(o, "astro_name"), "message_by", by,
                "Msg_chat", file.isEmpty() ? text : "", "msg_upload", file, "created_on", now()));
        return null;
    }

    /** Ends an order: an accepted chat is charged per started minute (at most the balance); a pending one is cancelled. */
    String endChat(JsonObject o, String by) {
        String st = s(o, "chat_status");
        if (st.equals("completed") || st.equals("cancelled")) return null;
        if (st.equals("rejected")) return "Chat was rejected";
        o.addProperty("chat_end_time", now());
        o.addProperty("chat_end_by", by);
        if (st.equals("pending")) {
            o.addProperty("chat_start_time", now());
            o.addProperty("chat_status", "cancelled");
            return null;
        }
        JsonObject u = user(s(o, "user_id"));
        long secs = Math.max(0, (ms() - (long) num(s(o, "_start_ms"))) / 1000);
        double cost = Math.min(Math.max(1, Math.ceil(secs / 60.0)) * num(s(o, "astrolodger_price")), bal(u));
        wallet(u, -cost, "", "", "chat", find("astrologers", "id", s(o, "astrolodger_id")), s(o, "chat_start_time"), s(o, "chat_end_time"));
        o.addProperty("amount_deduct", money(cost));
        o.addProperty("time_diff", duration(secs));
        o.addProperty("chat_status", "completed");
        return null;
    }

    private JsonObject messages(JsonObject o, String msg) {
        return obj("status", "1", "message", msg, "data", array(where("messages", "chat_order_id", s(o, "chat_order_id")).toArray()));
    }

    private JsonObject addReview(Map<String, String> p) {
        boolean call = "call".equals(p.get("review_type"));
        JsonObject o = call ? find("calls", "order_id", p.get("chat_order_id")) : find("chat_orders", "chat_order_id", p.get("chat_order_id"));
        if (o == null) return fail("Order not found");
        if (!is(o, call ? "final_status" : "chat_status", "completed")) return fail("Only a completed order can be reviewed");
        if (!s(o, "review_rate").isEmpty()) return fail("Review already submitted");
        double rate = num(str(p, "review_rate"));
        if (rate <= 0 || rate > 5) return fail("Please provide rating");
        if (str(p, "review_msg").trim().isEmpty()) return fail("Please write review");
        o.addProperty("review_rate", money(rate));
        o.addProperty("review_msg", p.get("review_msg"));
        JsonObject u = user(s(o, "user_id"));
        arr("reviews").add(obj("id", newId(), "review_date", now(), "astroledger_id", s(o, "astrolodger_id"), "user_id", s(o, "user_id"),
                "user_name", u == null ? "" : s(u, "us_name"), "review_rate", money(rate), "review_comment", p.get("review_msg"),
                "review_msg", p.get("review_msg")));
        return ok("Review submitted successfully");
    }

    /** A scratch card is offered once per paid order (a share of its cost) and credited to the wallet when claimed. */
    private JsonObject scratch(String action, Map<String, String> p) {
        boolean call = "call".equals(p.get("scratch_type"));
        JsonObject o = call ? find("calls", "order_id", p.get("chat_order_id")) : find("chat_orders", "chat_order_id", p.get("chat_order_id"));
        if (o == null) return fail("Order not found");
        double cost = num(s(o, call ? "astro_totalcost" : "amount_deduct"));
        if (cost <= 0) return fail("No scratch card for this order");
        if (!s(o, "scratch_card_bonus").isEmpty()) return fail("Scratch card already used");
        if (action.equals("scratch_card_get")) {
            if (!o.has("_scratch_offer"))
                o.addProperty("_scratch_offer", Math.max(1, Math.round(cost * num(s(db.getAsJsonObject("settings"), "_scratch_percent")) / 100)));
            return obj("status", true, "message", "You got a scratch card", "bonus", money(num(s(o, "_scratch_offer"))));
        }
        if (!o.has("_scratch_offer")) return fail("Scratch card not offered for this order");
        double bonus = num(s(o, "_scratch_offer"));
        wallet(user(s(o, "user_id")), bonus, "scratch card", "", "", null, "", "");
        o.addProperty("scratch_card_bonus", money(bonus));
        return obj("status", true, "message", "Bonus added to your wallet", "bonus", money(bonus));
    }

    private JsonObject callAstrologer(JsonObject u, JsonObject a) {
        for (JsonObject c : each("calls")) c.remove("_live"); // a new request ends what the live data shows
        String err = u == null ? "User not found" : a == null ? "Astrologer not found" : canConsult(u, a, "call");
        if (err != null) return obj("success", false, "message", err);
        String id = newId();
        boolean answers = !is(a, "_answers_calls", "0");
        JsonObject c = obj("order_id", id, "call_id", "CALL" + id, "user_id", s(u, "id"), "user_name", s(u, "us_name"), "astrolodger_id", s(a, "id"),
                "astro_name", s(a, "display_name"), "astro_phone", s(a, "phone_number"), "astro_per_mnt_charges", money(price(a, "call")),
                "created_on", now(), "answered_seconds", "0", "astro_duration", "0:00 min", "astro_totalcost", "0",
                "final_status", answers ? "ringing" : "missed", "review_rate", "", "review_msg", "", "scratch_card_bonus", "",
                "_state", answers ? "ringing" : "missed", "_reads", 0, "_live", true);
        arr("calls").add(c);
        log("call " + s(c, "call_id") + " from user " + s(u, "id") + " to astrologer " + s(a, "id") + (answers ? "" : ": not answered"));
        return answers ? obj("success", true, "message", "Call originated successfully") : obj("success", false, "message", "Originate failed");
    }

    /**
     * Live data of one call (without an id, that of the last call request, or {} if it was refused): each read moves it on, ringing for the astrologer's
     * _ring_reads reads, then answered for _answer_reads reads, then ended (charged for _talk_seconds).
     */
    synchronized JsonObject liveCall(String callId) {
        JsonObject c = callId == null || callId.isEmpty() ? find("calls", "_live", "true") : find("calls", "call_id", callId);
        if (c == null) return new JsonObject();
        JsonObject a = find("astrologers", "id", s(c, "astrolodger_id"));
        int reads = (int) num(s(c, "_reads")) + 1, ring = (int) num(s(a, "_ring_reads")), talk = (int) num(s(a, "_answer_reads"));
        c.addProperty("_reads", reads);
        if (s(c, "_state").matches("ringing|answered"))
            c.addProperty("_state", reads <= ring ? "ringing" : reads <= ring + talk ? "answered" : "ended");
        if (is(c, "_state", "ended") && !is(c, "final_status", "completed")) {
            JsonObject u = user(s(c, "user_id"));
            double price = num(s(c, "astro_per_mnt_charges"));
            long secs = Math.min((long) num(s(a, "_talk_seconds")), maxSeconds(u, price));
            double cost = Math.min(Math.ceil(secs / 60.0) * price, bal(u));
            wallet(u, -cost, "", "", "call", a, s(c, "created_on"), now());
            c.addProperty("answered_seconds", String.valueOf(secs));
            c.addProperty("astro_duration", duration(secs));
            c.addProperty("astro_totalcost", money(cost));
            c.addProperty("final_status", "completed");
        }
        return obj("id", (int) num(s(c, "order_id")), "call_id", s(c, "call_id"), "state", s(c, "_state"), "type", "outbound",
                "source", s(user(s(c, "user_id")), "us_phone"), "destination", s(c, "astro_phone"), "agent_name", s(c, "astro_name"),
                "multiple_destination_name", s(c, "astro_name"), "multiple_destination_type", "agent", "direction", 1,
                "call_time", s(c, "created_on"), "created_at", s(c, "created_on"), "channel_id", "channel-" + s(c, "order_id"),
                "user_id", (int) num(s(c, "user_id")));
    }

    /** Payment-gateway order creation: only creates the order; nothing here ever marks one paid. */
    synchronized JsonObject paymentOrder(JsonObject body) {
        JsonElement amount = body.get("amount");
        // Any whole amount of 1 or more is accepted here, whereas Razorpay's order API rejects
        // amounts below its minimum of 100 subunits, that is ₹1 for INR.
        if (amount == null || !amount.isJsonPrimitive() || !amount.getAsJsonPrimitive().isNumber() || amount.getAsDouble() < 1 || amount.getAsDouble() % 1 != 0)
            return null;
        JsonObject o = obj("id", "order_" + newId(), "entity", "order", "amount", amount.getAsLong(), "amount_paid", 0,
                "amount_due", amount.getAsLong(), "currency", body.has("currency") ? body.get("currency").getAsString() : "INR",
                "receipt", body.has("receipt") ? body.get("receipt").getAsString() : "", "status", "created", "attempts", 0,
                "created_at", ms() / 1000);
        arr("payment_orders").add(o);
        log("payment order " + s(o, "id") + " created for " + amount + " " + s(o, "currency"));
        return o;
    }

    /** Images the data names: banners, astrologers' photos, the welcome image. */
    synchronized boolean hasImage(String name) {
        for (JsonObject b : each("banners")) if (s(b, "bamer_image").equals(name)) return true;
        for (JsonObject a : each("astrologers")) if (s(a, "profile_pic").equals(name)) return true;
        return s(db.getAsJsonObject("settings"), "welcome_image").equals(name);
    }

    /** What the astrologer's app would do: accept, reject, message, end; each answer carries the push the app would get. */
    synchronized JsonObject astro(String op, Map<String, String> p) {
        if (op.equals("advance")) {
            offsetMs += (long) (num(str(p, "seconds")) * 1000);
            return obj("status", true, "message", "Clock is now " + now());
        }
        JsonObject o = find("chat_orders", "chat_order_id", p.get("chat_order_id"));
        if (o == null) return fail("Order not found");
        String err, title;
        switch (op) {
            case "accept": err = setChatStatus(o, "accepted", "astrologer", ""); title = "Chat Accepted"; break;
            case "reject": err = setChatStatus(o, "rejected", "astrologer", str(p, "reason")); title = "Chat Rejected"; break;
            case "message": err = addMessage(o, "astrologer", str(p, "text"), ""); title = "Got a new message"; break;
            case "end": err = endChat(o, "astrologer"); title = "chat ended"; break;
            default: return fail("Unknown operation " + op);
        }
        if (err != null) return fail(err);
        log("astrologer " + op + " on chat " + s(o, "chat_order_id"));
        return obj("status", true, "message", title, "push",
                obj("title", title, "subtitle", s(o, "astro_name") + ": " + title, "chat_order_id", s(o, "chat_order_id")));
    }

    synchronized String lastOtp(String emailOrPhone) {
        return otps.get(emailOrPhone.trim().toLowerCase(Locale.ROOT));
    }

    // ---- helpers ----

    private void sendOtp(JsonObject u) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < (int) num(s(db, "_otp_length")); i++) code.append(random.nextInt(10));
        u.addProperty("_otp", code.toString());
        otps.put(s(u, "us_email").toLowerCase(Locale.ROOT), code.toString());
        otps.put(s(u, "us_phone"), code.toString());
        log("OTP " + code + " sent to " + s(u, "us_phone") + " / " + s(u, "us_email"));
    }

    private JsonObject wallet(JsonObject u, double amount, String addedBy, String txn, String reason, JsonObject a, String start, String end) {
        u.addProperty("_wallet", bal(u) + amount);
        JsonObject h = obj("id", newId(), "user_id", s(u, "id"), "user_name", s(u, "us_name"), "amount_added_by", amount > 0 ? addedBy : "",
                "astro_name", a == null ? "" : s(a, "display_name"), "astro_astroldger_id", a == null ? "" : s(a, "id"),
                "deduction_time_start", start, "deduction_time_end", end, "deduction_reason", reason,
                "wallet_amount_added", amount > 0 ? money(amount) : "", "wallet_amount_deduct", amount > 0 ? "" : money(-amount),
                "created_on", now(), "transction_id", txn);
        arr("wallet_history").add(h);
        return h;
    }

    private long maxSeconds(JsonObject u, double price) {
        return u == null || price <= 0 ? 0 : (long) Math.floor(bal(u) * 60 / price);
    }

    private static double price(JsonObject a, String kind) {
        boolean chat = kind.equals("chat");
        return num(s(a, chat ? "chat_per_mnt_amount" : "per_min_charge_amount"))
                * (100 - num(s(a, chat ? "chat_per_mnt_discnt" : "per_min_charge_percent"))) / 100;
    }

    private JsonObject active(String table, String key, String id) {
        for (JsonObject o : where(table, key, id))
            if (s(o, table.equals("calls") ? "_state" : "chat_status").matches("pending|accepted|ringing|answered")) return o;
        return null;
    }

    private JsonObject user(String id) {
        return find("users", "id", id);
    }

    private JsonObject userBy(String login) {
        String l = login == null ? "" : login.trim();
        for (JsonObject u : each("users"))
            if (!l.isEmpty() && (s(u, "us_email").equalsIgnoreCase(l) || s(u, "us_phone").equals(l))) return u;
        return null;
    }

    private JsonObject find(String table, String key, String value) {
        List<JsonObject> l = value == null || value.isEmpty() ? Collections.emptyList() : where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : each(table)) if (s(o, key).equals(value)) l.add(o);
        return l;
    }

    private List<JsonObject> each(String table) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(table)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonArray arr(String table) {
        if (!db.has(table)) db.add(table, new JsonArray());
        return db.getAsJsonArray(table);
    }

    private String newId() {
        long id = db.get("_next_id").getAsLong();
        db.addProperty("_next_id", id + 1);
        return String.valueOf(id);
    }

    private double bal(JsonObject u) {
        return num(s(u, "_wallet"));
    }

    private long ms() {
        return System.currentTimeMillis() + offsetMs;
    }

    private String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms()));
    }

    static void log(String msg) {
        System.out.println("[backend] " + msg);
    }

    private static String duration(long secs) {
        return String.format(Locale.US, "%d:%02d min", secs / 60, secs % 60);
    }

    static String money(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static boolean is(JsonObject o, String key, String value) {
        return s(o, key).equals(value);
    }

    private static String str(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    /** A copy without the stand-in's own "_" keys. */
    private static JsonObject out(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue());
        return c;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonArray array(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items)
            if (i instanceof JsonArray) for (JsonElement e : (JsonArray) i) a.add(out(e.getAsJsonObject()));
            else a.add(out((JsonObject) i));
        return a;
    }

    private static JsonObject list(String msg, Object... items) {
        return obj("status", true, "message", msg, "data", array(items));
    }

    private static JsonObject listFail(String msg) {
        return obj("status", false, "message", msg, "data", new JsonArray());
    }

    private static JsonObject ok(String msg) {
        return obj("status", true, "message", msg);
    }

    private static JsonObject fail(String msg) {
        return obj("status", false, "message", msg);
    }

    /** Refusal for the replies whose status is the string "1"/"0". */
    private static JsonObject fail0(String msg) {
        return obj("status", "0", "message", msg);
    }
}
