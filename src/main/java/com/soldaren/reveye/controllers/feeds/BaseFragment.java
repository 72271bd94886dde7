/*
 * Gives the app's fragments a shared progress dialog and toast helpers, both built on the Context
 * captured in onAttach. Because context and activity stay null until the fragment is attached,
 * these helpers only work after onAttach.
 */
package com.soldaren.reveye.controllers.feeds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.soldaren.reveye.R;

/**
 * Custom base class for application fragments
 */
public class BaseFragment extends Fragment {

    public Context context;
    protected long lastTime = 0;
    public Activity activity;
    private ProgressDialog progressDialog;

    public void showProgress() {
        showProgress(getString(R.string.please_wait));
    }

    public void showProgress(String message) {
        showProgress(message, false);
    }

    /**
     * The dialog is built on the first call only. Later calls reuse it and just show it again, so
     * the message and cancelable flag from that first call stick.
     */
    public void showProgress(String message, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        // Does nothing if no dialog was ever created or if it is not showing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

}
