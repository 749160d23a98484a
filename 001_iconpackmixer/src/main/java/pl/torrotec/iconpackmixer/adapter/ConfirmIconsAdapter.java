/*
 * Lists IconPackInfo entries with label and icon between a fixed top row and a bottom row, so
 * adapter position p maps to entry p − 1. The bottom row carries a promo link and divider that are
 * hidden for purchasers; that flag is cached at construction and re-read only by refreshPremium,
 * which rebinds every row. Built with a null context, the adapter stays empty.
 */
package pl.torrotec.iconpackmixer.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pl.torrotec.iconpackmixer.R;
import pl.torrotec.iconpackmixer.core.BillingManager;
import pl.torrotec.iconpackmixer.model.IconPackInfo;

public class ConfirmIconsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<IconPackInfo> iconPacks;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private BillingManager purchaseState;
    /**
     * Snapshot of purchaseState.isPurchased(); it goes stale until refreshPremium is called.
     */
    private boolean premium;

    public ConfirmIconsAdapter(Context context, ArrayList<IconPackInfo> iconPacks, BillingManager purchaseState) {
        // A null context leaves all fields null, so getItemCount returns 0 and nothing else is
        // touched.
        if (context == null) {
            return;
        }
        this.context = context;
        this.iconPacks = iconPacks;
        this.purchaseState = purchaseState;
        // purchaseState must be non-null whenever context is, since it is read right away.
        this.premium = purchaseState.isPurchased();
    }

    public void refreshPremium() {
        this.premium = purchaseState.isPurchased();
        // Rebinds the top, icon and bottom rows together, though only the bottom row uses the
        // flag.
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, not just the top and bottom ones.
        if (context == null || iconPacks == null || iconPacks.size() == 0) {
            return 0;
        } else {
            // Three packs give five rows: 0 top, 1–3 icons, 4 bottom.
            return iconPacks.size() + 2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id serves as view type, and onCreateViewHolder inflates it directly.
        if (position == 0) {
            return R.layout.adapter_confirmicons_top;
        } else if (position == getItemCount() - 1) {
            return R.layout.adapter_confirmicons_bottom;
        } else {
            return R.layout.adapter_selecticon_item;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConfirmIconViewHolder) {
            final ConfirmIconViewHolder viewHolder = (ConfirmIconViewHolder) holder;
            // Row 1 maps to iconPacks[0], skipping the top row.
            final IconPackInfo model = iconPacks.get(position - 1);
            viewHolder.title.setText(model.getAppLabel());

            imageLoader.displayImage(model.toUri(), viewHolder.icon);
        } else if (holder instanceof ConfirmBottomViewHolder) {
            ConfirmBottomViewHolder viewHolder = (ConfirmBottomViewHolder) holder;
            viewHolder.adapticonsView.setVisibility(premium ? View.GONE : View.VISIBLE);
            viewHolder.dividerView.setVisibility(premium ? View.GONE : View.VISIBLE);

            // The listener is replaced on every bind; a failed launch is swallowed.
            viewHolder.adapticonsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=pl.torrotec.adapticons")));
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Icon rows reuse the select-icon item layout; the top row falls through to the base
        // holder, which binds nothing.
        if (viewType == R.layout.adapter_selecticon_item) {
            return new ConfirmIconViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
        } else if (viewType == R.layout.adapter_confirmicons_bottom) {
            return new ConfirmBottomViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
        } else {
            return new ConfirmBaseViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
        }
    }

    class ConfirmBaseViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public ConfirmBaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    class ConfirmBottomViewHolder extends ConfirmBaseViewHolder {
        public View adapticonsView, dividerView;

        public ConfirmBottomViewHolder(View itemView) {
            super(itemView);
            adapticonsView = itemView.findViewById(R.id.adAdapticons);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    class ConfirmIconViewHolder extends ConfirmBaseViewHolder {
        public TextView title;
        public ImageView icon;

        public ConfirmIconViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView);
            icon = itemView.findViewById(R.id.imageView);
        }
    }
}
