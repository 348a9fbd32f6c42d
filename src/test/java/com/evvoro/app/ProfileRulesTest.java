/*
 * Pins down the rule classes the profile screens use by calling each directly with sample input.
 * The rules cover name normalization and validation, the about text's limit and display form, and
 * status checks. They also cover the video preference, initials and gender labels, avatar URL
 * building and filtering, and name and region display in the selected script. @Config swaps in a
 * bare android.app.Application, so the app's own Application class does not run.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the profile screens apply to names, statuses, avatars and regions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileRulesTest {

    @Test
    public void nameIsNormalizedThenCheckedForEmptyLengthAndWords() {
        // Normalizing trims the ends, drops the zero-width space, and collapses the tab and spaces
        // between words into one space.
        assertEquals("Ravi K", ProfileNameRules.normalize("  Ravi \u200B\t K "));
        assertEquals(ProfileNameRules.Result.VALID, ProfileNameRules.validate(" Ravi  Kumar "));
        // A name made only of a zero-width space is empty after normalizing, the same result as
        // null.
        assertEquals(ProfileNameRules.Result.EMPTY, ProfileNameRules.validate(" \u200B "));
        assertEquals(ProfileNameRules.Result.EMPTY, ProfileNameRules.validate(null));
        // 15 characters is the longest name accepted, and 16 is too long.
        assertEquals(ProfileNameRules.Result.VALID, ProfileNameRules.validate("a".repeat(15)));
        assertEquals(ProfileNameRules.Result.TOO_LONG, ProfileNameRules.validate("a".repeat(16)));
        // Digits are refused, and a banned word is refused as a whole word, while the same letters
        // inside a longer word pass.
        assertEquals(ProfileNameRules.Result.NOT_ALLOWED, ProfileNameRules.validate("Raj 2"));
        assertEquals(ProfileNameRules.Result.NOT_ALLOWED, ProfileNameRules.validate("Sex Queen"));
        assertEquals(ProfileNameRules.Result.VALID, ProfileNameRules.validate("Sussex"));
    }

    @Test
    public void aboutHas45CharacterLimitAndHidesPlaceholders() {
        // Trailing spaces are not counted: 45 x's plus two spaces pass, while 46 x's fail.
        assertTrue(ProfileAboutRules.isWithinLimit("x".repeat(45) + "  "));
        assertFalse(ProfileAboutRules.isWithinLimit("x".repeat(46)));
        // A placeholder word such as none displays as empty, and other text has runs of spaces and
        // line breaks collapsed to single spaces.
        assertEquals("", ProfileAboutRules.forDisplay(" none "));
        assertEquals("Love is life", ProfileAboutRules.forDisplay(" Love  is\nlife"));
    }

    @Test
    public void statusRefusesPhonesAndAddressesBeforeWords() {
        assertEquals(ProfileStatusValidator.Result.VALID, ProfileStatusValidator.validate("Happy to talk"));
        // Contact checks come before the word check: the third status contains both a site and a
        // refused word, yet it reports the contact reason.
        assertEquals(ProfileStatusValidator.Result.PHONE_OR_ADDRESS_NOT_ALLOWED,
                ProfileStatusValidator.validate("call 98765 43210"));
        assertEquals(ProfileStatusValidator.Result.PHONE_OR_ADDRESS_NOT_ALLOWED,
                ProfileStatusValidator.validate("mail me: ravi.k@mail.com"));
        assertEquals(ProfileStatusValidator.Result.PHONE_OR_ADDRESS_NOT_ALLOWED,
                ProfileStatusValidator.validate("see www.site.in sex"));
        assertEquals(ProfileStatusValidator.Result.VULGARITY_NOT_ALLOWED,
                ProfileStatusValidator.validate("only sex talk"));
    }

    @Test
    public void videoPreferencePrefersStoredThenInitialThenOff() {
        // normalize maps word forms such as TRUE and no to 1 or 0, ignoring case and spaces, and
        // gives empty for anything else.
        assertEquals("1", ProfileVideoPreference.normalize(" TRUE "));
        assertEquals("0", ProfileVideoPreference.normalize("no"));
        assertEquals("", ProfileVideoPreference.normalize("maybe"));
        // resolveInitial keeps the stored value when it is valid, falls back to the initial value,
        // and gives 0 when neither is usable.
        assertEquals("0", ProfileVideoPreference.resolveInitial("0", "1"));
        assertEquals("1", ProfileVideoPreference.resolveInitial(null, "1"));
        assertEquals("0", ProfileVideoPreference.resolveInitial("x", null));
    }

    @Test
    public void initialsAndGenderLabels() {
        // Initials take the first letters of the first and last words, upper-cased, and skip
        // middle words; blank input gives empty.
        assertEquals("RS", ProfileInitials.fromName(" ravi kumar  singh "));
        // A single word gives just one letter, also outside the Latin script.
        assertEquals("\u0930", ProfileInitials.fromName("\u0930\u0935\u093F"));
        assertEquals("", ProfileInitials.fromName("  "));
        assertEquals(R.string.profile_settings_gender_female, ProfileGenderDisplay.labelFor(" FEMALE "));
        // A gender with no matching label maps to 0 instead of a string resource.
        assertEquals(0, ProfileGenderDisplay.labelFor("other"));
    }

    @Test
    public void avatarsComeFromTheMediaHostOnly() {
        String avatar = "https://api.mediahub.example/createacc/avatar/42/";
        // Only a plain digit id builds an avatar URL, after trimming, and a sign or a letter gives
        // empty.
        assertEquals(avatar, ProfileImages.publicAvatarUrl(" 42 "));
        assertEquals("", ProfileImages.publicAvatarUrl("-4"));
        assertEquals("", ProfileImages.publicAvatarUrl("4a"));
        assertTrue(ProfileImages.hasUsableProfileUrl(avatar));
        assertFalse(ProfileImages.hasUsableProfileUrl("https://evil.example/createacc/avatar/42/"));
        // An untrusted stored URL is replaced by the public avatar for the id, while a trusted
        // stored URL is kept as the display URL.
        assertEquals(avatar, ProfileImages.preferredProfileUrl("https://evil.example/p.jpg", "42"));
        String stored = "https://media.mediahub.example/p/42.jpg";
        assertEquals(stored, ProfileImages.preferredDisplayUrl(stored, "42"));
        // withCacheVersion drops the old v, keeps the other parameters and appends the new version
        // last; untrusted or blank input gives empty.
        assertEquals(stored + "?s=1&v=7", ProfileImages.withCacheVersion(stored + "?v=3&s=1", 7));
        assertEquals("", ProfileImages.withCacheVersion("https://evil.example/p.jpg", 7));
        assertEquals("", ProfileImages.withCacheVersion(" ", 7));
    }

    @Test
    public void aNameWithNgKeepsItsGInTheSelectedScript() {
        Context context = RuntimeEnvironment.getApplication();
        // Remembering hi as the selection makes later display calls in this test use the Hindi
        // script.
        KarmaLocaleManager.rememberSelection(context, "hi", false);
        assertEquals("\u0905\u0902\u0917\u0926", KarmaNameTransliterator.forDisplay(context, "Angad"));
    }

    @Test
    public void regionNamesAreCurrentAndFollowTheSelectedScript() {
        Context context = RuntimeEnvironment.getApplication();
        // Old region names map to current ones after trimming, known current names stay as they
        // are, and the literal text null displays as empty.
        assertEquals("Odisha", KarmaRegionDisplayNames.forDisplay(context, " orissa "));
        assertEquals("Pune", KarmaRegionDisplayNames.forDisplay(context, "Pune"));
        assertEquals("", KarmaRegionDisplayNames.forDisplay(context, "null"));
        KarmaLocaleManager.rememberSelection(context, "hi", false);
        String hindi = KarmaRegionDisplayNames.forDisplay(context, "Pune");
        // Once hi is selected, a region name must come back translated: not empty and not the
        // English name.
        assertFalse(hindi.isEmpty() || hindi.equals("Pune"));
        // With a language download marked pending, display falls back to the English name even
        // though hi is selected.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KarmaLocaleManager.PREF_DOWNLOAD_PENDING, true).commit();
        assertEquals("Pune", KarmaRegionDisplayNames.forDisplay(context, "Pune"));
    }
}
