/*
 * Drives a ViewPager of cards as the user swipes. The listener registers itself on the pager when
 * constructed. As pages scroll, it blends elevation between the card being left and the card being
 * approached, and blends scale too while cards are enlarged. CardSource supplies cards by index,
 * the base elevation and the card count. The enlarged flag and the last scroll offset are the only
 * state kept between callbacks.
 */
package indonesia.flight.util;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

import indonesia.flight.util.view.CardSource;

public class CardPageListener  implements ViewPager.OnPageChangeListener,ViewPager.PageTransformer {

    private ViewPager viewPager;
    private CardSource cardProvider;
    /**
     * Whether the current card is scaled up to 1.1; changed through setEnlarged and read on every
     * scroll callback to decide whether scale follows the swipe.
     */
    private boolean enlarged;
    /**
     * Offset seen by the previous onPageScrolled call, compared with the new one to tell the
     * scroll direction; it starts at 0.
     */
    private float lastOffset;

    public CardPageListener(ViewPager viewPager, CardSource cardProvider) {
        this.viewPager = viewPager;
        // Registering here means every instance receives scroll callbacks from this pager without
        // the caller adding it.
        viewPager.addOnPageChangeListener(this);
        this.cardProvider = cardProvider;
    }

    /**
     * Animates the current card only when the state actually changes: to 1.0 when shrinking and
     * to 1.1 when enlarging.
     */
    public void setEnlarged(boolean enlarged) {
        if (this.enlarged && !enlarged) {
            final CardView cardView = cardProvider.getCard(viewPager.getCurrentItem());
            if (cardView != null) {
                cardView.animate().scaleY(1f);
                cardView.animate().scaleX(1f);
            }
        } else if (!this.enlarged && enlarged) {
            final CardView cardView = cardProvider.getCard(viewPager.getCurrentItem());
            if (cardView != null) {
                cardView.animate().scaleY(1.1f);
                cardView.animate().scaleX(1.1f);
            }
        }

        this.enlarged = enlarged;
    }

    @Override
    public void transformPage(View page, float position) {

    }


    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float realCurrentPosition;
        float currentElevationFactor = cardProvider.getCardElevation();
        int currentPosition;
        // A falling offset means the swipe is heading back toward page position, so the card being
        // left is position + 1 and progress runs as 1 - offset. Otherwise the card being left is
        // position, and position is advanced to the next card. Example: offsets 0.6 then 0.4 give
        // currentPosition position + 1, the other card position, and progress 0.6.
        if (lastOffset > positionOffset) {
            currentPosition = position + 1;
            realCurrentPosition = 1 - positionOffset;
        } else {
            currentPosition = position;
            position++;
            realCurrentPosition = positionOffset;
        }

        // Avoid crash on overscroll
        if (position > cardProvider.getCardCount() - 1 || currentPosition > cardProvider.getCardCount() - 1) {
            // Either index past the last card stops the update, as when position + 1 equals the
            // count at the final page; returning here also leaves lastOffset unchanged.
            return;
        }

        // set elevation
        CardView currentCard = cardProvider.getCard(currentPosition);
        if (currentCard != null) {
            if (enlarged) {
                currentCard.setScaleX((float) (1 + 0.1 * (1 - realCurrentPosition)));
                currentCard.setScaleY((float) (1 + 0.1 * (1 - realCurrentPosition)));
            }
            // The card being left goes from 8 times the base elevation down to 1 times as progress
            // rises, and the other card does the reverse. With base 2 and progress 0.25 this card
            // gets 12.5 and the next 5.5; under enlargement their scales are 1.075 and 1.025.
            currentCard.setCardElevation(currentElevationFactor * 7f * (1 - realCurrentPosition) + currentElevationFactor);
        }

        CardView nextCard = cardProvider.getCard(position);

        if (nextCard != null) {
            if (enlarged) {
                nextCard.setScaleX((float) (1 + 0.1 * realCurrentPosition));
                nextCard.setScaleY((float) (1 + 0.1 * realCurrentPosition));
            }
            nextCard.setCardElevation(realCurrentPosition * (currentElevationFactor * 7f) + currentElevationFactor);
        }

        // Save current position
        lastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {

    }
}
