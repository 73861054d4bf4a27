/*
 * Empty backup agent; all behavior comes from the inherited helper class.
 */
package com.miritec.android.data;

import android.annotation.SuppressLint;
import android.app.backup.BackupAgentHelper;

@SuppressLint("NewApi")
public class BackupAgent extends BackupAgentHelper {
}
