package com.miritec;

/**
 * Base of the older generation's sign-in intro screens.
 */
public class BaseIntroActivity extends BaseActivity {
}
