/*
 * Shows a single-page introduction with entrance animations and a Done button that closes it with
 * a fade. onCreate makes the status bar translucent, wires the button, and sets the pager's
 * adapter and page transformer. It also consumes every touch on the pager so pages can't be
 * swiped. IntroPageTransformer sizes the image area from the screen, derives offset and opacity
 * values from the page position, and restarts the view animations each time it is called.
 */
package indonesia.flight;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import indonesia.flight.util.AppUtils2;


public class IntroActivity extends BaseActivity {

    ViewPager pager;
    PagerAdapter pagerAdapter;
    Button doneButton;
    private int pagerHeight = 0;
    private int buttonOffset = 0;
    int currentPage = 0;
    private ObjectAnimator a002Anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is drawn with a translucent status bar from the
        // start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_intro);

        doneButton = (Button) findViewById(R.id.btnDone);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIntro();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new IntroPageTransformer());

        // Returning true consumes every touch before the pager can handle it, so moving between
        // pages is left to Back and to code.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pager != null) {
            pager.clearOnPageChangeListeners();
        }
        if(a002Anim != null) {
            a002Anim.cancel();
            a002Anim = null;
        }
    }

    private void finishIntro() {
        finish();
        // Called right after finish() so closing uses the fade pair instead of the default exit
        // animation.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    private class IntroPagerAdapter extends FragmentStatePagerAdapter {
        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            LayoutPageFragment fragment = null;
            switch (i) {
                case 0:
                    fragment = LayoutPageFragment.newInstance(R.layout.fragment_intro);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    public class IntroPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            final int pageWidth = page.getWidth();

            final View welcomeFragment = page.findViewById(R.id.welcome_fragment);
            final View heading = page.findViewById(R.id.heading);
            final View content = page.findViewById(R.id.content);
            page.findViewById(R.id.a000);
            final View a001 = page.findViewById(R.id.a001);
            final View a003 = page.findViewById(R.id.a003);
            View images = page.findViewById(R.id.images);

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            ViewGroup.LayoutParams params = images.getLayoutParams();

            // The image height is the screen height in landscape or the width in portrait, divided
            // by a fixed factor and truncated: a 1080-pixel-wide portrait screen gives 977. If
            // reading the configuration throws, 100 dp is used.
            try {
                int orientation = getResources().getConfiguration().orientation;
                if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.height = (int) (displaymetrics.heightPixels/1.1046619048);
                } else {
                    params.height = (int) (displaymetrics.widthPixels/1.1046619048);
                }
            } catch (Exception e) {
                e.printStackTrace();
                params.height = AppUtils2.dpToPx(getApplicationContext(), 100);
            }

            TypedValue tv = new TypedValue();

            buttonOffset = pagerHeight - params.height - Math.round(doneButton.getHeight()/2);

            // The three animations are reloaded from resources on every call and restarted on
            // whichever views the page contains.
            Animation anim_intro_content = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.slide_in_left);
            Animation anim_intro_content2 = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.slide_up);
            Animation anim_intro_heading = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.fade_in);


            // The values passed with each view come from position: 1 minus its absolute value is 1
            // when centred and 0.5 at 0.5 or -0.5, and pageWidth times position is 0 when centred.
            if(welcomeFragment!=null){
                ViewHelper.setAlpha(welcomeFragment, 1-Math.abs(position));
            }

            if(heading!=null){
                ViewHelper.setTranslationX(heading, pageWidth*position);
                ViewHelper.setAlpha(heading, 1-Math.abs(position));
                heading.startAnimation(anim_intro_heading);
            }
            if(content!=null){
                ViewHelper.setTranslationX(content, pageWidth*position);
                ViewHelper.setAlpha(content, 1-Math.abs(position));
                content.startAnimation(anim_intro_heading);
            }

            if(a001!=null){
                a001.startAnimation(anim_intro_content);
            }

            if(a003!=null){
                a003.startAnimation(anim_intro_content2);
            }

            if(a002Anim == null) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(findViewById(R.id.a002), "x", new float[]{-350.0F});
                anim.setDuration(3000L);
                anim.setRepeatCount(-1);
                anim.setRepeatMode(2);
                anim.start();
                a002Anim = anim;
            }

        }
    }
}
