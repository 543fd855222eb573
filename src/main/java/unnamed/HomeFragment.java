/*
 * Builds the home screen, whose buttons open the collage creator, the store, the user's creations
 * and the Play Store rating page, or move the main pager to page 1. It also rotates an ad tile
 * through the app lists held in Splash. When there is more than one package, a java.util.Timer
 * fires AdRotationTask every 9 seconds. That task posts message 1 to the Handler, and the Handler
 * calls showNextAd, which advances adIndex and restarts the scale animation. The animation's start
 * and end callbacks load the current title and icon, so adIndex is the shared state linking ticks,
 * clicks and drawing. Rotation starts in onCreateView and stops in onDestroyView.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrilix.brown.pipcamera.MyCreation;
import com.solrilix.brown.pipcamera.R;
import com.solrilix.brown.pipcamera.Splash;
import com.solrilix.brown.pipcamera.store.StoreActivity;
import com.rentavo.grid.collage.GridCreateActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment {
    CircleImageView adImageSecond;
    CircleImageView adImage;

    TextView adTitle;
    Animation scaleAnimation;

    private Timer adTimer;
    private AdRotationTask adTimerTask;
    /**
     * This is the repeat period in milliseconds; the first tick is delayed by a separate fixed
     * 9000 in startAdRotation.
     */
    private int adIntervalMs = 9000;//change ad time
    private int adIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_main_view1, container, false);
        view.findViewById(R.id.collage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // CLEAR_TOP brings back an existing GridCreateActivity in the task and finishes
                // the activities above it, rather than stacking a second copy.
                startActivity(new Intent(getActivity(), GridCreateActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        view.findViewById(R.id.rate_us).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The market: scheme opens the store app; if no activity can handle it, the same
                // listing opens as a web URL.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + getActivity().getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + getActivity().getPackageName())));
                }
            }
        });

        view.findViewById(R.id.my_creation).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getActivity(), MyCreation.class).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        view.findViewById(R.id.wallpaper).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
        view.findViewById(R.id.img_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This switches the shared pager in Splash to its second page.
                Splash.pager.setCurrentItem(1);
            }
        });

        adTitle = (TextView) view.findViewById(R.id.txt_ad);
        // The font is loaded from assets on every view creation; the path must match the asset
        // file name exactly.
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GOTHAMBOOK REGULAR.OTF");

        adTitle.setTypeface(custom_font);
        adImage = (CircleImageView) view.findViewById(R.id.img_ad);
        adImageSecond = (CircleImageView) view.findViewById(R.id.img_ad1);
        view.findViewById(R.id.more_pip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent installIntent = new Intent(getActivity(), StoreActivity.class);
                installIntent.putExtra(StoreActivity.currentTitle, "pip");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivityIfNeeded(installIntent, 0);
            }
        });
        view.findViewById(R.id.ad_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The click opens the store page of whichever package adIndex points at, so it
                // always matches the ad on screen. With an empty list it does nothing.
                if (Splash.packageNames.length > 0) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + Splash.packageNames[adIndex])));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                + Splash.packageNames[adIndex])));
                    }
                }
            }
        });

        // The animation doubles as the refresh trigger: its start callback sets the title and
        // front icon for the current adIndex, and its end callback loads the same icon into the
        // second image. Any exception from the array lookups or the image load is ignored.
        scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_center_out);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (Splash.iconResources.length > 0) {
                    try {
                        adTitle.setText("" + Splash.appNames[adIndex]);
                        Glide.with(getContext())
                                .load(Splash.iconResources[adIndex]).placeholder(R.drawable.ads)
                                .into(adImage);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (Splash.iconResources.length > 0) {
                    try {
                        Glide.with(getContext())
                                .load(Splash.iconResources[adIndex]).placeholder(R.drawable.ads)
                                .into(adImageSecond);
                    } catch (Exception e) {
                    }
                }
            }
        });
        // The first run shows adIndex 0 before any timer tick.
        adImage.startAnimation(scaleAnimation);
        startAdRotation();
        return view;
    }

    /**
     * The timer started with the view stops with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAdRotation();
    }

    /**
     * Calls stop first so that repeated starts never leave a second timer running.
     */
    public void startAdRotation() {
        stopAdRotation();

        try {
            // A timer is only needed for two or more packages. With zero or one, showNextAd runs
            // once and adIndex wraps back to 0.
            if (Splash.packageNames.length > 0 && Splash.packageNames.length != 1) {

                adTimer = new Timer();

                if (adTimerTask != null) {
                    adTimerTask.cancel();
                    adTimerTask = null;
                }
                adTimerTask = new AdRotationTask();
                // The first tick comes after 9000 ms, then every adIntervalMs.
                adTimer.schedule(adTimerTask, 9000, adIntervalMs);

            } else {
                showNextAd();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the fields are nulled and the next
     * start creates a fresh one.
     */
    public void stopAdRotation() {
        try {
            if (adTimer != null) {
                if (adTimerTask != null) {
                    adTimerTask.cancel();
                    adTimerTask = null;
                }
                adTimer.cancel();
                adTimer.purge();
                adTimer = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Timer callbacks run on the timer's own thread; routing them through this Handler lets
     * showNextAd touch views on the Handler's looper thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showNextAd();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each tick only posts message 1; all view work happens in the Handler.
     */
    class AdRotationTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }

    }

    /**
     * Advances to the next ad and replays the animation, whose callbacks draw it.
     */
    private void showNextAd() {
        try {
            adIndex++;

            // With 3 packages, the index runs 0→1→2 and then wraps to 0. With 0 packages it
            // becomes 0, and the check below then skips the animation.
            if (adIndex >= Splash.packageNames.length || adIndex < 0)
                adIndex = 0;
            if (Splash.packageNames.length > adIndex)
                adImage.startAnimation(scaleAnimation);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
