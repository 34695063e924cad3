/*
 * Playback search fields that onVideoFileSearch serialises to JSON for the file-time URL.
 */
package com.galravio.bysk.bean;

public class Search {
    private String plate;//车牌号
    private String startTime;
    private String endTime;
}
