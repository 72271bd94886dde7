/*
 * A lazily created, process-wide holder for one progress value and one listener; the listener
 * receives no value and must read it back through getProgress.
 */
package com.soldaren.reveye.model;

public class ProgressNotifier {

    public interface ProgressListener {
        public void onProgressChanged();
    }

    private static ProgressNotifier instance;

    private int progress;
    private ProgressListener listener;

    private ProgressNotifier() {
    }

    public static ProgressNotifier getInstance() {
        if (instance == null)
            instance = new ProgressNotifier();
        return instance;
    }

    private void notifyListener() {
        listener.onProgressChanged();
    }

    public void setProgress(int progress) {
        // With no listener set, the new value is dropped entirely and getProgress keeps returning
        // the previous one.
        if (listener != null) {
            this.progress = progress;
            notifyListener();
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return this.progress;
    }
}
