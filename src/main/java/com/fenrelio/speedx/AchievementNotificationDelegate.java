/*
 * Filters OpenFeint notifications. An achievement notification is shown only when the Achievement
 * stored under the "achievement" key of its user data is unlocked, and every other category is
 * shown.
 */
package com.fenrelio.speedx;

import com.openfeint.api.Notification;
import com.openfeint.api.resource.Achievement;

/**
 * Lets all notifications through except achievement notifications whose
 * achievement is not unlocked.
 */
final class AchievementNotificationDelegate extends Notification.Delegate {
	
	private GameActivity activity;
	
	AchievementNotificationDelegate(GameActivity activity) {
		this.activity = activity;
	}
	
	public boolean canShowNotification(Notification n) {
		boolean show = true;
		if (Notification.Category.Achievement == n.getCategory()) {
			Achievement achievement = (Achievement) n.getUserData().get("achievement");
			show = achievement.isUnlocked;
		}
		return show;
	}
}
