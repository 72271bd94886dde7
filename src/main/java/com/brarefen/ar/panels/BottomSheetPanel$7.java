package com.brarefen.ar.panels;

import android.support.v7.widget.GridLayoutManager;

public final class BottomSheetPanel$7 extends GridLayoutManager.SpanSizeLookup {
    final BottomSheetPanel panel;

    // Items are laid out in groups of six on a 12-column grid: three per row, then two, then one;
    // the last items widen to fill an incomplete row.
    @Override
    public final int getSpanSize(int position) {
        // With 5 actions the spans are 4,4,4,6,6. With 4 they are 4,4,4,12. With 2 they are 6,6,
        // and 1 item gets 12. Each row sums to 12 only if the grid has twelve columns.
        switch (position % 6) {
            case 0: {
                int next = position + 1;
                if (panel.actionItems.size() - next == 0) {
                    return 12;
                }
                if (panel.actionItems.size() - next == 1) {
                    return 6;
                }
                return 4;
            }
            case 1: {
                int next = position + 1;
                if (panel.actionItems.size() - next == 0) {
                    return 6;
                }
                return 4;
            }
            case 2:
                return 4;
            case 3:
                if (panel.actionItems.size() - (position + 1) == 0) {
                    return 12;
                }
                return 6;
            case 4:
                return 6;
            case 5:
                return 12;
            default:
                // Reached only for a negative position, where the remainder is negative.
                throw new IllegalStateException("internal error");
        }
    }

    public BottomSheetPanel$7(BottomSheetPanel bottomSheetPanel) {
        this.panel = bottomSheetPanel;
    }
}
