/*
 * Callback that drive rows invoke with the tapped item.
 */
package com.miritec.android.map.profile_v2.drive_report;

interface DriveEventClickListener
{
    void onEventClick(DriveEventViewModel eventViewModel);
}
