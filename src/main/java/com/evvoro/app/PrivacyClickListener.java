/*
 * Routes clicks on the privacy screen to static Privacy methods: kind 0 opens the policy, 1 sends
 * the privacy email, and any other value starts account deletion, each given the screen and the
 * clicked view.
 */
package com.evvoro.app;

import android.view.View;

public final class PrivacyClickListener implements View.OnClickListener {
    public final int kind;
    public final Privacy privacy;

    public PrivacyClickListener(Privacy privacy,int kind ) {
        this.kind=kind;
        this.privacy = privacy;
    }
    @Override   public final void onClick(View v){
      switch (kind){
          case 0:
              Privacy.openPolicy(privacy, v);
              return;
          case 1:
              Privacy.emailPrivacy(privacy, v);
              return;
          default:
              Privacy.initDeleteAccount(privacy, v);
              return;
      }
    }
}
