package com.cymemex.eboxlibrary;

import java.util.List;

/**
 * Supplies a list of ad items typed by one IAdItem subtype.
 */
public interface IAdResponse<IADITEM extends IAdItem> {
    List<IADITEM> getAdList();
}
