/*
 * Looks up a user's avatar URL in the circles that CirclesManager holds, downloads the image with
 * Picasso, and sends it to the receiver as a JSON response carrying a Base64 JPEG. sendAvatar gets
 * the URL from findAvatarUrl, and every outcome ends in sendResponse, so the reply can arrive
 * after sendAvatar has returned. toWatchFamilyMember converts a FamilyMember into a
 * BProjectFamilyMember.
 */
package com.miritec.android.watch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WatchAvatarHelper {

	private static final String TAG = "a";

	/**
	 * Circles are searched in CirclesManager order and the search stops at the first circle with a
	 * member of this id, so a user who is in several circles gets the avatar from the earliest
	 * one. A null context, no match, or any exception all give null.
	 */
	private static String findAvatarUrl(final Context context, final String userId) {
		FamilyMember result = null;
		try {
			if (context != null) {
				for (Circle current : CirclesManager.getInstance(context).getCircles()) {
					FamilyMember familyMember = current.getFamilyMember(userId);
					if (familyMember != null) {
						result = familyMember;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return result != null ? result.avatar : null;
	}

	public static void sendAvatar(final Context context, final String userId) {
		try {
			String avatarUrl = findAvatarUrl(context, userId);
			if (avatarUrl != null) {
				Picasso
						.get()
						.load(avatarUrl)
						.into(
								new Target() {
									@Override
									public void onBitmapLoaded(final Bitmap bitmap,
											final Picasso.LoadedFrom loadedFrom) {
										String base64String = null;
										String status = null;
										int erroCode = 0;
										// Reason codes, as traced here: 0 when a bitmap arrives
										// and is encoded, 1 when Picasso delivers a null bitmap,
										// and 2 when the load fails or no avatar URL was found.
										if (bitmap != null) {
											if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
												ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
												// The image is compressed to JPEG at quality 80,
												// then encoded as NO_WRAP Base64 so the string has
												// no line breaks and fits in one JSON value.
												bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteOutputStream);
												if (byteOutputStream.toByteArray() != null) {
													base64String = Base64.encodeToString(byteOutputStream
															.toByteArray(), Base64.NO_WRAP);
													try {
														byteOutputStream.close();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
												status = "success";
											}
										} else {
											status = "failure";
											erroCode = 1;
										}
										sendResponse(context, userId, base64String, erroCode, status);
									}

									@Override
									public void onBitmapFailed(final Exception exception,
											final Drawable drawable) {
										sendResponse(context, userId, null, 2, "failure");
									}

									@Override
									public void onPrepareLoad(final Drawable drawable) {
									}
								});
			} else {
				sendResponse(context, userId, null, 2, "failure");
			}
		} catch (Exception e) {
			// An exception while starting the request is only logged, so no response is sent for
			// it.
			Log.e(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
	}

	// Wraps the avatar result in a response payload and hands it to the receiver as JSON
	private static void sendResponse(Context context, String userId, String base64String, int errorCode,
			String status) {
		ImageResponses.AvatarImage avatarPayload = new ImageResponses.AvatarImage(userId, base64String);
		ImageResponses.ImageResponse responsePayload = new ImageResponses.ImageResponse();
		responsePayload.setResult(status);
		responsePayload.setReason(errorCode);
		responsePayload.setAvatar(avatarPayload);
		String message = ImageResponses.ImageResponse.toJson(responsePayload).toString();
		BProjectMainAppReceiver.sendAvatarResponse(context, userId, message == null ? "" : message);
	}

	/**
	 * familyMember must not be null, since it is dereferenced at once. When the member has no
	 * location, the timestamp is 0, the first address is empty, the second address reads "No
	 * location yet", and address-specified is false.
	 */
	public static BProjectFamilyMember toWatchFamilyMember(FamilyMember familyMember,
			boolean isMe) {
		BProjectFamilyMember result = null;
		if (familyMember.getLocation() != null) {
			Location l = new Location("");
			l.setLatitude(familyMember.getLocation().getLatitude());
			l.setLongitude(familyMember.getLocation().getLongitude());
			l.setAccuracy(familyMember.getLocation().getAccuracy());
			result = new BProjectFamilyMember(l,
					familyMember.getLastLocationUpdate(), familyMember.getFirstName(), familyMember.getAddress1(),
					familyMember.getAddress2(), familyMember.getId(), isMe, familyMember.isAddressSpecified(), familyMember.getE164PhoneNumberString());
		} else {
			result = new BProjectFamilyMember(null, 0l,
					familyMember.getFirstName(), "", "No location yet", familyMember.getId(), isMe, false, familyMember.getE164PhoneNumberString());
		}
		return result;
	}

}
