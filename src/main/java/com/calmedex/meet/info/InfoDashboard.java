/*
 * Plain data holder for one user or list entry as shown on dashboard-style screens, mixing
 * profile, message, purchase, plan and location fields, all exposed as public mutable fields that
 * callers fill in directly. The package-private copy constructor duplicates every field so an
 * entry can be cloned within com.calmedex.meet.info and then edited independently.
 */
package com.calmedex.meet.info;

public class InfoDashboard {
    public String id;
    public String username;
    public String user_image;
    public String login_status;
    /**
     * gender, dob and visited_on start as empty strings, while every other String field stays null
     * until assigned, so readers of the remaining fields must handle null.
     */
    public String gender="";
    public String dob="";
    public String city;
    public String age;
    public String visited_on="";
    public String sent;
    public String kiss_url;
    public String is_varified;
    public String varified_by;
    public String title;
    public String friendRelationId;
    public String private_gallery_status;
    public String credits;
    public String transaction_id;
    public String purchase_type;
    public String price;
    public String created;
    public String message;
    public String messageId;
    public String message_time;
    /**
     * Of the two boolean flags, isFromChat starts false and isEnable (below) starts true, so a
     * freshly built entry is enabled and not chat-sourced.
     */
    public boolean isFromChat=false;
    public String crop_picture_path;
    public String picture_path;
    public String rate;
    public String plan_title;
    public String bm_plan_title;
    public String description;
    public String bm_description;
    public String plan_duration;
    public String bm_plan_duration;
    public String plan_price;
    public String free_credits;
    public String distance;
    public String direction;
    public String unread_message;
    public boolean isEnable = true;
    public String total_images;
    public String image_name_full;

    public InfoDashboard() {

    }

    /**
     * Copies each field from obj one by one; the strings are shared by reference, which is
     * harmless because String is immutable. A field added to the class must also be added here or
     * copies will leave it at its default.
     */
    InfoDashboard(InfoDashboard obj){
        this.id=obj.id;
        this.username=obj.username;
        this.user_image=obj.user_image;
        this.login_status=obj.login_status;
        this.gender=obj.gender;
        this.dob=obj.dob;
        this.city=obj.city;
        this.age=obj.age;
        this.visited_on=obj.visited_on;
        this.sent=obj.sent;
        this.kiss_url=obj.kiss_url;
        this.is_varified=obj.is_varified;
        this.varified_by=obj.varified_by;
        this.title=obj.title;
        this.friendRelationId = obj.friendRelationId;
        this.private_gallery_status = obj.private_gallery_status;
        this.credits = obj.credits;
        this.transaction_id = obj.transaction_id;
        this.purchase_type = obj.purchase_type;
        this.price = obj.price;
        this.created = obj.created;
        this.message = obj.message;
        this.messageId = obj.messageId;
        this.message_time = obj.message_time;
        this.isFromChat = obj.isFromChat;
        this.crop_picture_path = obj.crop_picture_path;
        this.picture_path = obj.picture_path;
        this.rate = obj.rate;
        this.plan_title = obj.plan_title;
        this.bm_plan_title = obj.bm_plan_title;
        this.description = obj.description;
        this.bm_description = obj.bm_description;
        this.plan_duration = obj.plan_duration;
        this.bm_plan_duration = obj.bm_plan_duration;
        this.plan_price = obj.plan_price;
        this.free_credits = obj.free_credits;
        this.distance= obj.distance;
        this.direction= obj.direction;
        this.unread_message= obj.unread_message;
        this.isEnable= obj.isEnable;
        this.total_images= obj.total_images;
        this.image_name_full= obj.image_name_full;

    }
}
