/*
 * Runs a panel of six promotional tiles, each showing another app's name and icon and opening that
 * app's store page when tapped. onCreateView binds each tile's layout, text, icon and overlay
 * icon. When a Wi-Fi or mobile network is active, it calls startAdRotation, whose six timers each
 * pick a random entry from the Splash arrays on a background thread and then start that tile's
 * animation on the UI thread. The animation listener shows the new name and icon as the animation
 * starts, and copies the icon to the overlay as it ends. The per-tile index fields are the state
 * shared between timer threads and UI callbacks, and onDestroyView cancels the timers.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrilix.brown.pipcamera.R;
import com.solrilix.brown.pipcamera.Splash;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AdFragment extends Fragment {

    /**
     * Tile N is made of adLayoutN, adTextN, adImageN, adImageOverlayN, adAnimationN, adIndexN and
     * adTimerN; the six sets are independent copies of the same wiring.
     */
    RelativeLayout adLayout1, adLayout2, adLayout3, adLayout4, adLayout5, adLayout6;
    CircleImageView adImage1, adImageOverlay1, adImage2, adImageOverlay2, adImage3, adImageOverlay3, adImage4, adImageOverlay4, adImage5, adImageOverlay5, adImage6, adImageOverlay6;
    TextView adText1, adText2, adText3, adText4, adText5, adText6;
    Animation adAnimation1, adAnimation2, adAnimation3, adAnimation4, adAnimation5, adAnimation6;
    /**
     * One generator is shared by all six timer threads to draw tile indexes.
     */
    Random random = new Random();
    /**
     * Each tile's current position in Splash.packageNames, appNames and iconResources. The timer
     * thread writes it and the UI thread reads it. It starts at 0, so a tap before the first
     * rotation opens entry 0's store page while the tile still shows whatever the layout holds.
     */
    int adIndex1 = 0, adIndex2 = 0, adIndex3 = 0, adIndex4 = 0, adIndex5 = 0, adIndex6 = 0;
    /**
     * Each Timer runs its task on its own background thread, so the six tiles change independently
     * of each other.
     */
    Timer adTimer1, adTimer2, adTimer3, adTimer4, adTimer5, adTimer6;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.activity_main_view2, container, false);

        TextView txtIntro = (TextView) v.findViewById(R.id.txt_msg);
        // The intro text uses the bundled font asset instead of the default typeface.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/GOTHAMBOOK REGULAR.OTF");
        txtIntro.setTypeface(tf);

        v.findViewById(R.id.img_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "more" button moves the Splash pager back to its first page.
                Splash.pager.setCurrentItem(0);
            }
        });

        adLayout1 = (RelativeLayout) v.findViewById(R.id.ad_lay1);
        adLayout2 = (RelativeLayout) v.findViewById(R.id.ad_lay2);
        adLayout3 = (RelativeLayout) v.findViewById(R.id.ad_lay3);
        adLayout4 = (RelativeLayout) v.findViewById(R.id.ad_lay4);
        adLayout5 = (RelativeLayout) v.findViewById(R.id.ad_lay5);
        adLayout6 = (RelativeLayout) v.findViewById(R.id.ad_lay6);

        adText1 = (TextView) v.findViewById(R.id.txt_ad1);
        adText2 = (TextView) v.findViewById(R.id.txt_ad2);
        adText3 = (TextView) v.findViewById(R.id.txt_ad3);
        adText4 = (TextView) v.findViewById(R.id.txt_ad4);
        adText5 = (TextView) v.findViewById(R.id.txt_ad5);
        adText6 = (TextView) v.findViewById(R.id.txt_ad6);

        // Each tile text loads its own Typeface from the same font asset.
        adText1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GOTHAMBOOK REGULAR.OTF"));
        adText2.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/GOTHAMBOOK REGULAR.OTF"));
        adText3.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/GOTHAMBOOK REGULAR.OTF"));
        adText4.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/GOTHAMBOOK REGULAR.OTF"));
        adText5.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/GOTHAMBOOK REGULAR.OTF"));
        adText6.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/GOTHAMBOOK REGULAR.OTF"));

        adImage1 = (CircleImageView) v.findViewById(R.id.img_ad1);
        adImage2 = (CircleImageView) v.findViewById(R.id.img_ad2);
        adImage3 = (CircleImageView) v.findViewById(R.id.img_ad3);
        adImage4 = (CircleImageView) v.findViewById(R.id.img_ad4);
        adImage5 = (CircleImageView) v.findViewById(R.id.img_ad5);
        adImage6 = (CircleImageView) v.findViewById(R.id.img_ad6);

        // Overlay icons sit in views whose ids end in 1; each overlay receives the tile's icon
        // only after the animation ends.
        adImageOverlay1 = (CircleImageView) v.findViewById(R.id.img_ad11);
        adImageOverlay2 = (CircleImageView) v.findViewById(R.id.img_ad21);
        adImageOverlay3 = (CircleImageView) v.findViewById(R.id.img_ad31);
        adImageOverlay4 = (CircleImageView) v.findViewById(R.id.img_ad41);
        adImageOverlay5 = (CircleImageView) v.findViewById(R.id.img_ad51);
        adImageOverlay6 = (CircleImageView) v.findViewById(R.id.img_ad61);

        // Only an active Wi-Fi or mobile connection starts the rotation. Offline, the
        // no-connection layout is shown, the tiles never animate, and the timer fields stay null.
        if (isNetworkAvailable(getActivity())) {

            v.findViewById(R.id.lay_connection).setVisibility(View.VISIBLE);
            v.findViewById(R.id.lay_noconnection).setVisibility(View.GONE);

            // The animations are loaded only further down, but the earliest timer fires after 5000
            // ms and posts its work to the UI thread, which is busy in this method until it
            // returns, so every adAnimationN is assigned before any tile animates.
            startAdRotation();
        }else{
            v.findViewById(R.id.lay_connection).setVisibility(View.GONE);
            v.findViewById(R.id.lay_noconnection).setVisibility(View.VISIBLE);
        }

        // The index is read at tap time, so the tap opens whatever app the tile last rotated to.
        // The market: URI goes to an installed store app; if no activity handles it,
        // ActivityNotFoundException switches to the store's web page in a browser.
        adLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Splash.packageNames[adIndex1])));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Splash.packageNames[adIndex1])));
                }
            }
        });

        // Same as tile 1, using adIndex2.
        adLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Splash.packageNames[adIndex2])));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Splash.packageNames[adIndex2])));
                }
            }
        });

        // Same as tile 1, using adIndex3.
        adLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Splash.packageNames[adIndex3])));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Splash.packageNames[adIndex3])));
                }
            }
        });

        // Same as tile 1, using adIndex4.
        adLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Splash.packageNames[adIndex4])));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Splash.packageNames[adIndex4])));
                }
            }
        });

        // Same as tile 1, using adIndex5.
        adLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Splash.packageNames[adIndex5])));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Splash.packageNames[adIndex5])));
                }
            }
        });

        // Same as tile 1, using adIndex6.
        adLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Splash.packageNames[adIndex6])));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Splash.packageNames[adIndex6])));
                }
            }
        });

        // The name and main icon change when the scale animation starts, and the overlay icon
        // catches up when it ends. The index is drawn from the length of packageNames but used on
        // appNames and iconResources, so if either is shorter, the exception is swallowed and the
        // tile keeps its old content.
        adAnimation1 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_center_out);
        adAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                try {
                    adText1.setText(Splash.appNames[adIndex1]);
                    adImage1.setImageResource(Splash.iconResources[adIndex1]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    adImageOverlay1.setImageResource(Splash.iconResources[adIndex1]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Tile 2 follows tile 1's listener with adIndex2.
        adAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_center_out);
        adAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                try {
                    adText2.setText(Splash.appNames[adIndex2]);
                    adImage2.setImageResource(Splash.iconResources[adIndex2]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    adImageOverlay2.setImageResource(Splash.iconResources[adIndex2]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Tile 3 follows tile 1's listener with adIndex3.
        adAnimation3 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_center_out);
        adAnimation3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                try {
                    adText3.setText(Splash.appNames[adIndex3]);
                    adImage3.setImageResource(Splash.iconResources[adIndex3]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    adImageOverlay3.setImageResource(Splash.iconResources[adIndex3]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Tile 4 follows tile 1's listener with adIndex4.
        adAnimation4 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_center_out);
        adAnimation4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                try {
                    adText4.setText(Splash.appNames[adIndex4]);
                    adImage4.setImageResource(Splash.iconResources[adIndex4]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    adImageOverlay4.setImageResource(Splash.iconResources[adIndex4]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Tile 5 follows tile 1's listener with adIndex5.
        adAnimation5 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_center_out);
        adAnimation5.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                try {
                    adText5.setText(Splash.appNames[adIndex5]);
                    adImage5.setImageResource(Splash.iconResources[adIndex5]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    adImageOverlay5.setImageResource(Splash.iconResources[adIndex5]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Tile 6 follows tile 1's listener with adIndex6.
        adAnimation6 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_center_out);
        adAnimation6.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                try {
                    adText6.setText(Splash.appNames[adIndex6]);
                    adImage6.setImageResource(Splash.iconResources[adIndex6]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    adImageOverlay6.setImageResource(Splash.iconResources[adIndex6]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return v;
    }
    /**
     * Schedules six repeating tasks with staggered periods (6000, 9000, 7500, 5000, 6500 and 8000
     * ms), so the tiles rarely change together. With these periods, tiles 1 and 3 first coincide
     * at 30 s. Each run draws a fresh index in the range 0 to length−1. If Splash.packageNames is
     * empty, nextInt throws, and that timer's thread ends.
     */
    public void startAdRotation() {
        TimerTask adTask1 = new TimerTask() {
            @Override
            public void run() {
                adIndex1 = random.nextInt(Splash.packageNames.length);
                // Views may only be touched on the UI thread, so the animation start is posted
                // through Splash.activity.
                Splash.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // nextInt already keeps the index below the length, so this check only
                        // fails if Splash.packageNames is replaced by a shorter array between the
                        // draw and this post.
                        if (Splash.packageNames.length > adIndex1) {
                            adImage1.startAnimation(adAnimation1);
                        }
                    }
                });
            }
        };
        adTimer1 = new Timer();
        // The first change comes after 6 s and repeats every 6 s.
        adTimer1.schedule(adTask1, 6000, 6000);

        TimerTask adTask2 = new TimerTask() {
            @Override
            public void run() {
                adIndex2 = random.nextInt(Splash.packageNames.length);
                Splash.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Splash.packageNames.length > adIndex2) {
                            adImage2.startAnimation(adAnimation2);
                        }
                    }
                });
            }
        };
        adTimer2 = new Timer();
        // Tile 2 changes every 9 s, first at 9 s.
        adTimer2.schedule(adTask2, 9000, 9000);

        TimerTask adTask3 = new TimerTask() {
            @Override
            public void run() {
                adIndex3 = random.nextInt(Splash.packageNames.length);
                Splash.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Splash.packageNames.length > adIndex3) {
                            adImage3.startAnimation(adAnimation3);
                        }
                    }
                });
            }
        };
        adTimer3 = new Timer();
        // Tile 3 changes every 7.5 s, first at 7.5 s.
        adTimer3.schedule(adTask3, 7500, 7500);

        TimerTask adTask4 = new TimerTask() {
            @Override
            public void run() {
                adIndex4 = random.nextInt(Splash.packageNames.length);
                Splash.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Splash.packageNames.length > adIndex4) {
                            adImage4.startAnimation(adAnimation4);
                        }
                    }
                });
            }
        };
        adTimer4 = new Timer();
        // Tile 4 is the fastest, changing every 5 s.
        adTimer4.schedule(adTask4, 5000, 5000);

        TimerTask adTask5 = new TimerTask() {
            @Override
            public void run() {
                adIndex5 = random.nextInt(Splash.packageNames.length);
                Splash.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Splash.packageNames.length > adIndex5) {
                            adImage5.startAnimation(adAnimation5);
                        }
                    }
                });
            }
        };
        adTimer5 = new Timer();
        // Tile 5 changes every 6.5 s.
        adTimer5.schedule(adTask5, 6500, 6500);

        TimerTask adTask6 = new TimerTask() {
            @Override
            public void run() {
                adIndex6 = random.nextInt(Splash.packageNames.length);
                Splash.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Splash.packageNames.length > adIndex6) {
                            adImage6.startAnimation(adAnimation6);
                        }
                    }
                });
            }
        };
        adTimer6 = new Timer();
        // Tile 6 changes every 8 s.
        adTimer6.schedule(adTask6, 8000, 8000);
    }

    /**
     * The timers started with the view stop with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Timers exist only if the rotation started online, hence the null check. Cancelling stops
        // later runs from posting animations to views that are gone.
        for (Timer timer : new Timer[]{adTimer1, adTimer2, adTimer3, adTimer4, adTimer5, adTimer6})
            if (timer != null)
                timer.cancel();
    }
    /**
     * Returns true only when an active network exists and its type is Wi-Fi or mobile. With no
     * active network the info is null, and any other network type also yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }
}
