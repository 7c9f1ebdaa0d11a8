// Stand-in for the indoor location library's configuration (dead path: only built and passed on).
package com.autonavi.indoor.constant;

import android.content.Context;

public class Configuration {
    private final Context context;

    private Configuration(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Configuration build() {
            return new Configuration(context);
        }
    }
}
