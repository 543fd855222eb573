/*
 * Lets the user lay text stickers over the collage held in FinalActivity.capturedBitmap, then
 * flattens the result back into that same static field. onCreate passes the bitmap to the
 * CollageModifierView and wires two buttons. The text button builds a dialog whose TextView
 * preview is restyled by a text field and three horizontal lists, and on OK the preview is
 * rendered into a bitmap sticker. The done button draws the whole view into a new bitmap and
 * starts FinalActivity. The collage arrives and leaves through the static field, not through
 * intent extras.
 */
package com.rentavo.grid.collage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrilix.brown.pipcamera.FinalActivity;
import com.solrilix.brown.pipcamera.R;

import java.io.IOException;

import unnamed.ColorAdapter;
import unnamed.FontAdapter;

/**
 * Shows the saved collage (FinalActivity.capturedBitmap) under text stickers. Text opens a dialog
 * that styles a preview; OK adds the preview as a sticker. Done hands the collage with its stickers
 * to FinalActivity.
 */
public class ModifyCollageActivity extends AppCompatActivity {
    /**
     * Set in onCreate; the sticker dialog and saveModified both use it, so they depend on onCreate
     * having run.
     */
    CollageModifierView modifierView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_collage);
        modifierView = (CollageModifierView) findViewById(R.id.modify_collage_view);
        // Only the reference is assigned, and it is read once here, so a later reassignment of the
        // static field does not reach the view.
        modifierView.backgroundBitmap = FinalActivity.capturedBitmap;
        findViewById(R.id.modify_text_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextDialog();
            }
        });
        findViewById(R.id.modify_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveModified();
            }
        });
    }

    void showTextDialog() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_text_sticker, null);
        // Final so the watcher, the adapters and the OK handler all act on one view; OK turns
        // whatever state the field and lists left on it into the sticker.
        final TextView preview = (TextView) layout.findViewById(R.id.sticker_preview);
        EditText input = (EditText) layout.findViewById(R.id.sticker_text);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change copies the whole current text into the preview, so the preview
                // tracks the field as the user types.
                preview.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        String[] fonts;
        // An unreadable assets folder leaves the font list empty instead of failing the dialog.
        try {
            fonts = getAssets().list("fonts");
        } catch (IOException e) {
            fonts = new String[0];
        }
        // The same colour list feeds both colour rows; the last ColorAdapter argument tells them
        // apart, false for the text colour row and true for the background colour row.
        String[] colors = getResources().getStringArray(R.array.color_list);
        setList(layout, R.id.sticker_font_list, new FontAdapter(fonts, this, preview));
        setList(layout, R.id.sticker_text_color_list, new ColorAdapter(colors, this, preview, false));
        setList(layout, R.id.sticker_background_color_list, new ColorAdapter(colors, this, preview, true));

        new AlertDialog.Builder(this)
                .setView(layout)
                .setPositiveButton(R.string.modify_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Measured at its own size, so the sticker is as wide as its text.
                        preview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        // Laid out again at the measured size so that draw paints the full text
                        // into a bitmap of exactly that size.
                        preview.layout(0, 0, preview.getMeasuredWidth(), preview.getMeasuredHeight());
                        // ARGB_8888 keeps the alpha channel, so any transparent parts of the
                        // preview stay transparent in the sticker.
                        Bitmap sticker = Bitmap.createBitmap(preview.getMeasuredWidth(),
                                preview.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                        preview.draw(new Canvas(sticker));
                        modifierView.setSticker(sticker);
                    }
                })
                .setNegativeButton(R.string.modify_cancel, null)
                .show();
    }

    /**
     * Shared setup for the three rows: each list scrolls horizontally and gets its adapter.
     */
    void setList(View layout, int id, RecyclerView.Adapter adapter) {
        RecyclerView list = (RecyclerView) layout.findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    void saveModified() {
        // The flattened bitmap has the view's on-screen size, not the original collage's size, and
        // holds everything the view draws, stickers included.
        Bitmap bitmap = Bitmap.createBitmap(modifierView.getWidth(), modifierView.getHeight(),
                Bitmap.Config.ARGB_8888);
        modifierView.draw(new Canvas(bitmap));
        // The picture reaches FinalActivity through the static field; the intent carries only the
        // isImage flag.
        FinalActivity.capturedBitmap = bitmap;
        Intent intent = new Intent(this, FinalActivity.class);
        intent.putExtra("isImage", true);
        startActivity(intent);
        // Like GridCreateActivity, this screen does not stay behind the next one.
        finish();
    }
}
