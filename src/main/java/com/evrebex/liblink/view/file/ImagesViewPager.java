/*
 * Image pager built on FileViewPager that loads each FileItem through the Universal Image Loader
 * from a file URI made from the item's path. The constructor builds one DisplayImageOptions that
 * every page shares: the same placeholder for loading, empty URIs and failures, memory and disk
 * caching, EXIF orientation, power-of-two downsampling and RGB_565 decoding. setImages stores the
 * list and installs a new ImageAdapter sized to it. The adapter reuses at most one removed page
 * view and clears the bitmap of any other removed view.
 */
package com.evrebex.liblink.view.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.model.FileItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * a view pager to show images
 *
 */
public class ImagesViewPager extends FileViewPager {

    /**
     * Kept to create page views inside the adapter.
     */
    private Context context;
    private ArrayList<FileItem> images;
    private DisplayImageOptions options;

    public ImagesViewPager(Context context) {
        this(context,null);
    }

    public ImagesViewPager(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        // Built once and passed to every displayImage call, so all pages load with the same
        // caching and scaling.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.link_file_image)          // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.link_file_image)              // 设置图片加载或解码过程中发生错误显示的图片
                .showImageOnLoading(R.drawable.link_file_image)
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)                   // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new SimpleBitmapDisplayer()) // 设置显示

                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 图片等比缩小为原始的2的n次方倍
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();                                   //构建完成
    }

    public void setImages(ArrayList<FileItem> images, int position) {
        this.images = images;
        // The adapter gets only the count and reads the images field when it builds each page, so
        // the list must keep at least that many entries while the adapter is in use.
        setAdapter(new ImageAdapter(this.images.size()));
        // A position outside the list, -1 for example, is ignored and the current item is left
        // unchanged.
        if(position >= 0 && position < this.images.size())
            setCurrentItem(position);
    }

    private class ImageAdapter extends PagerAdapter {

        private int count;
        /**
         * Holds at most one view; recycleView only adds when the list is empty.
         */
        private LinkedList<Object> recycled;

        public ImageAdapter(int count) {
            this.count = count;
            recycled = new LinkedList();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            b.a.a.a.d imageView;

            if(!recycled.isEmpty()){
                // Reuses the one kept view instead of building a new one.
                imageView = (b.a.a.a.d) recycled.getFirst();
                recycled.removeFirst();
            }
            else {
                imageView = new b.a.a.a.d(context);
            }

            // Each page view's id is set to the position it is showing.
            imageView.setId(position);
            imageView.setImageResource(R.drawable.link_file_image);//先显示默认图，作为加载时的背景
            //note, 这里直接使用完整地址进行获取图片
            String uri = "file://" + images.get(position).getPath();
            ImageLoader.getInstance()
                    .displayImage(uri, imageView, options);

            container.addView(imageView, 0);

            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default PagerAdapter answer is POSITION_UNCHANGED, so notifyDataSetChanged does
            // not rebuild the pages already built.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            recycleView(container, object);
        }

        private void recycleView(ViewGroup container, Object object) {
            container.removeView((View) object);
            // The first removed view is kept for reuse; any other has its bitmap cleared so it
            // stops holding the image.
            if(recycled.isEmpty()){
                recycled.add(object);
            }else{
                ((ImageView) object).setImageBitmap(null);
            }
        }
    }

}
