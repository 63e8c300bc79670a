package com.cymemex.eboxlibrary.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the image upload's parameters as BaseSignHelper signs a request, without the uuid.
 */
public class CommonImageSign extends BasePacket {

    /**
     * key-value-key-value-...: the pairs plus rand_str, timestamp and sign.
     */
    public static Map<String, String> setSign(String... keyValue) {
        CommonImageSign s = new CommonImageSign();
        s.initSend();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValue.length; i += 2) {
            map.put(keyValue[i], keyValue[i + 1]);
        }
        map.put("rand_str", s.rand_str);
        map.put("timestamp", String.valueOf(s.timestamp));
        map.put("sign", s.sign);
        return map;
    }
}
