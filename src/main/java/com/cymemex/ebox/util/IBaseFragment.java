/*
 * Fragment base whose sendRequest overloads go through IBaseActivity's static request helpers,
 * using the fragment's context.
 */
package com.cymemex.ebox.util;

import com.garrolia.xintent.IFindViewById;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.eboxlibrary.BaseFragment;
import com.cymemex.eboxlibrary.data.BaseResponseListener;

import java.util.Map;

public class IBaseFragment extends BaseFragment implements IFindViewById{

    /**
     * keyValue is turned into a map by IBaseActivity.keyValueMap and then sent through the Map
     * overload.
     */
    public void sendRequest(HttpCommand command, BaseResponseListener listener, Object... keyValue) {
        sendRequest(command, listener, IBaseActivity.keyValueMap(keyValue));
    }

    public void sendRequest(HttpCommand command, BaseResponseListener listener, Map<String, String> map) {
        IBaseActivity.sendRequest(context, command, listener, map);
    }
}
