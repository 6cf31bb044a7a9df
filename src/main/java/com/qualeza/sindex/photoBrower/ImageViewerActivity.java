/*
 * Swipeable viewer for a list of images passed in an Intent. initData reads the serialized
 * ImageBean list under img_beans and a start position under index, drops unusable entries and
 * builds one ImageFragment per image through ImagePagerAdapter. A 1-based position/count label
 * follows the selected page, and every enter or exit animation is forced to the zoom pair.
 * Permission results that the pages request through this activity are passed on to the page
 * currently on screen.
 */
package com.qualeza.sindex.photoBrower;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerActivity extends LoadingStateActivity {

    private ViewPager viewPager;
    private TextView indexTextView;
    private ImagePagerAdapter pagerAdapter;

    /**
     * Keeps the order and skips null beans and beans with a null or empty URL, so no page starts
     * without an image to load.
     */
    private List<ImageBean> filterValidBeans(List<ImageBean> originImageBeans) {
        List<ImageBean> imageBeans = new ArrayList<>();
        for (ImageBean imageBean : originImageBeans) {
            if (imageBean == null || TextUtils.isEmpty(imageBean.getImageUrl())) {
                continue;
            }
            imageBeans.add(imageBean);
        }
        return imageBeans;
    }

    /**
     * position is 1-based, so the second of five pages shows 2/5.
     */
    private void updateIndexText(int position, int count) {
        indexTextView.setText(position + "/" + (count));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_anim_finish_zoomin,
                R.anim.activity_anim_finish_zoomout);
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.vp_image_viewer);
        indexTextView = findViewById(R.id.photo_index_tv);
        viewPager.setPageMargin(10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithActionBar(R.layout.image_viewer_activity, false);
    }

    /**
     * Pages ask for storage permission with this activity, so the result lands here and goes to
     * the page the adapter last made primary.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (pagerAdapter != null && pagerAdapter.getPrimaryFragment() != null) {
            pagerAdapter.getPrimaryFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Ignores the animations it is given and always uses the zoom pair, so every caller, including
     * finish, gets the same transition.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(R.anim.activity_anim_finish_zoomin,
                R.anim.activity_anim_finish_zoomout);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        @SuppressWarnings("unchecked") List<ImageBean> originImageBeans = (ArrayList<ImageBean>) intent.getSerializableExtra("img_beans");

        if (originImageBeans != null && originImageBeans.size() > 0) {
            List<ImageBean> imageBeans = filterValidBeans(originImageBeans);
            if (imageBeans.size() > 0) {
                int index = intent.getIntExtra("index", 0);
                pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageBeans);
                viewPager.setAdapter(pagerAdapter);
                // A start index past the end falls back to the first page, so with three images an
                // index of 5 opens page 0.
                viewPager.setCurrentItem(index < imageBeans.size() ? index : 0);
                updateIndexText(index + 1, pagerAdapter.getCount());
            }
        }

    }
    @Override
    protected void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndexText(position + 1, pagerAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates every page up front, each with its bean in the arguments under EXT_IMG_BEAN, and
     * remembers which page the pager shows.
     */
    public static class ImagePagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;
        private Fragment primaryFragment;

        public ImagePagerAdapter(FragmentManager fm, List<ImageBean> imgBeans) {
            super(fm);
            fragments = new ArrayList<>();
            for (int i = 0; i < imgBeans.size(); i++) {
                ImageFragment fragment = new ImageFragment();
                ImageBean imageBean = imgBeans.get(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable(ImageFragment.EXT_IMG_BEAN, imageBean);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments.size() == 0) return null;
            return fragments.get(position);
        }

        /**
         * The pager calls this with the fragment of the current item during its updates, which
         * gives getPrimaryFragment its value.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            primaryFragment = (Fragment) object;
        }

        public Fragment getPrimaryFragment() {
            return primaryFragment;
        }

    }
}
