/*
 * Handles the three choices of the user image menu by position: 0 captures a new photo with a
 * camera app, 1 picks an existing image through a chooser, and any other position removes the
 * stored image. The first two only launch another activity, with request codes 1 and 3, and leave
 * the returned image to the owner. The third writes to the owner's database beans at once and
 * resets the picture on screen.
 */
package talverix.android.apps.activity.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;

import java.io.File;

class ImageSourceDialogListener implements DialogInterface.OnClickListener {
    final UserControlActivity activity;
    final Activity context;

    ImageSourceDialogListener (UserControlActivity owner, Activity activity) {
        this.activity = owner;
        this.context    = activity;
    }

    // Gestiona las opciones del menu flotante que aparecen en el click o longclick
    // sobre la imagen del usuario
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        if (i == 0) {

            // Captura de imagen con la camara
            Intent cropIntent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);

            // URI temporal donde la aplicacion externa guarda la imagen
            activity.cropUri = Uri.fromFile(new File( Environment.getExternalStorageDirectory(),
                    "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));

            // The timestamp in the name gives each capture its own file in the external storage
            // root, e.g. tmp_avatar_<millis>.jpg; cropUri stays set so DeleteOnCancelListener can
            // later remove that file.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.cropUri);

            try {
                cropIntent.putExtra("return-data", true);

                activity.startActivityForResult(cropIntent, 1);

            } catch (ActivityNotFoundException e) {
                // If no camera app can handle the intent, cropUri is reset so no stale temporary
                // path is left behind.
                activity.cropUri = null;
                LogUtils.showErrorDialog(context, "onClick", e, false);
            }

            // Runs whether or not the camera app could be started.
            activity.enableImageClick();

        } else if (i == 1) {

            // Seleccion de una imagen existente
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(Intent.createChooser(intent,
                            DICConfig.getLabel("user_control_complete_action")),
                        3);
            activity.enableImageLongClick();


        } else {

            // Borra la imagen del usuario
            try {
                // Both the code bean and the image bean are cleared so neither keeps the old
                // bytes.
                activity.loginCodeBean.setBytes("login_image", null);
                activity.loginCodeBean.update();

                activity.loginImageBean.setBytes("login_image", null);

                // Without a selected row the user has no image record yet, so a new one is
                // inserted with image_state 0 and the current login code instead of updating.
                if (activity.loginImageBean.hasRowSelected()) {
                    activity.loginImageBean.update();

                } else {
                    activity.loginImageBean.setInt("image_state", 0);
                    activity.loginImageBean.setString("login_code", activity.m_login_code);
                    activity.loginImageBean.insert();
                }

                // The placeholder drawable is shown only after the database writes succeed; a
                // failure jumps to the error dialog and leaves the old picture in place.
                activity.userImage.setBackgroundResource(R.drawable.ic_login_no_image);
                activity.enableImageLongClick();

            } catch (Exception e) {
                LogUtils.showErrorDialog(context, "onActivityResult", e, false);
            }
        }
    }
}
