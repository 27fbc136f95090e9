/*
 * The setters return the picker itself, so a caller chains them and ends with show. Choosing
 * Gallery adds a headless ResultFragment and starts the system content picker from it. The
 * fragment passes the chosen Uri to savePicked and then removes itself. savePicked copies the
 * bytes into a file under the app's external files folder, and the listener is called only after
 * the copy succeeds.
 */
package com.allmodulelib.ImagePickerNew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image from the gallery, saves a copy as the given image name in the
 * given folder of the app's files, and hands the copy's Uri to the listener. The result comes
 * back to a fragment of the picker's own, so the screen needs no onActivityResult.
 */
public class ImagePicker {

    public interface OnImagePickedListener {
        void onImagePicked(Uri uri);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private final int requestCode;
    private OnImagePickedListener onImagePickedListener;
    private OnDismissListener onDismissListener;
    /**
     * The file's base name; the extension comes from the picked image's type, so the default
     * becomes image.jpeg for an image/jpeg pick.
     */
    private String imageName = "image";
    private String folderName = "Images";
    private int color;

    public ImagePicker(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public ImagePicker setOnImagePickedListener(OnImagePickedListener listener) {
        onImagePickedListener = listener;
        return this;
    }

    public ImagePicker setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public ImagePicker setImageName(String imageName) {
        this.imageName = imageName;
        return this;
    }

    public ImagePicker setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    public ImagePicker setColor(int color) {
        this.color = color;
        return this;
    }

    public ImagePicker show() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Select Image")
                .setItems(new String[]{"Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pickFromGallery();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // This fires however the dialog closes, including after Gallery is chosen, so onDismiss
        // does not mean the pick was cancelled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
        dialog.show();
        // The button exists only after show, so its colour is set after that call.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        return this;
    }

    private void pickFromGallery() {
        ResultFragment fragment = new ResultFragment();
        fragment.picker = this;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "ImagePicker").commitNow();
        fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
    }

    void savePicked(Uri picked) {
        String type = activity.getContentResolver().getType(picked);
        // The part of the MIME type after the slash becomes the extension, so image/png gives png.
        // Without a type, the extension of the Uri itself is used.
        String extension = type != null ? type.substring(type.indexOf('/') + 1) : MimeTypeMap.getFileExtensionFromUrl(picked.toString());
        File folder = new File(activity.getExternalFilesDir(null), folderName);
        File file = new File(folder, imageName + "." + extension);
        // Creates the folder if it is missing. Opening the output stream overwrites a file of the
        // same name, so each pick replaces the previous copy.
        folder.mkdirs();
        try (InputStream in = activity.getContentResolver().openInputStream(picked);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Returning here skips the listener, so a failed copy produces no callback.
            Log.e("ImagePicker", "Cannot save " + picked, e);
            return;
        }
        if (onImagePickedListener != null) {
            // The listener gets the copy's file Uri, not the gallery's original Uri.
            onImagePickedListener.onImagePicked(Uri.fromFile(file));
        }
    }

    /**
     * Receives the gallery's answer for the picker.
     */
    public static class ResultFragment extends Fragment {
        /**
         * Null unless pickFromGallery set it; in that case the result is ignored.
         */
        ImagePicker picker;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled pick, or an answer with no Uri, only removes the fragment.
            if (picker != null && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                picker.savePicked(data.getData());
            }
            // Removed after every answer, so each pick adds exactly one fragment and removes it.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
