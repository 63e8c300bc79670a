package com.garrolia.imagecaputer;

public final class R {
    public static final class xml {
        public static final int filepaths=0x7f050000;
    }
    public static final class string {
        public static final int file_provider_authority=0x7f070048;
    }
}
