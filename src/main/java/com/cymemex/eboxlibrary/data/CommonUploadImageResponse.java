package com.cymemex.eboxlibrary.data;

/**
 * Reply of the image upload (CommonImageUploadUtil): where the server keeps the file.
 */
public class CommonUploadImageResponse extends ResponsePacket<CommonUploadImageResponse.Data> {

    public static class Data implements KeepFiled {
        public String file_path;
    }
}
