/*
 * Shows icons grouped under pack headers, between a premium row at position 0 and a done row at
 * the end, so adapter position p maps to items[p − 1]. Tapping an icon toggles it in the shared
 * IconSelection, capped at maxSelection; selectedPositions remembers adapter positions of selected
 * icons so rows from the same package can be rebound after each toggle. The done row offers to
 * continue or go back depending on whether anything is selected, and the premium row either opens
 * the premium dialog or, for purchasers, asks for a base icon pack; both report through
 * SelectionListener.
 */
package pl.torrotec.iconpackmixer.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pl.torrotec.iconpackmixer.R;
import pl.torrotec.iconpackmixer.core.BillingManager;
import pl.torrotec.iconpackmixer.core.IconSelection;
import pl.torrotec.iconpackmixer.core.IconUtils;
import pl.torrotec.iconpackmixer.model.IconPackInfo;
import pl.torrotec.iconpackmixer.model.IconPackSnapshot;

public class SelectIconsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Holds IconPackSnapshot entries, shown as headers, and IconPackInfo entries, shown as icons;
     * binding casts every non-header entry to IconPackInfo.
     */
    private ArrayList<Object> items;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private SelectionListener listener;
    private IconSelection selectionManager;
    /**
     * Upper bound on selected icons, checked before each new selection.
     */
    private int maxSelection;
    private BillingManager purchaseState;
    /**
     * Cached from purchaseState; re-read by refreshState.
     */
    private boolean premium;
    /**
     * Adapter positions, not item indexes, of rows believed selected; pruned on bind when the
     * manager says a row is not selected.
     */
    private ArrayList<Integer> selectedPositions;

    public SelectIconsAdapter(Activity activity, ArrayList<Object> items, IconSelection selectionManager, SelectionListener listener, BillingManager purchaseState) {
        // Set before the null check, so even an adapter built without an activity has a limit and
        // a non-null position list.
        this.maxSelection = 100;
        selectedPositions = new ArrayList<>();
        if (activity == null) {
            return;
        }
        this.activity = activity;
        this.items = items;

        this.selectionManager = selectionManager;
        this.listener = listener;
        this.purchaseState = purchaseState;
        // purchaseState must be non-null whenever activity is, since it is read right away.
        this.premium = purchaseState.isPurchased();

        // The limit becomes 1000 whether or not the user has purchased.
        this.maxSelection = 1000;
    }

    public void refreshState() {
        this.premium = purchaseState.isPurchased();

        this.maxSelection = 1000;
        // This is the position-plus-payload overload, so only row 0, the premium row that reads
        // the flag, is rebound, with the item count passed as payload.
        notifyItemChanged(0, getItemCount());
    }

    /**
     * Positions are appended as given and must be adapter positions, i.e. item index + 1, since
     * the tap loop reads items.get(i − 1).
     */
    public void addSelected(ArrayList<Integer> positions) {
        selectedPositions.addAll(positions);
    }

    @Override
    public int getItemCount() {
        if (activity == null || items == null || items.size() == 0) {
            return 0;
        } else {
            // One header and three icons give six rows: 0 premium, 1 header, 2–4 icons, 5 done.
            return items.size() + 2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.adapter_selecticon_top;
        } else if (position == getItemCount() - 1) {
            return R.layout.adapter_selecticon_bottom;
        } else {
            // Header or icon is decided by the item's class alone.
            if (items.get(position - 1) instanceof IconPackSnapshot) {
                return R.layout.adapter_selecticon_header;
            } else return R.layout.adapter_selecticon_item;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            final IconPackSnapshot model = (IconPackSnapshot) items.get(position - 1);
            viewHolder.title.setText(model.getPackageName());
        } else if (holder instanceof SelectIconViewHolder) {
            final SelectIconViewHolder viewHolder = (SelectIconViewHolder) holder;
            final IconPackInfo model = (IconPackInfo) items.get(position - 1);
            // Checked state comes from the shared manager; selectedPositions only follows it.
            final boolean isSelected = selectionManager.isSelected(model);
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            if (!isSelected && selectedPositions.contains(position)) {
                // The Integer cast picks remove(Object), removing the value instead of the element
                // at that index.
                selectedPositions.remove((Integer) position);
            }

            imageLoader.displayImage(model.toUri(), viewHolder.icon);
            // A touch listener instead of a click: returning true on ACTION_DOWN makes the row
            // receive the later UP or CANCEL. Press shrinks the row to 80% over 125 ms, release or
            // cancel restores it, and only UP toggles selection.
            viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.clearAnimation();
                    boolean result = false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.animate().scaleY(0.8f).scaleX(0.8f).setDuration(125).start();
                        result = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        v.animate().scaleY(1f).scaleX(1f).setDuration(125).start();
                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            // The limit is checked before a new icon is selected. With 1000 icons
                            // selected, 1001 > 1000 refuses it, while a selected icon can still be
                            // tapped off.
                            if (!selectionManager.isSelected(model) && (selectionManager.getSelected().size() + 1) > maxSelection) {
                                // Free users get the limit toast and the premium dialog;
                                // purchasers get a different toast only.
                                if (!premium) {
                                    Toast.makeText(activity, R.string.selecticons_selection_limit, Toast.LENGTH_LONG).show();
                                    IconUtils.showPremiumDialog(activity, purchaseState);
                                } else {
                                    Toast.makeText(activity, R.string.selecticons_selection_limit_top, Toast.LENGTH_LONG).show();
                                }
                                // result is still false here, as only ACTION_DOWN sets it.
                                return result;
                            }

                            if (selectionManager.isSelected(model)) {
                                selectionManager.deselect(model);
                                selectedPositions.remove((Integer) position);
                            } else {
                                selectionManager.select(model);
                                selectedPositions.add(position);
                            }
                            // After a toggle, a size of 0 or 1 is where the done row's text and
                            // action can flip between back and continue; selecting the first icon
                            // makes it 1, so the last row is rebound.
                            if (selectionManager.getSelected().size() == 0 ||
                                    selectionManager.getSelected().size() == 1) {
                                notifyItemChanged(getItemCount() - 1);
                            }
                            // The tapped row's checkbox is updated in place rather than by
                            // rebinding it.
                            viewHolder.checkBox.setVisibility(selectionManager.isSelected(model) ? View.VISIBLE : View.GONE);

                            // refresh other selected icons from the same package
                            for (Integer i : selectedPositions) {
                                if (i != position) {
                                    // i is an adapter position, so i − 1 is the item index;
                                    // package names match case-insensitively.
                                    Object o = items.get(i - 1);
                                    if (o instanceof IconPackInfo) {
                                        IconPackInfo d = (IconPackInfo) o;
                                        if (d.getPackageName().equalsIgnoreCase(model.getPackageName())) {
                                            notifyItemChanged(i);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return result;
                }
            });
        } else if (holder instanceof DoneViewHolder) {
            final DoneViewHolder viewHolder = (DoneViewHolder) holder;
            // completed is captured by the click listener, so the button's action matches its text
            // until this row is rebound.
            final boolean completed = selectionManager.getSelected().size() > 0;
            viewHolder.title.setText(completed ? activity.getString(R.string.selecticons_done) : activity.getString(R.string.selecticons_noicons));
            viewHolder.continueButton.setText(completed ? activity.getString(R.string.lets_continue) : activity.getString(R.string.selecticons_back_top));
            viewHolder.continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (completed) {
                            listener.onContinue();
                        } else {
                            listener.onBack();
                        }
                    }
                }
            });
        } else if (holder instanceof PremiumViewHolder) {
            final PremiumViewHolder viewHolder = (PremiumViewHolder) holder;
            // Purchasers see no premium text and a button that asks for a base icon pack; others
            // get the support button that opens the premium dialog.
            viewHolder.premiumText.setVisibility(premium ? View.GONE : View.VISIBLE);
            viewHolder.premiumButton.setText(premium ? activity.getString(R.string.selecticons_base_iconpack) : activity.getString(R.string.support_title));
            viewHolder.premiumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // premium is read at click time, while the button text was set at bind time.
                    if (premium) {
                        if (listener != null) {
                            listener.onChooseBaseIconPack();
                        }
                    } else {
                        IconUtils.showPremiumDialog(activity, purchaseState);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps each layout id to its holder; an unknown type gets the base holder, which
        // onBindViewHolder leaves unbound.
        if (viewType == R.layout.adapter_selecticon_header) {
            return new HeaderViewHolder(LayoutInflater.from(activity).inflate(viewType, parent, false));
        } else if (viewType == R.layout.adapter_selecticon_item) {
            return new SelectIconViewHolder(LayoutInflater.from(activity).inflate(viewType, parent, false));
        } else if (viewType == R.layout.adapter_selecticon_top) {
            return new PremiumViewHolder(LayoutInflater.from(activity).inflate(viewType, parent, false));
        } else if (viewType == R.layout.adapter_selecticon_bottom) {
            return new DoneViewHolder(LayoutInflater.from(activity).inflate(viewType, parent, false));
        } else {
            return new SelectBaseViewHolder(LayoutInflater.from(activity).inflate(viewType, parent, false));
        }
    }

    /**
     * onContinue fires from the done row when something is selected, onBack when nothing is, and
     * onChooseBaseIconPack from the premium row for purchasers.
     */
    public interface SelectionListener {
        void onContinue();

        void onBack();

        void onChooseBaseIconPack();
    }

    class SelectBaseViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public SelectBaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    class HeaderViewHolder extends SelectBaseViewHolder {
        public TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView);
        }
    }

    class SelectIconViewHolder extends SelectBaseViewHolder {
        public TextView title;
        public ImageView icon, checkBox;

        public SelectIconViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView);
            icon = itemView.findViewById(R.id.imageView);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    class PremiumViewHolder extends SelectBaseViewHolder {
        public TextView title, premiumText;
        public Button premiumButton;

        public PremiumViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textViewTitle);
            premiumText = itemView.findViewById(R.id.textViewPremium);
            premiumButton = itemView.findViewById(R.id.buttonPremium);
        }
    }

    class DoneViewHolder extends SelectBaseViewHolder {
        public TextView title;
        public Button continueButton;

        public DoneViewHolder(View itemView) {
            super(itemView);
            continueButton = itemView.findViewById(R.id.buttonContinue);
            title = itemView.findViewById(R.id.textView);
        }
    }
}
