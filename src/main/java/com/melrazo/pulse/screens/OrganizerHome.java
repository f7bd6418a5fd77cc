/*
 * Hosts the organizer's home screen: a toolbar, a navigation drawer whose items each open another
 * activity, and an options menu with a sync button and a drafts button that carries a count badge.
 * onCreate starts the sign-in watch, the layout and a local network broadcast receiver, and
 * onCreateOptionsMenu attaches a live Firebase listener that keeps the drafts count current. The
 * sync button sends a token-authenticated force-sync request, and isSyncInProgress blocks a second
 * request until the callbacks clear it. onDestroy sets isDestroyed so late callbacks skip their
 * work, then detaches the receiver and the drafts listener.
 */
package com.melrazo.pulse.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.auth0.core.UserProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.network.ForceSyncFirebaseRequest;
import com.melrazo.pulse.receivers.UpdateReceiver;
import com.melrazo.pulse.user.Preferences;
import com.melrazo.pulse.views.CircularImageView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class OrganizerHome extends BaseActivity {

    private static final String LOG_TAG = "Organizer Home";
    private Toolbar mToolbar;
    View headerView;
    private DrawerLayout mDrawerLayout;
    MenuItem syncBtn;
    MenuItem integrations;
    /**
     * Set by doFirebaseSync before a request goes out and cleared only through setSyncInProgress
     * by the refresh callbacks, so a second tap during a sync shows a wait message instead.
     */
    boolean isSyncInProgress;
    /**
     * Set in onDestroy and read by the token callbacks, which can arrive after the activity is
     * gone.
     */
    private boolean isDestroyed;
    private FirebaseAuth mAuth;
    FirebaseAuth.AuthStateListener mAuthListener;
    private String TAG = "Firebase Auth User";

    TextView draftsCount;
    MenuItem draftsBtn;
    /**
     * Holds the number of draft events from the last Firebase snapshot; checkDraftsBtnState shows
     * the drafts button only while it is above zero.
     */
    int draftCountValue = 0;
    /**
     * Kept with draftsListener so the listener can be detached later from the same node it was
     * attached to.
     */
    private DatabaseReference draftsReference;
    private ValueEventListener draftsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_organizer_home);
        // Must run before onStart, because onStart attaches mAuthListener to mAuth and both are
        // created here.
        isUserSignedIn();
        setupLayout();
        // The receiver is registered on the local broadcast manager for the "network state change"
        // action and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("network state change"));
    }

    TextView organizerName;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means rebuilding the menu never leaves duplicate items.
        menu.clear();

        getMenuInflater().inflate(R.menu.menu_home, menu);
        syncBtn = menu.findItem(R.id.action_sync);
        // Called once syncBtn has been found; before that, checkNetworkState does nothing.
        checkNetworkState();
        draftsBtn = menu.findItem(R.id.action_drafts);
        MenuItemCompat.setActionView(draftsBtn, R.layout.drafts_icon_count_layout);
        // The action view stands in for the plain icon, so it needs its own click listener to open
        // the drafts screen.
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(draftsBtn);
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDraftsActivity();
            }
        });
        draftsCount = (TextView) notifCount.findViewById(R.id.actionbar_notifcation_textview);
        // The badge stays hidden until the Firebase listener reports a count.
        draftsCount.setVisibility(View.GONE);
        syncFirebaseDraftsDatabase();
        checkDraftsBtnState();
        return true;
    }

    public void syncFirebaseDraftsDatabase(){
        // Drafts are read from the node "draftEvents/" followed by the stored account id.
        String organizerId = Preferences.getInstance(this).getUserAccountId();
        DatabaseReference firebaseDatabase =  FirebaseDatabase.getInstance().getReference("draftEvents/"+organizerId);
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An empty node, a missing snapshot or a child count of zero all reset the count
                // to 0, which hides the drafts button.
                if(dataSnapshot == null || dataSnapshot.getChildren() == null || dataSnapshot.getChildrenCount() <= 0){
                    draftCountValue = 0;
                    draftsCount.setText("0");
                    checkDraftsBtnState();
                }else{
                    List<Event> draftEvents = new ArrayList<>();
                    // Each child becomes an Event tagged with its node key, though only the size
                    // of the list is used; for example three children give draftCountValue 3, the
                    // badge reads "3" and the button shows.
                    for (DataSnapshot eventSnapshot: dataSnapshot.getChildren()) {
                        Event event = new Event(eventSnapshot);
                        event.setNewPreferenceId(eventSnapshot.getKey());
                        draftEvents.add(event);
                    }
                    draftCountValue = draftEvents.size();
                    draftsCount.setText(draftCountValue+"");

                    checkDraftsBtnState();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is treated like an empty node: the count goes to 0 and the
                // button hides.
                draftCountValue = 0;
                draftsCount.setText("0");
                checkDraftsBtnState();
            }
        };
        // The listener stays attached and fires again on every change under this node. Each call
        // of this method replaces the listener attached by the previous call, and
        // onCreateOptionsMenu calls it every time the menu is built.
        if (draftsListener != null) {
            draftsReference.removeEventListener(draftsListener);
        }
        draftsReference = firebaseDatabase;
        draftsListener = eventListener;
        firebaseDatabase.addValueEventListener(eventListener);
    }

    public void checkDraftsBtnState(){
        // draftsBtn is null until the menu has been built, and onResume can run before that, so
        // the check is skipped until then.
        if(draftsBtn != null){
            if(draftCountValue > 0){
                draftsCount.setVisibility(View.VISIBLE);
                draftsBtn.setVisible(true);
            }else{
                draftsCount.setVisibility(View.GONE);
                draftsBtn.setVisible(false);
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Refreshing here keeps the sync icon and the header correct after returning from another
        // screen.
        checkNetworkState();
        setUpNavHeader();
        checkDraftsBtnState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_sync){
            doFirebaseSync();
        }else if(item.getItemId() == R.id.action_drafts){
            startDraftsActivity();
        }
        // The call always passes through to the base class after handling sync or drafts.
        return super.onOptionsItemSelected(item);
    }

    public void startDraftsActivity(){
        startActivity(new Intent(this,EventDraftsActivity.class));
    }

    /**
     * Only the refresh callbacks call this, to clear the flag once the request finishes or fails.
     */
    public void setSyncInProgress(boolean progress){
        isSyncInProgress = progress;

    }

    @Override
    public void doSpecialOnNetworkChange(){
        if(UpdateReceiver.isConnected()){
            if (syncBtn != null) {
                syncBtn.setIcon(getResources().getDrawable(R.drawable.ic_sync));
            }
        }
        else{
            if(syncBtn != null){
                syncBtn.setIcon(getResources().getDrawable(R.drawable.ic_no_sync));
            }

        }

    }
    /**
     * The path taken depends on connectivity and the in-progress flag: offline shows the no-sync
     * icon and a message; online with no sync running sets the flag, sends the request and asks
     * the Firebase database to go online; online with a sync running only shows a wait message.
     */
    public void doFirebaseSync(){
        if(UpdateReceiver.isConnected()){
            if(!isSyncInProgress){
                isSyncInProgress = true;
                makeFirebaseForceRefresh();
                syncBtn.setIcon(getResources().getDrawable(R.drawable.ic_sync));
                Toast.makeText(this,"Syncing started",Toast.LENGTH_SHORT).show();
                FirebaseDatabase.getInstance().goOnline();
            }else{
                Toast.makeText(this,"Sync in Progress. Please wait",Toast.LENGTH_SHORT).show();
            }
        }else{
            syncBtn.setIcon(getResources().getDrawable(R.drawable.ic_no_sync));
            Toast.makeText(this,getString(R.string.no_internet_available_text),Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Unlike doSpecialOnNetworkChange, this reads isNetworkAvailable() from the base activity; the
     * network broadcast, onResume and menu creation all call it.
     */
    public void checkNetworkState(){
        if(syncBtn != null){
            if(isNetworkAvailable()){
                syncBtn.setIcon(getResources().getDrawable(R.drawable.ic_sync));
            }else{
                syncBtn.setIcon(getResources().getDrawable(R.drawable.ic_no_sync));
            }
        }
    }


    /**
     * Despite its name, this only creates mAuth and the listener; nothing is checked until onStart
     * attaches the listener.
     */
    public void isUserSignedIn() {
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    String pref_user_id = Preferences.getInstance(OrganizerHome.this).getUserAccountId();
                    // A signed-in Firebase user whose stored account id is missing or contains "@"
                    // is logged out. The log line still runs after logout().
                    if( pref_user_id == null || pref_user_id.contains("@")){
                        logout();
                    }
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    moveToSplashPage();
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added on every start and removed in onStop, so auth changes are handled
        // only while the screen is started.
        mAuth.addAuthStateListener(mAuthListener);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }

    }



    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            super.onBackPressed();
        }
    }

    private void setupLayout() {
        // The order matters: initNavigationDrawer sets headerView, and setUpNavHeader reads it.
        setupToolbar();
        initNavigationDrawer();
        setUpNavHeader();
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_launcher);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initNavigationDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_home_main);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view_home);
        headerView = navigationView.getHeaderView(0);
        integrations = navigationView.getMenu().findItem(R.id.integrations);
        // The integrations item is hidden when the stored email contains a particular substring
        // and shown otherwise; changeMenuItemsState applies the same rule later.
        if(Preferences.getInstance(this).getUserEmail() != null && Preferences.getInstance(this).getUserEmail().contains("examplecorp")){
            integrations.setVisible(false);
        }else{
            integrations.setVisible(true);
        }

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                mToolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        if (mDrawerLayout != null) {
            mDrawerLayout.addDrawerListener(drawerToggle);
        }

        // Syncing brings the toolbar's drawer icon in line with whether the drawer is open.
        drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Unchecking the item and returning false below means no drawer entry stays
                // highlighted after it is tapped.
                menuItem.setChecked(false);
                mDrawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.profile:
                        showProfilePage();
                        break;
                    case R.id.discounts:
                        showDiscountsPage();
                        break;
                    case R.id.sales:
                        showSalesPage();
                        break;
                    case R.id.customers:
                        showCustomersPage();
                        break;
                    case R.id.leads:
                        showLeadspage();
                        break;
                    case R.id.events:
                        showEventsPage();
                        break;
                    case R.id.integrations:
                        showIntegrationsActivity();
                        break;
                    case R.id.reviews:
                        showReviewsPage();
                        break;
                    case R.id.contact_us:
                        startContactUsActivity();
                        break;
                    case R.id.settings:
                        startPreferencesActivity();
                        break;
                    case R.id.request_payments:
                        showPaymentsLinkActivity();
                        break;
                    case R.id.logout:
                        logout();
                        break;
                    case android.R.id.home:
                        mDrawerLayout.openDrawer(GravityCompat.START);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The page-type extra tells the coupon screen to open in organizer mode.
     */
    public void showDiscountsPage() {
        Intent intent = new Intent(OrganizerHome.this, OrganizerCouponCodeActivity.class);
        intent.putExtra("coupon_page_type", OrganizerCouponCodeActivity.COUPON_PAGE_TYPE_ORGANIZER);
        startActivity(intent);
    }

    public void showEventsPage() {
        startActivity(new Intent(OrganizerHome.this, EventsListActivity.class));
    }

    public void showFbDiyEventsActivity() {
        startActivity(new Intent(OrganizerHome.this, FbEventsIntegrationActivity.class));
    }

    public void showIntegrationsActivity() {
        reportActionToAnalytics("drawerIntegrationsClick",null);
        startActivity(new Intent(OrganizerHome.this, IntegrationsActivity.class));
    }

    public void showLeadspage() {
        reportActionToAnalytics("drawerLeadsClick",null);
        startActivity(new Intent(OrganizerHome.this, AllLeadsActivity.class));
    }

    public void showSalesPage() {
        reportActionToAnalytics("drawerSalesClick",null);
        startActivity(new Intent(OrganizerHome.this, SalesGraphActivity.class));
    }

    public void showPaymentsLinkActivity() {
        reportActionToAnalytics("drawerRequestPaymentsClick",null);
        startActivity(new Intent(OrganizerHome.this, RequestPaymentsActivity.class));
    }

    public void showCustomersPage() {
        reportActionToAnalytics("drawerCustomersClick",null);
        startActivity(new Intent(OrganizerHome.this, UserCustomersActivity.class));
    }

    public void showReviewsPage() {
        reportActionToAnalytics("drawerReviewsClick",null);
        startActivity(new Intent(OrganizerHome.this, UserReviewsActivity.class));
    }

    public void startPreferencesActivity() {
        reportActionToAnalytics("drawerSettingsClick",null);
        startActivity(new Intent(this, SettingsActivity.class));
    }


    public void startContactUsActivity() {
        reportActionToAnalytics("drawerContactUsClick",null);
        startActivity(new Intent(this,FeedbackActivity.class));
    }

    private void setUpNavHeader() {
        final UserProfile profile = Preferences.getInstance(this).getUserProfile();
        // Without a stored profile the header keeps whatever it already shows.
        if(profile == null){
            return;
        }
        CircularImageView profileImage = (CircularImageView) headerView.findViewById(R.id.organizer_pic);

        // Glide loads the profile picture into the round image view and caches it on disk.
        Glide.with(this).load(profile.getPictureURL()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().centerCrop().into(profileImage);
        organizerName = (TextView) headerView.findViewById(R.id.organizer_name);
        // A stored user name takes precedence over the profile nickname.
        organizerName.setText(Preferences.getInstance(this).getUserName() != null ? Preferences.getInstance(this).getUserName() : profile.getNickname());
        ((TextView) headerView.findViewById(R.id.organizer_email)).setText(profile.getEmail());
    }

    private boolean isNavDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    private void closeNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Finishing the activity keeps it from staying on the back stack behind the splash screen.
     */
    private void moveToSplashPage(){
        Intent intent = new Intent(OrganizerHome.this,SplashActivity.class);
        startActivity(intent);
        finish();

    }

    private void showProfilePage(){
        reportActionToAnalytics("drawerProfileClick",null);
        Intent intent = new Intent(OrganizerHome.this,UserProfileActivity.class);
        startActivity(intent);
    }


    /**
     * Getting the token and sending the request are two asynchronous steps, and each one's failure
     * path clears isSyncInProgress through setSyncInProgress.
     */
    public void makeFirebaseForceRefresh() {
        ((OrganizerApplication) this.getApplication()).getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String token, String tokenType, int expiresIn) {
                // If the activity is already destroyed when the token arrives, no request is sent.
                if(!isDestroyed){
                    ForceSyncFirebaseRequest.submit(OrganizerHome.this, token, Request.Priority.IMMEDIATE, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response, boolean flag) {
                            setSyncInProgress(false);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            setSyncInProgress(false);
                            Toast.makeText(OrganizerHome.this, "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                // The flag is cleared even after destruction, but the message is only shown while
                // the activity is alive.
                setSyncInProgress(false);
                if(!isDestroyed){
                    Toast.makeText(OrganizerHome.this, "Some problem occured. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting this flag first means callbacks that arrive from now on skip their toasts and
        // requests.
        isDestroyed = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Detaching here stops Firebase from writing into views of a destroyed activity.
        if (draftsListener != null) {
            draftsReference.removeEventListener(draftsListener);
            draftsListener = null;
        }
    }

    /**
     * Applies the same email-based visibility rule as initNavigationDrawer, but is a no-op until
     * integrations has been found.
     */
    public void changeMenuItemsState(){
        if(Preferences.getInstance(this).getUserEmail() != null && Preferences.getInstance(this).getUserEmail().contains("examplecorp")){
            if(integrations != null){
                integrations.setVisible(false);
            }
        }else{
            if(integrations != null){
                integrations.setVisible(true);
            }
        }
    }

    /**
     * Created with the activity, so it exists when onCreate registers it; each broadcast only
     * refreshes the sync icon.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetworkState();
        }
    };

}
