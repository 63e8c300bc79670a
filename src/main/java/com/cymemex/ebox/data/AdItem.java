/*
 * Ad entry that Gson deserializes and exposes through the IAdItem interface; the getters return
 * fields as stored, and isOk decides whether the ad has not yet expired.
 */
package com.cymemex.ebox.data;

import com.google.gson.annotations.SerializedName;
import com.cymemex.eboxlibrary.IAdItem;

public class AdItem implements IAdItem {
    public String title;
    /**
     * Gson fills this field from the JSON key "dir", and fills ad_url below from the key "url".
     */
    @SerializedName("dir")
    public String image;
    public long create_time;
    public boolean force_flag;
    public long update_time;
    @SerializedName("url")
    public String ad_url;
    public long expire_time;
    public int image_id;
    public int id;
    public int type;
    public boolean status;


    @Override
    public boolean isOk() {
        // expire_time is compared in seconds, and the millisecond clock is truncated first, so at
        // 1000999 ms the value 1000 is not below an expire_time of 1000 and the ad counts as
        // expired.
        return System.currentTimeMillis() / 1000 < expire_time;
    }

    @Override
    public boolean isForce() {
        return force_flag;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getImageUrl() {
        return image;
    }

    @Override
    public String getAdUrl() {
        return ad_url;
    }
}
