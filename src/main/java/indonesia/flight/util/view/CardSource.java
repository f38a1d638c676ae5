package indonesia.flight.util.view;

import android.support.v7.widget.CardView;

/**
 * Gives CardPageListener the cards of a pager and their base elevation.
 */
public interface CardSource {

    CardView getCard(int position);

    float getCardElevation();

    int getCardCount();
}
