package com.evvoro.app;

/** The label shown for a stored gender value. */
final class ProfileGenderDisplay {
    private ProfileGenderDisplay() {
    }

    /** "Male" and "Female", in any case and after trimming, have labels; anything else gives 0. */
    public static int labelFor(String gender) {
        String g = gender == null ? "" : gender.trim();
        if ("male".equalsIgnoreCase(g)) return R.string.profile_settings_gender_male;
        if ("female".equalsIgnoreCase(g)) return R.string.profile_settings_gender_female;
        return 0;
    }
}
