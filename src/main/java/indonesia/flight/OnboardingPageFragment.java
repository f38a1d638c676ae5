/*
 * Shows one onboarding page: an image, a title and a description, with previous and next arrows.
 * newInstance stores the values in the arguments, onCreateView binds the views, and
 * onActivityCreated fills them and wires the arrows. The arrows call moveToPage on the host, which
 * must be a NewFeatureInfoActivity, with -1 or +1.
 */
package indonesia.flight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import indonesia.flight.util.CustomImageViewFillWidth;

public class OnboardingPageFragment extends Fragment {

    private CustomImageViewFillWidth image;
    private TextView title, description;
    private ImageView nextButton, prevButton;
    private NewFeatureInfoActivity host;
    private int position;

    public static OnboardingPageFragment newInstance(int image, String title, String desc, int position) {
        OnboardingPageFragment newFragment = new OnboardingPageFragment();
        // The 1 is only an initial capacity; the bundle grows to hold all four entries.
        Bundle inputData = new Bundle(1);
        inputData.putInt("img", image);
        inputData.putString("title", title);
        inputData.putString("desc", desc);
        inputData.putInt("pos", position);
        newFragment.setArguments(inputData);
        return newFragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_item, container, false);
        bindViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    private void bindViews(View view) {
        image = (CustomImageViewFillWidth) view.findViewById(R.id.imgView);
        title = (TextView) view.findViewById(R.id.textViewNewFeatureTitle);
        description = (TextView) view.findViewById(R.id.textViewNewFeatureDescription);
        nextButton = (ImageView) view.findViewById(R.id.imageViewNext);
        prevButton = (ImageView) view.findViewById(R.id.imageViewPrev);
    }

    /**
     * Needs the views bound by onCreateView first. The first page hides the previous arrow, the
     * last hides the next arrow, and others show both; with count 3, position 0 shows next only, 2
     * shows previous only and 1 shows both. With count 1, position 0 takes the first branch.
     */
    public  void updateNavigation(int position, int count) {
        if (position == 0 ) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else if(position == (count-1)) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        host = (NewFeatureInfoActivity) getActivity();

        int imageRes = getArguments().getInt("img");
        String titleText = getArguments().getString("title");
        String descText = getArguments().getString("desc");
        position = getArguments().getInt("pos");

        image.setImageResource(imageRes);
        title.setText(titleText);
        description.setText(descText);

        // Only the first page is set here; other pages keep the layout's arrow visibility until
        // the host calls updateNavigation.
        if(position == 0) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The offset is relative to the current page; the host decides which page that leads
              // to.
              host.moveToPage(-1);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              host.moveToPage(1);

            }
        });
    }
}
