/*
 * Plain holder for the title, message, link and image of a share.
 */
package com.cymemex.ebox.data;

import com.cymemex.eboxlibrary.data.KeepFiled;

public class ShareInfo implements KeepFiled {
    public String title;
    public String message;
    public String url;
    public String img;
}
