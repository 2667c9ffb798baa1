/*
 * call() simply delegates to UpdateAppService's run(), so the download's File becomes the Callable
 * result.
 */
package com.drasazo.boostwsvpn.Utils.LongRunner;

import android.content.Context;
import android.widget.ProgressBar;

import com.drasazo.boostwsvpn.Service.UpdateAppService;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The update download of UpdateAppService as a task for TaskRunner.
 */
public class LongRunningTask extends UpdateAppService implements Callable<File> {

    public LongRunningTask(String url, Context context, ProgressBar progressBarUpdate) {
        super(url, context, progressBarUpdate);
    }

    @Override
    public File call() throws Exception {
        // An exception thrown here reaches TaskRunner's callback as a null result.
        return run();
    }
}
