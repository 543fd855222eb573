package unnamed;

import android.content.DialogInterface;

/**
 * The colour dialog's positive button: the picked colour, and the same colour in an array.
 */
public interface ColorSetListener {
    /**
     * From ColorDialogBuilder, allColors holds one element, equal to selectedColor.
     */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
