/*
 * Shows one appointment from the local DAO session, chosen by the long "AppointmentID" argument or
 * by setAppointmentId, with its date, time range and location formatted in the selected event's
 * time zone. The appointment is reloaded on every resume, and again when a schedule-update
 * broadcast for the selected event arrives with a true "Success" extra. The receiver is registered
 * in onResume and unregistered in onPause, so it listens only while the fragment is resumed. The
 * options menu holds a share item whose provider gets a calendar ACTION_EDIT intent built from the
 * same appointment. A missing or inactive appointment hides the content, and on non-tablets it
 * finishes the activity.
 */
package com.telrerix.eventsential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.Appointment;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;

import java.text.DateFormat;

public class AppointmentDetailFragment extends BaseFragment
{
  private ScrollView scrollView;
  private TextView appointmentName;
  private TextView appointmentDate;
  private TextView appointmentLocation;
  private FloatingActionButton editButton;
  
  private com.google.analytics.tracking.android.Tracker tracker;
  
  /**
   * Zero means no appointment is chosen; loadAppointment, updateShareIntent and the receiver all
   * skip their work while it is zero.
   */
  Long appointmentId = 0L;
  /**
   * Created once in onCreate and reused across each resume/pause registration pair.
   */
  private ScheduleUpdateReceiver scheduleReceiver = null;
  private MenuItem shareItem = null;
  private ShareActionProvider shareProvider = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if(arguments != null)
    {
      // Bundle.getLong returns 0 when the key is absent, so a missing argument leaves the fragment
      // with no appointment.
      appointmentId = arguments.getLong("AppointmentID");
    }
    scheduleReceiver = new ScheduleUpdateReceiver();
    // Without this call onCreateOptionsMenu is never invoked, and the share item and its intent
    // are never set up.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = null;
    // With no container, null is returned and every view field stays null.
    if (container != null)
    {
      view = inflater.inflate(R.layout.fragment_appointmentdetail, container, false);
      scrollView = (ScrollView)view.findViewById(R.id.scrollView);
      appointmentName = (TextView)view.findViewById(R.id.appointmentName);
      appointmentDate = (TextView)view.findViewById(R.id.appointmentDate);
      appointmentLocation = (TextView)view.findViewById(R.id.appointmentLocation);
      editButton = (FloatingActionButton)view.findViewById(R.id.edit);
      
      //Set button listeners
      editButton.setOnClickListener(new AppointmentEditClickListener(this));
    }
    return view;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    tracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Broadcasts sent while paused are missed, but the loadAppointment call below catches up on
    // each resume.
    getActivity().registerReceiver(scheduleReceiver, new IntentFilter("RD_Palermo_ScheduleUpdated")); //Register the result broadcast
    
    // The tint is re-read on every resume, so it follows the currently selected event.
    editButton.setBackgroundTintList(ColorStateList.valueOf(getAppManager().getSelectedEvent().getBrandingColor()));

    loadAppointment();
  }
  
  @Override
  public void onPause()
  {
    // Must mirror the registration in onResume: unregistering a receiver that is not registered
    // throws IllegalArgumentException.
    getActivity().unregisterReceiver(scheduleReceiver);
    super.onPause();
  }

  public void loadAppointment()
  {
    // Needs an attached activity and a chosen id; otherwise the views keep whatever they showed
    // before.
    if(getActivity() != null && appointmentId != 0)
    {
      Event3 event = getAppManager().getSelectedEvent();
      Appointment appointment = getAppManager().getDaoSession().getAppointmentDao().load(appointmentId);
      if(appointment != null && appointment.getIsActive())
      {
        scrollView.setVisibility(View.VISIBLE);
        appointmentName.setText(appointment.getName());
        // The date uses the FULL style and the times use the SHORT style, both in the event's time
        // zone rather than the device's. For example, in an en_US locale a 9:00 to 10:30 slot
        // renders as the full date, a line break, then "9:00 AM – 10:30 AM", because Html.fromHtml
        // turns <br> and &ndash; into a break and a dash.
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.FULL);
        formatter.setTimeZone(event.getTimeZone());
        String startDate = formatter.format(appointment.getStartTime());
        // A new formatter instance does not keep the earlier time zone, so it has to be set again.
        formatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        formatter.setTimeZone(event.getTimeZone());
        String startTime = formatter.format(appointment.getStartTime());
        String endTime = formatter.format(appointment.getEndTime());
        appointmentDate.setText(Html.fromHtml(startDate + "<br>" + startTime + " &ndash; " + endTime));
        // The literal text "null" is treated like an empty location and gets the placeholder
        // string in the disabled text colour.
        if(!TextUtils.isEmpty(appointment.getLocation()) && !appointment.getLocation().equals("null"))
        {
          appointmentLocation.setText(appointment.getLocation());
          appointmentLocation.setTextColor(ContextCompat.getColor(getActivity(), R.color.MaterialPrimaryTextColor));
        }
        else
        {
          appointmentLocation.setText(R.string.AppointmentLocationNone);
          appointmentLocation.setTextColor(ContextCompat.getColor(getActivity(), R.color.MaterialDisabledTextColor));
        }
      }
      else
      {
        scrollView.setVisibility(View.GONE);
        // On tablets only the content is hidden and the activity stays open; elsewhere the
        // activity is closed.
        if(!getAppManager().isTablet() && getActivity() != null)
        {
          getActivity().finish();
        }
      }
    }
  }

  //Share action provider
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.appointmentdetail, menu);
    shareItem = menu.findItem(R.id.share);
    // MenuItemCompat is used because the provider is the support-library ShareActionProvider.
    shareProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(shareItem);
    // updateShareIntent is called only here, so the share intent reflects the appointment id that
    // was current when the menu was created.
    updateShareIntent();
  }
  
  private void updateShareIntent()
  {
    if(appointmentId != 0)
    {
      try
      {
        Appointment appointment = getAppManager().getDaoSession().getAppointmentDao().load(appointmentId);
        // ACTION_EDIT with the calendar event item type lets a calendar app open a pre-filled
        // event. Begin and end times are passed as epoch milliseconds, and each extra is added
        // only when its value is present.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        if(appointment.getStartTime() != null)
        {
          intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, appointment.getStartTime().getTime());
        }
        if(appointment.getEndTime() != null)
        {
          intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, appointment.getEndTime().getTime());
        }
        if(appointment.getName() != null && !appointment.getName().equals("null"))
        {
          // Html.fromHtml(...).toString() strips markup so the calendar gets plain text.
          intent.putExtra(CalendarContract.Events.TITLE, Html.fromHtml(appointment.getName()).toString());
        }
        if(appointment.getLocation() != null && !appointment.getLocation().equals("null"))
        {
          intent.putExtra(CalendarContract.Events.EVENT_LOCATION, Html.fromHtml(appointment.getLocation()).toString());
        }   
        shareProvider.setShareIntent(intent);
      }
      catch(Exception e)
      {
        // Any exception while loading or building the intent shows this long toast instead of
        // breaking menu creation.
        Toast.makeText(getActivity(), R.string.ErrorMissingFeature, Toast.LENGTH_LONG).show();
      }
    }
  }
  
  /**
   * Only stores the id and does not reload; callers must call loadAppointment to show the new
   * appointment. It also scrolls to the top once the view exists.
   */
  public void setAppointmentId(Long appointmentId)
  {
    this.appointmentId = appointmentId;
    if(scrollView != null)
    {
      scrollView.scrollTo(0, 0);
    }
  }
  
  public class ScheduleUpdateReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Ignored while detached or when no event is selected.
      if(getActivity() != null && getAppManager().getSelectedEvent() != null)
      {
        // A broadcast without "EventID" reads as 0 and so matches only an event whose id is 0.
        long receivedEventId = intent.getLongExtra("EventID", 0);
        if(receivedEventId == getAppManager().getSelectedEvent().getId() && getActivity() != null)
        {
          Log.v("ApptDetFrag", "Received broadcast notification for schedule update");
          boolean success = intent.getBooleanExtra("Success", false);
          // A missing or false "Success" extra leaves the shown data unchanged.
          if(success)
          {
            if(appointmentId != 0)
            {
              loadAppointment();
            }
          }
        }
      }
    }
  }
}
