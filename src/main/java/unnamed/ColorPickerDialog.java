/*
 * Builds an AlertDialog of a swatch and three bars from 0 to 255, whose moves are written into
 * color at once. OK hands the current colour to Listener.onColorPicked, while the cancel button
 * and back both end in Listener.onCancel. The dialog is created in the constructor and shown by
 * show.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks an opaque colour with a red, a green and a blue bar over a swatch of the colour.
 */
public class ColorPickerDialog {

    public interface Listener {
        void onCancel(ColorPickerDialog dialog);

        void onColorPicked(ColorPickerDialog dialog, int color);
    }

    private final AlertDialog dialog;
    /**
     * The colour being edited; every bar change rewrites one byte of it and the swatch follows.
     */
    private int color;

    public ColorPickerDialog(Context context, int initialColor, final Listener listener) {
        // The alpha byte is forced to 0xFF, so 0x336699 starts as 0xFF336699 and the picked colour
        // is always opaque.
        color = initialColor | 0xFF000000;
        final View swatch = new View(context);
        swatch.setMinimumHeight(96);
        swatch.setBackgroundColor(color);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(swatch);
        // The bars set the bytes at bits 16 (red), 8 (green) and 0 (blue).
        for (int shift = 16; shift >= 0; shift -= 8) {
            // A final copy of the loop variable for the listener to capture, since shift itself
            // changes each round.
            final int channelShift = shift;
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            // Bars start at the channel bytes: 0xFFFF8000 puts red at 255, green at 128 and blue
            // at 0.
            bar.setProgress((color >> shift) & 0xFF);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Clears the channel byte and writes the new one: from 0xFFFF8000, green at 64
                    // gives 0xFFFF0000 | 0x4000 = 0xFFFF4000; shifts never reach 24, so alpha
                    // stays.
                    color = (color & ~(0xFF << channelShift)) | (progress << channelShift);
                    swatch.setBackgroundColor(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar);
        }
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onColorPicked(ColorPickerDialog.this, color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Cancelling rather than dismissing routes the button through the cancel
                        // listener, so button and back report alike.
                        d.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
