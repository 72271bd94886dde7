/*
 * Builds a parent floating button in the bottom-right corner that expands into child views placed
 * above and to its left, all held in one RelativeLayout returned by getParentView. Children are
 * placed through addChildFloatingButton. It computes their coordinates from the parent button's
 * position and a row and column level, and records the levels by view id. It then hands the view
 * to setChildFloatingButton, which adds it hidden. Clicking the parent button calls
 * refreshAnimations, which scales the children in or out and tracks the open state in isFabOpen.
 * updateScreenProperties re-runs placement from the stored levels, and placement depends on call
 * order because refColumnX carries the last placed child's x into the next one.
 */
package com.brarefen.ar.controllers.views.floatingtree;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarefen.ar.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FloatingActionButtonTree implements View.OnClickListener {
    //view to store floating buttons
    RelativeLayout parentView;
    //Parent floating action button. This button is the lead of all others
    public ImageView fab;

    public int numOfElementsPerRow = 6;
    //All floating action buttons
    ArrayList<ViewGroup> floatingActionButtons;
    /**
     * Boxed Boolean flipped by refreshAnimations, expandButtons and collapseButtons; it starts
     * false, so the first parent click expands.
     */
    private Boolean isFabOpen = false;
    private boolean isScreenPropertiesChanged = false;
    private long animationDuration = 200;
    /**
     * Width seen at construction or at the last reposition; a different width passed to
     * updateScreenProperties triggers the parent button's x/y swap.
     */
    private int previousScreenWidth;
    /**
     * Maps a child view's id to a two-item list [y_level, x_level], so children sharing an id
     * overwrite each other's entry.
     */
    private HashMap<Integer, ArrayList> elementLevels;

    //Animations
    private Animation fab_open, fab_close;
    /**
     * Each set is built on the first toggle in its direction and reused afterwards, so its pivot
     * stays at the parent button's centre as it was at that first toggle.
     */
    private AnimationSet animationSetExpand, animationSetCollapse;

    private int elementWidth, elementHeight;
    private Context context;

    //Positions - static elements
    float refColumnX = 0, padding = 0;

    /**
     * The window dimens
     */
    int windowHeight = 0, windowWidth = 0;
    private int paddingOfParentButton;
    RelativeLayout.LayoutParams childLayoutParams;

    /**
     * Constructor for the tree
     *
     * @param c      The context.
     * @param height View height dimen
     * @param width  View width dimen
     */
    public FloatingActionButtonTree(Context c, int height, int width) {
        context = c;
        windowHeight = height;
        windowWidth = width;
        //Element levels
        elementLevels = new HashMap<>();

        //Parent view
        parentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_floating_tree_parent, null);

        //Animations
        fab_open = AnimationUtils.loadAnimation(context, R.anim.fab_open);
        fab_open.setInterpolator(new LinearInterpolator());
        fab_close = AnimationUtils.loadAnimation(context, R.anim.fab_close);

        //Parent floating action button
        fab = (ImageView) LayoutInflater.from(context).inflate(R.layout.layout_floating_action_button, null);

        //Layout to store childs floating action buttons
        floatingActionButtons = new ArrayList<>();
        fab.setOnClickListener(this);
        parentView.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        //Adding parent button to screen
        parentView.addView(fab);

        paddingOfParentButton = dpToPx(10);
        previousScreenWidth = width;
        // Each child cell is the child button dimension plus padding wide, and one more padding
        // tall; e.g. a 40px dimen and 10px padding give a 50 by 60 cell.
        elementWidth = (int) context.getResources().getDimension(R.dimen.floating_child_button_dimen);
        elementWidth += paddingOfParentButton;
        elementHeight = elementWidth + paddingOfParentButton;

        //Parent button dimens
        int parent_button_dimen = (int) (context.getResources().getDimension(R.dimen.floating_button_dimen));

        //Setting parent properties
        fab.setX(width - parent_button_dimen - paddingOfParentButton);
        // Together with the x above, this insets the parent button from the right and bottom edges
        // by the padding.
        fab.setY(height - parent_button_dimen - paddingOfParentButton);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                parent_button_dimen, parent_button_dimen);

        fab.setLayoutParams(layoutParams);
    }

    /**
     * Repositions every registered child from its stored levels with the same formula as
     * addChildFloatingButton. Every child must have an elementLevels entry for its id, as it does
     * when added through addChildFloatingButton.
     */
    private void changeAllElementPositions(int width, int height) {
        isScreenPropertiesChanged = previousScreenWidth != width;

        //If width changed, swap the parent button's x and y
        if (isScreenPropertiesChanged) {
            // On a width change the parent button's x and y are exchanged, and the children below
            // are then placed relative to its new position.
            float tempX = fab.getX();
            fab.setX(fab.getY());
            fab.setY(tempX);
            isScreenPropertiesChanged = false;
            this.previousScreenWidth = width;
        }

        //Rendering all elements based on its levels
        for (int i = 0; i < floatingActionButtons.size(); i++) {
            ArrayList element = elementLevels.get(floatingActionButtons.get(i).getId());

            int y_level = (int) element.get(0);
            int x_level = (int) element.get(1);

            float x = fab.getX();
            float y = fab.getY() - elementHeight * y_level + (elementHeight / 3) * y_level;

            if (x_level == 1) {
                x = x + (fab.getMeasuredWidth() / 2) - elementWidth / 2;
            } else {
                x = refColumnX - elementWidth;
            }

            // refColumnX carries this child's x to the next one in list order, so an x_level other
            // than 1 steps one cell left of the previously placed child.
            refColumnX = x;
            y -= (elementHeight / 2) * y_level;

            floatingActionButtons.get(i).setX(x);
            floatingActionButtons.get(i).setY(y);
        }
    }

    /**
     * Converts dp to pixels with the system display density, truncating; e.g. 10dp at density 2.0
     * gives 20px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Computes the child's position from the parent button and its levels, adds it hidden and
     * records the levels for repositioning. With elementHeight 60 and integer division, y_level 1
     * gives fab y - 60 + 20 - 30 = fab y - 70, and y_level 2 gives fab y - 140. x_level 1 centres
     * the child on the parent button; any other value puts it one cell left of the previously
     * added child, so each row is added starting from its x_level 1 child.
     */
    public void addChildFloatingButton(ViewGroup button, int y_level, int x_level) {
        float x = fab.getX();
        float y = fab.getY() - elementHeight * y_level + (elementHeight / 3) * y_level;

        if (x_level == 1) {
            // Uses the measured width, so the parent button must already be measured for this
            // centring to line up.
            x = x + (fab.getMeasuredWidth() / 2) - elementWidth / 2;
        } else {
            x = refColumnX - elementWidth;
        }

        refColumnX = x;
        y -= (elementHeight / 2) * y_level;

        setChildFloatingButton(button, x, y);

        // Index 0 holds y_level and index 1 holds x_level, read back in that order by
        // changeAllElementPositions.
        ArrayList levels = new ArrayList();
        levels.add(y_level);
        levels.add(x_level);

        elementLevels.put(button.getId(), levels);
    }

    public void clearData() {

    }

    /**
     * Starts the close animation on every child and marks the tree closed; children stay VISIBLE
     * here, whereas refreshAnimations sets them GONE when its collapse ends. Every child must be a
     * RelativeLayout or the cast fails.
     */
    public void collapseButtons() {
        for (int i = 0; i < floatingActionButtons.size(); i++) {
            RelativeLayout childButton = (RelativeLayout) floatingActionButtons.get(i);
            childButton.startAnimation(fab_close);
            childButton.setVisibility(View.VISIBLE);
        }
        isFabOpen = false;
    }

    /**
     * Starts the open animation on every child, makes each visible and marks the tree open; the
     * same RelativeLayout cast applies.
     */
    public void expandButtons() {
        for (int i = 0; i < floatingActionButtons.size(); i++) {
            RelativeLayout childButton = (RelativeLayout) floatingActionButtons.get(i);
            childButton.startAnimation(fab_open);
            childButton.setVisibility(View.VISIBLE);
        }
        isFabOpen = true;
    }

    public void getElements() {

    }

    public View getParentView() {
        return parentView;
    }

    /**
     * The constructor registers this listener on the parent button, and only clicks whose id
     * matches it toggle the tree.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == fab.getId()) {
            refreshAnimations();
        }
    }

    /**
     * Toggles between collapsed and expanded; with no children the loops do nothing, but isFabOpen
     * still flips.
     */
    public void refreshAnimations() {
        if (isFabOpen) {
            for (int i = 0; i < floatingActionButtons.size(); i++) {
                if (animationSetCollapse == null) {
                    // The pivot is the parent button's centre in parent coordinates, and
                    // ScaleAnimation applies these values as absolute pixel offsets within each
                    // child's own bounds.
                    float centerX = fab.getX() + fab.getWidth() / 2.0F;
                    float centerY = fab.getY() + fab.getHeight() / 2.0F;
                    //Setting collapse animations
                    ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, centerX, centerY);
                    scale.setDuration(animationDuration);
                    animationSetCollapse = new AnimationSet(false);
                    animationSetCollapse.addAnimation(scale);
                    animationSetCollapse.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public final void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public final void onAnimationEnd(Animation animation) {
                            // Hides every child once the shared collapse animation ends, dropping
                            // them from layout.
                            for (int i = 0; i < floatingActionButtons.size(); i++) {
                                floatingActionButtons.get(i).setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public final void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                //Starting animation
                floatingActionButtons.get(i).startAnimation(animationSetCollapse);
            }
            isFabOpen = false;
        } else {
            for (int i = 0; i < floatingActionButtons.size(); i++) {
                if (animationSetExpand == null) {
                    float centerX = fab.getX() + fab.getWidth() / 2.0F;
                    float centerY = fab.getY() + fab.getHeight() / 2.0F;
                    //Setting expand animations
                    ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, centerX, centerY);
                    scale.setDuration(animationDuration);
                    animationSetExpand = new AnimationSet(false);
                    animationSetExpand.addAnimation(scale);
                }

                //Expand
                floatingActionButtons.get(i).setVisibility(View.VISIBLE);

                //Starting animation
                floatingActionButtons.get(i).startAnimation(animationSetExpand);
            }

            //Change state
            isFabOpen = true;
        }
    }

    /**
     * Detaches each child from parentView but leaves floatingActionButtons and elementLevels
     * filled, so later toggles or repositioning still iterate the removed views.
     */
    public void removeAllButtons() {
        for (int i = 0; i < floatingActionButtons.size(); i++) {
            parentView.removeView(floatingActionButtons.get(i));
            floatingActionButtons.get(i).invalidate();
        }
    }

    /**
     * Registers a view as a child at the given absolute position; it is added GONE and shows only
     * once expanded.
     */
    public void setChildFloatingButton(ViewGroup button, float x, float y) {
        //Getting the layout parameters
        childLayoutParams = new RelativeLayout.LayoutParams(
                elementWidth, elementHeight);

        button.setX(x);
        button.setY(y);
        // Every child gets the same elementWidth by elementHeight size, and childLayoutParams is
        // replaced on each call.
        button.setLayoutParams(childLayoutParams);
        // Guards against a null list, though the constructor already creates one.
        if (floatingActionButtons == null)
            floatingActionButtons = new ArrayList<>();
        floatingActionButtons.add(button);
        button.setVisibility(View.GONE);
        parentView.addView(button);
    }

    /**
     * Call with the new window size to re-place all children; height is passed through but not
     * used for placement.
     */
    public void updateScreenProperties(int width, int height) {
        changeAllElementPositions(width, height);
    }
}
