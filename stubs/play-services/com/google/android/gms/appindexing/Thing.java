package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Play services app indexing (host service, not rebuilt): the indexed page.
 */
public class Thing {
    public static class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
