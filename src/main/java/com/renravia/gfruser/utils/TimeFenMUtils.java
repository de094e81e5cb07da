/*
 * Formats a duration given in whole seconds and drops leading zero units: 3725 gives 1小时2分钟5秒, 125
 * gives 2:5 with no zero padding, and 45 gives 45.
 */
package com.renravia.gfruser.utils;

public class TimeFenMUtils {
    public static String formatDateTime(long mss){
        String fen="";
        long days = mss/(60 * 60 * 24);
        long hours = (mss % (60 * 60 * 24)) / (60 * 60);
        long minutes = (mss % (60 * 60)) / 60;
        long seconds = mss % 60;
        if(days>0){
            fen=days+"天"+hours+"小时"+minutes+"分钟"+seconds+"秒";
        }else if(hours>0){
            fen=hours+"小时"+minutes+"分钟"+seconds+"秒";
        }else if(minutes>0){
            fen =minutes+":"+seconds;
        }else{
            fen = ""+seconds;
        }
        return fen;
    }
}
