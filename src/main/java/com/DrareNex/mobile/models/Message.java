package com.DrareNex.mobile.models;

/**
 * A chat message with its text and the date it is shown with.
 */
public class Message {
    private final String mMessage;
    private final String mDate;

    public Message(String message, String date) {
        mMessage = message;
        mDate = date;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDate() {
        return mDate;
    }
}
