/*
 * Serializable contract that describes a provider: whether it is an ebox, plus its id, name,
 * number and detail address.
 */
package com.cymemex.ebox.data;

import java.io.Serializable;

public interface IApplyCabinetInfo extends Serializable {
    boolean isEbox();
    String getProviderId();
    String getProviderName();
    String getProviderNumber();
    String getDetailAddress();
}
