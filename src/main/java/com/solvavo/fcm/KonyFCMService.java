/*
 * Receives Firebase push messages and routes each one: to a foreground dispatcher when the app
 * state is 1, to a background dispatcher when the payload carries "content-available" set to "1",
 * and otherwise into a locally built status-bar notification. The notification path reads its
 * settings from string resources looked up by name, picks a title and text from the payload, and
 * attaches a tap intent plus optional category actions. Both kinds of pending intent flatten the
 * payload into parallel key and value arrays with splitPayloadMap. Two static counters, shared by
 * every call, cycle the notification ids and the action request codes.
 */
package com.solvavo.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvavo.android.KonyMain;
import com.solvavo.api.service.KonyLocalService;
import com.solvavo.api.ui.ColorParser;
import com.solvavo.gcm.GcmDispatcher;
import com.solvavo.notification.NotificationActionParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.segment.ValueTypes;

public class KonyFCMService extends FirebaseMessagingService {
	/**
	 * Last notification id handed out, cycling from 1 up to getMaxNotificationCount; it doubles as
	 * the tap intent's request code.
	 */
	private static int notificationCounter = 0;
	/**
	 * Last action request code, kept in a range above the notification ids so action intents never
	 * replace a tap intent.
	 */
	private static int actionRequestCounter = 0; 

	/**
	 * Values compared with the third field of an action's details to decide whether the action
	 * goes only into the wearable extender or onto the notification as well.
	 */
	public static final Integer ACTION_VISIBLEON_WATCH_ONLY = 0;
	public static final Integer ACTION_VISIBLEON_BOTH = 1;

	/**
	 * Returns a two-element list: index 0 holds the keys and index 1 the values at the same
	 * positions. Both arrays are null when the map is empty. Arrays are sized to the full key set,
	 * so any null keys that are skipped leave null slots at the end. A value that is not a String
	 * makes the cast throw.
	 */
	private static ArrayList splitPayloadMap(Map payloadMap) {
		String[] keys = null;
		String[] vals = null;
		ArrayList arrLst = new ArrayList(2);

		Set keySet = payloadMap.keySet();
		if (keySet != null && (!keySet.isEmpty())) {
			Iterator iter = keySet.iterator();
			if (iter.hasNext()) {
				keys = new String[keySet.size()];
				vals = new String[keySet.size()];
			}

			if (keys != null) {
				int i = 0;
				Object key;
				while (iter.hasNext()) {
					key = iter.next();
					if (key != null) {
						keys[i] = (String) key;
						vals[i] = (String) payloadMap.get(keys[i]);
						i++;
					}
				}
			}
		}
		arrLst.add(keys);
		arrLst.add(vals);

		return arrLst;
	}
	
	/**
	 * Reads the cap from the "notify_push_msg_notifications_count" resource and limits it to 50.
	 * For example "80" gives 50 and "10" gives 10. A missing resource or a non-numeric value gives
	 * 1, which means every notification reuses id 1 and replaces the previous one.
	 */
	private static int getMaxNotificationCount(Context context) {
		int maxNotificationCount = 50;
		int defaultCount = 1;
		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier("notify_push_msg_notifications_count", "string", packageName);
		if(resId != 0x0) {
			String value = context.getString(resId);
			try {
				defaultCount = Integer.parseInt(value);
				return defaultCount > maxNotificationCount ? maxNotificationCount : defaultCount;
			} catch(Exception  ex) {
				
			}	
		}
		return defaultCount;
	}

	/**
	 * Builds the intent opened by tapping the notification. The request code is the notification
	 * id, so with FLAG_UPDATE_CURRENT a later notification with the same id overwrites this
	 * intent's extras.
	 */
	protected final PendingIntent createNotificationPendingIntent(
			final Context context, final Map incomingMap, int requestCode) {
		String[] keys;
		String[] vals;
		final ArrayList arrLst = splitPayloadMap(incomingMap);

		keys = (String[]) arrLst.get(0);
		vals = (String[]) arrLst.get(1);

		final Bundle extrasBundle = new Bundle();
		extrasBundle.putStringArray("push-msg-keys", keys);
		extrasBundle.putStringArray("push-msg-values", vals);

		final Intent intent = new Intent();
		intent.putExtra("push-notification-msg", extrasBundle);
		intent.setAction(context.getPackageName() + ".GCM_MSG_VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("requestCode", requestCode);
		return PendingIntent.getActivity(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	protected final PendingIntent createNotificationPendingIntentForAction(
			final Context context, final Map incomingMap,
			final String actionId, int requestCode) {
		String[] keys;
		String[] vals;
		final ArrayList arrLst = splitPayloadMap(incomingMap);

		keys = (String[]) arrLst.get(0);
		vals = (String[]) arrLst.get(1);

		final Bundle extrasBundle = new Bundle();
		extrasBundle.putStringArray("push-msg-keys", keys);
		extrasBundle.putStringArray("push-msg-values", vals);

		final Intent intent = new Intent();
		intent.putExtra("push-notification-msg", extrasBundle);
		intent.setAction(context.getPackageName() + ".GCM_MSG_VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("actionId", actionId);
		// With a cap of 10, action codes run from 11 to 31 and then wrap back to 11, so they stay
		// clear of the notification ids 1 to 10.
		final int requestCodeBase = getMaxNotificationCount(context) + 1;
		final int requestCodeMax = getMaxNotificationCount(context) * 3 + 1;

		// The first call, or any call after the cap has been raised past the counter, resets the
		// counter to the base instead of incrementing it.
		if (actionRequestCounter > getMaxNotificationCount(context)) { //prevent overlap with default ids...
			actionRequestCounter++;
		} else {
			actionRequestCounter = requestCodeBase;
		}

		if (actionRequestCounter > requestCodeMax) {
			actionRequestCounter = requestCodeBase;
		}
		final int actionRequestCode = actionRequestCounter;
		
		// the extra keeps the notification's request code; the pending intent uses the action's own code
		intent.putExtra("requestCode", requestCode);
		return PendingIntent.getActivity(context, actionRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// The payload arrays are built once and shared by both dispatch branches.
		super.onMessageReceived(remoteMessage);
		final ArrayList arr = splitPayloadMap(remoteMessage.getData());
		if(GcmDispatcher.getAppState() == 1) {
			GcmDispatcher.dispatchForeground((String[])arr.get(0), (String[])arr.get(1), null);
		} else {
			// A payload that lacks the key, or holds any other value, falls through to a visible
			// notification.
			if(remoteMessage.getData().keySet().contains("content-available") && remoteMessage.getData().get("content-available").equals("1")){
				// The local service is started at most once per process, and only when the target
				// or device SDK is below 26.
				if ((!KonyMain.localServiceStarted) && (KonyMain.targetSdkVersion < 26 || KonyMain.mSDKVersion < 26)) {
					Intent intent = new Intent(getApplicationContext(), KonyLocalService.class);
					getApplicationContext().startService(intent);
					KonyMain.localServiceStarted = true;
				}
				GcmDispatcher.dispatchBackground((String[])arr.get(0), (String[])arr.get(1), null);
			}else {
				showPushMessageNotification(getApplicationContext(), remoteMessage.getData());
			}
		}
	}

	/**
	 * Does nothing unless the "notify_push_msg" resource is "true", ignoring case. Settings are
	 * read per call, so resource changes take effect on the next message.
	 */
	public void showPushMessageNotification(final Context context,
			final Map incomingMap) {
		final String packageName = context.getPackageName();
		final int resId = context.getResources().getIdentifier(
				"notify_push_msg", "string", packageName);
		final String notify = context.getString(resId);
		if ((notify != null) && (notify.equalsIgnoreCase("true"))) {
			String title = null;
			String desc = null;

			int iconId = 0x0;
			String icon = context.getString(context.getResources()
					.getIdentifier("notify_push_msg_icon", "string",
							packageName));
			iconId = context.getResources().getIdentifier(icon, "drawable",
					packageName);
			// Falls back to the drawable named "icon" when the configured icon name does not
			// resolve.
			if (iconId == 0x0) {
				iconId = context.getResources().getIdentifier("icon",
						"drawable", packageName);
			}

			// by default retrieve title from payload
			boolean retrieveTitleFromPayload = true;
			final String notifyPushMsgTitleFromPayload = context
					.getString(context.getResources().getIdentifier(
							"notify_push_msg_title_from_payload", "string",
							packageName));
			if (notifyPushMsgTitleFromPayload == null) {
				retrieveTitleFromPayload = false;
			} else if (!notifyPushMsgTitleFromPayload.equalsIgnoreCase("true")) {
				retrieveTitleFromPayload = false;
			}

			// retrieve the title from payload
			String titleKey = null;
			// Title keys are a comma-separated list tried in order, and the first key present in
			// the payload wins. Otherwise the value of the map's first iterated key is used, and
			// the default title resource is the last resort.
			if (retrieveTitleFromPayload) {
				final int titleKeyId = context.getResources().getIdentifier(
						"notify_push_msg_title_keys", "string", packageName);
				if (titleKeyId != 0) {
					final String notifyPushMsgTitleKeys = context
							.getString(titleKeyId);
					if (notifyPushMsgTitleKeys != null
							&& notifyPushMsgTitleKeys.trim().length() > 0) {
						final String[] titleKeysArray = notifyPushMsgTitleKeys
								.split(",");
						for (int i = 0; i < titleKeysArray.length; i++) {
							final String titleTmp = (String) incomingMap
									.get(titleKeysArray[i]);
							if (titleTmp != null) {
								title = titleTmp;
								break;
							}
						}
					}
				}
				if (title == null) {
					final Set keySet = incomingMap.keySet();
					if (keySet != null && (!keySet.isEmpty())) {
						final Iterator iter = keySet.iterator();
						if (iter.hasNext()) {
							titleKey = (String) iter.next();
							title = (String) incomingMap.get(titleKey);
						}
					}
				}
			}

			if (title == null) {
				final int titleId = context.getResources().getIdentifier(
						"notify_push_msg_default_title", "string",
						packageName);
				title = context.getString(titleId);
			}

			// by default retrieve description from payload
			boolean retrieveDescFromPayload = true;
			final String notifyPushMsgDescFromPayload = context
					.getString(context.getResources().getIdentifier(
							"notify_push_msg_desc_from_payload", "string",
							packageName));
			if (notifyPushMsgDescFromPayload == null) {
				retrieveDescFromPayload = false;
			} else if (!notifyPushMsgDescFromPayload.equalsIgnoreCase("true")) {
				retrieveDescFromPayload = false;
			}

			// retrieve the desc from payload
			if (retrieveDescFromPayload) {
				final int descKeyId = context.getResources().getIdentifier(
						"notify_push_msg_desc_keys", "string", packageName);
				if (descKeyId != 0) {
					final String notifyPushMsgDescKeys = context
							.getString(descKeyId);
					if (notifyPushMsgDescKeys != null
							&& notifyPushMsgDescKeys.trim().length() > 0) {
						final String[] descKeysArray = notifyPushMsgDescKeys
								.split(",");
						// The same first-match rule applies to description keys.
						for (int i = 0; i < descKeysArray.length; i++) {
							final String descTmp = (String) incomingMap
									.get(descKeysArray[i]);
							if (descTmp != null) {
								desc = descTmp;
								break;
							}
						}
					}
				}
				// When no description key matches, the text comes from the map's first iterated
				// key. If the title also came from that key, the title and text show the same
				// value.
				if (desc == null) {
					if (titleKey == null) {
						final Set keySet = incomingMap.keySet();
						if (keySet != null && (!keySet.isEmpty())) {
							final Iterator iter = keySet.iterator();
							if (iter.hasNext()) {
								titleKey = (String) iter.next();
							}
						}
					}
					desc = (String) incomingMap.get(titleKey);
				}
			}

			if (desc == null) {
				final int descId = context.getResources().getIdentifier(
						"notify_push_msg_default_desc", "string", packageName);
				desc = context.getString(descId);
			}

			final String notifyPushMsgSound = context
					.getString(context.getResources().getIdentifier(
							"notify_push_msg_sound", "string", packageName));
			final String notifyPushMsgVibrate = context
					.getString(context.getResources().getIdentifier(
							"notify_push_msg_vibrate", "string", packageName));
			final String notifyPushMsgLights = context
					.getString(context.getResources().getIdentifier(
							"notify_push_msg_lights", "string", packageName));
			final String notifyPushMsgClear = context.getString(context
					.getResources().getIdentifier("notify_push_msg_clear",
							"string", packageName));

			//priority and visibility settings
			final String notifyPushMsgPriority = context.getString(context.getResources().getIdentifier("notify_push_msg_priority", "string", packageName));
			final String notifyPushMsgVisibility = context.getString(context.getResources().getIdentifier("notify_push_msg_visibility", "string", packageName));
			
			final String notifyPushMsgBackgroundColor = context.getString(context.getResources().getIdentifier("notify_push_msg_background_color", "string", packageName));
			
			// The id cycles with the cap. With a cap of 3 the sequence is 1, 2, 3, 1, and the
			// fourth message replaces the first notification.
			notificationCounter += 1;
			if (notificationCounter > getMaxNotificationCount(context)) {
				notificationCounter = 1;
			}

			int PUSH_ID = notificationCounter;

			final PendingIntent defaultPendingIntent = createNotificationPendingIntent(
					context, incomingMap, PUSH_ID);
			
			final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				 context).setSmallIcon(iconId)
				.setContentTitle(title).setAutoCancel(true).setContentText(desc)
				.setWhen(System.currentTimeMillis()).setContentIntent(defaultPendingIntent);

			int defaultsValue = 0;
			boolean vibrate = false;
			final boolean noClear = (notifyPushMsgClear != null) && notifyPushMsgClear.equalsIgnoreCase("true");
			if ((notifyPushMsgSound != null) && notifyPushMsgSound.equalsIgnoreCase("true")) {
				defaultsValue = defaultsValue | Notification.DEFAULT_SOUND;
			}
			if ((notifyPushMsgVibrate != null)
					&& notifyPushMsgVibrate.equalsIgnoreCase("true")) {
				vibrate = true;
				defaultsValue = defaultsValue | Notification.DEFAULT_VIBRATE;
			}
			if ((notifyPushMsgLights != null)
					&& notifyPushMsgLights.equalsIgnoreCase("true")) {
				defaultsValue = defaultsValue | Notification.DEFAULT_LIGHTS;
			}

			// setDefaults is applied only when at least one of sound, vibrate or lights is
			// enabled, so the builder's own default stays in place otherwise.
			if (defaultsValue > 0) {
				mBuilder.setDefaults(defaultsValue);
			}

			ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
			ArrayList<NotificationCompat.Action> actionsWatchOnly = new ArrayList<>();
			
			Object obj;
			String act = null;
			// The payload's "category" value names a category whose actions and options the parser
			// supplies.
			obj = incomingMap.get("category");
			if (obj != null) {
				act = (String) obj;
			}
			int priority = NotificationCompat.PRIORITY_DEFAULT;
			final NotificationActionParser parser = new NotificationActionParser();
			try{
				// The resource priority is applied first. A category "priority" option later in
				// this method overrides it. A non-numeric value leaves the default priority in
				// use.
				if(notifyPushMsgPriority != null && ! (notifyPushMsgPriority.equalsIgnoreCase(""))){
					priority = Integer.parseInt(notifyPushMsgPriority);
					mBuilder.setPriority(priority);
				}
			} catch(NumberFormatException e){
				priority = NotificationCompat.PRIORITY_DEFAULT;
			}
			
			try{
				if(notifyPushMsgVisibility != null && ! (notifyPushMsgVisibility.equalsIgnoreCase(""))){
					int visibility = Integer.parseInt(notifyPushMsgVisibility);
					mBuilder.setVisibility(visibility);
				}
			} catch(NumberFormatException e){
				
			}
			
			if(act != null && act.length()>0) {
				String [] actionArr = parser.getCategoryActions(act);
				String[] actionItem;
				if (actionArr != null) {
					for (String action : actionArr) {
						if (action.length() > 0) {
							actionItem = parser.getActionDetails(action);
							if (actionItem != null) {
								// Index 0 of the details is the label, index 1 the icon file name
								// and index 2 the visibility code.
								Integer visibilityOn = Integer.valueOf(actionItem[2]);
								final PendingIntent actionIntent = createNotificationPendingIntentForAction(
										context, incomingMap, action, PUSH_ID);
								int snIcon = 0;
		
								// The icon name is the text before the first dot, so "reply.png"
								// looks up the drawable "reply". A name with no dot throws, and
								// the handler falls back to icon 0.
								try {
									snIcon = context.getResources().getIdentifier(
											actionItem[1].substring(0,
													actionItem[1].indexOf(".")), "drawable",
											context.getPackageName());
								} catch (Exception e) {
									snIcon = 0;
								}
		
								NotificationCompat.Action snAction = new NotificationCompat.Action.Builder(
										snIcon, actionItem[0], actionIntent).build();
								// Every action is added to the wearable list. Only actions whose
								// visibility is not 0 are also added as regular notification
								// buttons.
								if (visibilityOn == KonyFCMService.ACTION_VISIBLEON_WATCH_ONLY) {
									actions.add(snAction);
								} else {
									actions.add(snAction);
									actionsWatchOnly.add(snAction);
								}		
							}
						}
					}
					  
					mBuilder.extend(new NotificationCompat.WearableExtender().addActions(actions));
					for (NotificationCompat.Action aaction : actionsWatchOnly) {
						mBuilder.addAction(aaction);
					}
				}
		
				HashMap<String, String> categoryMap = parser.getCategoryOptions(act);
				// The parser is closed only after both the action and option lookups, because both
				// use it.
				parser.close();
		
				if(categoryMap != null && categoryMap.size()>0) {
					Set<String> keySet = categoryMap.keySet();
					for (String key : keySet) {
						Object value = categoryMap.get(key);
						if (key.equalsIgnoreCase("priority")) {
							// The option is parsed as a double and truncated, so "1.0" becomes
							// priority 1. A non-numeric value throws out of this method.
							priority = (int) Double.parseDouble((String) value);
							mBuilder.setPriority(priority);
						}
					}
				}
			}
			
			// On SDK 26 and above, each message creates or updates the "push_" plus package-name
			// channel. Its importance is derived from the final priority and its vibration follows
			// the vibrate setting.
			if(KonyMain.mSDKVersion >= 26) {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				final String channelId = "push_" + getPackageName(); 
				final int  channelTitleId = context.getResources().getIdentifier("notify_push_msg_channel_title", "string", packageName);
				final String channelTitle = context.getString(channelTitleId); 
				final String channelDesc = context.getString(context.getResources().getIdentifier("notify_push_msg_channel_desc", "string", packageName));
				int notificationImportance = GcmDispatcher.priorityToImportance(priority);
				NotificationChannel mChannel = new NotificationChannel(channelId, (CharSequence)channelTitle, notificationImportance);
				mChannel.setDescription(channelDesc);
				mChannel.enableLights(true);
				mChannel.enableVibration(vibrate);
				notificationManager.createNotificationChannel(mChannel);
	            mBuilder.setChannelId(channelId);
			}
			
			// The color is applied only when the string passes ValueTypes.isValid, and a parse
			// failure leaves the builder's default color.
			if (notifyPushMsgBackgroundColor != null && ValueTypes.isValid(notifyPushMsgBackgroundColor)) {
				try {
					mBuilder.setColor(ColorParser.parseColor(notifyPushMsgBackgroundColor));
				} catch (Exception e) {
					
				}
			}
			Notification notificationObj = mBuilder.build();
			// FLAG_NO_CLEAR is set on the built notification rather than through the builder, so a
			// swipe or clear-all cannot remove it, although setAutoCancel still removes it on tap.
			if (noClear) {
				notificationObj.flags |= Notification.FLAG_NO_CLEAR;
			}
			// Notifying with an id that is already showing replaces that notification.
			NotificationManagerCompat.from(context).notify(PUSH_ID, notificationObj);
		}

	}
}
