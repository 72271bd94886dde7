/*
 * Sets up a collapsible bottom sheet holding three grids (links, action and social) and routes
 * taps on their items to an ElementClickListener. The constructor finds the lists, the arrow and
 * the sheet in the given view. It keeps the arrow's rotation in step with the sheet state and lets
 * a tap on the arrow toggle the sheet. Callers fill linksItems, actionItems and socialItems and
 * build adapters and grid layout managers from the listeners and span lookups made by the factory
 * methods. Those objects read the lists at call time, so each list must match what its adapter
 * shows.
 */
package com.brarefen.ar.panels;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brarefen.ar.R;
import com.brarefen.ar.controllers.views.floatingtree.ElementClickListener;
import com.brarefen.ar.listeners.CodeListener;
import com.brarefen.ar.models.MODELMedia;

import java.util.ArrayList;
import java.util.List;

public final class BottomSheetPanel {
    public static int SECTION_LINKS = 1;
    public static int SECTION_ACTION = 2;
    public static int SECTION_SOCIAL = 3;
    /**
     * Six shades for each base color. The first entry is opaque, and the next five use alpha
     * prefixes d9, b3, 8c, 66 and 40, from roughly 85% down to 25% opacity.
     */
    public static String[] redColors = new String[]{"#ff0000", "#d9ff0000", "#b3ff0000", "#8cff0000", "#66ff0000", "#40ff0000"};
    public static String[] slateColors = new String[]{"#5E7C8B", "#d95E7C8B", "#b35E7C8B", "#8c5E7C8B", "#665E7C8B", "#405E7C8B"};
    public static String[] tealColors = new String[]{"#50B4C9", "#d950B4C9", "#b350B4C9", "#8c50B4C9", "#6650B4C9", "#4050B4C9"};
    private final String tag1 = "1";
    private final String tag2 = "2";
    private final String tag3 = "3";
    private final String tag4 = "4";
    private final String tag5 = "5";
    private final String tag6 = "6";
    private final String tag7 = "7";
    private final String tag8 = "8";
    private final String tag9 = "9";
    private final String tag10 = "10";
    private final String tag11 = "11";
    private final String tag12 = "12";
    private final String tag13 = "13";
    private final String tag14 = "14";
    private final String tag15 = "15";
    private final String tag16 = "16";
    private final String tag17 = "17";
    private final String tag18 = "18";
    private final String tag19 = "19";
    /**
     * Backing data for the three grids. The click listeners read these lists by index and the span
     * lookups read them by size, so changes must stay in step with the adapters.
     */
    public List<MODELMedia> linksItems = new ArrayList<>();
    public List<MODELMedia> actionItems = new ArrayList<>();
    public List<MODELMedia> socialItems = new ArrayList<>();
    public Context context;
    public View view;
    public RecyclerView linksList;
    public RecyclerView actionList;
    public RecyclerView socialList;
    /**
     * May be null, in which case every item tap is ignored.
     */
    ElementClickListener clickListener;
    private BottomSheetBehavior sheetBehavior;
    private ImageView arrowView;

    /**
     * With a null view, only context, view and listener are stored. sheetBehavior stays null, so
     * collapse does nothing, while the factory methods still return working objects.
     */
    public BottomSheetPanel(Context context, View view, ElementClickListener listener) {
        this.context = context;
        this.view = view;
        this.clickListener = listener;
        if (view != null) {
            linksList = (RecyclerView) view.findViewById(R.id.rvLinks);
            actionList = (RecyclerView) view.findViewById(R.id.rvAction);
            socialList = (RecyclerView) view.findViewById(R.id.rvSocial);
            arrowView = (ImageView) view.findViewById(R.id.ivArrow);
            // BottomSheetBehavior.from throws if the bottom_sheet view's layout params carry no
            // BottomSheetBehavior, so the layout must attach one.
            sheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));
            sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Only the expanded and collapsed states set the arrow, to 180 and 0 degrees.
                    // Dragging, settling and hidden leave the last rotation in place.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED && newState != BottomSheetBehavior.STATE_SETTLING) {
                        bottomSheet.findViewById(R.id.ivArrow).setRotation(180);
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED && newState != BottomSheetBehavior.STATE_SETTLING) {
                        bottomSheet.findViewById(R.id.ivArrow).setRotation(0);
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }

            });

            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any state other than collapsed, including expanded or mid-drag, makes a tap
                    // collapse the sheet. The rotation is set at once rather than waiting for the
                    // state callback.
                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        arrowView.setRotation(180);
                    } else {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        arrowView.setRotation(0);
                    }
                }
            });
        }
    }

    /**
     * Acts only on an expanded sheet. Calling it while collapsed, mid-drag or on a panel built
     * without a view does nothing.
     */
    public final void collapse() {
        if (sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            arrowView.setRotation(0);
        }
    }

    /**
     * Each factory returns a new object bound to this panel. The matching list is read at click or
     * layout time, not copied.
     */
    public CodeListener createLinksClickListener() {
        return new LinksClickListener(this);
    }

    public CodeListener createActionClickListener() {
        return new ActionClickListener(this);
    }

    public CodeListener createSocialClickListener() {
        return new SocialClickListener(this);
    }

    public GridLayoutManager.SpanSizeLookup createLinksSpanSizeLookup() {
        return new LinksSpanSizeLookup(this);
    }

    public GridLayoutManager.SpanSizeLookup createActionSpanSizeLookup() {
        return new ActionSpanSizeLookup(this);
    }

    public GridLayoutManager.SpanSizeLookup createSocialSpanSizeLookup() {
        return new SocialSpanSizeLookup(this);
    }

    static final class LinksClickListener implements CodeListener {
        final BottomSheetPanel panel;

        public LinksClickListener(BottomSheetPanel bottomSheetPanel) {
            this.panel = bottomSheetPanel;
        }

        /**
         * i is the tapped position in linksItems. A position past the end of the list makes get
         * throw IndexOutOfBoundsException.
         */
        @Override
        public final void onCode(int i) {
            if (this.panel.clickListener != null) {
                this.panel.clickListener.OnElementClick(this.panel.linksItems.get(i).getUniqueId());
            }
        }
    }

    static final class ActionClickListener implements CodeListener {
        final BottomSheetPanel panel;

        public ActionClickListener(BottomSheetPanel bottomSheetPanel) {
            this.panel = bottomSheetPanel;
        }

        @Override
        public final void onCode(int i) {
            // Same lookup as the links listener, against actionItems.
            if (this.panel.clickListener != null) {
                this.panel.clickListener.OnElementClick(this.panel.actionItems.get(i).getUniqueId());
            }
        }
    }

    static final class SocialClickListener implements CodeListener {
        final BottomSheetPanel panel;

        public SocialClickListener(BottomSheetPanel bottomSheetPanel) {
            this.panel = bottomSheetPanel;
        }

        @Override
        public final void onCode(int i) {
            // Same lookup as the links listener, against socialItems.
            if (this.panel.clickListener != null) {
                this.panel.clickListener.OnElementClick(this.panel.socialItems.get(i).getUniqueId());
            }
        }
    }

    /**
     * The sizes only add up to full rows if the GridLayoutManager was created with 12 spans.
     */
    static final class LinksSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        final BottomSheetPanel panel;

        // Items are laid out in groups of six on a 12-column grid: three per row, then two, then one;
        // the last items widen to fill an incomplete row.
        @Override
        public final int getSpanSize(int position) {
            // Examples: with 5 items, positions 0 to 2 take 4 each and positions 3 and 4 take 6
            // each. With 4 items, position 3 is last and takes 12. With 2 items, both take 6, and
            // a single item takes 12. Position 6 starts a new group, so with 8 items positions 6
            // and 7 take 6 each.
            switch (position % 6) {
                case 0: {
                    int next = position + 1;
                    if (panel.linksItems.size() - next == 0) {
                        return 12;
                    }
                    if (panel.linksItems.size() - next == 1) {
                        return 6;
                    }
                    return 4;
                }
                case 1: {
                    int next = position + 1;
                    if (panel.linksItems.size() - next == 0) {
                        return 6;
                    }
                    return 4;
                }
                case 2:
                    return 4;
                case 3:
                    if (panel.linksItems.size() - (position + 1) == 0) {
                        return 12;
                    }
                    return 6;
                case 4:
                    return 6;
                case 5:
                    return 12;
                // position % 6 lies between 0 and 5 for any non-negative position, so only a
                // negative position reaches this line.
                default:
                    throw new IllegalStateException("internal error");
            }
        }

        public LinksSpanSizeLookup(BottomSheetPanel bottomSheetPanel) {
            this.panel = bottomSheetPanel;
        }
    }

    static final class ActionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        final BottomSheetPanel panel;

        // Items are laid out in groups of six on a 12-column grid: three per row, then two, then one;
        // the last items widen to fill an incomplete row.
        @Override
        public final int getSpanSize(int position) {
            // Same sizing as the links grid, but counted against actionItems, so that list must
            // hold exactly what the action adapter shows.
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
                    throw new IllegalStateException("internal error");
            }
        }

        public ActionSpanSizeLookup(BottomSheetPanel bottomSheetPanel) {
            this.panel = bottomSheetPanel;
        }
    }

    static final class SocialSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        final BottomSheetPanel panel;

        // Items are laid out in groups of six on a 12-column grid: three per row, then two, then one;
        // the last items widen to fill an incomplete row.
        @Override
        public final int getSpanSize(int position) {
            // Same sizing as the links grid, but counted against socialItems, so that list must
            // hold exactly what the social adapter shows.
            switch (position % 6) {
                case 0: {
                    int next = position + 1;
                    if (panel.socialItems.size() - next == 0) {
                        return 12;
                    }
                    if (panel.socialItems.size() - next == 1) {
                        return 6;
                    }
                    return 4;
                }
                case 1: {
                    int next = position + 1;
                    if (panel.socialItems.size() - next == 0) {
                        return 6;
                    }
                    return 4;
                }
                case 2:
                    return 4;
                case 3:
                    if (panel.socialItems.size() - (position + 1) == 0) {
                        return 12;
                    }
                    return 6;
                case 4:
                    return 6;
                case 5:
                    return 12;
                default:
                    throw new IllegalStateException("internal error");
            }
        }

        public SocialSpanSizeLookup(BottomSheetPanel bottomSheetPanel) {
            this.panel = bottomSheetPanel;
        }
    }
}
