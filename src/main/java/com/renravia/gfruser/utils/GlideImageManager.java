package com.renravia.gfruser.utils;

/**
 * 图片加载入口。loadImage(Context, String, ImageView) 继承自 GlideImage：
 * 带 http 的地址直接加载，其余路径拼在 IMAGE_API 之后。
 */
public class GlideImageManager extends GlideImage {
}
