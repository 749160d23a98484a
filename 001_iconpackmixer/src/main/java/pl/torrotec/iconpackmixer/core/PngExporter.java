/*
 * Exports the icons of a selection as PNG files. export shows a non-cancellable progress dialog,
 * exportPngs loads each icon synchronously through ImageLoader and saves it with
 * IconUtils.saveIconPng, and showSuccess reports the outcome and dismisses the dialog. The
 * annotations mark export and showSuccess for the main thread and exportPngs for a background
 * thread, and ContextExporter overrides the three to run them there. The first icon that fails
 * ends the export with an error and leaves files already written in place.
 */
package pl.torrotec.iconpackmixer.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

import pl.torrotec.iconpackmixer.R;
import pl.torrotec.iconpackmixer.model.IconPackInfo;

@EBean
public class PngExporter
{
  @RootContext
  Context context;
  private Activity activity;
  ImageLoader imageLoader = ImageLoader.getInstance();

  @UiThread
  public void export(Activity activity, ArrayList<IconPackInfo> infos)
  {
    this.activity = activity;
    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setCancelable(false);
    dialog.setMessage(context.getString(R.string.export_png_pleasewait));
    dialog.show();
    exportPngs(infos, dialog);
  }

  @UiThread
  void showSuccess(final ProgressDialog dialog, final File file)
  {
    // A null file covers every failure, including an empty infos list. It gets only a long error
    // toast, and no broadcast is sent.
    if (file != null)
    {
      String message = context.getString(R.string.export_png_success);
      message += file.getAbsolutePath();

      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(message);
      builder.setTitle(R.string.export_png_success_title);
      builder.setNegativeButton(R.string.close, null);
      builder.setPositiveButton(R.string.export_png_open, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Points a chooser at the folder path with the resource/folder type. If starting it
            // throws, a short toast reports it.
            intent.setDataAndType(Uri.parse(file.getAbsolutePath()), "resource/folder");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.export_png_open)));
          }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context,R.string.error_unable_to_open_folder,Toast.LENGTH_SHORT).show();
          }
        }
      });
      builder.create().show();
      try
      {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(IconUtils.showDoneAction));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    else
    {
      Toast.makeText(context, R.string.error_export_png, Toast.LENGTH_LONG).show();
    }

    // The progress dialog is closed on both the success path and the failure path.
    if ((dialog != null) && (dialog.isShowing()))
      dialog.dismiss();
  }

  @Background
  void exportPngs(final ArrayList<IconPackInfo> infos, ProgressDialog dialog)
  {
    File file = null;
    Bitmap bitmap = null;
    for (IconPackInfo iconPackInfo : infos) {
      try {
        bitmap = imageLoader.loadImageSync(iconPackInfo.toUri());
        file = IconUtils.saveIconPng(context, bitmap, iconPackInfo);
        if (file == null) {
          throw new Exception("No PNG for " + iconPackInfo.toUri());
        }
      } catch (Exception e) {
        e.printStackTrace();
        showSuccess(dialog, null);
        return;
      }

    }

    // Every save uses one folder, so the last returned value names where all the PNGs went.
    showSuccess(dialog, file);
  }
}
