/*
 * Advances the dashboard's pagers, then reposts itself on the fragment's handler every 8000 ms
 * until onPause removes it.
 */
package com.telrerix.eventsential.fragment;

class DashboardRefreshRunnable implements Runnable {
    
    final DashboardFragment dashboard;
    
    DashboardRefreshRunnable(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }
    
    @Override
    public void run() {  
        dashboard.advancePagers();
        dashboard.handler.postDelayed(this, 8000);
    }
}
