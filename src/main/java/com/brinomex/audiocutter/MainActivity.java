/*
 * Shows a two-column grid of six home tiles and turns each tap into a feature screen, a store page
 * or a share sheet. onCreate builds the tile list with createHome, hands it to the inner
 * HomeAdapter, and sets a GridLayoutManager whose span lookup decides each tile's width.
 * HomeAdapter picks each tile's background colour and click action by adapter position alone, so
 * the order of the add calls in onCreate fixes which title gets which action. The first three
 * tiles need the write-storage permission before opening their screen, and
 * onRequestPermissionsResult only reports a denial. A back press leads to a confirm dialog, then a
 * timed closing dialog that finishes the activity.
 */
package com.brinomex.audiocutter;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.brinomex.audiocutter.cutter.RingdroidSelectActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private boolean exitFlag = false;
    SharedPreferences preferences;
    /**
     * Request code used by all three tile permission requests, so onRequestPermissionsResult
     * handles them all in one case.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;
    private Toolbar toolbar;

    private AdView mAdView;
    private GoogleAds googleAds;

    /**
     * The order of this list is the tile order: index 0 to 5 must match the position checks in
     * onBindViewHolder, which give each tile its colour and action.
     */
    private ArrayList<ModelHome> modelHomes = new ArrayList<ModelHome>();
    private HomeAdapter homeAdapter;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // The toolbar must be installed as the action bar before getSupportActionBar is used below
        // to clear the title.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        //Google ads
        googleAds = new GoogleAds(this);
        mAdView = (AdView) findViewById(R.id.adView);
        googleAds.bannerAds(mAdView);

        //To remove Title from action bar
        getSupportActionBar().setTitle("");

        // Adding, removing or reordering these calls shifts positions, and each tile would then
        // take another tile's colour and action, since both are chosen by index (0 audio, 1 video,
        // 2 output, 3 rate, 4 share, 5 more).
        modelHomes.add(createHome("AUDIO CUTTER"));
        modelHomes.add(createHome("VIDEO CUTTER"));
        modelHomes.add(createHome("OUTPUT"));
        modelHomes.add(createHome("RATE APP"));
        modelHomes.add(createHome("SHARE APP"));
        modelHomes.add(createHome("MORE APP"));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        homeAdapter = new HomeAdapter(this,modelHomes);

        gridLayoutManager = new GridLayoutManager(this, 2);

        // With 2 spans per row, a non-null item takes one span, so the six tiles fill three rows
        // of two; a null entry would take both spans and fill a row alone, but createHome never
        // returns null.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (modelHomes.get(position) != null)
                    return 1;

                return 2;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(homeAdapter);

    }


    /**
     * Binds the list it is given by reference, so it sees the activity's modelHomes list directly
     * rather than a copy.
     */
    public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

        private Typeface faceb;
        private Context context;


        private List<ModelHome> modelHomeList;


        public HomeAdapter(Context context, List<ModelHome> modelHomeList) {

            this.modelHomeList = modelHomeList;
            this.context = context;

            // The font is loaded once per adapter and shared by every bind instead of being read
            // from assets for each row.
            faceb = Typeface.createFromAsset(context.getAssets(), "font/QanelasSoftDEMO-ExtraBold.otf");

        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txttitle;
            CardView cardview;
            ImageView imgbank;



            public MyViewHolder(View view) {
                super(view);

                txttitle = (TextView) view.findViewById(R.id.txttitle);
                cardview = (CardView) view.findViewById(R.id.cardview);
                imgbank=(ImageView)view.findViewById(R.id.imgbank);

                // A marquee scrolls only on a selected single-line TextView, so all three settings
                // are needed for long titles to scroll.
                txttitle.setSelected(true);
                txttitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                txttitle.setSingleLine(true);


            }
        }
        @Override
        public HomeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the item view to the parent
            // itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_page, parent, false);


            return new HomeAdapter.MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(HomeAdapter.MyViewHolder holder, final int position) {
            ModelHome modelHome = modelHomeList.get(position);


            holder.txttitle.setText(modelHome.getTitle());

            holder.txttitle.setTypeface(faceb);

            // Only positions 0 to 5 get a colour; that covers the whole list as built in onCreate.
            if (position == 0) {

                holder.cardview.setBackgroundColor(Color.parseColor("#CE1E71"));

            } else if (position == 1) {
                holder.cardview.setBackgroundColor(Color.parseColor("#6134B5"));

            }  else if (position == 2) {
                holder.cardview.setBackgroundColor(Color.parseColor("#0086FF"));

            } else if (position == 3) {
                holder.cardview.setBackgroundColor(Color.parseColor("#6DB746"));

            }else if (position == 4) {
                holder.cardview.setBackgroundColor(Color.parseColor("#9C27B0"));

            } else if (position == 5) {
                holder.cardview.setBackgroundColor(Color.parseColor("#0097A7"));

            }

            //To identify click item
            holder.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the bind-time position, which holds because the list
                    // never changes after onCreate. For the first three tiles a missing permission
                    // only triggers the request; after granting, the user taps the tile again to
                    // open the screen.
                    if (position == 0) {

                        //For audio
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {


                            // No explanation needed; request the permission
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                            );
                        } else {

                            Intent intent = new Intent(MainActivity.this, RingdroidSelectActivity.class);
                            startActivity(intent);
                        }
                    }

                    else if (position == 1) {

                        //For video
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {


                            // No explanation needed; request the permission
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                            );
                        } else {

                            Intent intent = new Intent(MainActivity.this, TrimVideoList.class);
                            startActivity(intent);
                        }
                    }

                    //Result Activity
                    else if (position == 2) {
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {


                            // No explanation needed; request the permission
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                            );
                        } else {

                            Intent intent = new Intent(MainActivity.this, ResultActivity.class);
                            startActivity(intent);
                        }
                    }

                    else if (position == 3) {
                        // Opens this app's own store listing, built from the runtime package name.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                                + getPackageName())));
                    } else if (position == 4) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text ends with the same store listing address built from the
                        // package name, sent as plain text through a chooser.
                        sendIntent.putExtra(Intent.EXTRA_TEXT,"Try this awesome Video Audio Cutter app " +
                                " for cutting video and MP3 files easily Download now.\nhttp://play.google.com/store/apps/details?id="+getPackageName());

                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share using"));
                    } else if (position == 5) {

                        // Uses the market scheme, which only a store app can handle.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://search?q=pub:Example+Studio"));
                        startActivity(i);
                    }
                }
            });
        }


        @Override
        public int getItemCount () {

            return modelHomeList.size();
        }
    }


    // On Back presses
    @Override
    public void onBackPressed () {
        // super is not called here, so back never closes the activity directly; closing goes
        // through the dialogs in exit and exit_dia.
        exit();
    }

    /**
     * Wraps a title in a new ModelHome; nothing else is set on the tile.
     */
    private ModelHome createHome(String title) {
        ModelHome home = new ModelHome();
        home.setTitle(title);
        return home;
    }

    // Tell the user when the storage permission is denied
    @Override
    public void onRequestPermissionsResult ( int requestCode, String[] permissions,
    int[] grantResults){
        // With a single permission requested, the first result is the only one checked; an empty
        // array means the request was cancelled and counts as a denial. A grant does nothing here.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "We Need Permission!!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        switch(item.getItemId()){
            // The privacy policy entry opens its page with a view intent; in every case the return
            // value comes from super.
            case R.id.action_pp:
                Uri uri = Uri.parse("https://privacy.example/video_audio_cutter_privacy_policy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    //Custom dialog box
    public void exit() {

        // The back_exit layout supplies the no and yes buttons; no just closes the dialog, yes
        // closes it and moves on to exit_dia.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.back_exit, null);
        builder.setView(view);
        final AlertDialog alert = builder.create();

        FrameLayout no = (FrameLayout)
                view.findViewById(R.id.btnno);

        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.cancel();
            }
        });

        FrameLayout yes = (FrameLayout)
                view.findViewById(R.id.btnyes);
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The confirm dialog is cancelled first so it is not still on screen under the
                // closing dialog.
                alert.cancel();
                exit_dia();
            }
        });

        alert.show();
    }


    public void exit_dia() {
        // Closing dialog themed with the app theme and made non-cancellable, so back presses and
        // outside touches cannot dismiss it during the delay.
        Dialog dias = new Dialog(this, R.style.AppTheme);
        dias.setContentView(R.layout.exit_lay);
        dias.setCanceledOnTouchOutside(false);
        dias.setCancelable(false);
        // The Handler is bound to the thread running exit_dia, which is the UI thread when reached
        // from a click, so the delayed runnable can touch the dialog.
        Handler handler1 = new Handler();

        // Close the app after 1.2 seconds
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed before finish so its window is gone when the activity
                // ends.
                dias.dismiss();
                finish();
            }
        }, 1200);

        dias.show();

    }

}
