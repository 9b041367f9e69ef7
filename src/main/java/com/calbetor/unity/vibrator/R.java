package com.calbetor.unity.vibrator;

public final class R {

    private R() {}

    public static final class string {
        public static final int app_name = 2131427407;

        private string() {}
    }
}
