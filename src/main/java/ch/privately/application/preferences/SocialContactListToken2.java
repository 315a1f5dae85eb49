/*
 * The same captured type, used by SharingPreferences.setFriends when writing the list as JSON.
 */
package ch.privately.application.preferences;

import ch.privately.social_network.data.SocialContact;

import com.google.common.reflect.TypeToken;

import java.util.List;

final class SocialContactListToken2 extends TypeToken<List<SocialContact>> {
    private static final long serialVersionUID = 1;
}
