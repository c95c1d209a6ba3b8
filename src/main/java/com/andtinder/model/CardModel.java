package com.andtinder.model;

/**
 * One member on a card of the like game, with what the card does when it is tapped or swiped away.
 */
public class CardModel {

    private String id, username, login_status, gender, dob, city, age, user_image;
    private OnClickListener mOnClickListener;
    private OnCardDimissedListener mOnCardDimissedListener;

    public interface OnClickListener {
        void OnClickListener();
    }

    /** onLike for a right swipe or like(), onDislike for a left swipe or dislike(). */
    public interface OnCardDimissedListener {
        void onLike();

        void onDislike();
    }

    public CardModel(String id, String username, String login_status, String gender, String dob, String city, String age, String user_image) {
        this.id = id;
        this.username = username;
        this.login_status = login_status;
        this.gender = gender;
        this.dob = dob;
        this.city = city;
        this.age = age;
        this.user_image = user_image;
    }

    public String getusername() {
        return username;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getGender() {
        return gender;
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnCardDimissedListener(OnCardDimissedListener listener) {
        mOnCardDimissedListener = listener;
    }

    public OnCardDimissedListener getOnCardDimissedListener() {
        return mOnCardDimissedListener;
    }
}
