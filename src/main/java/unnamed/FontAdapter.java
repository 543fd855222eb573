/*
 * Lists font file names from the assets fonts folder in a RecyclerView, drawing each row in its
 * own typeface. Tapping a row loads that font again and applies it to the preview TextView given
 * at construction. The shared currentTypeface field is overwritten by every bind and every tap, so
 * it only holds the last font touched.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrilix.brown.pipcamera.R;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder>{
    String[] fontNames;
    Context context;
    Typeface currentTypeface;
    TextView previewText;//View for Preview of fonts

    public FontAdapter(String[] fontnames, Context c,TextView preview_text_view) {
        super();
        previewText=preview_text_view;
        fontNames=fontnames;
        context=c;
    }


    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fontview, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        bindFont(holder, position);
    }

    /**
     * A name equal to the license text entry, ignoring case, is not loaded as a font. Every other
     * name is opened as the asset fonts/<name>, so each entry in fontNames must match a file
     * there.
     */
    public void bindFont(FontViewHolder holder,final int position) {
        if(!fontNames[position].equalsIgnoreCase("Google Android License.txt.txt")){
            currentTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/" + fontNames[position]);
            holder.fontText.setTypeface(currentTypeface);
            // The listener captures this row's position, so a recycled holder gets a fresh
            // listener on each bind.
            holder.fontText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View arg0) {
                    currentTypeface=Typeface.createFromAsset(context.getAssets(),
                                "fonts/" + fontNames[position]);
                    previewText.setTypeface(currentTypeface);
                }
            });

        } else {
            // The skipped row shows the default font and applies none, even in a recycled holder.
            holder.fontText.setTypeface(Typeface.DEFAULT);
            holder.fontText.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the skipped license entry, which still gets a row.
        return fontNames.length;
    }


    public class FontViewHolder extends RecyclerView.ViewHolder {
        TextView fontText;

        public FontViewHolder(View v) {
            super(v);
            this.fontText = (TextView) v.findViewById(R.id.fonttext);
        }
    }

}
