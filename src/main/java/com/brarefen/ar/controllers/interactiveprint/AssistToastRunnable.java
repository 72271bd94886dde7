/*
 * Shows the fragment's assist toast; InvalidTargetToastRunnable posts it 5500 ms after the main
 * invalid-target toast.
 */
package com.brarefen.ar.controllers.interactiveprint;

final class AssistToastRunnable
        implements Runnable {
    final InvalidTargetToastRunnable owner;

    AssistToastRunnable ( InvalidTargetToastRunnable owner ) { this.owner = owner; }

    @Override
    public void run () { owner.fragment.invalidTargetAssistToast.show (); }
}
