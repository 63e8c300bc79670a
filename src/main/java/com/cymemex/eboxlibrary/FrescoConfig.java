/*
 * Builds one Fresco ImagePipelineConfig with capped memory and disk caches and keeps it for reuse.
 * It also offers helpers for Drawee placeholders, image URL size suffixes and loading a bitmap
 * into a plain ImageView. initialize has to run before setImageBitmap, because that method asks
 * Fresco for its pipeline. Every suffix helper produces the form @{height}h_{width}w_1e, which
 * callers append to image URLs.
 */
package com.cymemex.eboxlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.ByteConstants;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.concurrent.Executor;

public class FrescoConfig {
    /**
     * Main disk cache caps are 50 MB normally, dropping to 30 MB on low and 10 MB on very low
     * device storage.
     */
    public static final int MAX_DISK_CACHE_SIZE = 50 * ByteConstants.MB;
    public static final int MAX_DISK_CACHE_LOW_SIZE = 30 * ByteConstants.MB;
    public static final int MAX_DISK_CACHE_VERYLOW_SIZE = 10 * ByteConstants.MB;
    /**
     * Small-image disk cache caps are 20 MB normally, then 10 MB and 5 MB as storage runs low and
     * very low.
     */
    public static final int MAX_SMALL_DISK_CACHE_SIZE = 20 * ByteConstants.MB;
    public static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 10 * ByteConstants.MB;
    public static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 5 * ByteConstants.MB;
    private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";
    /**
     * Same name as the main cache directory, but this one sits under the internal cache dir while
     * the main cache uses the external one, so they end up in different places.
     */
    private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "imagepipeline_cache";
    /**
     * Built by the first getImagePipelineConfig call and returned by every later one.
     */
    private static ImagePipelineConfig sImagePipelineConfig;
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    /**
     * A quarter of the heap limit in bytes, for example 64 MB of a 256 MB heap, bounds both the
     * bitmap memory cache and its evictable portion.
     */
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

    private FrescoConfig() {
    }

    public static void initialize(Context context) {
        Fresco.initialize(context, getImagePipelineConfig(context));
    }

    /**
     * Once built, the same config is returned even when a later call passes a different context.
     */
    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        if (sImagePipelineConfig == null) {
            sImagePipelineConfig = configureCaches(context);
        }
        return sImagePipelineConfig;
    }

    private static ImagePipelineConfig configureCaches(Context context) {
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                // Max total memory cache size (the less memory available to
                // application,
                // the lower this value should be)
                MAX_MEMORY_CACHE_SIZE,

                Integer.MAX_VALUE, // Max entries in the cache
                // Max total size of elements eligible for eviction
                MAX_MEMORY_CACHE_SIZE,
                Integer.MAX_VALUE, // Max entries in the eviction queue
                Integer.MAX_VALUE // Max cache entry size
        );

        // Fresco reads memory limits through this supplier, which always returns the same fixed
        // object, so the limits never change while the app runs.
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };
        DiskCacheConfig diskSmallCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
                .setMaxCacheSize(MAX_SMALL_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_SMALL_DISK_LOW_CACHE_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_SMALL_DISK_VERYLOW_CACHE_SIZE)
                .build();
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getExternalCacheDir())
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
                .build();

        // Downsampling lets large images be decoded at a reduced size. The small-image cache gets
        // its own config, separate from the main one.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig
                .newBuilder(context)
                .setDownsampleEnabled(true)
                .setBitmapMemoryCacheParamsSupplier(
                        mSupplierMemoryCacheParams)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setSmallImageDiskCacheConfig(diskSmallCacheConfig)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        // Turns off Fresco's native code through the experimental settings.
        builder.experiment().setNativeCodeDisabled(true);
        return builder.build();
    }

    public static void setProviderPlaceHolder(Resources resources, SimpleDraweeView draweeView, boolean isEbox) {
        setPlaceHolder(resources, draweeView, isEbox ? R.drawable.ebox_default_icon : R.drawable.shop_default_icon);
    }

    public static void setPlaceHolder(Resources resources, SimpleDraweeView draweeView, @DrawableRes int rid) {
        // The drawee's own view id is the tag key under which the last applied placeholder
        // resource is remembered. A match skips rebuilding the hierarchy on each rebind.
        Integer id = (Integer) draweeView.getTag(draweeView.getId());
        if (id == null || id != rid) {
            //设置占位图
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
            GenericDraweeHierarchy hierarchy = builder.setPlaceholderImage(resources.getDrawable(rid), ScalingUtils.ScaleType.CENTER_CROP).build();
            // Copies the current rounding onto the new hierarchy, because setHierarchy replaces
            // the old one and its rounding with it.
            hierarchy.setRoundingParams(draweeView.getHierarchy().getRoundingParams());
            hierarchy.setPlaceholderImage(rid);
            draweeView.setHierarchy(hierarchy);
            draweeView.setTag(draweeView.getId(), rid);
        }
    }

    public static void setPlaceHolder(Context context, SimpleDraweeView draweeView, @DrawableRes int rid) {
        setPlaceHolder(context.getResources(), draweeView, rid);
    }

    /**
     * Uses one dimension resource for both sides, giving a square size.
     */
    public static String cropImageTail(Context context, int RID) {
        return cropImageTail(context, RID, RID);
    }

    public static String cropImageTail(Context context, int widthRID, int heightRID) {
        int width = context.getResources().getDimensionPixelSize(widthRID);
        int height = context.getResources().getDimensionPixelSize(heightRID);
        // Height comes before width, so 100px wide and 60px high yields @60h_100w_1e.
        return "@" + height + "h_" + width + "w_1e";
    }

    public static String cropImageTailPx(int width, int height) {
        return "@" + height + "h_" + width + "w_1e";
    }

    public static String cropImageTailMatchWidth(Activity activity, int heightDP) {
        int width = Helper.getWidthPixels(activity);
        return "@" + CommonBase.dp2px(activity, heightDP) + "h_" + width + "w_1e";
    }

    public static String cropImageTail4providerLargeImage(Activity activity) {
        return cropImageTailMatchWidth(activity, 218);
    }

    public static String setTail(String url, String tail) {
        // A null or empty url gives an empty string, so no bare suffix is ever returned.
        return TextUtils.isEmpty(url) ? "" : url + tail;
    }

    /**
     * 在非 UI 线程可以调用此方法
     */
    public static void setImageBitmap(final Handler handler, final ImageView imageView, String url) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(ImageRequest.fromUri(Uri.parse(url)), imageView.getContext());
        // The executor below runs callbacks on whatever thread delivers the result, so the
        // ImageView is only touched inside the Runnable posted to handler.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                 @Override
                                 public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                                     // The pipeline may release the bitmap once this returns, so
                                     // the view gets a copy.
                                     final Bitmap copy = bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false);
                                     handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             // A null result leaves the view's current image in
                                             // place.
                                             if (copy != null) {
                                                 imageView.setImageBitmap(copy);
                                             }
                                         }
                                     });

                                 }

                                 // Failures are dropped, so the view keeps whatever image it
                                 // already had.
                                 @Override
                                 public void onFailureImpl(DataSource dataSource) {
                                 }
                             },
                new Executor() {
                    @Override
                    public void execute(@NonNull Runnable command) {
                        command.run();
                    }
                });
    }
}
