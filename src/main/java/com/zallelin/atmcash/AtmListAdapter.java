/*
 * A RecyclerView adapter that draws one card per ATM. The constructor flag picks the data source:
 * the live list in Rtdb, or, in alerts mode, a locally stored list of subscribed ATMs.
 * onBindViewHolder fills each card with name, address, distance from the last fetched location, a
 * status colour and a timestamp. It then wires four buttons: track opens the map fragment for that
 * place id, the checkbox runs a confirm dialog that subscribes or unsubscribes through
 * StoredAtmManager, share sends a text intent to WhatsApp, and edit opens a dialog whose choice is
 * pushed through Rtdb.updateStatus. The subscribed list is a static field, so every adapter
 * instance reads the same reference, which the constructor and refresh reassign in alerts mode.
 */
package com.zallelin.atmcash;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

public class AtmListAdapter extends RecyclerView.Adapter<AtmListAdapter.ViewHolder>{

    private BaseFragment parentFrag;
    /**
     * Static and overwritten from Rtdb.getLastFetchedLocation on every bind; it is only read
     * within that same bind.
     */
    static private Location mCurrentLocation;
    /**
     * Holds the most recently built status dialog so its OK and Cancel listeners can dismiss it;
     * opening the dialog again replaces the reference.
     */
    private AlertDialog mStatusChangeDialog;
    /**
     * Decides, for the adapter's lifetime, whether counting, binding, deletion and refresh use the
     * subscribed list or Rtdb.
     */
    private boolean forAlerts;
    /**
     * Static, so it is shared by all instances; it is only assigned in alerts mode, by the
     * constructor or by refresh.
     */
    static private ArrayList<Atm> mSubscribedAtms;

    /**
     * Caches the item_atm child views once per inflated row so rebinding does not repeat the
     * findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        ImageView bankImg;
        TextView distance;
        TextView bankName;
        TextView address;
        TextView status;
        TextView timestamp;
        ImageView trackBtn;
        CheckBox alertsBtn;
        ImageView updateStatusBtn;
        ImageView shareStatusBtn;

        ViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            bankImg = (ImageView)itemView.findViewById(R.id.atm_photo);
            bankName = (TextView)itemView.findViewById(R.id.bank_name);
            address = (TextView)itemView.findViewById(R.id.address);
            distance = (TextView)itemView.findViewById(R.id.distance);
            status = (TextView)itemView.findViewById(R.id.status);
            timestamp = (TextView)itemView.findViewById(R.id.timestamp);
            trackBtn = (ImageView)itemView.findViewById(R.id.track_btn);
            alertsBtn = (CheckBox)itemView.findViewById(R.id.alert_btn);
            updateStatusBtn = (ImageView)itemView.findViewById(R.id.edit_btn);
            shareStatusBtn = (ImageView)itemView.findViewById(R.id.share_btn);
        }
    }

    /**
     * In alerts mode the subscribed list is loaded from storage using the application context;
     * otherwise the shared list is left untouched.
     */
    AtmListAdapter(BaseFragment frag, boolean forAlerts) {
        this.parentFrag = frag;
        this.forAlerts = forAlerts;
        if (this.forAlerts) {
            mSubscribedAtms = StoredAtmManager.getSubscribedAtms(parentFrag.getActivity().getApplicationContext());
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the same source that onBindViewHolder indexes into, so positions
        // and items stay aligned.
        int count = forAlerts ? mSubscribedAtms.size() : Rtdb.getNumAtms();
        Utils.Log.Exit("ForAlerts = " + forAlerts + ", Count = " + count);
        return count;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder atmViewHolder, int index) {
        Utils.Log.Enter("BindView called index = " + index);
        // Rtdb may yield null for an index; the early return then leaves whatever the recycled
        // holder showed before.
        final Atm atm = forAlerts ? mSubscribedAtms.get(index) : Rtdb.getAtm(index);
        if (atm == null) {
            Utils.Log.e("Route not found at index = " + index);
            return;
        }
        // The edit button's rotate animation restarts on every bind, and again after the status
        // dialog opens.
        atmViewHolder.updateStatusBtn.startAnimation(AnimationUtils.loadAnimation(parentFrag.getActivity(), R.anim.rotate));
        atmViewHolder.bankName.setText(atm.getName());
        atmViewHolder.address.setText(atm.getAddress());
        mCurrentLocation = Rtdb.getLastFetchedLocation();
        if (mCurrentLocation != null) {
            // Distance is measured against a throwaway Location built from the ATM coordinates
            // with an empty provider name; the distance view is hidden when no device location has
            // been fetched yet.
            Location atmLoc = new Location("");
            atmLoc.setLatitude(atm.getCoordinates().getLat());
            atmLoc.setLongitude(atm.getCoordinates().getLng());
            atmViewHolder.distance.setText(Utils.getDistanceString(mCurrentLocation, atmLoc));
            atmViewHolder.distance.setVisibility(View.VISIBLE);
        } else {
            atmViewHolder.distance.setVisibility(View.GONE);
        }
        atmViewHolder.status.setText(atm.getStatus());
        highlightBasedOnStatus(atmViewHolder, atm.getStatus());
        // Both branches set the checkbox explicitly because holders are recycled, and a row reused
        // from a subscribed ATM would otherwise stay checked.
        if (StoredAtmManager.isAtmSubscribed(parentFrag.getActivity(), atm.getPlace_id())) {
            atmViewHolder.alertsBtn.setChecked(true);
        } else {
            atmViewHolder.alertsBtn.setChecked(false);
        }
        String time;
        Long timestamp = atm.getTimestamp();
        // A missing or zero timestamp shows the current time instead of the epoch.
        if (timestamp == null || timestamp == 0) {
            time = Utils.getDisplayDateTimeFormat().format(new Date());
        } else {
            time = Utils.getDisplayDateTimeFormat().format(timestamp);
        }
        // In 24-hour mode the localized hours string is appended after the formatted time.
        if (!Settings.is12HourTimeFormat(parentFrag.getActivity())) {
            time += " " + Utils.getStringFromResId(R.string.hours);
        }
        atmViewHolder.timestamp.setText(time);
        // Listeners are replaced on every bind so each closure captures the atm and holder of the
        // current position, not those of a previous binding of this recycled view.
        atmViewHolder.trackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.Log.Enter("Track button clicked");
                Utils.animateImageView(v);
                if (parentFrag != null) {
                    Bundle args = new Bundle();
                    args.putString(Typedefs.ATM_ID, atm.getPlace_id());
                    // The map fragment receives the ATM's place id under Typedefs.ATM_ID.
                    parentFrag.getFragmentChanger().switchToFragment(Typedefs.FragmentType.MapView, args, Typedefs.AnimationType.SlideBackward, false);
                }
            }
        });


        atmViewHolder.alertsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.Log.Enter("Alerts button clicked");
                Utils.animateImageView(v);
                // A CheckBox toggles before its click listener runs, so isChecked already reports
                // the requested state: checked asks to subscribe, unchecked asks to unsubscribe.
                if (atmViewHolder.alertsBtn.isChecked()) {
                    Utils.Log.d("Setting alerts active");
                    setAlert(atm, atmViewHolder);
                } else {
                    Utils.Log.d("Setting alerts inactive");
                    clearAlert(atm, atmViewHolder);
                }
            }
        });

        atmViewHolder.shareStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.Log.Enter("Share button clicked");
                Utils.animateImageView(v);
                // setPackage limits the send intent to WhatsApp; if no such app exists,
                // startActivity throws ActivityNotFoundException, which the catch turns into a
                // toast.
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                whatsappIntent.setPackage("com.whatsapp");
                // The share template is filled in order with the name, address, status, app name
                // and store link.
                String shareMsg = String.format(Utils.getStringFromResId(R.string.status_share_msg),
                        atm.getName(),
                        atm.getAddress(),
                        atm.getStatus(),
                        Utils.getStringFromResId(R.string.app_name),
                        "https://play.google.com/store/apps/details?id=com.zallelin.atmcash");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                try {
                    parentFrag.getActivity().startActivity(whatsappIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(parentFrag.getActivity(), R.string.whatsapp_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        atmViewHolder.updateStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.Log.Enter("Update Status button clicked");
                Utils.animateImageView(v);
                AlertDialog.Builder builder = new AlertDialog.Builder(parentFrag.getActivity(), R.style.DialogStyle);
                LayoutInflater adbInflater = parentFrag.getActivity().getLayoutInflater();
                // Inflated with a null root because the dialog, not a parent view, hosts this
                // layout.
                final View layout = adbInflater.inflate(R.layout.status_update_dialog, null, false);
                layout.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioGroup group = (RadioGroup)layout.findViewById(R.id.status);
                        RadioButton btn = (RadioButton)group.findViewById(group.getCheckedRadioButtonId());
                        // The chosen radio button's visible text becomes the status string, which
                        // highlightBasedOnStatus later compares against the status resource
                        // strings.
                        final String status = btn.getText().toString();
                        Utils.Log.v("Status = " + status);
                        // The callback given to Rtdb.updateStatus rewrites this card in place,
                        // with the new status, its colour and the current time, instead of
                        // rebinding the row.
                        Rtdb.updateStatus(parentFrag.getActivity(), atm.getPlace_id(), status, new Runnable() {
                            @Override
                            public void run() {
                                atmViewHolder.status.setText(status);
                                highlightBasedOnStatus(atmViewHolder, status);
                                String time = Utils.getDisplayDateTimeFormat().format(new Date());
                                if (!Settings.is12HourTimeFormat(parentFrag.getActivity())) {
                                    time += " " + Utils.getStringFromResId(R.string.hours);
                                }
                                atmViewHolder.timestamp.setText(time);
                            }
                        }, null);
                        // The dialog closes as soon as the update is requested, without waiting
                        // for the callback.
                        mStatusChangeDialog.dismiss();
                    }
                });
                layout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mStatusChangeDialog.dismiss();
                    }
                });
                builder.setTitle(R.string.update_status_title).setCancelable(true);
                builder.setView(layout);
                mStatusChangeDialog = builder.create();
                mStatusChangeDialog.setCancelable(true);
                // The back key can cancel the dialog, but touches outside it cannot.
                mStatusChangeDialog.setCanceledOnTouchOutside(false);
                mStatusChangeDialog.show();
                atmViewHolder.updateStatusBtn.startAnimation(AnimationUtils.loadAnimation(parentFrag.getActivity(), R.anim.rotate));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
        Utils.Log.Enter("index = " + index);
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_atm, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Shows a confirm dialog that the back key cannot cancel. Yes removes the subscription from
     * storage and, in alerts mode, from the in-memory list, then redraws every row. Cancel
     * re-checks the box, because the click had already unchecked it.
     */
    private void clearAlert(final Atm atm, final ViewHolder atmViewHolder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentFrag.getActivity())
                .setTitle(Utils.getStringFromResId(R.string.deregister_for_alerts_title))
                .setMessage(Utils.getStringFromResId(R.string.deregister_for_alerts_msg)).setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        StoredAtmManager.deleteSubscribedAtm(parentFrag.getActivity().getApplicationContext(), atm.getPlace_id());
                        deleteAtmByPlaceId(atm.getPlace_id());
                        AtmListAdapter.this.notifyDataSetChanged();
                        // The cast assumes an alerts-mode adapter is always hosted by
                        // AlertsFragment, which then shows its empty state once the last
                        // subscription is removed.
                        if (forAlerts && mSubscribedAtms.isEmpty()) {
                            ((AlertsFragment)parentFrag).setEmpty();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        atmViewHolder.alertsBtn.setChecked(true);
                    }
                });
        builder.create().show();
    }

    /**
     * Mirrors clearAlert for subscribing. Yes stores the ATM and unchecks the box again if
     * addSubscribedAtm reports failure. Cancel unchecks the box to undo the click. The in-memory
     * subscribed list is not updated here.
     */
    private void setAlert(final Atm atm, final ViewHolder atmViewHolder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentFrag.getActivity())
                .setTitle(Utils.getStringFromResId(R.string.register_for_alerts_title))
                .setMessage(Utils.getStringFromResId(R.string.register_for_alerts_msg)).setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!StoredAtmManager.addSubscribedAtm(parentFrag.getActivity().getApplicationContext(), atm)) {
                            Utils.Log.v("Failed to subscribe for alert");
                            atmViewHolder.alertsBtn.setChecked(false);
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        atmViewHolder.alertsBtn.setChecked(false);
                    }
                });
        builder.create().show();
    }

    /**
     * Compares the status against three localized resource strings and sets the card colour and
     * bank icon to match: cash available gives green, no cash gives red, out of order gives grey.
     * Any other text, including an unrecognised status, falls through to amber.
     */
    private void highlightBasedOnStatus(ViewHolder atmViewHolder, String status) {
        if (status.equals(Utils.getStringFromResId(R.string.status_cash_available))) {
            atmViewHolder.cv.setCardBackgroundColor(App.resolveColor(parentFrag.getActivity(), R.attr.edittext_light_green));
            atmViewHolder.bankImg.setImageResource(R.mipmap.ic_bank_green);
        } else if (status.equals(Utils.getStringFromResId(R.string.status_no_cash))) {
            atmViewHolder.cv.setCardBackgroundColor(App.resolveColor(parentFrag.getActivity(), R.attr.edittext_light_red));
            atmViewHolder.bankImg.setImageResource(R.mipmap.ic_bank_red);
        } else if (status.equals(Utils.getStringFromResId(R.string.status_atm_out_of_order))) {
            atmViewHolder.cv.setCardBackgroundColor(App.resolveColor(parentFrag.getActivity(), R.attr.edittext_light_grey));
            atmViewHolder.bankImg.setImageResource(R.mipmap.ic_bank_grey);
        } else {
            atmViewHolder.cv.setCardBackgroundColor(App.resolveColor(parentFrag.getActivity(), R.attr.edittext_light_amber));
            atmViewHolder.bankImg.setImageResource(R.mipmap.ic_bank_amber);
        }
    }

    /**
     * Removes only the first entry whose place id matches and does nothing outside alerts mode or
     * when nothing matches; the break also keeps the loop from stepping over the element that
     * shifts into the removed index.
     */
    private void deleteAtmByPlaceId(String placeId) {
        if (forAlerts) {
            for (int i = 0; i < mSubscribedAtms.size(); i++) {
                if (placeId.equals(mSubscribedAtms.get(i).getPlace_id())) {
                    mSubscribedAtms.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * In alerts mode the subscribed list is reloaded from storage before notifyDataSetChanged
     * rebinds every row; in the other mode the rows are simply rebound from Rtdb's current data.
     */
    public void refresh() {
        Utils.Log.Enter();
        if (forAlerts) {
            Utils.Log.v("Refreshing local subscribed atm list");
            mSubscribedAtms.clear();
            mSubscribedAtms = StoredAtmManager.getSubscribedAtms(parentFrag.getActivity().getApplicationContext());
        }
        notifyDataSetChanged();
    }
}
