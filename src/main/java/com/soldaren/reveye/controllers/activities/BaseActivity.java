/*
 * Base activity that gives subclasses one reused progress dialog, fragment replacement into
 * R.id.container with a back stack entry, short toasts and a double-tap time check. Its touch
 * dispatch hides the soft keyboard when a touch ends outside a focused EditText, unless a subclass
 * sets hideKeyboardOnTouch to false.
 */
package com.soldaren.reveye.controllers.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.soldaren.reveye.R;

public class BaseActivity extends AppCompatActivity {

    protected long lastClickTime = 0;
    protected boolean hideKeyboardOnTouch = true;
    /**
     * Created on first use and kept, so its message and cancelable flag come from the first
     * showProgressDialog call; later calls only show it again.
     */
    private ProgressDialog progressDialog;
    public void showPleaseWait(){
        showProgress(getString(R.string.please_wait));
    }
    public void replaceFragment(Fragment fragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container,fragment);
        // The back stack entry lets popBackStack or Back restore the previous fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void showProgress(String msg){
        showProgressDialog(msg, false);
    }

    public void showProgressDialog(String msg, boolean isCancellable) {
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(isCancellable);
            progressDialog.setMessage(msg);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        if(!progressDialog.isShowing()) progressDialog.show();
    }

    public void hideProgress(){
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void showToast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    public void popBackStack(){
        getSupportFragmentManager().popBackStack();
    }

    /**
     * The event is dispatched first. Focus must have been on an EditText before dispatch, and the
     * view focused after dispatch is the one tested. The raw position is moved into that view's
     * parent frame: raw x 50, left 20 and screen x 120 give 50 + 20 - 120 = -50, which is left of
     * 20, so the keyboard hides. Any exception is swallowed, and ret keeps its value at that
     * point.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;
        try {
            View view = getCurrentFocus();
            ret = super.dispatchTouchEvent(event);
            if (hideKeyboardOnTouch && view instanceof EditText) {
                View w = getCurrentFocus();
                int[] scrcoords = new int[2];
                if (w != null) {
                    w.getLocationOnScreen(scrcoords);
                    float x = event.getRawX() + w.getLeft() - scrcoords[0];
                    float y = event.getRawY() + w.getTop() - scrcoords[1];

                    // hide the keyboard when a touch ends outside the focused field
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && (x < w.getLeft() || x >= w.getRight()
                            || y < w.getTop() || y > w.getBottom())) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }

            }
        } catch (Exception e){
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Records the click time only when 1000 ms or more have passed since the last recorded click;
     * within that window the stored time stays unchanged.
     */
    public void preventDoubleClick(View v){
        if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
