/*
 * Lists the video files stored in the app's output folder and lets the user play, share or delete
 * them, with an AdMob native content ad above the list. onCreate clears the static videoPaths and
 * refills it from FfmpegUtils.getAppFolder, then passes videoPaths to MyCreationAdapter. The
 * adapter calls back through MyCreationListener with a position, and each callback here indexes
 * videoPaths with it. Because videoPaths is static, deletions made here change the list seen by
 * any other code that reads it.
 */
package io.soft.videovoicechanger.Splash_Exit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Splash_Exit.adapter.MyCreationAdapter;
import io.soft.videovoicechanger.Splash_Exit.adapter.MyCreationAdapter.MyCreationListener;
import io.soft.videovoicechanger.Video_Voice.util.FfmpegUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyCreationActivity extends AppCompatActivity implements MyCreationListener {
    RecyclerView recyclerView;
    MyCreationAdapter adapter;
    /**
     * Static, so it outlives the activity. onCreate clears it before scanning so an earlier
     * instance's entries are not repeated.
     */
    public static ArrayList<String> videoPaths = new ArrayList<>();
    ImageView backButton;


    /**
     * Binds each asset view from the ad_content_big layout by id, then fills it. The casts assume
     * those ids are TextViews and ImageViews.
     */
    private void populateNativeAd(NativeContentAd nativeAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        List<NativeAd.Image> images = nativeAd.getImages();

        // With no images, the image view keeps whatever the layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeAd.getLogo();

        if (logoImage == null) {
            // INVISIBLE rather than GONE, so the logo's space stays reserved.
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void playVideo(int pos) {
        // Allow file:// URIs to be passed to other apps on Android N and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Looked up by name at run time. If the lookup or invoke throws, the exception is
                // printed and the intent is still sent.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(videoPaths.get(pos))), "video/*");
        startActivity(intent);

    }

    @Override
    public void shareVideo(int pos) {
        // Allow file:// URIs to be passed to other apps on Android N and above
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        // The share text appends a store link built from this app's package name.
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPaths.get(pos))));
        startActivity(Intent.createChooser(share, "Share Image using"));
    }

    @Override
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want delete this?");
        builder.setPositiveButton(
                "YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        File fdelete = new File(videoPaths.get(position));
                        if (fdelete.exists()) {
                            // Deletes the file only if it exists on disk.
                            fdelete.delete();

                        }
                        // The entry is removed from the list whether or not the file was there,
                        // and the adapter is then told to redraw.
                        videoPaths.remove(position);
                        adapter.notifyDataSetChanged();
                        // Shown once the last entry is removed.
                        if (videoPaths.size() == 0) {

                            Toast.makeText(MyCreationActivity.this, "No Image Found..", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
        builder.setNegativeButton(
                "NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Scans only the direct children of root, without recursion.
     */
    private void loadVideos(File root) {
        Log.i("jj", "listAllImages: " + root);

        // listFiles returns null when root is not a directory or cannot be read, which takes the
        // else branch.
        File[] filesAndFolders = root.listFiles();

        if (filesAndFolders != null) {
            for (int i = filesAndFolders.length - 1; i >= 0; i--) {

                String path = filesAndFolders[i].toString();

                File videoFile = new File(path);


                Log.d(videoFile.length() + "", videoFile.length() + "");
                // Files of 1024 bytes or less are skipped. For example, a 1024-byte file is
                // dropped and a 1025-byte file is kept.
                if (videoFile.length() <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else if (!videoFile.toString().contains(".mp4") && !videoFile.toString().contains(".mkv")) {

                } else {
                    videoPaths.add(path);
                    Log.i("jj", "listAllImages: " + path);
                }


                System.out.println(path);
            }
            // The final order comes from this sort and reverse, not from the loop direction. For
            // example, a.mp4 and b.mp4 end up as b.mp4 then a.mp4.
            Collections.sort(videoPaths);
            Collections.reverse(videoPaths);
        } else {
            System.out.println("Empty Folder");
        }
    }

    /**
     * Requests content ads only. On success, the inflated ad replaces everything in
     * fl_adplaceholder; on failure, only the error code is logged and the placeholder is left as
     * it was.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admonb_native));

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder);
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content_big, null);
                populateNativeAd(contentAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video assets in the ad start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("nora", "Failed to load native ad:: " + errorCode);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        loadNativeAd();
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Cleared before loadVideos so this scan starts from an empty list.
        videoPaths.clear();

        loadVideos(new File(FfmpegUtils.getAppFolder(this)));
        recyclerView = findViewById(R.id.rv_mycreation);
        recyclerView.setHasFixedSize(true);
        // One column, so the grid acts as a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // This activity is passed twice: once as the adapter's context and once as the
        // MyCreationListener for play, share and delete.
        adapter = new MyCreationAdapter(this, this, videoPaths);
        recyclerView.setAdapter(adapter);
    }
}
