/*
 * Keeps a static Application reference and registers LormerenJobCreator with the job manager. It
 * does this either as the app's own Application class in onCreate or through init from a host
 * application. LormerenJob reads this reference, so one of these must run before any job executes.
 */
package br.com.lormeren.ln.android.application;

import android.app.Application;
import android.content.Context;

import br.com.lormeren.ln.SthetoUtil;
import br.com.lormeren.ln.android.scheduler.LormerenJobCreator;

import com.evernote.android.job.JobManager;

public class LormerenApplication extends Application {

    public static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        SthetoUtil.enable(this);

        JobManager.create(this).addJobCreator(new LormerenJobCreator());

        instance = this;
    }

    public static void init(Context context) {
        instance = (Application) context.getApplicationContext();

        JobManager.create(instance).addJobCreator(new LormerenJobCreator());
    }

    public static Application getInstance() {
        return instance;
    }

}
