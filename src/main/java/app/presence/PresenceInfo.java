/*
 * Turns one contact's presence data into display resources. update() copies the id, message and
 * out-of-office text from a ContactInfo, and maps the numeric availability and an optional
 * secondary status onto a string and drawable resource id. PresenceService keeps one instance in
 * PresenceHub.cachedPresence. It calls update for each error-free contact in a poll response, and
 * posts that same instance to every listener when update returns true. Inputs left null, or
 * availability -1 with no secondary status, keep the previous values, so successive updates merge
 * into one object.
 */
package app.presence;

import android.text.TextUtils;

import app.contacts.model.ContactInfo;

import com.solmetro.launcher.R;

import launcher.util.LauncherLog;

public class PresenceInfo {
	/**
	 * Contains label id of presence text.
	 */
	public int labelRes;
	/**
	 * Contains icon id of presence icon.
	 */
	public int iconRes;
	/**
	 * Contains the out of office text of the contact.
	 */
	public String statusText;
	/**
	 * Contains the optional message accompanying the presence information.
	 */
	public String contact;
	/**
	 * Contains id of contact to which this data belongs.
	 */
	public String from;
	/**
	 * Contains true if data has changed.
	 */
	public boolean changed = false;

	/**
	 * Starts with zero resource ids and null strings until update fills them.
	 */
	public PresenceInfo() {
	}

	/**
	 * Update method for presence
	 * 
	 * @param data contact presence data
	 * @return true if any field was updated
	 */
	public boolean update(ContactInfo data) {
		boolean updated = false;
		if (data.id != null) {
			from = data.id;
			updated = true;
		}
		if (data.sipAddress != null) {
			updated = true;
		}
		// Runs when either a number or a secondary status is given. An availability of -1 with
		// only a secondary status falls outside every range below and gets the unknown label and
		// icon.
		if ((data.availability != -1)
				|| (data.secondaryPresence != null)) {
			String secondary = data.secondaryPresence;
			int evolution = data.availability;
			this.labelRes = R.string.presence_offline;
			this.changed = true;
			// Ranges are inclusive and contiguous from 3000 to 99999, and each branch sets both
			// label and icon. For example, 5000 lies in 4500..5999 and gives the idle-available
			// pair.
			if ((evolution >= 3000) && (evolution <= 4499)) {
				this.labelRes = R.string.presence_available;
				this.iconRes = R.drawable.presence_status_online;
			} else if ((evolution >= 4500) && (evolution <= 5999)) {
				this.labelRes = R.string.presence_available_idle;
				this.iconRes = R.drawable.presence_status_online_idle;
			} else if ((evolution >= 6000) && (evolution <= 7499)) {
				this.labelRes = R.string.presence_busy;
				this.iconRes = R.drawable.presence_status_busy;
			} else if ((evolution >= 7500) && (evolution <= 8999)) {
				this.labelRes = R.string.presence_busy_idle;
				this.iconRes = R.drawable.presence_status_busy_idle;
			} else if ((evolution >= 9000) && (evolution <= 11999)) {
				this.labelRes = R.string.presence_do_not_disturb;
				this.iconRes = R.drawable.presence_status_dnd;
			} else if ((evolution >= 12000) && (evolution <= 14999)) {
				this.labelRes = R.string.presence_be_right_back;
				this.iconRes = R.drawable.presence_status_away;
			} else if ((evolution >= 15000) && (evolution <= 17999)) {
				this.labelRes = R.string.presence_away;
				this.iconRes = R.drawable.presence_status_away;
			} else if ((evolution >= 18000) && (evolution <= 99999)) {
				this.labelRes = R.string.presence_offline;
				this.iconRes = R.drawable.presence_status;
			} else {
				this.labelRes = R.string.presence_unknown;
				this.iconRes = R.drawable.presence_status;
			}

			// A recognised secondary status, compared without case, replaces only the label and
			// keeps the icon from availability. So 6500 with in-a-meeting shows the meeting label
			// with the busy icon. Unrecognised text leaves status at 0 and the label unchanged.
			if (!TextUtils.isEmpty(secondary)) {
				int status = 0;
				if ("off-work".equalsIgnoreCase(secondary)) {
					status = R.string.presence_off_work;
				} else if ("in-a-meeting".equalsIgnoreCase(secondary)) {
					status = R.string.presence_in_a_meeting;
				} else if ("on-the-phone".equalsIgnoreCase(secondary)) {
					status = R.string.presence_on_the_phone;
				} else if ("in-a-conference".equalsIgnoreCase(secondary)) {
					status = R.string.presence_in_a_conference;
				} else if ("out-of-office".equalsIgnoreCase(secondary)) {
					status = R.string.presence_out_of_office;
				} else if ("in-presentation".equalsIgnoreCase(secondary)) {
					status = R.string.presence_in_presentation;
				} else if ("urgent-interruptions-only"
						.equalsIgnoreCase(secondary)) {
					status = R.string.presence_urgent_interruptions_only;
				}
				if (status != 0) {
					this.labelRes = status;
				}
			}
			updated = true;
		}
		if (data.message != null) {
			this.contact = data.message;
			updated = true;
		}
		if (data.outOfOffice != null) {
			this.statusText = data.outOfOffice;
			updated = true;
		}
		// changed is only ever set to true here and never cleared.
		if (updated) {
			changed = true;
		}
		return updated;
	}

	@Override
	public String toString() {
		// Describes the object by its contact id alone, through the same LauncherLog helper used
		// for contact ids in logging.
		return LauncherLog.describe(from);
	}
}
