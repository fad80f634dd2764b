/*
 * Defines the shapes of JSON bodies as static nested classes of one holder. Each class holds only
 * fields and accessors, with no logic of its own. Gson fills them by reflection: the key named in
 * @SerializedName picks the field, or else the field name itself does, and a key missing from the
 * body leaves the field null, or false or 0 for the few primitive fields. Most classes use a
 * status/message/data envelope, but the type of data differs per class (list, single object,
 * String, Integer, Double), so the class used must match the payload. @Expose only has an effect
 * when the Gson instance is built to require it.
 */
package com.belvidor.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds no state and only groups the nested classes, so each one is referenced as
 * AllApiResponse.Name. Three nested classes share the simple name Data (Chat.Data, AboutUs.Data,
 * FetchUserVersionRes.Data), so references must be qualified by the enclosing class.
 */
public class AllApiResponse {


    /**
     * A single call record carried in FetchCallOrderId.data. answered_seconds is a String here but
     * the Integer answeredSeconds in AllCallRecord.Result, so a caller doing arithmetic must parse
     * it and handle null or non-numeric text.
     */
    public static class CallData {


        public String getOrder_id() {
            return order_id;
        }

        public String getAstro_name() {
            return astro_name;
        }

        public String getAnswered_seconds() {
            return answered_seconds;
        }

        /**
         * Each key here equals its field name, so the annotations only restate it. A renamed field
         * keeps its mapping only while the annotation still names the key.
         */
        @SerializedName("order_id")
        @Expose
        public String order_id;

        @SerializedName("answered_seconds")
        @Expose
        public String answered_seconds;

        @SerializedName("astro_name")
        @Expose
        public String astro_name;

    }

    /**
     * Wraps one CallData object under data rather than a list. status is a boxed Boolean that
     * stays null when the key is missing, so if (getStatus()) throws NullPointerException in that
     * case, while Boolean.TRUE.equals(getStatus()) does not.
     */
    public static class FetchCallOrderId {

        public String getMessage() {
            return message;
        }

        public Boolean getStatus() {
            return status;
        }

        public CallData getData() {
            return data;
        }

        @SerializedName("message")
        @Expose
        public String message;

        @SerializedName("status")
        @Expose
        public Boolean status;

        @SerializedName("data")
        @Expose
        public CallData data;

    }


    /**
     * Has no annotations, so the body key must be exactly status. Gson skips any other keys in the
     * body while decoding.
     */
    public static class UrlResponce {

        public Boolean getStatus() {
            return status;
        }

        private Boolean status;
    }

    /**
     * The private fields have no setters, yet Gson still fills them by reflection. user_id keeps
     * the underscore so that the field name matches the key without an annotation, and getUser_id
     * returns null when the key is absent.
     */
    public static class VerifyOtp {
        public String getMessage() {
            return message;
        }

        public Boolean getStatus() {
            return status;
        }

        public String getUser_id() {
            return user_id;
        }

        private String message;
        private String user_id;
        private Boolean status;
    }

    /**
     * bonus is kept as text. Gson's String mapping accepts number tokens, so a body value of 25
     * arrives as "25" and must be parsed before any arithmetic.
     */
    public static class ScratchResponce {
        public String getBonus() {
            return bonus;
        }

        public String getMessage() {
            return message;
        }

        public Boolean getStatus() {
            return status;
        }

        @SerializedName("bonus")
        @Expose
        public String bonus;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("status")
        @Expose
        public Boolean status;

    }

    /**
     * Some keys start with a capital (User_Id, User_name, Order_id, Astro_busy_in, Chat_status),
     * while request, request_time, status, message and data are lowercase. Key matching is
     * case-sensitive, so a body that sends user_id leaves userId null.
     */
    public static class AstroBusyStatusRes {

        @SerializedName("request")
        @Expose
        public String request;

        @SerializedName("request_time")
        @Expose
        public String request_time;

        @SerializedName("User_Id")
        @Expose
        public String userId;

        @SerializedName("User_name")
        @Expose
        public String userName;

        @SerializedName("Order_id")
        @Expose
        public String orderId;

        @SerializedName("status")
        @Expose
        public Boolean status;

        @SerializedName("message")
        @Expose
        public String message;

        @SerializedName("Astro_busy_in")
        @Expose
        public String astroBusyIn;

        @SerializedName("Chat_status")
        @Expose
        public String chatStatus;

        /**
         * The elements are typed Object, so Gson builds each one from its JSON shape: objects
         * become maps, arrays become lists, text becomes String and numbers become Double (a 3
         * arrives as 3.0). Callers must check and cast each element.
         */
        @SerializedName("data")
        @Expose
        public List<Object> data = null;
    }

    /**
     * Can be read only through its getters. data holds Chat.Data messages and is null, not empty,
     * when the key is missing, so check for null before iterating.
     */
    public static class Chat {

        public Boolean getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public List<Data> getData() {
            return data;
        }

        @SerializedName("status")
        @Expose
        private Boolean status;

        @SerializedName("message")
        @Expose
        private String message;

        @SerializedName("data")
        @Expose
        private List<Data> data = null;


        /**
         * One message row. setUserId is the only mutator, letting a caller overwrite the decoded
         * user_id value after parsing; every other field keeps what the body supplied.
         */
        public static class Data {

            public String getId() {
                return id;
            }

            public String getChatOrderId() {
                return chatOrderId;
            }

            public String getAstrolodgerId() {
                return astrolodgerId;
            }


            public String getUserId() {
                return userId;
            }

            /**
             * Replaces the value read from user_id. Nothing else in this class reads it, so the
             * change only affects later getUserId calls.
             */
            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getUserName() {
                return userName;
            }

            public String getAstroName() {
                return astroName;
            }

            public String getMessageBy() {
                return messageBy;
            }

            public String getMsgChat() {
                return msgChat;
            }

            public String getMsgUpload() {
                return msgUpload;
            }

            public String getCreatedOn() {
                return createdOn;
            }

            @SerializedName("id")
            @Expose
            private String id;

            @SerializedName("chat_order_id")
            @Expose
            private String chatOrderId;

            @SerializedName("astrolodger_id")
            @Expose
            private String astrolodgerId;

            @SerializedName("user_id")
            @Expose
            private String userId;

            @SerializedName("user_name")
            @Expose
            private String userName;

            @SerializedName("astro_name")
            @Expose
            private String astroName;

            @SerializedName("message_by")
            @Expose
            private String messageBy;

            /**
             * The key Msg_chat starts with a capital M, unlike the other keys of this row. An
             * annotation using msg_chat would leave msgChat null for bodies that send Msg_chat.
             */
            @SerializedName("Msg_chat")
            @Expose
            private String msgChat;

            @SerializedName("msg_upload")
            @Expose
            private String msgUpload;

            @SerializedName("created_on")
            @Expose
            private String createdOn;
        }

    }

    /**
     * Uses the same envelope, but data is a single String. A body whose data is an array or object
     * makes decoding fail with a syntax exception rather than yield null.
     */
    public static class ResponceData {

        @SerializedName("status")
        @Expose
        public Boolean status;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("data")
        @Expose
        public String data;

    }

    /**
     * data is a list, and each Datum holds one support email and one support number. A caller
     * reading a single contact must guard against a null or empty list before taking element 0.
     */
    public static class Support {

        @SerializedName("status")
        @Expose
        public Boolean status;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("data")
        @Expose
        public List<Datum> data = null;

        public static class Datum {

            @SerializedName("support_email")
            @Expose
            public String supportEmail;
            @SerializedName("support_number")
            @Expose
            public String supportNumber;

        }

    }

    /**
     * The data list is public and is null when the key is absent. Each item pairs a page value
     * with a title and short and long descriptions.
     */
    public static class AboutUs {

        @SerializedName("status")
        @Expose
        public Boolean status;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("data")
        @Expose
        public List<Data> data = null;

        /**
         * This is a different class from Chat.Data even though the simple name is the same.
         * Importing one hides the other, so write AboutUs.Data in shared code.
         */
        public static class Data {

            @SerializedName("id")
            @Expose
            public String id;
            @SerializedName("page")
            @Expose
            public String page;
            @SerializedName("title")
            @Expose
            public String title;
            @SerializedName("short_desc")
            @Expose
            public String shortDesc;
            @SerializedName("long_desc")
            @Expose
            public String longDesc;

        }

    }

    /**
     * A paged list of call records. size, limit, page and count are boxed Integers, so any of them
     * can be null, and results holds one Result per record.
     */
    public static class AllCallRecord {

        @SerializedName("size")
        @Expose
        public Integer size;
        @SerializedName("limit")
        @Expose
        public Integer limit;
        @SerializedName("page")
        @Expose
        public Integer page;
        @SerializedName("count")
        @Expose
        public Integer count;
        @SerializedName("results")
        @Expose
        public List<Result> results = null;

        /**
         * Fields typed Object are filled by Gson as String, Double, Boolean, map or list,
         * depending on the value, so each needs a type check before use. charges, id,
         * minutesConsumed, callDuration and answeredSeconds are Integer.
         */
        public static class Result {

            @SerializedName("agent_name")
            @Expose
            public Object agentName;
            @SerializedName("uuid")
            @Expose
            public String uuid;
            @SerializedName("time")
            @Expose
            public String time;
            @SerializedName("direction")
            @Expose
            public String direction;
            @SerializedName("id")
            @Expose
            public Integer id;
            @SerializedName("date")
            @Expose
            public String date;
            @SerializedName("missed_agents")
            @Expose
            public List<Object> missedAgents = null;
            @SerializedName("notes")
            @Expose
            public Object notes;
            @SerializedName("did_number")
            @Expose
            public String didNumber;
            /**
             * Integer decoding needs an exact whole number. A body sending 1.5 here fails the
             * whole parse with a syntax exception instead of rounding, and null leaves the field
             * null.
             */
            @SerializedName("charges")
            @Expose
            public Integer charges;
            @SerializedName("accountid")
            @Expose
            public String accountid;
            @SerializedName("agent_number")
            @Expose
            public Object agentNumber;
            @SerializedName("status")
            @Expose
            public String status;
            @SerializedName("hangup_cause")
            @Expose
            public String hangupCause;
            @SerializedName("client_number")
            @Expose
            public String clientNumber;
            @SerializedName("blocked_number_id")
            @Expose
            public Object blockedNumberId;
            @SerializedName("minutes_consumed")
            @Expose
            public Integer minutesConsumed;
            @SerializedName("recording_url")
            @Expose
            public Object recordingUrl;
            @SerializedName("broadcast_id")
            @Expose
            public Object broadcastId;
            @SerializedName("service")
            @Expose
            public String service;
            @SerializedName("call_id")
            @Expose
            public String callId;
            @SerializedName("reason")
            @Expose
            public Object reason;
            /**
             * The elements use CallFlow, which is nested in AllCallRecord rather than in Result,
             * so code outside this holder writes it as AllCallRecord.CallFlow.
             */
            @SerializedName("call_flow")
            @Expose
            public List<CallFlow> callFlow = null;
            @SerializedName("end_stamp")
            @Expose
            public String endStamp;
            @SerializedName("detailed_description")
            @Expose
            public Object detailedDescription;
            @SerializedName("dtmf_input")
            @Expose
            public Object dtmfInput;
            @SerializedName("agent_ring_time")
            @Expose
            public String agentRingTime;
            @SerializedName("call_duration")
            @Expose
            public Integer callDuration;
            @SerializedName("answered_seconds")
            @Expose
            public Integer answeredSeconds;
            @SerializedName("contact_details")
            @Expose
            public Object contactDetails;
            @SerializedName("description")
            @Expose
            public String description;
            @SerializedName("department_name")
            @Expose
            public Object departmentName;

        }

        /**
         * One step of a call's flow. time is an Integer, and the other six fields are text.
         */
        public static class CallFlow {

            @SerializedName("id")
            @Expose
            public String id;
            @SerializedName("time")
            @Expose
            public Integer time;
            @SerializedName("name")
            @Expose
            public String name;
            @SerializedName("value")
            @Expose
            public String value;
            @SerializedName("type")
            @Expose
            public String type;
            @SerializedName("num")
            @Expose
            public String num;
            @SerializedName("dialst")
            @Expose
            public String dialst;

        }

    }

    /**
     * Declares the same 19 keys with the same field types as LiveCallDataResp, so one JSON object
     * decodes into either class. A key added to one class is not picked up by the other.
     */
    public static class LiveCallStatus {

        @SerializedName("broadcast_no")
        @Expose
        public Object broadcastNo;
        @SerializedName("multiple_destination_type")
        @Expose
        public String multipleDestinationType;
        @SerializedName("did")
        @Expose
        public Object did;
        @SerializedName("call_id")
        @Expose
        public String callId;
        @SerializedName("sip_domain")
        @Expose
        public Object sipDomain;
        @SerializedName("user_id")
        @Expose
        public Integer userId;
        @SerializedName("channel_id")
        @Expose
        public String channelId;
        @SerializedName("destination")
        @Expose
        public Object destination;
        @SerializedName("agent_name")
        @Expose
        public String agentName;
        @SerializedName("broadcast_id")
        @Expose
        public Object broadcastId;
        @SerializedName("state")
        @Expose
        public String state;
        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("multiple_destination_name")
        @Expose
        public String multipleDestinationName;
        @SerializedName("call_time")
        @Expose
        public String callTime;
        @SerializedName("source")
        @Expose
        public String source;
        /**
         * direction is an Integer here but a String in AllCallRecord.Result, so values from the
         * two classes cannot be compared without a conversion.
         */
        @SerializedName("direction")
        @Expose
        public Integer direction;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("client_id")
        @Expose
        public Object clientId;

    }

    /**
     * data is a list of settings rows. A caller reading one settings set must check for null and
     * empty before taking element 0.
     */
    public static class GetAllSettingsRes {

        @SerializedName("status")
        @Expose
        public Boolean status;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("data")
        @Expose
        public List<GetAllSettingsModel> data = null;

        public static class GetAllSettingsModel {

            @SerializedName("id")
            @Expose
            public String id;
            /**
             * The JSON key, not the field name, decides the mapping. minTimeCall reads
             * sec_time_call, and minTimeChat below reads sec_time_chat, so renaming these fields
             * does not change which keys fill them.
             */
            @SerializedName("sec_time_call")
            @Expose
            public String minTimeCall;
            @SerializedName("sec_time_chat")
            @Expose
            public String minTimeChat;

            /**
             * The only getter in this class. Its field is public too, so callers can read
             * review_min_mnt either way.
             */
            public String getReview_min_mnt() {
                return review_min_mnt;
            }

            @SerializedName("review_min_mnt")
            @Expose
            public String review_min_mnt;
            @SerializedName("wait_time")
            @Expose
            public String waitTime;

            /**
             * Like every setting here, gst_deduct stays a String. A caller doing arithmetic must
             * parse it and handle null and non-numeric text.
             */
            @SerializedName("gst_deduct")
            @Expose
            public String gst_deduct;

            @SerializedName("welcome_image")
            @Expose
            public String welcome_image;

            @SerializedName("welcome_title")
            @Expose
            public String welcome_title;
        }
    }

    /**
     * data is a single Integer. A fractional value in the body fails the parse, and a missing key
     * leaves it null, so unboxing it to int throws.
     */
    public static class CheckAvailableBalanceForChatCall {

        @SerializedName("status")
        @Expose
        public Boolean status;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("data")
        @Expose
        public Integer data;

    }

    /**
     * Carries the updated chat rows as a list of ChatStatusUpdatedModel, whose 19 fields are all
     * Strings.
     */
    public static class UpdateAceeptRejectChatStatusRes {

        @SerializedName("status")
        @Expose
        public Boolean status;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("data")
        @Expose
        public List<ChatStatusUpdatedModel> data = null;

        public static class ChatStatusUpdatedModel {

            @SerializedName("id")
            @Expose
            public String id;
            @SerializedName("reason_by")
            @Expose
            public String reasonBy;
            @SerializedName("chat_status")
            @Expose
            public String chatStatus;
            @SerializedName("astrolodger_price")
            @Expose
            public String astrolodgerPrice;
            @SerializedName("amount_deduct")
            @Expose
            public String amountDeduct;
            @SerializedName("astrolodger_id")
            @Expose
            public String astrolodgerId;
            @SerializedName("chat_order_id")
            @Expose
            public String chatOrderId;
            @SerializedName("rejected_by")
            @Expose
            public String rejectedBy;
            @SerializedName("created")
            @Expose
            public String created;
            @SerializedName("token")
            @Expose
            public String token;
            @SerializedName("update_chat_status")
            @Expose
            public String updateChatStatus;
            @SerializedName("chat_end_time")
            @Expose
            public String chatEndTime;
            @SerializedName("chat_end_by")
            @Expose
            public String chatEndBy;
            @SerializedName("astro_name")
            @Expose
            public String astroName;
            @SerializedName("user_id")
            @Expose
            public String userId;
            @SerializedName("chat_start_time")
            @Expose
            public String chatStartTime;
            @SerializedName("message_status")
            @Expose
            public String messageStatus;
            @SerializedName("user_name")
            @Expose
            public String userName;
            @SerializedName("request_time")
            @Expose
            public String requestTime;

        }

    }

    /**
     * Capitalised keys such as User_busy_in, Astro_Price and Astro_Id are matched
     * case-sensitively. astroPrice stays text and needs parsing for arithmetic.
     */
    public static class UserBusyStatusRes {

        @SerializedName("status")
        @Expose
        public Boolean status;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("User_busy_in")
        @Expose
        public String userBusyIn;
        @SerializedName("Astro_name")
        @Expose
        public String astroName;
        @SerializedName("Astro_Price")
        @Expose
        public String astroPrice;
        @SerializedName("Chat_status")
        @Expose
        public String chatStatus;
        @SerializedName("Order_id")
        @Expose
        public String orderId;
        @SerializedName("Astro_Id")
        @Expose
        public String astroId;

    }

    /**
     * Has no annotations, so each field name is the key itself, which is why these fields are
     * snake_case. The rows carry the same 13 keys as EndChatMsgData.
     */
    public static class FetchCurrentChatUser {

        public String message;
        public Boolean status;
        /**
         * Null rather than empty when the body omits data, so check for null before iterating.
         */
        public List<FetchCurrentChatUserData> data = null;

        public static class FetchCurrentChatUserData {

            public String id;
            public String chat_order_id;
            public String astrolodger_id;
            public String user_id;
            public String user_name;
            public String astro_name;
            public String chat_start_time;
            public String chat_end_time;
            public String chat_status;
            public String astrolodger_price;
            public String token;
            public String created;
            public String amount_deduct;

        }

    }

    /**
     * The history rows add time_diff, review_rate, review_msg and scratch_card_bonus to those 13
     * chat-row keys. The outer class exposes public fields, while each item exposes only getters.
     */
    public static class ChatOrderHistoryRes {

        public String message;
        public Boolean status;
        public List<ChatOrderHistoryItem> data = null;

        public static class ChatOrderHistoryItem {

            public String getId() {
                return id;
            }

            public String getChat_order_id() {
                return chat_order_id;
            }

            public String getAstrolodger_id() {
                return astrolodger_id;
            }

            public String getAstro_name() {
                return astro_name;
            }

            public String getAstrolodger_price() {
                return astrolodger_price;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getChat_start_time() {
                return chat_start_time;
            }

            public String getChat_end_time() {
                return chat_end_time;
            }

            public String getChat_status() {
                return chat_status;
            }

            public String getToken() {
                return token;
            }

            public String getCreated() {
                return created;
            }

            public String getAmount_deduct() {
                return amount_deduct;
            }

            public String getTime_diff() {
                return time_diff;
            }

            public String getReview_rate() {
                return review_rate;
            }

            public String getReview_msg() {
                return review_msg;
            }

            public String getScratch_card_bonus() {
                return scratch_card_bonus;
            }

            /**
             * These fields are private and have no setters, so only reflective decoding sets them.
             * Each getter returns null for a key the body omits.
             */
            private String id;
            private String chat_order_id;
            private String astrolodger_id;
            private String user_id;
            private String user_name;
            private String astro_name;
            private String chat_start_time;
            private String chat_end_time;
            private String chat_status;
            private String astrolodger_price;
            private String token;
            private String created;
            private String amount_deduct;
            private String time_diff;
            private String review_rate;
            private String review_msg;
            private String scratch_card_bonus;


        }

    }

    /**
     * status is a String here, not a Boolean. A JSON true arrives as "true", so callers compare
     * text, e.g. "true".equals(getStatus()), instead of unboxing.
     */
    public static class EndChatMsgRes {

        public String getMessage() {
            return message;
        }

        public String getStatus() {
            return status;
        }

        public List<EndChatMsgData> getData() {
            return data;
        }

        public String message;
        public String status;
        public List<EndChatMsgData> data = null;

        /**
         * The getters cover six of the 13 public fields, and the other seven are read directly.
         */
        public static class EndChatMsgData {

            public String getChat_order_id() {
                return chat_order_id;
            }

            public String getAstrolodger_id() {
                return astrolodger_id;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getChat_start_time() {
                return chat_start_time;
            }

            public String getChat_end_time() {
                return chat_end_time;
            }

            public String getAstro_name() {
                return astro_name;
            }

            public String id;
            public String chat_order_id;
            public String astrolodger_id;
            public String user_id;
            public String user_name;
            public String astro_name;
            public String chat_start_time;
            public String chat_end_time;
            public String chat_status;
            public String astrolodger_price;
            public String token;
            public String created;
            public String amount_deduct;

        }

    }

    /**
     * Also keeps status as text. StartChatMsgData has 11 fields and lacks astrolodger_price and
     * amount_deduct, so those keys are dropped if the body sends them.
     */
    public static class StartChatMsgRes {

        public String message;
        public String status;
        public List<StartChatMsgData> data = null;

        public static class StartChatMsgData {

            public String id;
            public String chat_order_id;
            public String astrolodger_id;
            public String user_id;
            public String user_name;
            public String astro_name;
            public String chat_start_time;
            public String chat_end_time;
            public String chat_status;
            public String token;
            public String created;

        }

    }

    /**
     * status is a String here too. Each item's field Msg_chat keeps the capital M so that its name
     * equals the key Msg_chat, the same key that Chat.Data maps through an annotation.
     */
    public static class ChatWithAstroMessagesRes {

        public String message;
        public String status;
        public List<ChatWithAstroMessagesItem> data = null;

        public static class ChatWithAstroMessagesItem {

            public String id;
            public String astrolodger_id;
            public String user_id;
            public String Msg_chat;
            public String msg_upload;
            public String message_by;
            public String created_on;

        }

    }

    /**
     * version is read from the list's items. With a null or empty data list there is no version to
     * read, so guard before taking element 0.
     */
    public static class FetchUserVersionRes {

        public String message;
        public Boolean status;
        public List<Data> data = null;

        public static class Data {

            public String version;

        }

    }

    /**
     * UpdateProfileData and FetchMyProfileData declare the same 12 keys. UserLoginModel and
     * UserRegisterData declare the same set except user_profile_img.
     */
    public static class UpdateProfileRes {

        public String message;
        public Boolean status;
        public List<UpdateProfileData> data = null;

        public static class UpdateProfileData {

            public String id;
            public String us_name;
            public String us_email;
            public String user_profile_img;
            public String us_phone;
            public String register_from;
            public String us_pass;
            public String refer_code;
            public String refer_by;
            public String isActive;
            public String created_on;
            public String mobile_token;

        }

    }

    public static class FetchMyProfileRes {

        public String message;
        public Boolean status;
        public List<FetchMyProfileData> data = null;

        public static class FetchMyProfileData {

            public String id;
            public String us_name;
            public String us_email;
            public String user_profile_img;
            public String us_phone;
            public String register_from;
            public String us_pass;
            public String refer_code;
            public String refer_by;
            public String isActive;
            public String created_on;
            public String mobile_token;

        }

    }

    /**
     * data is a Double, so a fractional balance keeps its decimals, e.g. 150.5. It is null when
     * absent, so unboxing it without a check throws.
     */
    public static class FetchWalletTotalBalanceRes {

        public Boolean status;
        public String message;
        public Double data;

    }

    /**
     * Both wallet_amount_added and wallet_amount_deduct are Strings. Summing entries means parsing
     * each value and handling null and non-numeric text.
     */
    public static class FetchWalletHistoryRes {

        public Boolean status;
        public String message;
        public List<FetchWalletHistoryItem> data = null;

        public static class FetchWalletHistoryItem {

            public String id;
            public String user_id;
            public String user_name;
            public String amount_added_by;
            public String astro_name;
            public String astro_astroldger_id;
            public String deduction_time_start;
            public String deduction_time_end;
            public String deduction_reason;
            public String wallet_amount_added;
            public String wallet_amount_deduct;
            public String created_on;
            public String transction_id;

        }

    }

    /**
     * Can be read only through getters. getData returns the decoded list itself, so changes a
     * caller makes to that list show through this response object.
     */
    public static class AddWalletMoneyRes {

        public String getMessage() {
            return message;
        }

        public Boolean getStatus() {
            return status;
        }

        public List<AddWalletMoneyItem> getData() {
            return data;
        }

        private String message;
        private Boolean status;
        private List<AddWalletMoneyItem> data = null;

        public static class AddWalletMoneyItem {

            public String getId() {
                return id;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getWallet_amount() {
                return wallet_amount;
            }

            public String getTransction_id() {
                return transction_id;
            }

            public String getAdded_by() {
                return added_by;
            }

            public String getAdded_on() {
                return added_on;
            }

            private String id;
            private String user_id;
            private String user_name;
            private String wallet_amount;
            private String transction_id;
            private String added_by;
            private String added_on;
        }

    }

    /**
     * The envelope fields are private and annotated, and the getters are the only way to read
     * them. status and data are null when their keys are missing.
     */
    public static class CallHistoryResponse {

        public String getMessage() {
            return message;
        }

        public Boolean getStatus() {
            return status;
        }

        public List<CallHistoryModel> getData() {
            return data;
        }

        @SerializedName("message")
        @Expose
        private String message;

        @SerializedName("status")
        @Expose
        private Boolean status;

        @SerializedName("data")
        @Expose
        private List<CallHistoryModel> data = null;

        public static class CallHistoryModel {

            public String getOrderId() {
                return orderId;
            }

            public String getCreatedOn() {
                return createdOn;
            }

            public String getAstroPerMntCharges() {
                return astroPerMntCharges;
            }

            public String getAstroDuration() {
                return astroDuration;
            }

            public String getAstroPhone() {
                return astroPhone;
            }

            public String getAstroTotalcost() {
                return astroTotalcost;
            }

            public String getAstroName() {
                return astroName;
            }

            public String getFinalStatus() {
                return finalStatus;
            }

            public String getReview_rate() {
                return review_rate;
            }

            public String getReview_msg() {
                return review_msg;
            }

            public String getScratch_card_bonus() {
                return scratch_card_bonus;
            }

            @SerializedName("order_id")
            @Expose
            private String orderId;

            @SerializedName("created_on")
            @Expose
            private String createdOn;

            @SerializedName("astro_per_mnt_charges")
            @Expose
            private String astroPerMntCharges;

            @SerializedName("astro_duration")
            @Expose
            private String astroDuration;

            @SerializedName("astro_phone")
            @Expose
            private String astroPhone;

            @SerializedName("astro_totalcost")
            @Expose
            private String astroTotalcost;

            @SerializedName("astro_name")
            @Expose
            private String astroName;

            @SerializedName("final_status")
            @Expose
            private String finalStatus;

            @SerializedName("review_rate")
            @Expose
            private String review_rate;

            @SerializedName("review_msg")
            @Expose
            private String review_msg;

            @SerializedName("scratch_card_bonus")
            @Expose
            private String scratch_card_bonus;
        }

    }

    /**
     * Decodes the same keys into the same types as LiveCallStatus. Object fields receive whatever
     * JSON type the body sends, such as Double for a number.
     */
    public static class LiveCallDataResp {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("did")
        @Expose
        public Object did;
        @SerializedName("sip_domain")
        @Expose
        public Object sipDomain;
        @SerializedName("source")
        @Expose
        public String source;
        @SerializedName("channel_id")
        @Expose
        public String channelId;
        @SerializedName("destination")
        @Expose
        public Object destination;
        @SerializedName("call_id")
        @Expose
        public String callId;
        @SerializedName("state")
        @Expose
        public String state;
        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("multiple_destination_name")
        @Expose
        public String multipleDestinationName;
        @SerializedName("multiple_destination_type")
        @Expose
        public String multipleDestinationType;
        @SerializedName("call_time")
        @Expose
        public String callTime;
        @SerializedName("agent_name")
        @Expose
        public String agentName;
        @SerializedName("direction")
        @Expose
        public Integer direction;
        @SerializedName("broadcast_no")
        @Expose
        public Object broadcastNo;
        @SerializedName("broadcast_id")
        @Expose
        public Object broadcastId;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("client_id")
        @Expose
        public Object clientId;
        @SerializedName("user_id")
        @Expose
        public Integer userId;

    }

    /**
     * success is a primitive boolean, so a missing or null key leaves it false. isSuccess
     * therefore cannot tell an absent flag from a false one.
     */
    public static class ServotelCallResp {

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return success;
        }


        private String message;
        private boolean success;
    }

    /**
     * The three public text fields are named as the keys they produce when serialized. Under
     * Gson's default settings, any field left null is omitted from the output.
     */
    public static class RequestParamForCall {
        public String agent_number;
        public String caller_id;
        public String destination_number;
    }

    /**
     * The field name is uppercase so that it equals the key CHECKSUMHASH exactly, because no
     * annotation maps it.
     */
    public static class ChecksumResponse {
        public String CHECKSUMHASH;

    }

    /**
     * Each review row holds review_rate, review_comment and review_msg as separate Strings.
     * Numeric use of review_rate requires parsing it.
     */
    public static class AllAstroReviewsRes {

        public String message;
        public Boolean status;
        public List<AstroReviewModel> data = null;

        public static class AstroReviewModel {

            public String id;
            public String review_date;
            public String astroledger_id;
            public String user_id;
            public String user_name;
            public String review_rate;
            public String review_comment;
            public String review_msg;

        }

    }

    /**
     * Each item has the same fields as AllAstroForCallItemModel except per_min_charge_amount,
     * per_min_charge_percent and mobile_token. Every field is a String, including counts and
     * charges.
     */
    public static class AllAstroForChatRes {

        public String message;
        public Boolean status;
        public List<AllAstroForChatItem> data = null;

        public static class AllAstroForChatItem {

            public String id;
            public String real_name;
            public String display_name;
            public String user_type;
            public String refer_code;
            public String refer_by;
            public String user_address;
            public String user_city;
            public String user_state;
            public String user_country;
            public String user_pincode;
            public String user_email;
            public String alternate_number;
            public String phone_number;
            public String user_password;
            public String per_offline_report;
            public String per_min_charge;
            public String short_bio;
            public String long_bio;
            public String profile_pic;
            public String user_status;
            public String user_category;
            public String user_language;
            public String user_education;
            public String user_skill;
            public String other_portal;
            public String user_dob;
            public String user_experience;
            public String user_gender;
            public String user_pancard;
            public String user_id_proof;
            public String bank_account_type;
            public String bank_account_number;
            public String ifsc_code;
            public String user_max_remain_time;
            public String review_by_user;
            public String total_review;
            public String chat_status;
            public String call_status;
            public String chat_per_mnt;
            public String chat_per_mnt_discnt;
            public String chat_per_mnt_amount;
            public String created_on;
            public String astro_call_active;
            public String astro_chat_active;

        }

    }

    /**
     * Gson skips body keys that the class does not declare, so decoding a call-list body with the
     * chat-list class loses these three extra keys.
     */
    public static class AllAstroForCallRes {

        public String message;
        public Boolean status;
        public List<AllAstroForCallItemModel> data = null;

        public static class AllAstroForCallItemModel {

            public String id;
            public String real_name;
            public String display_name;
            public String user_type;
            public String refer_code;
            public String refer_by;
            public String user_address;
            public String user_city;
            public String user_state;
            public String user_country;
            public String user_pincode;
            public String user_email;
            public String alternate_number;
            public String phone_number;
            public String user_password;
            public String per_offline_report;
            public String per_min_charge;
            public String per_min_charge_amount;
            public String per_min_charge_percent;
            public String short_bio;
            public String long_bio;
            public String profile_pic;
            public String user_status;
            public String user_category;
            public String user_language;
            public String user_education;
            public String user_skill;
            public String other_portal;
            public String user_dob;
            public String user_experience;
            public String user_gender;
            public String user_pancard;
            public String user_id_proof;
            public String bank_account_type;
            public String bank_account_number;
            public String ifsc_code;
            public String user_max_remain_time;
            public String review_by_user;
            public String total_review;
            public String chat_status;
            public String call_status;
            public String chat_per_mnt;
            public String chat_per_mnt_discnt;
            public String chat_per_mnt_amount;
            public String created_on;
            public String astro_call_active;
            public String astro_chat_active;
            public String mobile_token;

        }

    }

    /**
     * The flag is astro_status rather than status, so the envelope classes would not read it.
     * UserStatusCheck has the same shape with user_status.
     */
    public static class AstroStatusCheck {
        public Boolean astro_status;
        public String message;
    }

    /**
     * Filled in code through setters and has no getters, so its values can be read only by
     * reflection, as serialization does. amount is an int and is always written, as 0 when unset,
     * while a null currency or payment_capture is omitted under Gson's default settings.
     */
    public static class Creadinals {
        /**
         * Stores the value without checks, so zero or negative amounts pass through unchanged.
         */
        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setPayment_capture(Boolean payment_capture) {
            this.payment_capture = payment_capture;
        }

        private int amount;
        private String currency;
        private Boolean payment_capture;
    }


    public static class UserStatusCheck {
        public Boolean user_status;
        public String message;
    }

    /**
     * Reads only the id key. Any other keys in the body are skipped, and getId returns null if the
     * key is missing.
     */
    public static class CreateOrder {
        public String getId() {
            return id;
        }

        @SerializedName("id")
        @Expose
        private String id;
    }


    /**
     * status is boxed and may be null, so it needs a null-aware check before branching on it.
     */
    public static class UserForgetPsdRes {
        public Boolean status;
        public String message;
    }

    /**
     * Login and registration rows share the same 11 keys. data is a list, so a caller reading one
     * row must check for null and empty before taking element 0.
     */
    public static class UserLoginRes {

        public String message;
        public Boolean status;
        public List<UserLoginModel> data = null;

        public static class UserLoginModel {

            public String id;
            public String us_name;
            public String us_email;
            public String us_phone;
            public String register_from;
            public String us_pass;
            public String refer_code;
            public String refer_by;
            public String isActive;
            public String created_on;
            public String mobile_token;

        }

    }

    public static class UserRegisterRes {

        public String message;
        public Boolean status;
        public List<UserRegisterData> data = null;

        public static class UserRegisterData {

            public String id;
            public String us_name;
            public String us_email;
            public String us_phone;
            public String register_from;
            public String us_pass;
            public String refer_code;
            public String refer_by;
            public String isActive;
            public String created_on;
            public String mobile_token;

        }

    }

    /**
     * The field names are the keys themselves, so renaming bamer_image or any other field changes
     * which key fills it and leaves that field null.
     */
    public static class BannerImgsRes {

        public String message;
        public Boolean status;
        public List<BannerModelItem> data = null;

        public static class BannerModelItem {

            public String id;
            public String bamer_image;
            public String banner_description;
            public String banner_link;
            public String banner_name;
            public String created_on;

        }

    }

}
