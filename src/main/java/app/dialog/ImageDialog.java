/*
 * Shows a fixed information image under a title that the caller picks, with a dismiss button.
 * newInstance sets only the title resource, and onCreateDialog decodes the bitmap from a mipmap
 * resource each time the dialog is built and wires the button to dismiss the fragment.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.zalrilix.btstracker.R;

/*
 * DialogFragment showing the SIM/SD information image with a title.
 */
public class ImageDialog extends androidx.fragment.app.DialogFragment {

    public int titleResId;

    public ImageDialog(){
    }

    public static ImageDialog newInstance(int imageResId, int titleResId){
        ImageDialog dialog = new ImageDialog();
        dialog.titleResId = titleResId;
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only delegates; the content comes from the view set on the builder in onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getContext(), R.layout.dialog_show_image, null);
        builder.setView(dialogView);

        TextView titleView = dialogView.findViewById(R.id.txt_show_image_title);
        titleView.setText(titleResId);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bts_sim_sd_info);
        ImageView imageView = dialogView.findViewById(R.id.img_image_dialog);
        imageView.setImageBitmap(bmp);

        View dismissButton = dialogView.findViewById(R.id.btn_dismiss_image_dialog);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDialog.this.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Outside touches do not close it, but back press still can, since setCancelable is left
        // at its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
