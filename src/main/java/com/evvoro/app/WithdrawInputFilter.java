/*
 * Input filter that hands every edit to Withdraw_points.filterIfscCharacters. Under the
 * InputFilter contract, a null return keeps the edit and a non-null return replaces the inserted
 * text.
 */
package com.evvoro.app;

import android.text.InputFilter;
import android.text.Spanned;

public final class WithdrawInputFilter implements InputFilter {
    @Override // android.text.InputFilter
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return Withdraw_points.filterIfscCharacters(source, start, end, dest, dstart, dend);
    }
}
