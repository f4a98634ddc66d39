/*
 * Lists the saved audio recordings, plays one at a time, deletes a record after a long press and
 * confirmation, and shows a pulsing ad icon and a banner. The record list, the list view, the
 * single MediaPlayer and its row index and flags are static, so the instance listeners and the
 * static playerClick work on the same state. onCreate must fill recordsItems and recordsListView
 * before any click can reach playerClick. onStart finds adView and loads a banner, onResume shows
 * the next circle ad, and onStop clears the banner and releases the player.
 */
package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.adsconfig.AdsConfig;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.receiver.ConnectivityChangeReceiver;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.utils.RequestUtils;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.utils.UpdateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class RecordsWindow extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled in onCreate. playerClick and the delete handler index into it by row position, and
     * the adapter is built over this same list, so removing an item and notifying the adapter
     * keeps rows and indices in step.
     */
    public static List<RecordsListViewItem> recordsItems;

    public static ListView recordsListView;

    /**
     * Null before the first play and after each release. A new player is created for every newly
     * chosen row.
     */
    public static MediaPlayer mediaPlayer;

    /**
     * -1 means no row is loaded. It is set to a row index only after prepare and start succeed,
     * and it goes back to -1 on completion, on a new selection, when its record is deleted and in
     * onStop.
     */
    public static int mediaPlayerPosition = -1;
    /**
     * IsPlay becomes true only after start succeeds. IsPause is true only while the loaded row has
     * been paused by a click. Together with mediaPlayerPosition it picks the branch taken in
     * playerClick.
     */
    public static boolean mediaPlayerIsPlay, mediaPlayerIsPause;

    /**
     * Stays null when onCreate finds no records.
     */
    RecordsListViewAdapter recordsArrayAdapter;

    private RecordsWindow localActivity;
    /**
     * adView is looked up in onStart, not onCreate, so onStop's use of it sits in a try block.
     */
    private RelativeLayout llAdView, adView;
    private ImageView imgAd;

    TextView windowMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getSupportActionBar().hide();
        setContentView(R.layout.records_window);

        localActivity = this;

        windowMessage = findViewById(R.id.window_empty_message);

        recordsListView = findViewById(R.id.recordsListView);

        // The result has size() called on it at once, so it must not be null.
        recordsItems = AudioRecordUtils.readSavedRecords(this.getApplicationContext());

        // With no records the adapter is never created. Only the empty message is shown.
        if (recordsItems.size() == 0) {
            try {
                windowMessage.setVisibility(View.VISIBLE);
            }catch (OutOfMemoryError e){
                e.printStackTrace();
            }
        } else {
            recordsArrayAdapter = new RecordsListViewAdapter(this.getApplicationContext(), recordsItems);
            recordsListView.setAdapter(recordsArrayAdapter);
        }


        // The clicked row's view is passed along so its play icon can be switched.
        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    playerClick(position, view);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        recordsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder builderAlert = new AlertDialog.Builder(RecordsWindow.this);
                View promptView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.prompt_window, null);

                builderAlert.setView(promptView);

                final AlertDialog alertDialog = builderAlert.create();

                alertDialog.show();

                TextView windowTitle = promptView.findViewById(R.id.window_title);

                windowTitle.setText("Do you want to delete this File?");

                promptView.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        File file = new File(recordsItems.get(position).getFilePath());
                        // The item is removed from the list whether or not the file delete
                        // succeeds.
                        file.delete();

                        recordsItems.remove(position);

                        // The player's row follows the list: deleting the loaded record stops it,
                        // and deleting one above it moves its row up.
                        if (position == mediaPlayerPosition) {
                            mediaPlayerIsPlay = false;
                            mediaPlayerIsPause = false;
                            mediaPlayerPosition = -1;
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        } else if (position < mediaPlayerPosition) {
                            mediaPlayerPosition--;
                        }

                        // The adapter exists here, because rows can only be long-pressed when
                        // onCreate found records and created it.
                        recordsArrayAdapter.notifyDataSetChanged();

                        alertDialog.dismiss();

                        if (recordsItems.size() == 0) {
                            windowMessage.setVisibility(View.VISIBLE);
                        }
                    }
                });

                promptView.findViewById(R.id.noBtn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        alertDialog.dismiss();

                    }
                });

                // Handled, so the press does not also count as a click that starts playback.
                return true;
            }
        });

        final Animation zoomInImgAnimation, zoomOutImgAnimation;

        // The two animations are loaded separately so each can hold its own listener.
        zoomOutImgAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        zoomInImgAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);

        llAdView = findViewById(R.id.llAdView);
        imgAd = findViewById(R.id.imgAd);
        imgAd.setOnClickListener(this);

        // The listeners are set right after this call, before the first animation can end.
        llAdView.startAnimation(zoomInImgAnimation);

        // The two animations restart each other so the ad icon keeps pulsing
        zoomInImgAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAdView.startAnimation(zoomOutImgAnimation);
            }
        });

        zoomOutImgAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAdView.startAnimation(zoomInImgAnimation);
            }
        });
    }

    /**
     * Chooses among three cases. If row n is loaded and playing, it pauses. If row n is loaded and
     * paused, it resumes. Otherwise every row's icon is reset, the old player is released and a
     * new one is prepared for row n. Example: row 2 playing, click row 2 pauses it, a second click
     * resumes it, and a click on row 4 stops row 2 and sets mediaPlayerPosition to 4. A null or
     * empty path does nothing.
     */
    public static void playerClick(final int n, final View v) throws IOException {

        final String filePath = recordsItems.get(n).getFilePath();

        if (filePath != null) {
            if (filePath.length() > 0) {
                try {
                    // mediaPlayerPosition equals n only while a player is loaded, since it is -1
                    // whenever the player is released. Because of the short circuit, isPlaying is
                    // never called on a null player.
                    if (n == mediaPlayerPosition && mediaPlayer.isPlaying() && !mediaPlayerIsPause) {
                        try {
                            mediaPlayerIsPause = true;
                            mediaPlayer.pause();
                            ImageButton imgBtn = v.findViewById(R.id.item_play);
                            imgBtn.setImageResource(R.drawable.nplay);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else if (n == mediaPlayerPosition && !mediaPlayer.isPlaying() && mediaPlayerIsPause) {
                        try {
                            mediaPlayerIsPause = false;
                            mediaPlayer.start();

                            ImageButton imgBtn = v.findViewById(R.id.item_play);
                            imgBtn.setImageResource(R.drawable.npause);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }catch (OutOfMemoryError e){
                            e.printStackTrace();
                        }
                    } else {
                        // Every row is visited. For rows outside the visible range,
                        // getViewByPosition returns a newly built view, so the icon change there
                        // lands on a view that is not on screen.
                        for (int i = 0; i < recordsItems.size(); i++) {
                            if (i == n) {
                                try {
                                    recordsItems.get(i).setPlay(true);
                                    ImageButton imgBtn = getViewByPosition(i, recordsListView).findViewById(R.id.item_play);
                                    imgBtn.setImageResource(R.drawable.npause);
                                }catch (OutOfMemoryError e){
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    recordsItems.get(i).setPlay(false);
                                    ImageButton imgBtn = getViewByPosition(i, recordsListView).findViewById(R.id.item_play);
                                    imgBtn.setImageResource(R.drawable.nplay);
                                }catch (OutOfMemoryError e){
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The previous player is released before its field is replaced, so only
                        // one player exists at a time.
                        if (mediaPlayer != null) {
                            try {
                                mediaPlayerIsPlay = false;
                                mediaPlayerIsPause = false;
                                mediaPlayerPosition = -1;
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            } catch (IllegalStateException e) {
                                // A player that never loaded cannot stop, but is still released.
                                e.printStackTrace();
                                mediaPlayer.release();
                            }
                        }

                        mediaPlayer = new MediaPlayer();

                        // The listener keeps v from this click, so on completion it resets the
                        // icon of the row that started playback and clears every item's play flag.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                mediaPlayerIsPlay = false;
                                mediaPlayerIsPause = false;
                                mediaPlayerPosition = -1;

                                ImageButton imgBtn = v.findViewById(R.id.item_play);
                                imgBtn.setImageResource(R.drawable.nplay);

                                for (RecordsListViewItem item : recordsItems) {
                                    try {
                                        item.setPlay(false);
                                    }catch (OutOfMemoryError e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        try {
                            // With external storage mounted, the path is passed directly.
                            // Otherwise the file is opened and its descriptor is passed, and the
                            // stream is closed once setDataSource has returned.
                            if (isSDCardAvailable()) {
                                try {
                                    mediaPlayer.setDataSource(filePath);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    FileInputStream is = new FileInputStream(filePath);
                                    mediaPlayer.setDataSource(is.getFD());
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // prepare is synchronous. If setDataSource failed above, it throws
                            // IllegalStateException, which the outer catch takes, leaving
                            // mediaPlayerPosition at -1. An IOException from prepare leaves
                            // playerClick and is caught by the click listener.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            // The state is set only after start returns, so a failed load leaves
                            // the row unmarked.
                            mediaPlayerIsPlay = true;
                            mediaPlayerIsPause = false;
                            mediaPlayerPosition = n;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Visible children are indexed from the first visible position. Example: first visible 5 and 4
     * children cover rows 5 to 8, so pos 7 gives child 2, while pos 10 makes the adapter build a
     * new view with no view to reuse.
     */
    public static View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    public static boolean isSDCardAvailable() {

        return Environment.getExternalStorageState().equals(

                Environment.MEDIA_MOUNTED);
    }

    /**
     * Closes the screen the same way as the back key.
     */
    public void onbackclick(View v) {

        this.finish();
    }

    @Override
    protected void onStop() {

        super.onStop();

        // adView stays null if onStart's lookup never ran, hence the try. Removing its children
        // lets the next onStart add a new banner without stacking.
        try {
            adView.removeAllViews();
        }catch (Exception e){

        }
        // Leaving the screen always resets playback, so the next click after returning creates a
        // new player.
        mediaPlayerIsPlay = false;
        mediaPlayerIsPause = false;
        mediaPlayerPosition = -1;

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // A player that cannot stop is still released, as in playerClick.
                mediaPlayer.release();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

        this.finish();
    }

    /**
     * A banner is requested on every start, and onStop removes it again. Without a connection the
     * banner area is hidden.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            adView = findViewById(R.id.adView);
            if (ConnectivityChangeReceiver.isConnected()) {
                loadBannerAd(true, false);
            } else {
                adView.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    /**
     * Opens the link of the circle ad that showBlinkingAds last displayed, then advances the
     * shared index, wrapping to 0. Example: with 3 ads and index 2, ad 2 opens and the index goes
     * 3 → 0.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.imgAd){
            try {
                RequestUtils.selectRateUs(localActivity, UpdateUtils.homeAdsData.getAdvDetailCircleAds().get(AdsConfig.blinkAdsCountnew).getAppLink());
                AdsConfig.blinkAdsCountnew = AdsConfig.blinkAdsCountnew + 1;
                if (AdsConfig.blinkAdsCountnew == UpdateUtils.homeAdsData.getAdvDetailCircleAds().size()) {
                    AdsConfig.blinkAdsCountnew = 0;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Advances the index before showing, so each resume shows the next ad. Example: with 3 ads and
     * index 0, ad 1 is shown, and blinkAdsCountnew then names the shown ad for onClick.
     */
    private void showBlinkingAds() {
        AdsConfig.blinkAdsCountnew = AdsConfig.blinkAdsCountnew + 1;
        if (AdsConfig.blinkAdsCountnew == UpdateUtils.homeAdsData.getAdvDetailCircleAds().size()) {
            AdsConfig.blinkAdsCountnew = 0;
        }
        llAdView.setVisibility(View.VISIBLE);
        // Glide loads the icon asynchronously into imgAd.
        String imagePath = "http://ads.example/" + UpdateUtils.homeAdsData.getAdvDetailCircleAds().get(AdsConfig.blinkAdsCountnew).getAppIcon();

        Glide.with(localActivity).load(imagePath).into(imgAd);
    }

    /**
     * Runs on each resume, so returning to the screen moves the icon to the next ad. With no
     * connection or no circle ads, the icon is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {


            if (ConnectivityChangeReceiver.isConnected()) {
                if (UpdateUtils.homeAdsData != null && UpdateUtils.homeAdsData.getAdvDetailCircleAds() != null && UpdateUtils.homeAdsData.getAdvDetailCircleAds().size() != 0) {
                    showBlinkingAds();
                } else {
                    llAdView.setVisibility(View.GONE);
                }
            } else {
                llAdView.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    // Falls back from the Facebook banner to AdMob, then to StartApp
    private void loadBannerAd(boolean bannerCheck, boolean adMobStatus) {

        // Any exception while adding a banner hides the banner area.
        try {
            if (bannerCheck) {
                adView.addView(AdsConfig.setFbBanner(this, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failure moves on to the second banner source.
                        loadBannerAd(false, true);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                }));
            } else if (adMobStatus) {

                adView.addView(AdsConfig.setAdmobBanner(this, new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // A failure moves on to the last source. It has no listener, so at most
                        // three banner requests are made per call from onStart.
                        loadBannerAd(false, false);
                    }
                }));
            } else {
                adView.addView(AdsConfig.setStartAppBanner(this));
            }
        }catch (Exception e){
            adView.setVisibility(View.GONE);
        }
    }

}
