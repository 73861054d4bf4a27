/*
 * Backup agent that adds no helpers, only subclassing BackupAgentHelper.
 */
package com.miritec.android.shared;

import android.annotation.SuppressLint;
import android.app.backup.BackupAgentHelper;

@SuppressLint("NewApi")
public class BackupAgent extends BackupAgentHelper
{

}
