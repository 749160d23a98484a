/*
 * Shows one row per PackageEntry with its label and an icon loaded through the shared image
 * loader, and hands the tapped entry to a callback. Rows map one-to-one to list positions with a
 * single view type; a null context at construction leaves the adapter empty.
 */
package pl.torrotec.iconpackmixer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pl.torrotec.iconpackmixer.R;
import pl.torrotec.iconpackmixer.core.Callback;
import pl.torrotec.iconpackmixer.model.PackageEntry;

public class IconPackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<PackageEntry> iconPacks;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * May be null, in which case taps are ignored.
     */
    private Callback<PackageEntry> listener;

    public IconPackAdapter(Context context, ArrayList<PackageEntry> iconPacks, Callback<PackageEntry> listener) {
        // With a null context every field stays null and getItemCount returns 0.
        if (context == null) {
            return;
        }
        this.context = context;
        this.iconPacks = iconPacks;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (context == null || iconPacks == null || iconPacks.size() == 0) {
            return 0;
        } else {
            return iconPacks.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for all rows; its layout id is also what onCreateViewHolder inflates.
        return R.layout.adapter_iconpack;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PackageEntry model = iconPacks.get(position);
        IconPackViewHolder viewHolder = (IconPackViewHolder) holder;
        viewHolder.title.setText(model.getLabel());

        imageLoader.displayImage("packageIcon://" + model.getPackageName(), viewHolder.icon);
        // A new listener is set on every bind, capturing this position's entry, so a recycled row
        // reports the entry it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.accept(model);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconPackViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    class IconPackBaseViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public IconPackBaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    class IconPackViewHolder extends IconPackBaseViewHolder {
        public TextView title;
        public ImageView icon;

        public IconPackViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView);
            icon = itemView.findViewById(R.id.imageView);
        }
    }
}
