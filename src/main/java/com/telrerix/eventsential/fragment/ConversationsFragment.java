/*
 * Shows the selected event's conversations as a list, newest first, with an empty-state view when
 * there are none. Each onResume reloads the list from the AccountManager singleton, tints the
 * shared arrow drawable and marks the event's messages as seen. A broadcast receiver is registered
 * in onResume and unregistered in onPause, so the list also refreshes on successful messaging
 * updates while the screen is visible. A tap opens the conversation in a full-screen activity, or
 * in the detail fragment on tablets when one is present.
 */
package com.telrerix.eventsential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.ConversationDetailActivity;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.model.Conversation;
import com.telrerix.eventsential.util.AvatarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationsFragment extends BaseFragment {

	/**
	 * A single Drawable instance is set on every new row's arrow, so the tint applied in onResume
	 * colours all rows at once.
	 */
	private Drawable arrowDrawable;
    /**
     * Created in onCreate so the instance already exists when onResume registers it and onPause
     * unregisters it.
     */
    private ConversationReceiver receiver = null;

	private com.google.analytics.tracking.android.Tracker analyticsTracker;
	
	/**
	 * Created the first time the list is non-empty, then reused with notifyDataSetChanged.
	 */
	ConversationAdapter adapter = null;
	/**
	 * This same list is handed to the adapter, so refreshList changes it in place with clear and
	 * addAll. Replacing the list object would leave the adapter showing the old one.
	 */
	private ArrayList<Conversation> conversations = null;
	
	private ListView listView;
	private TextView noItemsView;
	
	public ConversationsFragment(){
		super();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(false);
		
		receiver = new ConversationReceiver();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		if(container == null){
			container = new FrameLayout(getActivity());
			container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		View view = inflater.inflate(R.layout.fragment_conversations, container, false);
		
		listView = view.findViewById(R.id.listView);
		noItemsView = view.findViewById(R.id.noItems);
		
		return view;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		analyticsTracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
		
		this.arrowDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_right);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume(){
		super.onResume();

        // Register the broadcast receiver to handle messaging updates if they happen.
        this.getActivity().registerReceiver(receiver, new IntentFilter("RD_Palermo_Messages"));
		// The cast requires the host activity to be an AppCompatActivity.
		ActionBar bar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
		if(bar != null){
			bar.setTitle(getString(R.string.ActivityTitleConversations));
			// getSelectedEvent() is dereferenced here without a null check, unlike the analytics
			// block below, so this screen requires a current event.
			bar.setSubtitle(getAppManager().getSelectedEvent().getTitle());
		}

    	Map<String, String> eventParams = new HashMap<String, String>();
		if(getAppManager().getSelectedEvent() != null){
	    	eventParams.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
	    	eventParams.put("eventName", getAppManager().getSelectedEvent().getTitle());
		}
    	FlurryAgent.logEvent("Messaging", eventParams, true);
		
		if(analyticsTracker != null && getAppManager().getSelectedEvent() != null){
			analyticsTracker.set("&cd", "Messaging");
			analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
			analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(getAppManager().getSelectedEvent().getOrganizerId()));
			analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(3), getAppManager().getPackageName());
			analyticsTracker.send(com.google.analytics.tracking.android.MapBuilder.createAppView().build());
		}
		
		// SRC_ATOP recolours the arrow's opaque pixels with the event's branding colour, which
		// again requires a selected event.
		this.arrowDrawable.setColorFilter(getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);

		// Update the list content
		this.refreshList();
		
		// Runs after the list has been refreshed, so the rows are built from the data as it was
		// before the messages were marked seen.
		getAppManager().markMessagesSeen(this.getActivity(), getAppManager().getSelectedEvent().getId());
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause(){
        // Unregister the broadcast receiver for messaging updates.
		this.getActivity().unregisterReceiver(receiver);

		// The name must match the one passed to logEvent in onResume for the timed event to close.
		FlurryAgent.endTimedEvent("Messaging");
		
		super.onPause();
	}
	
	/*
	 * Handles refreshing the conversations list view any time we get a
	 * broadcast that there are changes to display.
	 */
    public class ConversationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Refreshes only while attached, when the broadcast is marked successful and carries
        	// this event's id. A missing EventID reads as 0, so for example an intent for event 42
        	// is ignored while event 17 is selected.
        	if((ConversationsFragment.this.getActivity() != null) && 
        			(intent.getLongExtra("EventID", 0) == getAppManager().getSelectedEvent().getId()) && 
        			intent.getBooleanExtra("Success", false)){
                refreshList();
        	}
        }
    }
	
	/*
	 * Handles the population and display of the conversation list, and updates
	 * the backing data as necessary.
	 */
    private void refreshList(){
        if(getActivity() != null){

        	// The list is always reloaded from AccountManager for the currently selected event,
        	// not merged with earlier contents.
        	List<Conversation> conversationData = AccountManager.getInstance().getConversations(getAppManager().getSelectedEvent().getId());
        	
        	if(conversations == null){
        		conversations = new ArrayList<Conversation>(conversationData);
        	} else {
        		conversations.clear();
            	conversations.addAll(conversationData);
        	}
        	
			// Sorts by last message time, newest first, so duplicate timestamps keep no guaranteed
			// relative order beyond the sort's stability.
			Collections.sort(conversations, new ConversationComparator());

        	for(Conversation s : conversations){
        		// Reads the last element of each conversation's messages, so every conversation
        		// must hold at least one message here.
        		Log.d("ConversationsFragment", "Conversation: Latest message [" + s.getMessages().get(s.getMessages().size() - 1).getContent() + 
        				"], timestamp [" + s.getLastMessageTime() + "], profile: " + (s.getProfile() == null ? "null" : s.getProfile().getGivenName() + " " + s.getProfile().getFamilyName()));
        	}

        	// With no conversations the adapter is never created, and only the no-items view is
        	// shown.
        	if(conversations.size() > 0){
                if(adapter == null){
        			adapter = new ConversationAdapter(getActivity(), R.layout.listitem_conversation_person, conversations);

        			listView.setAdapter(adapter);
                } else {
        			adapter.notifyDataSetChanged();
        		}
        		
    			// A fresh click listener bound to this fragment replaces the previous one on every
    			// refresh.
    			listView.setOnItemClickListener(new ConversationItemClickListener(this));

				noItemsView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
        	} else {
				listView.setVisibility(View.GONE);
				noItemsView.setVisibility(View.VISIBLE);
        	}
        }
    }

    /*
     * Handles the selection of a conversation in the conversation list. In single-pane
     * layouts, this will load the conversation detail screen. In split-pane layouts,
     * the selection is passed directly to the conversation detail fragment for display.
     */
    final void openConversation(String anAnonymousUserId){

    	// Phones always open the full-screen detail activity and pass the user id as the UserID
    	// extra.
    	if(!this.getAppManager().isTablet()){
    		Intent intent = new Intent(this.getActivity(), ConversationDetailActivity.class);
    		intent.putExtra("UserID", anAnonymousUserId);
            startActivity(intent);
    	} else {
	    	// On tablets the detail pane must be a ConversationDetailFragment with id
	    	// detailFragment, otherwise the cast throws.
	    	ConversationDetailFragment fragment = (ConversationDetailFragment) this.getActivity().getSupportFragmentManager().findFragmentById(R.id.detailFragment);
	    	if(fragment == null){
	    		Log.e("ConversationsFragment", "Failed to find detail fragment; launching fullscreen activity");
	    		Intent intent = new Intent(this.getActivity(), ConversationDetailActivity.class);
	    		intent.putExtra("UserID", anAnonymousUserId);
	            startActivity(intent);
	    	} else {
	    		// The user id is set before loadMessages so the load targets the chosen
	    		// conversation.
	    		fragment.setUserId(anAnonymousUserId);
        		fragment.loadMessages();
	    		
	    		// Rebuilds the list after the detail pane switches conversations.
	    		this.refreshList();
	    	}
    	}
    }
	
	/*
	 * Handles display of the conversations in the list view.
	 */
    class ConversationAdapter extends ArrayAdapter<Conversation> {
        private final int itemLayoutId;
        private LayoutInflater inflater;
        private String selectedUserId = null;
        private Context context;
        /**
         * A single builder is shared by all getView calls and reset with setLength(0) before each
         * use.
         */
        private StringBuilder builder;

        public ConversationAdapter(Context context, int textViewResourceId, ArrayList<Conversation> items) {
                super(context, textViewResourceId, items);
                this.context = context;
                itemLayoutId = textViewResourceId;
                
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                builder = new StringBuilder(0);
        }

        /**
         * Handles drawing the data into each conversation item's layout.
         * 
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// If the item cannot be read, each catch logs to Logcat and Crashlytics and returns a
        	// blank View instead of a row.
        	Conversation anItem = null;
        	
        	try {
	        	anItem = getItem(position);
        	} catch (NullPointerException e){
        		Log.e("ConvFrag$Adpt", "List item was null (position: " + position + ")");
        		com.crashlytics.android.Crashlytics.log(android.util.Log.ERROR, "ConvFrag$Adpt", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");
        		return (ConversationsFragment.this.getActivity() != null) ? new View(ConversationsFragment.this.getActivity()) : new View(getAppManager().getApplicationContext());
        	} catch (IndexOutOfBoundsException e){
        		Log.e("ConvFrag$Adpt", "Index out of bounds: " + e.getMessage());
        		com.crashlytics.android.Crashlytics.log(android.util.Log.ERROR, "ConvFrag$Adpt", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + getCount() + ")");
        		return (ConversationsFragment.this.getActivity() != null) ? new View(ConversationsFragment.this.getActivity()) : new View(getAppManager().getApplicationContext());
        	} catch (Exception e){
        		Log.e("ConvFrag$Adpt", "Unknown exception: " + e.getMessage());
        		if(e.getMessage() == null){
        			e.printStackTrace();
        		}
        		com.crashlytics.android.Crashlytics.log(android.util.Log.ERROR, "ConvFrag$Adpt", "Unrecognized exception when attempting to load list item from backing array: " + e.getMessage());
        		return (ConversationsFragment.this.getActivity() != null) ? new View(ConversationsFragment.this.getActivity()) : new View(getAppManager().getApplicationContext());
        	}
        	
            View rowView = convertView;
            RelativeLayout rowLayout;
            // New rows are RelativeLayout wrappers with the item layout inflated into them.
            // Recycled convertViews are therefore assumed to be RelativeLayouts.
            if (rowView == null) {
                rowLayout = new RelativeLayout(getContext());
                rowView = rowLayout;
                inflater.inflate(itemLayoutId, rowLayout, true);
            } else {
                rowLayout = (RelativeLayout) rowView;
            }
            
            AvatarLayout avatarView;
            TextView nameView;
            TextView detailsView;
            TextView badgeView;
    		ImageView selectionArrow;

            // Child views are looked up once per row view and cached under the viewHolder tag. The
            // arrow drawable is also set only when the row is first built.
            if(rowLayout.getTag(R.id.viewHolder) != null){
            	ConversationViewHolder holder = (ConversationViewHolder) rowLayout.getTag(R.id.viewHolder);
            	
            	avatarView = holder.avatarView;
            	nameView = holder.nameView;
                detailsView = holder.detailsView;
                badgeView = holder.badgeView;
            	selectionArrow = holder.selectionArrow;
            } else {
            	avatarView = rowLayout.findViewById(R.id.avatar);
            	nameView = rowLayout.findViewById(R.id.name);
            	detailsView = rowLayout.findViewById(R.id.details);
            	badgeView = rowLayout.findViewById(R.id.badge);
            	selectionArrow = rowLayout.findViewById(R.id.selectionArrow);
            	selectionArrow.setImageDrawable(arrowDrawable);

            	ConversationViewHolder holder = new ConversationViewHolder();
            	holder.avatarView = avatarView;
            	holder.nameView = nameView;
                holder.detailsView = detailsView;
                holder.badgeView = badgeView;
                holder.selectionArrow = selectionArrow;
                
            	rowLayout.setTag(R.id.viewHolder, holder);
            }
            
            // Assumes every conversation has a profile, since its names and ids are read without a
            // null check.
            Session session = anItem.getProfile();
            builder.setLength(0);
            nameView.setText(builder.append(session.getGivenName()).append(" ").append(session.getFamilyName()).toString());
            
            // Display the time/date of the most recent message as the conversation details
            long rightNow = new Date().getTime();
            long recentMsgDate = anItem.getLastMessageTime().getTime();
            // A last-message time at or after now is treated as one millisecond in the past, so
            // clock skew never produces a future phrase.
            CharSequence displayDate = DateUtils.getRelativeTimeSpanString((recentMsgDate >= rightNow ? rightNow - 1 : recentMsgDate), rightNow, DateUtils.SECOND_IN_MILLIS, 0);
            detailsView.setText(displayDate);
            
            // The badge shows the unread count only when it is positive; zero or negative counts
            // hide it.
            if(anItem.getUnreadCount() > 0){
                badgeView.setText(String.valueOf(anItem.getUnreadCount()));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
            
            // Favourite status is looked up by the profile's email address on each bind.
            avatarView.setAvatarUrlOrNameFavorite(session.getPictureUrl(), session.getGivenName(), session.getFamilyName(), AccountManager.getInstance().isFavoritePerson(session.getEmailAddress()));

            // If this screen is split-pane, then we need to show the selection indicator
            // for the item that is currently being shown in the detail pane.
            if(getAppManager().isTablet() && session.getUserId().equalsIgnoreCase(selectedUserId)){
            	// equalsIgnoreCase returns false while selectedUserId is null, so no arrow shows
            	// until a selection is set.
            	selectionArrow.setVisibility(View.VISIBLE);
            } else {
            	selectionArrow.setVisibility(View.GONE);
            }
            
            // Tag the row layout with the user ID of this conversation.
            rowLayout.setTag(session.getUserId());

            // The plain tag holds the user id, separate from the view holder stored under
            // R.id.viewHolder.
            return rowView;
        }

		/**
		 * @param selectedUserId the selectedUserId to set
		 */
		public void setSelectedUserId(String selectedUserId) {
			// Only stores the id; visible rows change only after the adapter is notified or the
			// rows are rebound.
			this.selectedUserId = selectedUserId;
		}
    }
	
	/**
	 * Holds the row's child views so recycled rows skip the findViewById lookups.
	 */
	private static class ConversationViewHolder {
    	AvatarLayout avatarView;
        TextView nameView;
        TextView detailsView;
        TextView badgeView;
    	ImageView selectionArrow;
    }
	
	/**
	 * Raw Comparator; the casts throw ClassCastException for anything but Conversation.
	 */
	private class ConversationComparator implements Comparator {

		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(Object c1, Object c2) {
			// The casts throw ClassCastException for anything other than Conversation.
			return compareNewestFirst((Conversation) c1, (Conversation) c2);
		}
		
		public int compareNewestFirst(Conversation c1, Conversation c2){
			// Arguments are reversed to sort newest first: for example, c1 at 10:00 and c2 at
			// 11:00 give a positive result, so c2 sorts first.
			return c2.getLastMessageTime().compareTo(c1.getLastMessageTime());
		}
	}
	
}
