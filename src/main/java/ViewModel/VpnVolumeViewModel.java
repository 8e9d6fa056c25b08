/*
 * Turns each byte-count broadcast into two readable strings, which it publishes as LiveData for
 * the screen to observe. The receiver is registered in the constructor and unregistered in
 * onCleared, so it is tied to this view model's lifetime.
 */
package ViewModel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.main.MainPresenter;
import galdefen.polymorphy.alarm.cn.App;

/**
 * The running tunnel's upload and download volume, from the byte counts that it broadcasts
 * (action BYTE_COUNT, extras "out" and "in").
 */
public class VpnVolumeViewModel extends ViewModel {
    private final MutableLiveData<String> uploadVolume = new MutableLiveData<>();
    private final MutableLiveData<String> downloadVolume = new MutableLiveData<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and shows as "0 B". Both values come from the same
            // intent, so upload and download always update together.
            uploadVolume.setValue(format(intent.getLongExtra("out", 0)));
            downloadVolume.setValue(format(intent.getLongExtra("in", 0)));
        }
    };

    public VpnVolumeViewModel() {
        MainPresenter.registerAppReceiver(App.getInstance().getContext(), receiver, new IntentFilter("BYTE_COUNT"));
    }

    /**
     * Uses binary units. Below 1024 it shows whole bytes, e.g. 1023 gives "1023 B"; 1536 gives
     * "1.5 KB"; 1048576 gives "1.0 MB". Locale.US keeps the decimal mark a dot.
     */
    static String format(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        if (bytes < 1024 * 1024)
            return String.format(java.util.Locale.US, "%.1f KB", bytes / 1024.0);
        return String.format(java.util.Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
    }

    public LiveData<String> getUploadVolume() {
        return uploadVolume;
    }

    public LiveData<String> getDownloadVolume() {
        return downloadVolume;
    }

    @Override
    protected void onCleared() {
        App.getInstance().getContext().unregisterReceiver(receiver);
    }
}
