package com.cymemex.eboxlibrary;

import java.io.Serializable;

/**
 * Serializable ad entry exposing its link, title, image and two flags.
 */
public interface IAdItem extends Serializable {
    String getAdUrl();
    String getTitle();
    String getImageUrl();
    boolean isOk();
    boolean isForce();
}
