/*
 * Passes every checked-state change of a CompoundButton to DndHelper.applySwitchState, with the
 * button and its new state.
 */
package com.evvoro.app;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DndHelper.applySwitchState(buttonView, isChecked);
    }
}
