// Stand-in for Appboy's in-app message button (com.appboy.models.MessageButton), handed to the listener callbacks.
package com.appboy.models;

public class MessageButton {
}
