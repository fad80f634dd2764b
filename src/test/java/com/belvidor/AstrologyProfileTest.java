/*
 * Opens astrologer profiles from the chat list against the test backend. It checks what a profile
 * shows and that back returns to the list. One astrologer has two reviews and another has none. A
 * third is removed from the backend after the list has loaded.
 */
package com.belvidor;

import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.belvidor.Fragments.AstrologersLstForChat;
import com.belvidor.Fragments.AstrologyProfile;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static com.belvidor.ChatListTest.openList;
import static com.belvidor.ChatListTest.row;
import static com.belvidor.ChatListTest.snackbar;
import static com.belvidor.ChatListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14: the astrologer profile opened from the chat list. */
@Config(qualifiers = "w360dp-h2400dp")
public class AstrologyProfileTest extends BackendTestBase {

    @Test
    public void rowTapOpensTheFilledProfileWithReviewsAndBackReturns() {
        // openList comes from ChatListTest and returns the home activity with the chat list shown.
        MainActivity home = openList(2, R.id.rv_astroForChat);
        row(home, R.id.rv_astroForChat, 0).findViewById(R.id.ll_astroItemForChat).performClick();
        // The profile counts as ready once its reviews list exists and shows two rows.
        waitFor("the profile", () -> home.findViewById(R.id.rv_reviews) != null
                && ((RecyclerView) home.findViewById(R.id.rv_reviews)).getChildCount() == 2);
        View profile = home.findViewById(R.id.ll_astroProfile);
        // The expected string lists the nine labels in the order given, separated by slashes.
        assertEquals("Acharya Dev / English, Hindi / Exp: 12 year / Vedic,Numerology,Kundli / Vedic astrologer / Twelve years of Vedic astrology, numerology and kundli matching. / Chat: ₹20 / Call: ₹25 / 2 Reviews",
                texts(profile, R.id.tv_profileName, R.id.tv_profileLang, R.id.tv_profileExp, R.id.tv_profileSkills, R.id.tv_shortBio, R.id.tv_longBio,
                        R.id.tv_chatPrice, R.id.tv_callPrice, R.id.tv_profileReviews));
        // Ratings are floats and are compared within 0.01.
        assertEquals(4.5f, ((RatingBar) profile.findViewById(R.id.rb_profileRating)).getRating(), 0.01);
        View first = row(home, R.id.rv_reviews, 0);
        // The first review row shows the reviewer name, date and text, and has a five-star rating.
        assertEquals("Low Balance / 2024-04-05 11:00:00 / Very accurate.", texts(first, R.id.tv_reviewName, R.id.tv_reviewDate, R.id.tv_reviewText));
        assertEquals(5f, ((RatingBar) first.findViewById(R.id.rb_reviewRate)).getRating(), 0.01);

        profile.findViewById(R.id.img_back).performClick();
        // Back empties the profile's container, and the list fragment is then found in the
        // drawer_layout container.
        waitFor("the list again", () -> home.getSupportFragmentManager().findFragmentById(R.id.fl_astroLstForChat) == null);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.drawer_layout) instanceof AstrologersLstForChat);

        // no reviews: no count
        row(home, R.id.rv_astroForChat, 2).findViewById(R.id.ll_astroItemForChat).performClick();
        waitFor("the second profile", () -> home.findViewById(R.id.ll_astroProfile) != null
                && "Pandit Ravi".equals(texts(home.findViewById(R.id.ll_astroProfile), R.id.tv_profileName)));
        assertEquals(View.GONE, home.findViewById(R.id.tv_profileReviews).getVisibility());
        home.findViewById(R.id.img_back).performClick();
        waitFor("the list again", () -> home.getSupportFragmentManager().findFragmentById(R.id.fl_astroLstForChat) == null);

        // an astrologer the backend no longer knows
        backend.data().getAsJsonArray("astrologers").remove(3);
        row(home, R.id.rv_astroForChat, 3).findViewById(R.id.ll_astroItemForChat).performClick();
        // The profile fragment still opens and reports the missing astrologer with a snackbar.
        waitFor("the profile's message", () -> home.getSupportFragmentManager().findFragmentById(R.id.fl_astroLstForChat) instanceof AstrologyProfile
                && "Sorry! Astrologer not found".equals(snackbar(home)));
    }
}
