/*
 * Runs PngExporter's PNG export with each step placed on a thread: export and showSuccess go to
 * the main thread through UiThreadExecutor, and exportPngs goes to a worker through
 * BackgroundExecutor. export shows a progress dialog, exportPngs saves each icon off the main
 * thread, and showSuccess reports back on the main thread.
 */
package pl.torrotec.iconpackmixer.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import pl.torrotec.iconpackmixer.model.IconPackInfo;

public final class ContextExporter
  extends PngExporter
{
  private Context context_;

  private ContextExporter(Context context)
  {
    this.context_ = context;
    bindContext();
  }

  public static ContextExporter create(Context context)
  {
    return new ContextExporter(context);
  }

  /**
   * Copies the constructor's Context into the inherited context field. The private constructor
   * calls it at once, so export and the dialogs always find context set.
   */
  private void bindContext()
  {
    context = context_;
  }

  @Override
  public void export(final Activity activity, final ArrayList<IconPackInfo> infos)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
            @Override
            public void run()
            {
              ContextExporter.super.export(activity, infos);
            }
          }, 0L);
  }

  @Override
  void showSuccess(final ProgressDialog dialog, final File file)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
            @Override
            public void run()
            {
              ContextExporter.super.showSuccess(dialog, file);
            }
          }, 0L);
  }

  @Override
  void exportPngs(final ArrayList<IconPackInfo> infos, final ProgressDialog dialog)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ContextExporter.super.exportPngs(infos, dialog);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
