/*
 * Shows the external identity providers stored in the local database as a list, with the user's
 * linked external name or a "not configured" text on each row. On every resume it checks
 * credentials, then enableBeaconScanning reads providers and linked identities through the DAO
 * session and fills the list. When no providers are stored it runs FetchIdentityProvidersTask
 * once, and that task calls enableBeaconScanning again on success. startDeleteIdentity runs
 * DeleteIdentityTask, which removes an identity from the service, the name map and the database
 * and then reloads the list. Both tasks show and dismiss one shared loading dialog by its tag.
 */
package com.telrerix.eventsential.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.Contact;
import com.telrerix.eventsential.ContactInfo;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.model.Details;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity displaying the user's social networks.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ProfileSocialNetworksActivity extends BaseActivity {

    private ListView listView;
    private TextView noItemsView;
    // Backing list handed to the adapter; reloads refill this same instance so the adapter keeps
    // pointing at current data.
    private ArrayList<ContactInfo> identities = new ArrayList<>();
    // Linked identities keyed by name, which getView matches against each provider's name; entries
    // are only put here on reload and removed on a successful delete.
    HashMap<String, com.telrerix.eventsential.Contact> identitiesByName = new HashMap<>();
    private IdentityProviderAdapter adapter = null;
    private FetchIdentityProvidersTask fetchTask = null;
    private DeleteIdentityTask deleteTask = null;
    // Becomes true only after a successful fetch, so an empty provider table triggers at most one
    // fetch per activity instance; a failed fetch leaves it false and the next resume tries again.
    private boolean providersFetched = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_socialnetworks);

        // Fetch ui elements
        listView = (ListView) findViewById(R.id.listView);
        noItemsView = (TextView) findViewById(R.id.noItems);

        // Set up toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        int primaryColor = ContextCompat.getColor(this, R.color.ESOrange);
        setupToolbar(toolbar, primaryColor, false);

        // Attach presentation
        listView.setOnItemClickListener(new SocialNetworkItemClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked before any loading so a logged-out user never reaches the DAO or service calls.
        if (!AccountManager.getInstance().hasCredentials(this)) {
            Log.e("ProfileSocNetAct", "Not logged in; finishing activity");
            finish();
            return;
        }

        // Runs on every resume, so coming back from another screen reloads the list from the
        // database.
        enableBeaconScanning();
    }

    /**
     * Loads the identity providers and the linked identities into the list, fetching the
     * providers first if none are stored yet.
     */
    private void enableBeaconScanning() {
        // Don't bother trying to get identity information if no account info is saved.
        // If the account info is missing or essentially blank, close the screen.
        //
        Details accountInfo = AccountManager.getInstance().getAccountInfo(this);
        // A blank user id is treated like missing account info and closes the screen.
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.getUserId())) {
            Log.e("ProfileSocNetAct", "Account info not found; finishing activity");
            finish();
            return;
        }

        // Check the identity provider list. If no providers are found, assume the list
        // needs to be populated, but only attempt to reload it once.
        //
        List<ContactInfo> externalIdentities = getSessionId().getDaoSession().getExternalIdentityProviderDao().loadAll();

        // Three cases: empty table and no fetch yet starts a fetch; stored providers fill the
        // list; empty table after a successful fetch shows the "no items" text. For example, a
        // fetch that succeeds but stores nothing sets providersFetched, the re-run lands in the
        // last branch, and no second fetch starts.
        if (externalIdentities.isEmpty() && !providersFetched) {
            reprocessKnownRegions();
        } else if (!externalIdentities.isEmpty()) {
            // Copy to internal list
            if (identities == null) {
                identities = new ArrayList<>(externalIdentities);
            } else {
                // Clearing and refilling keeps the list object the adapter was built with.
                identities.clear();
                identities.addAll(externalIdentities);
            }

            // Populate internal map
            for (Contact identity :
                    getSessionId().getDaoSession().getUserExternalIdentityDao().loadAll()) {
                // Nameless identities are skipped because the name is the map key; a later
                // identity with the same name replaces an earlier one.
                if (!TextUtils.isEmpty(identity.getName())) {
                    identitiesByName.put(identity.getName(), identity);
                }
            }

            // Populate the list adapter
            if (adapter == null) {
                // Built only on the first successful load; later loads just notify it because the
                // list it holds was refilled in place.
                adapter = new IdentityProviderAdapter(this,
                        R.layout.listitem_profile_externalidentityprovider, identities);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            listView.setVisibility(View.VISIBLE);
            noItemsView.setVisibility(View.GONE);
        } else {
            // There aren't any identity providers, so just display the "no items" message.
            //
            listView.setVisibility(View.GONE);
            noItemsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts fetching the external identity providers.
     */
    private void reprocessKnownRegions() {
        // If it's already happening, don't do it again.
        //
        if (fetchTask == null || fetchTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Kick off the regular procedure
            fetchTask = new FetchIdentityProvidersTask(this);
            // An AsyncTask instance cannot be executed twice, so each run gets a new one; the
            // thread-pool executor lets it run alongside other tasks rather than queueing behind
            // them.
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Shows the unlink external identity dialog, confirming the unlink action.
     */
    void showUnlinkDialog(String providerName) {
        // Ask the user what to do!
        ConfirmDialogFragment notLoggedInNotifyDialog = ConfirmDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("iconId", 0);
        args.putString("title", getString(R.string.ProfileExternalIdentityUnlinkDialogTitle));
        // The "[name]" placeholder in the message is replaced with the provider name.
        args.putString("message", getString(R.string.ProfileExternalIdentityUnlinkDialogMessage)
                .replace("[name]", providerName));
        args.putString("yesButtonText", getString(R.string.ProfileExternalIdentityUnlinkOKButton));
        args.putString("noButtonText", getString(android.R.string.cancel));
        notLoggedInNotifyDialog.setArguments(args);
        notLoggedInNotifyDialog.setListener(
                new SocialNetworkDisconnectDialogCallback(this, providerName));
        // This tag is the one sendBeaconMessages looks up to dismiss the dialog.
        notLoggedInNotifyDialog.show(getSupportFragmentManager(), "YesNoDialogFragment");
    }

    /**
     * Dismisses the unlink confirmation dialog if it is shown.
     */
    final void sendBeaconMessages() {
        // Any failure, such as a different fragment type registered under the tag, is logged and
        // swallowed rather than thrown.
        try {
            ConfirmDialogFragment connect = (ConfirmDialogFragment)
                    getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (connect != null) {
                connect.dismiss();
            }
        } catch (Exception ignore) {
            Log.w("ProfileSocNetAct", "Could not close dialog fragment");
        }
    }

    /**
     * Starts the thread that deletes an identity for this user.
     */
    void startDeleteIdentity(Contact identity) {
        // Rejected before any task is created, since the task reads the identity's name and id.
        if (identity == null) {
            throw new IllegalArgumentException("Identity is required.");
        }

        // If it's already happening, don't do it again.
        //
        if (deleteTask == null || deleteTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Kick off the regular procedure
            deleteTask = new DeleteIdentityTask(this, identity);
            deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's home button closes this screen instead of navigating up.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Renders one row per provider and stores the row's provider data as view tags.
    private class IdentityProviderAdapter extends ArrayAdapter<ContactInfo> {

        private final int itemLayoutRes;
        private Context context;
        private LayoutInflater inflater;

        public IdentityProviderAdapter(Context context, int itemLayoutResourceId,
                                       ArrayList<ContactInfo> objects) {
            super(context, itemLayoutResourceId, objects);
            this.context = context;
            this.itemLayoutRes = itemLayoutResourceId;
            inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout view;
            ContactInfo current;

            // If the row can't be read, an empty placeholder View is returned so the list still
            // draws; the error is logged and also passed to Crashlytics.log with level 6.
            try {
                current = getItem(position);
            } catch (NullPointerException e) {
                Log.e("ProfileSocNetAct$Adpt", "List item was null (position: " + position + ")");
                com.crashlytics.android.Crashlytics.log(6, "ProfileSocNetAct$Adpt", "NullPointerException when attempting to load " +
                        "list item from backing array (position: " + position + ")");
                return new View(getSessionId().getApplicationContext());
            } catch (IndexOutOfBoundsException e) {
                Log.e("ProfileSocNetAct$Adpt", "Index out of bounds: " + e.getMessage());
                com.crashlytics.android.Crashlytics.log(6, "ProfileSocNetAct$Adpt", "IndexOutOfBoundsException when attempting " +
                        "to load list item from backing array (position: " + position + ", size: " +
                        getCount() + ")");
                return new View(getSessionId().getApplicationContext());
            } catch (Exception e) {
                Log.e("ProfileSocNetAct$Adpt", "Unknown exception: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                com.crashlytics.android.Crashlytics.log(6, "ProfileSocNetAct$Adpt", "Unrecognized exception when " +
                        "attempting to load list item from backing array: " + e.getMessage());
                return new View(getSessionId().getApplicationContext());
            }

            // New rows wrap the inflated item layout in a LinearLayout, which is why a reused row
            // is cast to LinearLayout.
            if (convertView == null) {
                view = new LinearLayout(getContext());
                inflater.inflate(itemLayoutRes, view, true);
            } else {
                view = (LinearLayout) convertView;
            }

            // Fetch other ui elements
            TextView labelView = (TextView) view.findViewById(R.id.label);
            TextView valueView = (TextView) view.findViewById(R.id.value);

            // A provider counts as configured only when a linked identity has the same name and a
            // non-empty external name; e.g. a linked identity with a blank external name still
            // shows the "not configured" text.
            Contact connectedIdentity = identitiesByName.get(current.getName());

            labelView.setText(current.getName());
            boolean isConfigured;
            if (connectedIdentity != null && !TextUtils.isEmpty(connectedIdentity.getExternalName())) {
                isConfigured = true;
                valueView.setText(connectedIdentity.getExternalName());
            } else {
                isConfigured = false;
                valueView.setText(R.string.ProfileExternalIdentityNotConfigured);
            }
            // Storing auth, name, provider and the configured flag on the row lets code that only
            // holds the clicked view read them without going back to the adapter.
            view.setTag(R.id.auth, current.getAuth());
            view.setTag(R.id.name, current.getName());
            view.setTag(R.id.provider, current.getProvider());
            view.setTag(R.id.isConfigured, isConfigured);
            return view;
        }
    }

    /**
     * AsyncTask that pulls all external identity providers from the service.
     */
    private class FetchIdentityProvidersTask extends AsyncTask<Void, Void, ApiResponse2> {

        private Context context;

        public FetchIdentityProvidersTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on the UI thread before the background work; the same tag is used to find and
         * dismiss this dialog afterwards.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialogFragment.newInstance(getString(R.string.DialogMessageLoading))
                    .show(getSupportFragmentManager(), "LoadingDialogFragment");
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            // Runs off the UI thread, so only the network call happens here; all view and field
            // updates wait for onPostExecute.
            return fetchProviders(params);
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            // Delegates on the UI thread, where the dialog, the flag and the list may be touched.
            handleFetchResult(result);
        }

        /**
         * Pulls the external identity providers from the service.
         */
        protected ApiResponse2 fetchProviders(Void... params) {
            // Fetch the external identity providers.
            //
            return AccountManager.getInstance().pullExternalIdentityProviders(context);
        }

        protected void handleFetchResult(ApiResponse2 result) {
            super.onPostExecute(result);

            LoadingDialogFragment progressDialog = (LoadingDialogFragment)
                    getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
            if (progressDialog != null) {
                // Dismissing while allowing state loss avoids an exception if the activity has
                // already saved its state.
                progressDialog.dismissAllowingStateLoss();
            }

            // Only success sets providersFetched and reloads; a failure shows a toast and leaves
            // the flag false for a later retry.
            if (result.success) {
                providersFetched = true;
                enableBeaconScanning();
            } else {
                Log.e("ProfileSocNetAct", "FetchIdentityProvidersTask failed: " + result.statusCode);
                Toast.makeText(context, R.string.ErrorUnableToConnectFatalShort, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * AsyncTask that deletes this user's identity for the external provider.
     */
    private class DeleteIdentityTask
            extends AsyncTask<Void, Void, ApiResponse2> {

        private Context context;
        private Contact identity;

        public DeleteIdentityTask(Context context, Contact identity) {
            this.context = context;
            this.identity = identity;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The loading message names the provider by replacing "[name]" with the identity's
            // name.
            LoadingDialogFragment.newInstance(getString(R.string.DialogMessageUnlinkingSocialNetwork)
                    .replace("[name]", identity.getName()))
                    .show(getSupportFragmentManager(), "LoadingDialogFragment");
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return deleteIdentity(params);
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            handleDeleteResult(result);
        }

        protected ApiResponse2 deleteIdentity(Void... params) {
            // The service is asked to delete by the identity's id, while the local map and table
            // are updated from the same object later.
            return AccountManager.getInstance().deleteExternalIdentity(context, this.identity.getId());
        }

        protected void handleDeleteResult(ApiResponse2 result) {
            super.onPostExecute(result);

            LoadingDialogFragment progressDialog = (LoadingDialogFragment)
                    getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }

            if (result.success) {
                // The map entry must go before the reload, because enableBeaconScanning only adds
                // to the map and would otherwise keep showing the provider as linked.
                identitiesByName.remove(identity.getName());
                getSessionId().getDaoSession().getUserExternalIdentityDao().delete(identity);
                Log.v("ProfileSocNetAct", "External identity deleted successfully");
                enableBeaconScanning();
            } else {
                Log.e("ProfileSocNetAct", "DeleteIdentityTask failed: " + result.statusCode);
                // On failure the map and table stay unchanged, so the row still shows the identity
                // as linked.
                Toast.makeText(context, getString(R.string.ErrorFailedToUnlinkSocialNetwork)
                        .replace("[name]", identity.getName()), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
