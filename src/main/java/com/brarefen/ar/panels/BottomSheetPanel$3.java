package com.brarefen.ar.panels;

import com.brarefen.ar.listeners.CodeListener;

/**
 * Maps a tapped position in the links list to that item's unique id.
 */
public final class BottomSheetPanel$3 implements CodeListener {
    final BottomSheetPanel panel;

    public BottomSheetPanel$3(BottomSheetPanel bottomSheetPanel) {
        this.panel = bottomSheetPanel;
    }

    @Override
    public final void onCode(int i) {
        // With no listener the tap is dropped. An index outside linksItems throws.
        if (this.panel.clickListener != null) {
            this.panel.clickListener.OnElementClick(this.panel.linksItems.get(i).getUniqueId());
        }
    }
}
