/*
 * Lists saved locations, newest first, in a RecyclerView and lets the user act on each one through
 * an options dialog: open it in the app's map screen or in Google Maps, copy or share its address
 * and map link, edit its tag, or delete it. onResume rebuilds the list and a fresh adapter from
 * storage through HistoryItem.getItems, so changes made on other screens appear when the user
 * returns. onPause records the first visible row so the rebuilt list scrolls back to it. Tag edits
 * and deletions are written through HistoryItem and then applied to the shared list, followed by
 * notifyDataSetChanged.
 */
package com.ixtetia.livemobilelocation;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtetia.livemobilelocation.utility.utils;

import java.util.ArrayList;

public class HistoryActivityRecycled extends AppCompatActivity {

    private RecyclerView listview;
    /**
     * Holds HistoryItem objects; the adapter keeps this same list by reference, so removing an
     * entry here and notifying the adapter is enough to update the screen.
     */
    private ArrayList mListItem = new ArrayList();
    private Context mContext = null;
    private RecyclerListAdapter listAdapter = null;
    private Spinner mFilterSpinner = null;
    private Spinner mDateSpinner = null;
    private String[] mAppsSpinnerArray = null;
    private String[] mDateSpinnerArray = null;
    private int mFilterSpinnerIndex = 0;
    private int mDateSpinnerIndex = 0;
    /**
     * Starts at -1, meaning no saved position; onPause overwrites it with the first visible row
     * index, which the next onResume hands to InitializeViews.
     */
    private int mListViewSelection = -1;
    private Intent mIntentToLaunchMap = null;
    private int mCountLeftAfterInterstitial = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recycler_list_view);

        utils.AddAdView(this);

        mContext = this;

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Runs on every onResume, so it finds the view, reloads all items and attaches a new adapter
     * each time rather than patching the old one.
     */
    private void InitializeViews(int selection) {
        listview = this.findViewById(R.id.recyclerView);

        mListItem.clear();
        // getItems clears and refills the list it is given and returns that same list when it is
        // non-null, so mListItem keeps its identity.
        mListItem = HistoryItem.getItems(this, mListItem);

        listAdapter = new RecyclerListAdapter(this, R.id.recyclerView, mListItem);

        listview.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listview.setLayoutManager(layoutManager);

        listview.setAdapter(listAdapter);
        // Restores the row that was first visible at the last pause.
        layoutManager.scrollToPosition(selection);

        // The empty-state text is made visible here, based on the list at load time, and when
        // the last entry is deleted.
        if (mListItem != null && mListItem.size() == 0) {
            TextView noRecordings = this.findViewById(R.id.no_recordings_yet_text);
            noRecordings.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen directly.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        InitializeViews(mListViewSelection);
    }

    @Override
    public void onPause() {
        super.onPause();

        // listview is always set by this point, because onResume, which calls InitializeViews,
        // runs before any onPause; the cast holds because InitializeViews installs a
        // LinearLayoutManager.
        mListViewSelection = ((LinearLayoutManager) listview.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Non-static inner class, so row clicks can call the activity's ShowOptions.
     */
    class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ViewHolder> {

        private ArrayList mList;
        private Context mContext;

        /**
         * Keeps the caller's list itself rather than a copy, which is why changes to mListItem
         * show after notifyDataSetChanged.
         */
        public RecyclerListAdapter(Context context, int resource, ArrayList items) {
            mList = items;
            mContext = context;
        }

        @NonNull
        @Override
        public RecyclerListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params while leaving attachment to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_list_view_layout, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerListAdapter.ViewHolder holder, final int position) {
            View itemView = holder.mItemView;

            try {
                // Rows are cast to HistoryItem; anything thrown while binding is caught and
                // ignored.
                final HistoryItem listItem = (HistoryItem) mList.get(position);

                if (listItem != null) {
                    ((TextView) itemView.findViewById(R.id.maplink_text_view)).setText(listItem.GetMapLink());
                    ((TextView) itemView.findViewById(R.id.address_text_view)).setText(listItem.GetAddress());
                    ((TextView) itemView.findViewById(R.id.tag_name)).setText(listItem.GetTagName());

                    // A new listener is set on every bind because holders are recycled; it
                    // captures the item for this position, so the dialog acts on the row actually
                    // shown.
                    itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            ShowOptions(listItem);
                        }
                    });
                }
            } catch (Exception e) {
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it reflects removals once the adapter is notified.
            return mList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public View mItemView = null;

            public ViewHolder(View view) {
                super(view);

                mItemView = view;
            }
        }
    }

    /**
     * Builds one dialog from address_options_menu and wires its six buttons; each handler first
     * dismisses this menu so it does not stay behind the next screen or dialog.
     */
    private void ShowOptions(HistoryItem listItem) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dlgLayout = inflater.inflate(R.layout.address_options_menu, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(dlgLayout)
                .show();

        dlgLayout.findViewById(R.id.view_in_map_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                // MapViewFragment is started as an activity here, receiving the entry's id,
                // address, link, tag and float coordinates as extras.
                Intent intent = new Intent(mContext, MapViewFragment.class);

                intent.putExtra("uuid", listItem.GetEntryID());
                intent.putExtra("address", listItem.GetAddress());
                intent.putExtra("maplink", listItem.GetMapLink());
                intent.putExtra("tagname", listItem.GetTagName());
                intent.putExtra("lat", listItem.GetLat());
                intent.putExtra("lon", listItem.GetLon());

                startActivity(intent);
            }
        });

        dlgLayout.findViewById(R.id.view_in_google_map_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                // Create a Uri from an intent string. Use the result to create an Intent.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + listItem.GetLat() + "," + listItem.GetLon());

                // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps");

                // Attempt to start an activity that can handle the Intent
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    // Reached only when resolveActivity finds a handler, so without the Maps
                    // package installed the tap does nothing; for lat 12.5 and lon 77.25 the query
                    // is geo:0,0?q=12.5,77.25.
                    startActivity(mapIntent);
                }
            }
        });

        dlgLayout.findViewById(R.id.copy_text_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                // Copies the address and map link on two lines, the same text the share action
                // sends.
                String copiedText = "";
                copiedText += listItem.GetAddress() + "\n";
                copiedText += listItem.GetMapLink();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is not part of the pasted text.
                ClipData clip = ClipData.newPlainText("label", copiedText);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(HistoryActivityRecycled.this, "Address copied", Toast.LENGTH_LONG).show();
            }
        });

        dlgLayout.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sharingText = listItem.GetAddress() + "\n";
                sharingText += listItem.GetMapLink();
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                sendIntent.setType("text/plain");
                // createChooser shows the app picker on every share instead of reusing a default
                // app.
                startActivity(Intent.createChooser(sendIntent, "Share Using"));
            }
        });

        dlgLayout.findViewById(R.id.edit_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                // Inflated before the dialog is built, so the Save handler and the prefill code
                // after show() work on the same EditText.
                final View tagView = LayoutInflater.from(HistoryActivityRecycled.this).inflate(R.layout.enter_a_tag, null);

                new AlertDialog.Builder(HistoryActivityRecycled.this, R.style.MyAlertDialogStyle)
                        .setIcon(R.mipmap.ic_launcher_round)
                        .setView(tagView)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText tagName = tagView.findViewById(R.id.tag_name);
                                String tagText = "";

                                String text = tagName.getText().toString();

                                // An empty field saves an empty tag rather than keeping the old
                                // one.
                                if (text != null)
                                    tagText = text;

                                // Updates the item in memory and in storage; notifyDataSetChanged
                                // then redraws its row with the new tag.
                                listItem.SetTagName(mContext, tagText);

                                listAdapter.notifyDataSetChanged();

                                dialog.dismiss();

                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();

                // Prefilled only after show(); the view is already inside the dialog, so the
                // current tag appears ready to edit.
                EditText tagName = tagView.findViewById(R.id.tag_name);

                tagName.requestFocus();
                tagName.setText(listItem.GetTagName());
            }
        });

        dlgLayout.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                new AlertDialog.Builder(HistoryActivityRecycled.this, R.style.MyAlertDialogStyle)
                        .setIcon(R.mipmap.ic_launcher_round)
                        .setMessage(getString(R.string.delete_address))
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the stored entry first, then the same object from the
                                // list; remove matches this instance because listItem came from
                                // mListItem.
                                listItem.DeleteItemFromSettings(mContext);

                                mListItem.remove(listItem);

                                listAdapter.notifyDataSetChanged();

                                // Deleting the last entry shows the empty-state text immediately,
                                // without waiting for the next onResume.
                                if (mListItem.size() == 0)
                                    findViewById(R.id.no_recordings_yet_text).setVisibility(View.VISIBLE);

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });
    }
}
