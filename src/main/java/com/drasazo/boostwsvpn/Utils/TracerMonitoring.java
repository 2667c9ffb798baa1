/*
 * post writes a failure to the log and, when appConfig exists, sends its message, exception text,
 * stack trace and device unique id as JSON to the tracer route. It shows no dialog and ignores the
 * response. setTracer makes a Tracer the process-wide default handler. Tracer keeps the
 * application context and the handler it replaced, and posts each uncaught exception before
 * passing it on.
 */
package com.drasazo.boostwsvpn.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.drasazo.boostwsvpn.Utils.Interfaces.HttpListener;
import com.google.gson.Gson;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's failures to the API's tracer route. Without a saved appConfig there is no base
 * address yet, so the failure is only logged.
 */
public class TracerMonitoring {

    /**
     * Uncaught exceptions are posted before they go on to the handler that was there before.
     */
    public static void setTracer(Activity activity) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Later calls, one per screen, only swap the context of the installed Tracer, so it is
        // never chained twice.
        if (current instanceof Tracer) {
            ((Tracer) current).context = activity.getApplicationContext();
            return;
        }
        // current may be null, and then Tracer only posts.
        Thread.setDefaultUncaughtExceptionHandler(new Tracer(activity.getApplicationContext(), current));
    }

    public static void post(Context context, String message, Throwable throwable) {
        Log.e("LOG", message, throwable);
        if (new GlobalConfig(context).getSharedConfig(GlobalConfig.APP_CONFIG) == null) {
            return;
        }
        StringWriter trace = new StringWriter();
        // printStackTrace writes the full trace, causes included, into the StringWriter.
        throwable.printStackTrace(new PrintWriter(trace));

        Map<String, String> params = new HashMap<>();
        params.put("message", message);
        // String.valueOf gives the text "null" for an exception without a message.
        params.put("error", String.valueOf(throwable.getMessage()));
        params.put("trace", trace.toString());
        params.put("device_unique_id", Device.getDeviceUniqueId(context));

        Http http = new Http(context);
        http.setShowDialog(false);
        http.post(ApiProviderConstants.API_TRACER, new Gson().toJson(params), null, new HttpListener() {
            @Override
            public void onLoaded(String response) {
            }

            @Override
            public void onLoadedFailed(String error) {
                // A failed send is only logged; it does not start another post.
                Log.e("LOG", "TracerMonitoring: " + error);
            }
        });
    }

    static class Tracer implements Thread.UncaughtExceptionHandler {
        Context context;
        final Thread.UncaughtExceptionHandler previous;

        Tracer(Context context, Thread.UncaughtExceptionHandler previous) {
            this.context = context;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            post(context, "Uncaught exception in " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
