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

/**
 * Holds the three item lists and their RecyclerViews, and keeps the arrow rotation in step with
 * the bottom sheet.
 */
public final class BottomSheetPanel {
    public static int SECTION_LINKS = 1;
    public static int SECTION_ACTION = 2;
    public static int SECTION_SOCIAL = 3;
    /**
     * Eight-digit entries put alpha first (#AARRGGBB), so each array starts opaque and fades by
     * steps.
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
    public List<MODELMedia> linksItems = new ArrayList<>();
    public List<MODELMedia> actionItems = new ArrayList<>();
    public List<MODELMedia> socialItems = new ArrayList<>();
    public Context context;
    public View view;
    public RecyclerView linksList;
    public RecyclerView actionList;
    public RecyclerView socialList;
    ElementClickListener clickListener;
    private BottomSheetBehavior sheetBehavior;
    private ImageView arrowView;

    /**
     * With a null view no widgets are looked up and every view field stays null; collapse() guards
     * against that.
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
            sheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));
            sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Only the settled expanded and collapsed states turn the arrow; dragging or
                    // other states leave it as it was.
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

            // Rotation is also set here, so the arrow turns at once on tap rather than only when
            // the callback reports a settled state.
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * Acts only when the sheet is expanded. It does nothing for a panel built without a view,
     * since sheetBehavior is then null.
     */
    public final void collapse() {
        if (sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            arrowView.setRotation(0);
        }
    }

    public CodeListener createLinksClickListener() {
        return new BottomSheetPanel$3(this);
    }

    public CodeListener createActionClickListener() {
        return new BottomSheetPanel$4(this);
    }

    public CodeListener createSocialClickListener() {
        return new BottomSheetPanel$5(this);
    }

    public GridLayoutManager.SpanSizeLookup createLinksSpanSizeLookup() {
        return new BottomSheetPanel$6(this);
    }

    public GridLayoutManager.SpanSizeLookup createActionSpanSizeLookup() {
        return new BottomSheetPanel$7(this);
    }

    public GridLayoutManager.SpanSizeLookup createSocialSpanSizeLookup() {
        return new BottomSheetPanel$8(this);
    }
}
