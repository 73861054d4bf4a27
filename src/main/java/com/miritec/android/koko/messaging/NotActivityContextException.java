package com.miritec.android.koko.messaging;

/**
 * Exception thrown if Activity method is called but requires Activity context.
 */
public class NotActivityContextException extends Exception {
}
