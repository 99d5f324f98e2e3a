/*
 * Shows saved quote images in a full-screen pager; their file paths and starting index arrive in
 * the launching intent. The page listener keeps currentPosition in step with the visible page, and
 * the share, set-as and delete buttons all act on the path at that index. The inner adapter wraps
 * the same list object the activity holds. Removing a path through the adapter therefore also
 * updates imagePaths, and every page is rebuilt.
 */
package com.galbebex.versiculos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.viewpager.widget.PagerAdapter;

import com.galbebex.utils.AppConfig;
import com.galbebex.utils.CustomViewPager;
import com.galbebex.utils.NetworkHelper;
import com.github.clans.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MyCollectionDetail extends AppCompatActivity {
    ImagePagerAdapter imageAdapter;
    CustomViewPager viewPager;
    ArrayList<String> imagePaths;
    Toolbar toolbar;
    /**
     * Index into imagePaths of the page on screen; set from the "pos" extra, then updated by
     * onPageSelected.
     */
    int currentPosition;
    NetworkHelper activityHelper;
    FloatingActionButton shareButton;
    FloatingActionButton setAsButton;
    FloatingActionButton deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycoll_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar_mycoll_details);
        toolbar.setTitle(getResources().getString(R.string.quotes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activityHelper = new NetworkHelper(this);
        activityHelper.setupWindow(getWindow());
        activityHelper.styleWindow(getWindow());

        // Both extras must be present: "pos" is the page to open and "array" is the list of image
        // file paths.
        currentPosition = getIntent().getExtras().getInt("pos");
        imagePaths = getIntent().getExtras().getStringArrayList("array");

        setAsButton = (FloatingActionButton) findViewById(R.id.button_mycoll_setas);
        shareButton = (FloatingActionButton) findViewById(R.id.button_mycoll_share);
        deleteButton = (FloatingActionButton) findViewById(R.id.button_mycoll_delete);

        viewPager = (CustomViewPager) findViewById(R.id.vp_mycoll);
        viewPager.setup();
        imageAdapter = new ImagePagerAdapter(this, imagePaths);
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(currentPosition, true);

        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int i) { currentPosition = i; }
            public void onPageScrolled(int i, float v, int j) {}
            public void onPageScrollStateChanged(int i) { }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityHelper.shareImage(imagePaths.get(currentPosition));
            }
        });

        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.wallpaperUri = Uri.fromFile(new File(imagePaths.get(currentPosition)));
                Intent intent = new Intent(MyCollectionDetail.this, SetWallpaperActivity.class);
                startActivity(intent);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion needs confirmation first; cancel closes the dialog without changes.
                AlertDialog.Builder builder = new AlertDialog.Builder(MyCollectionDetail.this, R.style.AlertDialogTheme);
                builder.setMessage(getResources().getString(R.string.sure_delete));
                builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // deleteQuietly reports failure by returning false instead of throwing.
                        // The list entry is therefore removed only when the file was actually
                        // deleted, and an error toast is shown otherwise.
                        boolean success = FileUtils.deleteQuietly(new File(imagePaths.get(currentPosition)));
                        String msg;
                        if (success) {
                            imageAdapter.removeItem(currentPosition);
                            msg = getResources().getString(R.string.image_deleted);
                        } else {
                            msg = getResources().getString(R.string.error_delete);
                        }
                        Toast.makeText(MyCollectionDetail.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar up arrow behaves like the back key; super is still called afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    class ImagePagerAdapter extends PagerAdapter {
        ArrayList<String> imagePaths;
        LayoutInflater inflater;
        Context context;
        public ImagePagerAdapter(Context context, ArrayList<String> mImages) {
            this.imagePaths = mImages;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() { return imagePaths.size(); }
        /**
         * Returning POSITION_NONE makes every existing page be destroyed and recreated on
         * notifyDataSetChanged. After a removal, each page then shows the path now at its index
         * instead of a stale image.
         */
        public int getItemPosition(Object object) { return POSITION_NONE; }

        public Object instantiateItem(ViewGroup container, int position) {
            View view = this.inflater.inflate(R.layout.layout_viewpager, container, false);
            view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            ImageView image = (ImageView) view.findViewById(R.id.image);

            RequestCreator creator = Picasso.get().load("file://" + imagePaths.get(position));
            creator.placeholder(R.drawable.placeholder);
            creator.into(image);
            container.addView(view);
            return view;
        }
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        /**
         * instantiateItem returns the page view itself, so an identity comparison is enough.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        /**
         * Drops the page's image from the list and rebuilds the pages.
         */
        public void removeItem(int position) {
            imagePaths.remove(position);
            notifyDataSetChanged();
        }
    }

}
