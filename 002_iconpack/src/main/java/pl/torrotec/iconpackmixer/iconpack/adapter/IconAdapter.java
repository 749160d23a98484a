/*
 * Shows a list whose first row is a header with an HTML message about how many icons there are,
 * followed by one image row for each string in items. The constructor builds the header text once.
 * getItemViewType returns layout ids, and onCreateViewHolder inflates those ids directly as the
 * view type. onBindViewHolder maps each row to items shifted by one and passes taps to the
 * listener. A null context leaves the adapter with zero rows.
 */
package pl.torrotec.iconpackmixer.iconpack.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pl.torrotec.iconpackmixer.iconpack.R;
import pl.torrotec.iconpackmixer.iconpack.util.ItemClickListener;

public class IconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<String> items;
    private String textIconCount = "";
    private ItemClickListener<String> itemClickListener;
    ImageLoader imageLoader = ImageLoader.getInstance();

    public IconAdapter(Context context, ArrayList<String> items, ItemClickListener<String> itemClickListener) {
        // With a null context every field stays unset, but getItemCount then returns 0, so no
        // binding ever reads them.
        if (context == null) {
            return;
        }

        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;

        StringBuilder stringBuilder = new StringBuilder();
        if (items != null && items.size() > 0) {
            stringBuilder.append("Please select one icon to continue.<br/><br/><i><small>");

            // This keeps the wording singular for exactly one icon.
            if (items.size() == 1) {
                stringBuilder.append("You have 1 icon available.");
            } else {
                // Here getItemCount is items.size() + 1 because of the header, so with 5 items it
                // gives 6 - 1 = 5.
                stringBuilder.append("You have " + (getItemCount() - 1) + " icons available.");
            }

            stringBuilder.append("</small></i>");
        } else {
            stringBuilder.append("You don't have any icons available");
        }
        textIconCount = stringBuilder.toString();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id also serves as the view type, which spares a separate constant mapping.
        return position == 0 ? R.layout.adapter_applist_header : R.layout.adapter_applist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == R.layout.adapter_applist_header
                ? new VHHeader(LayoutInflater.from(context).inflate(viewType, parent, false))
                : new VHItem(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHHeader) {
            VHHeader header = (VHHeader) holder;
            // fromHtml turns the line breaks and the italic and small tags in textIconCount into
            // styled text.
            header.textViewCount.setText(Html.fromHtml(textIconCount));
        } else if (holder instanceof VHItem) {
            VHItem vhItem = (VHItem) holder;
                // Position 0 is the header, so position 3 shows items.get(2).
                final String item = items.get(position - 1);

            // The image loads asynchronously with the defaults set in App, and the item string is
            // used as the image URI.
            imageLoader.displayImage(item, vhItem.imageView);

            // Holders are recycled, so the listener is replaced on every bind to capture this
            // row's current item.
            vhItem.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        itemClickListener.onItemClicked(item);
                    }
                }
            });
        }
    }



    @Override
    public int getItemCount() {
        // An empty or null list still yields the header, which says that there are no icons.
        return context == null ? 0 : this.items == null ? 1 : this.items.size() + 1;
    }

    class VHHeader extends RecyclerView.ViewHolder {
        public TextView textViewCount;
        public View content;

        public VHHeader(View itemView) {
            super(itemView);
            this.textViewCount = itemView.findViewById(R.id.textViewCount);
            this.content = itemView;
        }
    }

    class VHItem extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View content;

        public VHItem(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imageView);
            this.content = itemView;
        }
    }
}
