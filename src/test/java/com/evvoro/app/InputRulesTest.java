/*
 * Unit tests for input rules that run without Robolectric or Android. They check each rule at its
 * boundaries: IFSC format and fixing its fifth character, masking an account to its last four
 * digits, chat text limits, creator bio normalization, how many device-lookup failures lead to a
 * retry or to sign-up, trusted media URLs and gift image URLs.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input, retry and URL rules that sign-up, chat, withdrawals, bios and media rest on. */
public class InputRulesTest {

    @Test
    public void withdrawalIfscAndAccountEnding() {
        // Lowercase input passes. A letter O in the fifth position, ten characters or null fail.
        assertTrue(WithdrawalInputRules.isValidIfsc("sbin0001234"));
        assertFalse(WithdrawalInputRules.isValidIfsc("SBINO001234"));
        assertFalse(WithdrawalInputRules.isValidIfsc("SBIN000123"));
        assertFalse(WithdrawalInputRules.isValidIfsc(null));
        // Only a fifth-character O is turned into 0, and other fifth characters are kept.
        // accountEnding keeps the last four digits, returns a shorter input whole and returns
        // empty for null.
        assertEquals("SBIN0001234", WithdrawalInputRules.normalizeIfscFifthCharacter("SBINO001234"));
        assertEquals("SBIN1001234", WithdrawalInputRules.normalizeIfscFifthCharacter("SBIN1001234"));
        assertEquals("6789", WithdrawalInputRules.accountEnding("123456789"));
        assertEquals("12", WithdrawalInputRules.accountEnding("12"));
        assertEquals("", WithdrawalInputRules.accountEnding(null));
    }

    @Test
    public void chatTextLimitsDigitsAndControls() {
        // The text is trimmed before it is checked, so a trailing newline passes but a blank
        // message fails.
        assertTrue(ChatTextValidator.isValidMessage("  hello there\n"));
        assertEquals("hello", ChatTextValidator.normalize("  hello "));
        assertFalse(ChatTextValidator.isValidMessage("   "));
        // Any digit fails, including fullwidth digits, which NFKC normalization turns into ASCII
        // digits. An inner carriage return fails too, and the limit is 500 characters.
        assertFalse(ChatTextValidator.isValidMessage("call me at 98"));
        assertFalse("fullwidth digits are caught after NFKC", ChatTextValidator.isValidMessage("\uFF19\uFF18"));
        assertFalse(ChatTextValidator.isValidMessage("a\rb"));
        assertTrue(ChatTextValidator.isValidMessage("a".repeat(500)));
        assertFalse(ChatTextValidator.isValidMessage("a".repeat(501)));
    }

    @Test
    public void creatorBioCollapsesInvisibleCharactersAndHidesPlaceholders() {
        // Zero-width characters and runs of whitespace collapse to one space. The 500-character
        // limit is counted after trimming.
        assertEquals("a b", CreatorBioRules.normalize("  a \u200B\t b  "));
        assertTrue(CreatorBioRules.isWithinLimit("x".repeat(500) + "   "));
        assertFalse(CreatorBioRules.isWithinLimit("x".repeat(501)));
        // The placeholder NULL, in any surrounding whitespace, is shown as empty. Ordinary text is
        // shown unchanged.
        assertEquals("", CreatorBioRules.forDisplay(" NULL "));
        assertEquals("none at all", CreatorBioRules.forDisplay("none at all"));
    }

    @Test
    public void deviceLookupRetriesOnceThenOpensSignup() {
        // Only the first failure gets a retry. Sign-up opens after the second failure.
        assertFalse(DeviceLookupRetryPolicy.shouldRetryAfterFailure(0));
        assertTrue(DeviceLookupRetryPolicy.shouldRetryAfterFailure(1));
        assertFalse(DeviceLookupRetryPolicy.shouldRetryAfterFailure(2));
        assertFalse(DeviceLookupRetryPolicy.shouldOpenSignupAfterFailure(1));
        assertTrue(DeviceLookupRetryPolicy.shouldOpenSignupAfterFailure(2));
    }

    @Test
    public void mediaUrlsOnlyUnderTrustedHttpsBases() {
        // HTTPS is required on the trusted bases, and an explicit port 443 is allowed. Plain HTTP,
        // any other port, user info, dot-dot segments, blank input and a path that only begins
        // with the base segment all fail.
        assertTrue(KarmaMediaUrls.isTrusted("https://api.mediahub.example/media/a/b.jpg"));
        assertTrue(KarmaMediaUrls.isTrusted("https://media.mediahub.example:443/v.mp4"));
        assertFalse(KarmaMediaUrls.isTrusted("http://api.mediahub.example/media/a.jpg"));
        assertFalse(KarmaMediaUrls.isTrusted("https://api.mediahub.example/media/../secret"));
        assertFalse(KarmaMediaUrls.isTrusted("https://api.mediahub.example:8443/media/a.jpg"));
        assertFalse(KarmaMediaUrls.isTrusted("https://user@media.mediahub.example/a.jpg"));
        assertFalse(KarmaMediaUrls.isTrusted("https://api.mediahub.example/mediafoo/a.jpg"));
        assertFalse(KarmaMediaUrls.isTrusted(" "));
    }

    @Test
    public void giftImageUrlKeepsOnlySafeServerUrls() {
        // A trimmed server URL under the gift media path is kept. Anything else falls back to a
        // URL built from the id and code arguments, here 7 and rose.
        String fallback = "https://api.service.example/media/7/rose.jpg";
        assertEquals("https://api.service.example/media/gifts/rose.png",
                ALL_URL.giftImageUrl(" https://api.service.example/media/gifts/rose.png ", "7", "rose"));
        assertEquals(fallback, ALL_URL.giftImageUrl("https://api.service.example/media/gifts/../x", "7", "rose"));
        assertEquals(fallback, ALL_URL.giftImageUrl("https://evil.example/media/gifts/rose.png", "7", "rose"));
        assertEquals(fallback, ALL_URL.giftImageUrl(null, "7", "rose"));
    }
}
