/*
 * Routes the inherited IconPackExporter steps onto the right threads. export, showExportError and
 * installApk are handed to UiThreadExecutor for the main thread, while exportApk runs through
 * BackgroundExecutor. Each override only forwards its arguments to the superclass method, so the
 * export logic itself stays in IconPackExporter. Instances come from create, which fills the
 * inherited activity field when the given Context is an Activity.
 */
package pl.torrotec.iconpackmixer.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import pl.torrotec.iconpackmixer.model.IconPackInfo;

public final class ActivityExporter
  extends IconPackExporter
{
  private Context context;
  
  private ActivityExporter(Context context)
  {
    this.context = context;
    bindActivity();
  }
  
  public static ActivityExporter create(Context context)
  {
    return new ActivityExporter(context);
  }
  
  /**
   * Sets the inherited activity only for an Activity context. For any other Context, such as an
   * application context, it logs a warning and leaves activity as the superclass set it.
   */
  private void bindActivity()
  {
    if ((context instanceof Activity)) {
      activity = ((Activity)context);
    } else {
      Log.w("ActivityExporter", "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
    }
  }
  
  @Override
  public void export(final Activity activity, final ArrayList<IconPackInfo> infos)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
            @Override
            public void run()
            {
              ActivityExporter.super.export(activity, infos);
            }
          }, 0L);
  }
  
  @Override
  void showExportError(final AlertDialog dialog)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
            @Override
            public void run()
            {
              ActivityExporter.super.showExportError(dialog);
            }
          }, 0L);
  }
  
  @Override
  void exportApk(final ArrayList<IconPackInfo> infos, final AlertDialog loadingDialog)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ActivityExporter.super.exportApk(infos, loadingDialog);
        } catch (Throwable e) {
          // A Throwable from the background export goes to the process-wide default handler rather
          // than being lost on the executor thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  void installApk(final AlertDialog apk)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
            @Override
            public void run()
            {
              ActivityExporter.super.installApk(apk);
            }
          }, 0L);
  }
}
