/*
 * Guava type token capturing List<SocialContact> so Gson can read the stored friend list.
 */
package ch.privately.application.preferences;

import ch.privately.social_network.data.SocialContact;

import com.google.common.reflect.TypeToken;

import java.util.List;

final class SocialContactListToken1 extends TypeToken<List<SocialContact>> {
    private static final long serialVersionUID = 1;
}
