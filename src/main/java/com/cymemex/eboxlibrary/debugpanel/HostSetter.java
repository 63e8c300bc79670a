/*
 * Contract the debug host panel uses to read, select and persist hosts.
 */
package com.cymemex.eboxlibrary.debugpanel;

import java.util.List;

public interface HostSetter {
    void saveHosts();

    String getHost();

    void setHost(String host);

    List<String> getHosts();
}
