package com.renravia.gfruser.fragment;

import android.graphics.Color;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Parses Bilibili danmaku XML, {@code <i><d p="time,type,size,color,...">text</d></i>}, into danmaku
 * made by the context's factory. Time is in seconds, colour is a decimal RGB value; entries of a
 * type the factory does not make are skipped, and an empty document gives an empty set.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

    /**
     * Matches each d element lazily, so the text stops at the first closing tag and may span
     * lines. The p attribute must come right after "<d".
     */
    private static final Pattern ITEM = Pattern.compile("<d\\s+p=\"([^\"]*)\"\\s*>(.*?)</d>", Pattern.DOTALL);

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        Object data = mDataSource == null ? null : mDataSource.data();
        if (data == null) {
            return result;
        }
        // Without a display, sizes are scaled as for density 1.
        float density = mDisp == null ? 1f : mDisp.getDensity();
        Matcher matcher = ITEM.matcher(data.toString());
        while (matcher.find()) {
            String[] values = matcher.group(1).split(",");
            // Time, type, size and colour are the first four fields; shorter lists are skipped.
            if (values.length < 4) {
                continue;
            }
            try {
                // Seconds to milliseconds: "12.5" gives 12500.
                long time = (long) (Float.parseFloat(values[0]) * 1000);
                int type = Integer.parseInt(values[1]);
                float textSize = Float.parseFloat(values[2]);
                // Alpha is forced opaque: "16777215" gives 0xFFFFFFFF, white.
                int color = (int) (Long.parseLong(values[3]) | 0xFF000000L);
                BaseDanmaku item = mContext.mDanmakuFactory.createDanmaku(type);
                if (item == null) {
                    continue;
                }
                item.setTime(time);
                // Size 25 at density 3 becomes 25 × 2.4 = 60; at density 1 it becomes 10.
                item.textSize = textSize * (density - 0.6f);
                item.textColor = color;
                // With alpha opaque, only pure black is at or below Color.BLACK. Black text gets a
                // white shadow and every other colour gets a black one.
                item.textShadowColor = color <= Color.BLACK ? Color.WHITE : Color.BLACK;
                item.text = unescape(matcher.group(2));
                result.addItem(item);
            } catch (NumberFormatException e) {
                // A malformed entry is skipped; the rest of the document still loads.
            }
        }
        return result;
    }

    /**
     * &amp; is replaced last, so "&amp;lt;" yields "&lt;" rather than "<".
     */
    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
