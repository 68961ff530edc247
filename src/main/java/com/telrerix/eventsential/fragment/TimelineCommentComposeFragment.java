/*
 * Lets the user write a comment on the timeline post named by the "PostID" argument, and sends it
 * in a background task when the post menu item is chosen with non-empty text. onResume shows the
 * user's avatar from the account profile and logs a "Timeline Commenting" view to Flurry and
 * Google Analytics. confirmDiscard closes at once when nothing was entered; otherwise it asks
 * through a yes/no dialog whose ConfirmCancelListener calls close on yes. A successful post shows
 * a toast and finishes the hosting activity, and a failure shows an error toast and logs the
 * status code.
 */
package com.telrerix.eventsential.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.MainActivity;
import com.telrerix.eventsential.activity.TimelineCommentComposeActivity;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.util.AvatarLayout;

import java.util.HashMap;
import java.util.Map;

public class TimelineCommentComposeFragment extends BaseFragment
{
  private AvatarLayout avatarLayout;
  private EditText commentInput;
  
  private com.google.analytics.tracking.android.Tracker tracker;
  
  /**
   * Stays null when there are no arguments and is passed as-is to createTimelineComment.
   */
  private String postId = null;
  private Menu optionsMenu = null;
  /**
   * Kept so that a second tap while a send is running does not start another one.
   */
  private PostCommentTask postCommentTask = null;
  /**
   * A positive value counts as content in hasContent even when the text is empty.
   */
  private long attachmentId = 0;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if(arguments != null)
    {
      postId = arguments.getString("PostID");
    }
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = null;
    if (container == null)
    {
      // Without a container a bare View is returned, so avatarLayout and commentInput stay null;
      // the methods below null-check them.
      view = new View(getActivity());
    }
    else
    {
      view = inflater.inflate(R.layout.fragment_timeline_comment_compose, container, false);
      avatarLayout = (AvatarLayout)view.findViewById(R.id.avatar);
      commentInput = (EditText)view.findViewById(R.id.content);
    }
    return view;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    tracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker(); //Analytics
  }

  @Override
  public void onResume()
  {
    super.onResume();
    com.telrerix.eventsential.UserProfile socialProfile = AccountManager.getInstance().getProfile(getActivity());
    if(socialProfile == null && avatarLayout != null)
    {
      // INVISIBLE rather than GONE, so the avatar's space in the layout is kept.
      avatarLayout.setVisibility(View.INVISIBLE);
    }
    else if(avatarLayout != null)
    {
      avatarLayout.setAvatarUrlOrName(socialProfile.getPictureUrl(), socialProfile.getGivenName(), socialProfile.getFamilyName());
      avatarLayout.setVisibility(View.VISIBLE);
    }
    //Flurry
    if(getAppManager().getSelectedEvent() != null)
    {
      Map<String, String> articleParams = new HashMap<>();
      articleParams.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
      articleParams.put("eventName", getAppManager().getSelectedEvent().getTitle());
      FlurryAgent.logEvent("Timeline Commenting", articleParams);
    }
    //Google Analytics
    if(tracker != null && getAppManager().getSelectedEvent() != null)
    {
      // "&cd" sets the screen name; custom dimensions 1 to 3 carry the event id, organizer id and
      // package name before an app-view hit is sent.
      tracker.set("&cd", "Timeline Commenting");
      tracker.set(com.google.analytics.tracking.android.Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
      tracker.set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(String.valueOf(getAppManager().getSelectedEvent().getOrganizerId())));
      tracker.set(com.google.analytics.tracking.android.Fields.customDimension(3), getAppManager().getPackageName());
      tracker.send(com.google.analytics.tracking.android.MapBuilder.createAppView().build());
    }
  }
  
  public boolean hasContent()
  {
    // True when the input holds text or an attachment id is positive; false when the view was
    // never inflated and there is no attachment.
    return (commentInput != null && !TextUtils.isEmpty(commentInput.getText())) || attachmentId > 0;
  }
  
  public void confirmDiscard()
  {
    if(!hasContent())
    {
      close();
    }
    else
    {
      ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
      Bundle args = new Bundle();
      args.putInt("iconId", 0);
      args.putString("title", getString(android.R.string.cancel));
      args.putString("message", getString(R.string.DialogMessageConfirmCancelTimelinePost));
      args.putString("yesButtonText", getString(R.string.Yes));
      args.putString("noButtonText", getString(R.string.No));
      dialog.setArguments(args);
      dialog.setListener(new ConfirmCancelListener(this));
      // The tag must match the one ConfirmCancelListener searches for, or it cannot dismiss the
      // dialog.
      dialog.show(getFragmentManager(), "YesNoDialogFragment");
    }
  }
  
  /**
   * Finishes only a TimelineCommentComposeActivity host. In MainActivity it shows a short toast
   * and leaves the fragment in place, and any other host is left untouched.
   */
  final void close()
  {
    Activity activity = getActivity();
    if(activity != null)
    {
      if(activity instanceof TimelineCommentComposeActivity)
      {
        activity.finish();
      }
      else if(activity instanceof MainActivity)
      {
        Toast.makeText(activity, "Close me", Toast.LENGTH_SHORT).show();
      }
    }
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.timeline_comment, menu);
    optionsMenu = menu;
    checkMenu();
    super.onCreateOptionsMenu(menu, inflater);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean retValue = false;
    // Only the post item with non-empty text submits; anything else, including post with empty
    // text, goes to the default handling.
    if(item.getItemId() == R.id.post && commentInput != null && commentInput.getText().toString().length() > 0)
    {
      submitComment(commentInput.getText().toString());
      retValue = true;
    }
    else
    {
      retValue = super.onOptionsItemSelected(item);
    }
    return retValue;
  }
  
  private void checkMenu()
  {
    if(optionsMenu != null && getActivity() == null)
    {
    }
  }
  
  private void submitComment(String postContent)
  {
    // A new task starts only when none exists or the previous one is not RUNNING. For example, a
    // FINISHED task is replaced, while a tap during a send is ignored.
    if(postCommentTask == null || postCommentTask.getStatus() != AsyncTask.Status.RUNNING)
    {
      postCommentTask = new PostCommentTask(getActivity(), postId, postContent);
      // The thread-pool executor keeps this send from queuing behind other AsyncTasks on the
      // default serial executor.
      postCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }
  
  private class PostCommentTask extends AsyncTask<Void, Void, ApiResponse2>
  {
    /**
     * Toasts use this context captured at creation. Finishing uses getActivity() at completion,
     * which is null after a detach, so nothing is finished in that case.
     */
    private Context context = null;
    private String postId;
    private String comment;
    
    public PostCommentTask(Context context, String postId, String comment)
    {
      this.context = context;
      this.postId = postId;
      this.comment = comment;
    }
    
    @Override
    protected ApiResponse2 doInBackground(Void... params)
    {
      Log.v("TimelineCmmtCompFrag", "PostCommentTask#doInBackground");
      ApiResponse2 response = null;
      if(!getAppManager().isNetworkAvailable())
      {
        // Without a network the server is not called; the failure carries status -999, which
        // onPostExecute logs.
        response = new ApiResponse2(false, -999);
      }
      else
      {
        response = AccountManager.getInstance().createTimelineComment(getActivity(), postId, comment);
      }
      return response;
    }
    
    @Override
    protected void onPostExecute(ApiResponse2 response)
    {
      super.onPostExecute(response);
      Log.v("TimelineCmmtCompFrag", "PostCommentTask#onPostExecute");
      if(response.success)
      {
        Toast.makeText(context, R.string.TimelineCommentPosted, Toast.LENGTH_SHORT).show();
        Activity activity = getActivity();
        if(activity != null)
        {
          activity.finish();
        }
      }
      else
      {
        Toast.makeText(context, R.string.ErrorTimelineCommentPostFailed, Toast.LENGTH_SHORT).show();
        Log.e("TimelineCmmtCompFrag", "PostCommentTask failed: " + response.statusCode);
      }    
    }
  }
}
